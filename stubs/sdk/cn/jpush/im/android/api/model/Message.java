// Stand-in for JMessage's Message model: a message's content type, content and creation time.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;

public abstract class Message {
    public abstract ContentType getContentType();

    public abstract MessageContent getContent();

    public abstract long getCreateTime();
}
