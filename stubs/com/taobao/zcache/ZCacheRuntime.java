// Replacement for the ZCache package cache: serving of installed packages from local files.
// Packages live in <files dir>/zcache/<name>/; in a package the url http(s)://<host><path> is the file
// <name>/<host><path> (query and fragment ignored), and <name>/.version holds "version seq".
// Nothing is downloaded; a url no package holds is a miss (null).
package com.taobao.zcache;

import android.content.Context;

import com.taobao.zcache.packageapp.zipapp.data.ZipAppInfo;
import com.taobao.zcache.utils.ZLog;
import com.taobao.zcache.zipapp.ZCacheResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Looks requests up in the installed packages.
 */
public class ZCacheRuntime {

    private static final String TAG = "ZCacheRuntime";

    /** Folder, under the files dir, holding one sub folder per installed package. */
    private static final String ROOT_DIR = "zcache";

    /** One-line file in a package: "version seq". */
    private static final String VERSION_FILE = ".version";

    private static final String DEFAULT_MIME = "application/octet-stream";

    private ZCacheRuntime() {
    }

    /**
     * @return the package file for the url as a response (type, "utf-8", file stream, headers), or
     * null when ZCache is not initialised or no installed package holds the url
     */
    public static ZCacheResourceResponse getZCacheResourceResponse(String url) {
        File root = rootDir();
        String relative = relativePath(url);
        if (root == null || relative == null) {
            return null;
        }
        File packageDir = findPackage(root, relative);
        if (packageDir == null) {
            ZLog.d(TAG, "miss: " + url);
            return null;
        }
        File file = new File(packageDir, relative);
        ZCacheResourceResponse response = new ZCacheResourceResponse();
        response.mimeType = mimeTypeOf(file.getName());
        response.encoding = "utf-8";
        try {
            response.inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            ZLog.w(TAG, "cannot open " + file + ": " + e.getMessage());
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", response.mimeType);
        response.headers = headers;
        ZLog.d(TAG, "hit: " + url + " -> " + packageDir.getName());
        return response;
    }

    /**
     * @return the info of the package that holds the url, read from its .version file; null when
     * ZCache is not initialised, no package holds the url, or the package has no readable .version
     */
    public static ZipAppInfo getAppInfoByUrl(String url) {
        File root = rootDir();
        String relative = relativePath(url);
        if (root == null || relative == null) {
            return null;
        }
        File packageDir = findPackage(root, relative);
        return packageDir == null ? null : readInfo(packageDir);
    }

    /**
     * The packages folder, or null before init.
     */
    private static File rootDir() {
        Context context = ZCache.getContext();
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        return filesDir == null ? null : new File(filesDir, ROOT_DIR);
    }

    /**
     * "<host><path>" of an http(s) url, or null for any other url or one without a file path.
     */
    private static String relativePath(String url) {
        if (url == null) {
            return null;
        }
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (Exception e) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return null;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || host.isEmpty() || path == null || path.isEmpty() || path.endsWith("/")) {
            return null;
        }
        return host.toLowerCase(Locale.ROOT) + path;
    }

    /**
     * The first package (by name) holding the file, or null.
     */
    private static File findPackage(File root, String relative) {
        File[] packages = root.listFiles(File::isDirectory);
        if (packages == null) {
            return null;
        }
        Arrays.sort(packages);
        for (File packageDir : packages) {
            File file = new File(packageDir, relative);
            if (file.isFile()) {
                return packageDir;
            }
        }
        return null;
    }

    /**
     * The package's info from its .version line ("version seq"; a missing or bad seq reads 0).
     */
    private static ZipAppInfo readInfo(File packageDir) {
        File versionFile = new File(packageDir, VERSION_FILE);
        if (!versionFile.isFile()) {
            return null;
        }
        String line;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(versionFile), StandardCharsets.UTF_8))) {
            line = reader.readLine();
        } catch (IOException e) {
            ZLog.w(TAG, "cannot read " + versionFile + ": " + e.getMessage());
            return null;
        }
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        ZipAppInfo info = new ZipAppInfo();
        info.name = packageDir.getName();
        info.installedVersion = parts[0];
        if (parts.length > 1) {
            try {
                info.installedSeq = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                info.installedSeq = 0;
            }
        }
        return info;
    }

    /**
     * The type guessed from the file name, else from a small table, else application/octet-stream.
     */
    private static String mimeTypeOf(String fileName) {
        String guessed = null;
        try {
            guessed = URLConnection.guessContentTypeFromName(fileName);
        } catch (RuntimeException e) {
            // fall back to the table below
        }
        if (guessed != null && !guessed.isEmpty()) {
            return guessed;
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "png":
                return "image/png";
            default:
                return DEFAULT_MIME;
        }
    }
}
