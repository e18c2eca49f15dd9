// Stand-in for JMessage's task.Continuation (Bolts-style): the step run when a task.Task completes.
package cn.jpush.im.android.task;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
