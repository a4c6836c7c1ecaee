package android.taobao.windvane.file;

import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Writes whole files.
 */
public class FileAccesser {

    private static final String TAG = "FileAccesser";

    /**
     * Replaces the file's content with the buffer's remaining bytes, creating the parent folders.
     * Returns false on an I/O error or null arguments.
     *
     * @throws NotEnoughSpace when the disk's usable space cannot hold the new content
     */
    public static boolean write(File file, ByteBuffer buffer) throws NotEnoughSpace {
        if (file == null || buffer == null) {
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            TaoLog.e(TAG, "cannot create folder " + parent);
            return false;
        }
        long needed = buffer.remaining() - (file.isFile() ? file.length() : 0);
        if (parent != null && needed > 0 && parent.getUsableSpace() < needed) {
            throw new NotEnoughSpace("not enough space to write " + buffer.remaining() + " bytes to " + file);
        }
        try (FileOutputStream out = new FileOutputStream(file, false);
             FileChannel channel = out.getChannel()) {
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            return true;
        } catch (IOException e) {
            TaoLog.e(TAG, "failed to write " + file, e);
            return false;
        }
    }
}
