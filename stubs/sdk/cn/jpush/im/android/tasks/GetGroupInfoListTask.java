// Stand-in for JMessage's GetGroupInfoListTask: fetches groups' infos from the IM server, stores them and calls back.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.ImServer;
import cn.jpush.im.android.storage.GroupStorage;

import java.util.Map;

public class GetGroupInfoListTask {
    public static final int ERROR_GROUP_NOT_EXIST = 898003;

    public interface GetGroupInfoInBatchCallback {
        void gotResult(int code, String message, Map<Long, GetGroupInfoListTaskMng.GroupEntity> result);
    }

    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;
    private final GetGroupInfoInBatchCallback callback;

    /** uid: the user asking; the flag is unused here. */
    public GetGroupInfoListTask(long uid, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups,
                                GetGroupInfoInBatchCallback callback, boolean unused) {
        this.groups = groups;
        this.callback = callback;
    }

    public void execute() {
        for (GetGroupInfoListTaskMng.GroupEntity entity : groups.values()) {
            String name = ImServer.get().groupName(entity.groupId);
            if (name == null) {
                callback.gotResult(ERROR_GROUP_NOT_EXIST, "group not exist: " + entity.groupId, null);
                return;
            }
            GroupStorage.save(entity.groupId, name);
            entity.info = GroupStorage.find(entity.groupId);
        }
        callback.gotResult(0, "Success", groups);
    }
}
