// Stand-in for Hyphenate's (Easemob) contact manager: keeps the blacklist of user names.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMContactManager {

    private final Set<String> blackList = new LinkedHashSet<>();

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }

    /** both: whether the user is also kept from receiving one's messages; one set serves both here. */
    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        blackList.add(username);
    }

    public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
        blackList.remove(username);
    }
}
