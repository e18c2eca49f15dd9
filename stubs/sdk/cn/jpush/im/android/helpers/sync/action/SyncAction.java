// Stand-in for JMessage's SyncAction: applies the conversation read states (unread count, last read message) of a
// conversation sync batch to the conversation table.
package cn.jpush.im.android.helpers.sync.action;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.protocol.im.event.SyncEvent;
import cn.jpush.im.android.storage.ConversationCache;
import cn.jpush.im.android.utils.CallbackUtils;
import cn.jpush.im.android.utils.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncAction {
    private final List<SyncEvent> events;
    private final List<JSONObject> states = new ArrayList<JSONObject>();

    protected SyncAction(List<SyncEvent> events) {
        this.events = events;
    }

    /** Whether a read state of a conversation not stored here creates it. */
    protected abstract boolean createsConversations();

    public void prepare() {
        if (events == null) {
            return;
        }
        for (SyncEvent event : events) {
            String extra = event.getExtra().toStringUtf8();
            try {
                JSONObject state = new JSONObject(extra);
                ConversationType.valueOf(state.getString("type"));
                states.add(state);
            } catch (JSONException | IllegalArgumentException e) {
                Logger.warn("SyncAction", "malformed read state skipped: " + extra);
            }
        }
    }

    public void commit(BasicCallback callback) {
        int applied = 0;
        for (JSONObject state : states) {
            if (ConversationCache.getInstance().applyReadState(ConversationType.valueOf(state.optString("type")),
                    state.optString("targetId"), state.optString("appKey"), state.optInt("unread"),
                    state.optLong("lastReadMsgId"), createsConversations())) {
                applied++;
            }
        }
        CallbackUtils.invoke(callback, 0, "Success: " + applied + " of " + states.size() + " conversations updated");
    }
}
