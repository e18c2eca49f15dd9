// Stand-in for JMessage's ContentType: the kinds of message content a conversation stores.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, prompt
}
