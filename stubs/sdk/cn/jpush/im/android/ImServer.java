// Stand-in for the JMessage IM server: users, groups, each user's contact lists (100 friends, 101 blacklist,
// 102 no-disturb, 103 blocked groups) and conversation read states, kept in memory; every change is logged as a
// SyncEvent for the user it concerns, handed over by takeEvents.
package cn.jpush.im.android;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.protocol.im.event.SyncEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImServer {
    public static final int FULL_CONVERSATIONS = 200;
    public static final int CONVERSATION_CHANGES = 201;
    private static final ImServer instance = new ImServer();

    private final Map<String, Long> uids = new HashMap<String, Long>();
    private final Map<Long, String[]> users = new HashMap<Long, String[]>(); // uid -> username, nickname
    private final Map<Long, String> groups = new HashMap<Long, String>();
    private final Map<String, Set<Long>> lists = new HashMap<String, Set<Long>>(); // owner/type/u|g -> ids
    private final Map<Long, Map<String, JSONObject>> readStates = new HashMap<Long, Map<String, JSONObject>>();
    private final Map<Long, List<SyncEvent>> log = new HashMap<Long, List<SyncEvent>>();
    private long nextUid = 10001;
    private long nextGid = 50001;
    private long sequence = 1;

    public static ImServer get() {
        return instance;
    }

    public synchronized long register(String username, String nickname) {
        Long uid = uids.get(username);
        if (uid == null) {
            uid = nextUid++;
            uids.put(username, uid);
        }
        users.put(uid, new String[]{username, nickname});
        return uid;
    }

    /** The user's uid; a name seen for the first time is registered. */
    public synchronized long uid(String username) {
        Long uid = uids.get(username);
        return uid != null ? uid : register(username, null);
    }

    public synchronized String username(long uid) {
        String[] user = users.get(uid);
        return user == null ? null : user[0];
    }

    public synchronized String nickname(long uid) {
        String[] user = users.get(uid);
        return user == null ? null : user[1];
    }

    public synchronized long createGroup(String name) {
        long gid = nextGid++;
        groups.put(gid, name);
        return gid;
    }

    public synchronized String groupName(long gid) {
        return groups.get(gid);
    }

    private Set<Long> list(long owner, int syncType, boolean ofUsers) {
        String key = owner + "/" + syncType + (ofUsers ? "/u" : "/g");
        Set<Long> set = lists.get(key);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            lists.put(key, set);
        }
        return set;
    }

    public synchronized Set<Long> users(long owner, int syncType) {
        return new LinkedHashSet<Long>(list(owner, syncType, true));
    }

    public synchronized Set<Long> groups(long owner, int syncType) {
        return new LinkedHashSet<Long>(list(owner, syncType, false));
    }

    /** Adds users to one of owner's lists, as done by user from (event 31). */
    public synchronized void addUsers(long owner, long from, int syncType, Collection<Long> ids) {
        list(owner, syncType, true).addAll(ids);
        record(owner, from, syncType, 31, null, ids);
    }

    public synchronized void removeUsers(long owner, long from, int syncType, Collection<Long> ids) {
        list(owner, syncType, true).removeAll(ids);
        record(owner, from, syncType, 32, null, ids);
    }

    public synchronized void addGroups(long owner, long from, int syncType, Collection<Long> gids) {
        list(owner, syncType, false).addAll(gids);
        record(owner, from, syncType, 33, null, gids);
    }

    public synchronized void removeGroups(long owner, long from, int syncType, Collection<Long> gids) {
        list(owner, syncType, false).removeAll(gids);
        record(owner, from, syncType, 34, null, gids);
    }

    /** Makes friend a friend of owner with a note name and display name (event 7 carries them). */
    public synchronized void addFriend(long owner, long from, long friend, String remark, String displayName) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(friend);
        list(owner, 100, true).add(friend);
        JSONObject extra = new JSONObject();
        try {
            extra.put("remark", remark).put("displayName", displayName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        record(owner, from, 100, 7, extra.toString(), ids);
    }

    /** Records owner's read state of a conversation (read on another device): unread count and last read message. */
    public synchronized void setReadState(long owner, long from, ConversationType type, String targetId, String appKey,
                                          int unread, long lastReadMsgId) {
        JSONObject state = new JSONObject();
        try {
            state.put("type", type.toString()).put("targetId", targetId).put("appKey", appKey)
                    .put("unread", unread).put("lastReadMsgId", lastReadMsgId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Map<String, JSONObject> states = readStates.get(owner);
        if (states == null) {
            states = new LinkedHashMap<String, JSONObject>();
            readStates.put(owner, states);
        }
        states.put(type + "/" + targetId + "/" + appKey, state);
        record(owner, from, CONVERSATION_CHANGES, 1, state.toString(), new ArrayList<Long>());
    }

    private void record(long owner, long from, int syncType, int eventType, String extra, Collection<Long> ids) {
        List<SyncEvent> events = log.get(owner);
        if (events == null) {
            events = new ArrayList<SyncEvent>();
            log.put(owner, events);
        }
        long seq = sequence++;
        events.add(new SyncEvent(seq, seq, from, System.currentTimeMillis(), syncType, eventType, extra,
                new ArrayList<Long>(ids)));
    }

    /**
     * Hands over owner's pending events of a sync type (they are then gone); for FULL_CONVERSATIONS, one event per
     * conversation read state the server holds.
     */
    public synchronized List<SyncEvent> takeEvents(long owner, int syncType) {
        List<SyncEvent> out = new ArrayList<SyncEvent>();
        if (syncType == FULL_CONVERSATIONS) {
            Map<String, JSONObject> states = readStates.get(owner);
            if (states != null) {
                for (JSONObject state : states.values()) {
                    long seq = sequence++;
                    out.add(new SyncEvent(seq, seq, 0, System.currentTimeMillis(), syncType, 1, state.toString(),
                            new ArrayList<Long>()));
                }
            }
            return out;
        }
        List<SyncEvent> events = log.get(owner);
        if (events != null) {
            for (Iterator<SyncEvent> it = events.iterator(); it.hasNext(); ) {
                SyncEvent event = it.next();
                if (event.getSyncType() == syncType) {
                    out.add(event);
                    it.remove();
                }
            }
        }
        return out;
    }

    /** The id of owner's sync state of a type: "uid:type:sequence". */
    public synchronized String syncInfo(long owner, int syncType) {
        return owner + ":" + syncType + ":" + sequence;
    }
}
