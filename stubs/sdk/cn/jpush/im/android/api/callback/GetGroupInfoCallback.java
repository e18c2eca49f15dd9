// Stand-in for JMessage's GetGroupInfoCallback: the answer of JMessageClient.getGroupInfo.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {

    public GetGroupInfoCallback() {
    }

    public abstract void gotResult(int status, String desc, GroupInfo info);
}
