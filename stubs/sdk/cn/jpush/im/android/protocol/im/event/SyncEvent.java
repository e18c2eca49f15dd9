// Stand-in for JMessage's SyncEvent: one change the IM server reports to a user (a list change, a remark,
// a conversation's read state).
package cn.jpush.im.android.protocol.im.event;

import java.util.List;

public class SyncEvent {
    private final long sequence;
    private final long eventId;
    private final long fromUid;
    private final long createTime;
    private final int syncType;
    private final int eventType;
    private final Payload extra;
    private final List<Long> targetList;

    public SyncEvent(long sequence, long eventId, long fromUid, long createTime, int syncType, int eventType,
                     String extra, List<Long> targetList) {
        this.sequence = sequence;
        this.eventId = eventId;
        this.fromUid = fromUid;
        this.createTime = createTime;
        this.syncType = syncType;
        this.eventType = eventType;
        this.extra = new Payload(extra == null ? "" : extra);
        this.targetList = targetList;
    }

    public long getSequence() {
        return sequence;
    }

    public long getEventId() {
        return eventId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSyncType() {
        return syncType;
    }

    /** The type code of the batch this event came in: its sync type. */
    public long getTypeCode() {
        return syncType;
    }

    public int getEventType() {
        return eventType;
    }

    public Payload getExtra() {
        return extra;
    }

    public List<Long> getTargetList() {
        return targetList;
    }

    public static class Payload {
        private final String text;

        Payload(String text) {
            this.text = text;
        }

        public String toStringUtf8() {
            return text;
        }
    }
}
