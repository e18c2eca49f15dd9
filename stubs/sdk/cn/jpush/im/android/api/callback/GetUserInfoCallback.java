// Stand-in for JMessage's GetUserInfoCallback: the answer of JMessageClient.getUserInfo.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {

    public GetUserInfoCallback() {
    }

    public abstract void gotResult(int status, String desc, UserInfo info);
}
