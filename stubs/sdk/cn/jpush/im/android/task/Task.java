// Stand-in for JMessage's task.Task (Bolts-style): a result or error that arrives later, with continuations run on executors.
package cn.jpush.im.android.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private final Object lock = new Object();
    private boolean completed;
    private TResult result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<Runnable>();

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<T>();
        task.complete(value, null);
        return task;
    }

    public static <T> Task<T> forError(Exception error) {
        Task<T> task = new Task<T>();
        task.complete(null, error);
        return task;
    }

    public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<T>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.complete(callable.call(), null);
                } catch (Exception e) {
                    task.complete(null, e);
                }
            }
        });
        return task;
    }

    private void complete(TResult value, Exception e) {
        List<Runnable> pending;
        synchronized (lock) {
            if (completed) {
                return;
            }
            completed = true;
            result = value;
            error = e;
            pending = continuations;
            continuations = null;
            lock.notifyAll();
        }
        for (Runnable r : pending) {
            r.run();
        }
    }

    private void whenCompleted(Runnable r) {
        synchronized (lock) {
            if (!completed) {
                continuations.add(r);
                return;
            }
        }
        r.run();
    }

    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    public boolean isFaulted() {
        return getError() != null;
    }

    public void waitForCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!completed) {
                lock.wait();
            }
        }
    }

    public <R> Task<R> continueWith(final Continuation<TResult, R> continuation, final Executor executor) {
        final Task<R> next = new Task<R>();
        whenCompleted(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            next.complete(continuation.then(Task.this), null);
                        } catch (Exception e) {
                            next.complete(null, e);
                        }
                    }
                });
            }
        });
        return next;
    }

    public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation, Executor executor) {
        final Task<R> next = new Task<R>();
        final Task<Task<R>> step = continueWith(continuation, executor);
        step.whenCompleted(new Runnable() {
            @Override
            public void run() {
                final Task<R> inner = step.getResult();
                if (inner == null) {
                    next.complete(null, step.getError());
                    return;
                }
                inner.whenCompleted(new Runnable() {
                    @Override
                    public void run() {
                        next.complete(inner.getResult(), inner.getError());
                    }
                });
            }
        });
        return next;
    }
}
