// Part of the Get...ListTask stand-ins: fetches one of the signed-in user's lists from the IM server and makes the
// stored flags match it.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.ImServer;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.android.storage.UserInfoStorage;
import cn.jpush.im.android.utils.CallbackUtils;
import cn.jpush.im.android.utils.UserInfoBatchLoader;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ListRefresh {
    static void users(int syncType, final String column, final BasicCallback callback) {
        final List<Long> uids = new ArrayList<Long>(ImServer.get().users(SessionManager.getUserId(), syncType));
        UserInfoBatchLoader.load(uids, new UserInfoBatchLoader.ResultCallback() {
            @Override
            public void gotResult(int code, String message, List<String> usernames) {
                if (code == 0) {
                    UserInfoStorage.resetList(column, uids);
                }
                CallbackUtils.invoke(callback, code, message);
            }
        });
    }

    static void groups(int syncType, final String column, final BasicCallback callback) {
        final Set<Long> gids = ImServer.get().groups(SessionManager.getUserId(), syncType);
        Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups = new LinkedHashMap<Long, GetGroupInfoListTaskMng.GroupEntity>();
        for (Long gid : gids) {
            groups.put(gid, new GetGroupInfoListTaskMng.GroupEntity(gid, null));
        }
        new GetGroupInfoListTask(SessionManager.getUserId(), groups, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
            @Override
            public void gotResult(int code, String message, Map<Long, GetGroupInfoListTaskMng.GroupEntity> result) {
                if (code == 0) {
                    GroupStorage.resetList(column, gids);
                }
                CallbackUtils.invoke(callback, code, message);
            }
        }, false).execute();
    }
}
