// Stand-in for Hyphenate's (Easemob) EMClient: the entry point to the contact manager.
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMContactManager contactManager = new EMContactManager();

    public static EMClient getInstance() {
        return instance;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
