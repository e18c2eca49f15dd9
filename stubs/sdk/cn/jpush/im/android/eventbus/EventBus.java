// Stand-in for JMessage's bundled EventBus: hands on to greenrobot EventBus 2.4.0 (register, unregister, post, onEvent* handlers).
package cn.jpush.im.android.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static final EventBus defaultInstance = new EventBus();

    public static EventBus getDefault() {
        return defaultInstance;
    }
}
