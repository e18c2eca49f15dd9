// Stand-in for JMessage's conversation.MessageContent: a message content as the server hands it over (type and text).
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;

public class MessageContent {
    private final ContentType type;
    private final String text;

    public MessageContent(ContentType type, String text) {
        this.type = type;
        this.text = text;
    }

    public ContentType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    cn.jpush.im.android.api.content.MessageContent toContent() {
        return type == ContentType.prompt ? new PromptContent(text) : new TextContent(text);
    }
}
