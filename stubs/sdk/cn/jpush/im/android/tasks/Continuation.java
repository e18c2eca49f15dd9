// Stand-in for JMessage's tasks.Continuation: the step run when a tasks.Task completes.
package cn.jpush.im.android.tasks;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
