// Stand-in for JChat's UserEntry (its table of signed-in chat users): keeps the entries saved, by user name and app key.
package io.jchat.android.database;

import java.util.HashMap;
import java.util.Map;

public class UserEntry {

    private static final Map<String, UserEntry> saved = new HashMap<>();

    public final String username;
    public final String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    public static UserEntry getUser(String username, String appKey) {
        synchronized (saved) {
            return saved.get(username + "/" + appKey);
        }
    }

    public void save() {
        synchronized (saved) {
            saved.put(username + "/" + appKey, this);
        }
    }
}
