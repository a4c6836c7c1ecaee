/*
 * Template for one-shot initialisation tasks: run() calls beforeTask, task and afterTask in that
 * order and stops at the first one that returns false.
 */
package android.taobao.windvane.basic;

import android.taobao.windvane.util.TaoLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务状态机基类
 * 状态可保证任务在单一线程执行
 */
public abstract class WVBaseTask<T> implements IWVTask<T> {

    //任务执行初始状态变量
    private AtomicBoolean initState = new AtomicBoolean(false);
    //运行期间内使用的内部参数，需要在getParams()的时候进行初始化
    protected T paramsInner;

    public void run() {
        // Only the caller that flips the flag from false to true runs the steps. Any failure sets
        // it back to false so a later run() can retry, while success leaves it true and further
        // calls just log.
        if (initState.compareAndSet(false, true)) {
            if (!beforeTask()) {
                TaoLog.e(TAG, getTaskName()+"前置任务执行失败");
                initState.set(false);
                return;
            }

            if (!task()) {
                TaoLog.e(TAG, "任务: ["+getTaskName()+"] 执行失败");
                initState.set(false);
                return;
            }

            if (!afterTask(paramsInner)) {
                TaoLog.e(TAG, getTaskName()+"后置任务执行失败");
                initState.set(false);
                return;
            }
            TaoLog.e(TAG, "任务: ["+getTaskName()+"] 执行成功");
        } else {
            TaoLog.e(TAG, "任务: ["+getTaskName()+"] 已经执行，无需重复执行");
        }
    }

    @Override
    public boolean beforeTask() {
        return true;
    }

    @Override
    public boolean task() {
        return true;
    }

    @Override
    public boolean afterTask(T params) {
        return true;
    }

}
