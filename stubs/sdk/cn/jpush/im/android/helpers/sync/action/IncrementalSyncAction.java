// Stand-in for JMessage's IncrementalSyncAction: read-state changes, applied to the conversations stored here.
package cn.jpush.im.android.helpers.sync.action;

import cn.jpush.im.android.protocol.im.event.SyncEvent;

import java.util.List;

public class IncrementalSyncAction extends SyncAction {
    public IncrementalSyncAction(List<SyncEvent> events) {
        super(events);
    }

    @Override
    protected boolean createsConversations() {
        return false;
    }
}
