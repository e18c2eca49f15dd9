// Stand-in for JMessage's ConversationCache: looks conversations up in the conversation table and applies read states.
package cn.jpush.im.android.storage;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.utils.Flags;

public class ConversationCache {
    private static final ConversationCache instance = new ConversationCache();

    public static ConversationCache getInstance() {
        return instance;
    }

    public ConversationImpl getConversation(ConversationType type, String targetId, String appKey) {
        return ConversationDao.findConversation(type, targetId, appKey);
    }

    /** Sets a conversation's unread count and last read message; create: make the conversation if it is missing. */
    public boolean applyReadState(ConversationType type, String targetId, String appKey, int unread,
                                  long lastReadMsgId, boolean create) {
        if (type == ConversationType.single && TextUtils.isEmpty(appKey)) {
            appKey = JCoreInterface.getAppKey();
        }
        if (create) {
            ConversationDao.createConversation(type, targetId, appKey, null, Flags.currentTime(), false);
        }
        ContentValues values = new ContentValues();
        values.put("unread_cnt", unread); // ConversationDao's unread-count column
        values.put("last_read_msg_id", lastReadMsgId); // and last-read-message column
        return ConversationDao.updateValues(type, targetId, appKey, values);
    }
}
