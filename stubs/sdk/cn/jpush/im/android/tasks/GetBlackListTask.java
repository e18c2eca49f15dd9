// Stand-in for JMessage's GetBlackListTask: fetches the signed-in user's blacklist from the IM server and stores it here.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.storage.UserInfoStorage;
import cn.jpush.im.api.BasicCallback;

public class GetBlackListTask {
    private final BasicCallback callback;

    /** The flag is unused here. */
    public GetBlackListTask(BasicCallback callback, boolean unused) {
        this.callback = callback;
    }

    public void execute() {
        ListRefresh.users(101, UserInfoStorage.BLACKLIST, callback);
    }
}
