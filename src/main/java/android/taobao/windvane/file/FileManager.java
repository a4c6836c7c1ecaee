/*
 * Creates folders under the app's private files directory and extracts a zip stream into a folder.
 * createFolder resolves the relative path against getFilesDir and only logs a failed mkdirs, so it
 * can return a folder that does not exist. unzip walks the entries in archive order and copies
 * each file through one shared 8 KB buffer.
 */
package android.taobao.windvane.file;

import android.content.Context;
import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Folders under the app's files dir and zip extraction.
 */
public class FileManager {

    private static final String TAG = "FileManager";

    /**
     * The folder at the relative path under the files dir, created when missing. Null for a null
     * context or path.
     */
    public static File createFolder(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), path);
        if (!folder.exists() && !folder.mkdirs()) {
            TaoLog.w(TAG, "cannot create folder " + folder);
        }
        return folder;
    }

    /**
     * Extracts the zip stream into the folder and closes the stream.
     */
    public static void unzip(InputStream in, String dir) throws IOException {
        if (in == null || dir == null) {
            throw new IOException("nothing to unzip");
        }
        File target = new File(dir);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // A directory entry only makes its folder; it has no bytes to copy.
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("cannot create folder " + out);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                // A file's folder is made here too, since an archive may list a file without a
                // directory entry for its folder.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent);
                }
                // The stream is not in append mode, so a file already at this path is overwritten.
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one file.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
