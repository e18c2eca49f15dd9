// Stand-in for JMessage's GetBlockedGroupsTask: fetches the signed-in user's blocked groups from the IM server and stores it here.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.api.BasicCallback;

public class GetBlockedGroupsTask {
    private final BasicCallback callback;

    /** The flag is unused here. */
    public GetBlockedGroupsTask(BasicCallback callback, boolean unused) {
        this.callback = callback;
    }

    public void execute() {
        ListRefresh.groups(103, GroupStorage.BLOCKED, callback);
    }
}
