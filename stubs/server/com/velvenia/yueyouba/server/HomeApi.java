package com.velvenia.yueyouba.server;

/** Endpoints of one part of the app; see FakeServer. */
class HomeApi {
    static void register(FakeServer server) {
    }
}
