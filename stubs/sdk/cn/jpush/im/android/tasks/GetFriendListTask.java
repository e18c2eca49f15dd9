// Stand-in for JMessage's GetFriendListTask: fetches the signed-in user's friend list from the IM server and stores it here.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.storage.UserInfoStorage;
import cn.jpush.im.api.BasicCallback;

public class GetFriendListTask {
    private final BasicCallback callback;

    /** The flag is unused here. */
    public GetFriendListTask(BasicCallback callback, boolean unused) {
        this.callback = callback;
    }

    public void execute() {
        ListRefresh.users(100, UserInfoStorage.FRIEND, callback);
    }
}
