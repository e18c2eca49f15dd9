// Stand-in for JMessage's Conversation model: what a conversation shows (type, target, title, unread count).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.ConversationType;

public abstract class Conversation {
    public abstract ConversationType getType();

    public abstract String getTargetId();

    public abstract String getTitle();

    public abstract int getUnReadMsgCnt();
}
