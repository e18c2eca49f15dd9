// Stand-in for JMessage's GetGroupInfoListTaskMng: the group entries a group-info request fills.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.model.GroupInfo;

public class GetGroupInfoListTaskMng {
    public static class GroupEntity {
        public final long groupId;
        public GroupInfo info;

        public GroupEntity(long groupId, GroupInfo info) {
            this.groupId = groupId;
            this.info = info;
        }
    }
}
