package android.taobao.windvane.thread;

import android.taobao.windvane.util.TaoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs WindVane's background work on a small executor: one daemon worker that runs the jobs in the
 * order they were handed in (so core events reach listeners in order).
 */
public class WVThreadPool {

    private static final String TAG = "WVThreadPool";

    private static volatile WVThreadPool instance;

    private final ExecutorService executor;

    private WVThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "WVThreadPool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        executor = Executors.newSingleThreadExecutor(factory);
    }

    public static WVThreadPool getInstance() {
        if (instance == null) {
            synchronized (WVThreadPool.class) {
                if (instance == null) {
                    instance = new WVThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the job; a null job is ignored. A job that throws is logged and does not stop later
     * jobs.
     */
    public void execute(final Runnable job) {
        if (job == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (Throwable t) {
                    TaoLog.e(TAG, "background job failed", t);
                }
            }
        });
    }
}
