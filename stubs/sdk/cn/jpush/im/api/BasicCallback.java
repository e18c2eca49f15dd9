// Stand-in for JMessage's BasicCallback (cn.jpush.im.api): the answer of an SDK call, a status (0 = success) and a description.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public BasicCallback() {
    }

    public abstract void gotResult(int responseCode, String responseMessage);
}
