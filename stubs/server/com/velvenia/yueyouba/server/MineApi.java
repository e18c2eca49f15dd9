package com.velvenia.yueyouba.server;

/** Endpoints of one part of the app; see FakeServer. */
class MineApi {
    static void register(FakeServer server) {
    }
}
