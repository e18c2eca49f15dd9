// Stand-in for JMessage's GroupFetchHelper: latest messages of groups that arrived before their conversation existed.
package cn.jpush.im.android.storage;

import cn.jpush.im.android.conversation.MessageContent;

import java.util.HashMap;
import java.util.Map;

public class GroupFetchHelper {
    private static final Map<Long, Object[]> pending = new HashMap<Long, Object[]>(); // gid -> content, time (s)

    public static synchronized void putLatestMessage(long gid, MessageContent content, long timeSeconds) {
        pending.put(gid, new Object[]{content, timeSeconds});
    }

    public static synchronized boolean hasLatestMessage(long gid) {
        return pending.containsKey(gid);
    }

    public static synchronized MessageContent getLatestContent(long gid) {
        Object[] entry = pending.get(gid);
        return entry == null ? null : (MessageContent) entry[0];
    }

    public static synchronized long getLatestTime(long gid) {
        Object[] entry = pending.get(gid);
        return entry == null ? 0 : (Long) entry[1];
    }

    public static synchronized void removeLatestMessage(long gid) {
        pending.remove(gid);
    }
}
