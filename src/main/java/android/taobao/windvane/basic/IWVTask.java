package android.taobao.windvane.basic;

/**
 * An init task run in three stages: beforeTask, task, then afterTask with the params the task
 * worked on. run() drives the stages.
 *
 * @param <T> the type of the task's params
 */
public interface IWVTask<T> {

    String TAG = "IWVTask";

    boolean beforeTask();

    boolean task();

    boolean afterTask(T params);

    T getParams();

    String getTaskName();

    void run();
}
