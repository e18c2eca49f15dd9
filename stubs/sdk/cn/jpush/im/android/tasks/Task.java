// Stand-in for JMessage's tasks.Task: the storage layer's task type; continuations run on the thread that completes it.
package cn.jpush.im.android.tasks;

import java.util.concurrent.Executor;

public class Task<TResult> {
    private static final Executor INLINE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final cn.jpush.im.android.task.Task<TResult> inner;

    private Task(cn.jpush.im.android.task.Task<TResult> inner) {
        this.inner = inner;
    }

    /** Hands on the outcome of a database-layer task. */
    public static <T> Task<T> from(cn.jpush.im.android.task.Task<T> task) {
        return new Task<T>(task);
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<T>(cn.jpush.im.android.task.Task.forResult(value));
    }

    public TResult getResult() {
        return inner.getResult();
    }

    public Exception getError() {
        return inner.getError();
    }

    public void waitForCompletion() throws InterruptedException {
        inner.waitForCompletion();
    }

    public <R> Task<R> continueWith(final Continuation<TResult, R> continuation) {
        return new Task<R>(inner.continueWith(new cn.jpush.im.android.task.Continuation<TResult, R>() {
            @Override
            public R then(cn.jpush.im.android.task.Task<TResult> task) throws Exception {
                return continuation.then(Task.this);
            }
        }, INLINE));
    }

    public <R> Task<R> onSuccess(final Continuation<TResult, R> continuation) {
        return new Task<R>(inner.continueWithTask(new cn.jpush.im.android.task.Continuation<TResult, cn.jpush.im.android.task.Task<R>>() {
            @Override
            public cn.jpush.im.android.task.Task<R> then(cn.jpush.im.android.task.Task<TResult> task) throws Exception {
                if (task.isFaulted()) {
                    return cn.jpush.im.android.task.Task.forError(task.getError());
                }
                return cn.jpush.im.android.task.Task.forResult(continuation.then(Task.this));
            }
        }, INLINE));
    }
}
