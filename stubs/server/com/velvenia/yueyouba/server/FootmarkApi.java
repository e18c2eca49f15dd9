package com.velvenia.yueyouba.server;

/** Endpoints of one part of the app; see FakeServer. */
class FootmarkApi {
    static void register(FakeServer server) {
    }
}
