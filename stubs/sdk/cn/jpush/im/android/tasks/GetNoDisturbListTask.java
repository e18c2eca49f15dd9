// Stand-in for JMessage's GetNoDisturbListTask: fetches the signed-in user's no-disturb users and groups from the IM
// server and stores them here.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.android.storage.UserInfoStorage;

public class GetNoDisturbListTask {
    /** The flag is unused here. */
    public GetNoDisturbListTask(boolean unused) {
    }

    public void execute() {
        ListRefresh.users(102, UserInfoStorage.NO_DISTURB, null);
        ListRefresh.groups(102, GroupStorage.NO_DISTURB, null);
    }
}
