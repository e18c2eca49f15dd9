// Stand-in for JMessage's ThreadPools: the shared pool that task results are handed over on.
package cn.jpush.im.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
