// Stand-in for JMessage's FullSyncAction: every conversation read state the server holds; missing conversations are created.
package cn.jpush.im.android.helpers.sync.action;

import cn.jpush.im.android.protocol.im.event.SyncEvent;

import java.util.List;

public class FullSyncAction extends SyncAction {
    public FullSyncAction(List<SyncEvent> events) {
        super(events);
    }

    @Override
    protected boolean createsConversations() {
        return true;
    }
}
