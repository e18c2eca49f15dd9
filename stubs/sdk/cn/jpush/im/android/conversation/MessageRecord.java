// Stand-in for JMessage's MessageRecord: a message stored in a conversation's message table.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class MessageRecord extends Message {
    private final long id;
    private final MessageContent content;
    private final long createTime;

    MessageRecord(long id, MessageContent content, long createTime) {
        this.id = id;
        this.content = content;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    @Override
    public ContentType getContentType() {
        return content.getContentType();
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }
}
