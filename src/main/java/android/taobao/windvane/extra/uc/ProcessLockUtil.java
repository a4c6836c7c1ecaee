package android.taobao.windvane.extra.uc;

import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock shared by every process (and thread) of the app, held on a lock file. lock() waits for
 * it; unlock() gives it back and is safe to call when lock() failed or was never called. Lock and
 * unlock on the same thread.
 */
public class ProcessLockUtil {

    private static final String TAG = "ProcessLockUtil";

    /** File locks belong to the whole process, so threads of one process also queue on these. */
    private static final ConcurrentHashMap<String, ReentrantLock> THREAD_LOCKS = new ConcurrentHashMap<>();

    private final String lockFilePath;
    private ReentrantLock threadLock;
    private RandomAccessFile lockFile;
    private FileChannel channel;
    private FileLock fileLock;

    public ProcessLockUtil(String lockFilePath) {
        this.lockFilePath = lockFilePath;
    }

    /**
     * Waits until this thread holds the lock. A failure to lock the file is logged and the thread
     * goes on holding only the in-process lock.
     */
    public void lock() {
        if (lockFilePath == null) {
            return;
        }
        ReentrantLock lock =
                THREAD_LOCKS.computeIfAbsent(lockFilePath, path -> new ReentrantLock());
        lock.lock();
        threadLock = lock;
        try {
            File file = new File(lockFilePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            lockFile = new RandomAccessFile(file, "rw");
            channel = lockFile.getChannel();
            fileLock = channel.lock();
            TaoLog.d(TAG, "locked " + lockFilePath);
        } catch (Exception e) {
            TaoLog.e(TAG, "failed to lock " + lockFilePath, e);
            closeFile();
        }
    }

    /**
     * Releases the file lock and the in-process lock this object holds.
     */
    public void unlock() {
        if (fileLock != null) {
            try {
                fileLock.release();
                TaoLog.d(TAG, "unlocked " + lockFilePath);
            } catch (IOException e) {
                TaoLog.e(TAG, "failed to unlock " + lockFilePath, e);
            }
            fileLock = null;
        }
        closeFile();
        if (threadLock != null) {
            ReentrantLock lock = threadLock;
            threadLock = null;
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    private void closeFile() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
            // nothing more to release
        }
        try {
            if (lockFile != null) {
                lockFile.close();
            }
        } catch (IOException ignored) {
            // nothing more to release
        }
        channel = null;
        lockFile = null;
    }
}
