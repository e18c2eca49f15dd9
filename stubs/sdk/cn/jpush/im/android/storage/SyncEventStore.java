// Stand-in for JMessage's SyncEventStore: records the sync events applied here (the sync table).
package cn.jpush.im.android.storage;

import android.content.ContentValues;

import cn.jpush.im.android.database.ImDatabase;
import cn.jpush.im.android.protocol.im.event.SyncEvent;

import java.util.List;

public class SyncEventStore {
    private static final SyncEventStore instance = new SyncEventStore();

    public static SyncEventStore getInstance() {
        return instance;
    }

    /** Records events under syncKey (0: the signed-in user's contact sync). */
    public void save(long syncKey, List<SyncEvent> events) {
        if (events == null) {
            return;
        }
        for (SyncEvent event : events) {
            ContentValues values = new ContentValues();
            values.put("event_id", event.getEventId());
            values.put("sync_key", syncKey);
            values.put("sequence", event.getSequence());
            values.put("sync_type", event.getSyncType());
            values.put("event_type", event.getEventType());
            values.put("create_time", event.getCreateTime());
            DbAccess.insert(ImDatabase.SYNC_EVENTS, values);
        }
    }
}
