/*
 * Stores a map of SettingItem objects as one encrypted JSON array in a file under the app's
 * private files directory, inside a folder named from a hash of the key. save serialises the
 * entries that have a positive timestamp, encrypts the text with the key and overwrites the file,
 * or deletes the file when it is given no entries. loadFiltered reverses this: it reads the whole
 * file, decrypts it, rebuilds each array element as a SettingItem and keeps those whose key passes
 * an optional filter. A missing context, directory, file name, file or key, or a read or JSON
 * error, makes loading return null instead of throwing.
 */
package com.alibaba.sdk.android.settingservice.cache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.settingservice.model.SettingItem;
import com.alibaba.sdk.android.settingservice.util.CryptoUtil;
import com.alibaba.sdk.android.settingservice.util.HashUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>文件类型的数据缓存</p>
 */
public class FileSettingCache extends BaseSettingCache {

    /**
     * Hash of the key bytes, computed once in the constructor and used as the storage folder name,
     * so caches built with different keys use separate folders; a null key fails here with a
     * NullPointerException.
     */
    private final String hashedName;

    public FileSettingCache(String key, String fileName) {
        super(key, fileName);
        this.hashedName = HashUtil.hash(key.getBytes());
    }

    /**
     * Falls back to defaultName, inherited from the base class, when the hash came back null or
     * empty.
     */
    private String getDirName() {
        return TextUtils.isEmpty(this.hashedName) ? defaultName : this.hashedName;
    }

    /**
     * 将数据转化中字符串
     *
     * @param cache 缓存的数据
     * @return 有效数据的转化 string
     */
    private String toJsonString(Map<String, SettingItem> cache) {
        // Only items with a positive timestamp are written: entries stamped 0 and 5 yield a
        // one-element array. If no item qualifies the result is "[]", which save still encrypts
        // and writes.
        JSONArray array = new JSONArray();
        for (Map.Entry<String, SettingItem> entry : cache.entrySet()) {
            SettingItem item = entry.getValue();
            if (item.timestamp > 0) {
                array.put(item.toJson());
            }
        }
        return array.toString();
    }

    /**
     * 获取文件存储的目录
     *
     * @param context 上下文
     * @return 文件目录
     */
    private File getStorageDir(Context context) {
        // Builds files-dir/emas/settingservice/<folder>; it only forms the path, so loadFiltered
        // checks that the directory exists and save creates it.
        File root = context.getFilesDir();
        String path = root.getAbsolutePath() + File.separator
                + "emas"
                + File.separator
                + "settingservice"
                + File.separator
                + getDirName();
        return new File(path);
    }

    public Map<String, SettingItem> load(Context context) {
        return loadFiltered(context, null);
    }

    @Override
    public Map<String, SettingItem> loadFiltered(Context context, Set<String> filter) {
        // 上下文为空
        if (context == null) {
            return null;
        }

        // 文件目录不存在
        File dir = getStorageDir(context);
        if (!dir.exists()) {
            return null;
        }

        // 无法获取文件名
        String fileName = this.fileName;
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // 无法获取文件
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }

        // An empty key stops loading before the file is opened, because decryption needs it.
        if (TextUtils.isEmpty(this.key)) {
            return null;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

            // Reads the whole file in 4096-char chunks; read returns -1 at end of file, which ends
            // the loop.
            char[] buffer = new char[4096];
            int len;
            StringBuilder sb = new StringBuilder();
            while ((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }

            // An empty decryption result, or an array with no elements, falls through to the final
            // null return rather than producing an empty map.
            String transformed = CryptoUtil.decrypt(this.key, sb.toString());
            if (!TextUtils.isEmpty(transformed)) {
                JSONArray array = new JSONArray(transformed);
                int size = array.length();
                if (size > 0) {
                    Map<String, SettingItem> results = new HashMap<String, SettingItem>();
                    // Elements that are not objects, or that fromJson turns into null, are
                    // skipped. A null or empty filter keeps every item, and when two elements
                    // share a key the later one replaces the earlier.
                    for (int i = 0; i != size; i++) {
                        SettingItem element = SettingItem.fromJson(array.optJSONObject(i));
                        if (element == null) {
                            continue;
                        }
                        if (filter == null || filter.isEmpty() || filter.contains(element.getKey())) {
                            results.put(element.getKey(), element);
                        }
                    }
                    return results;
                }
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (JSONException e) {

        } finally {
            // Runs after both a normal return and a caught exception; an error while closing is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    //ignore
                }
            }
        }
        return null;
    }

    /**
     * Synchronized so two saves on the same instance do not interleave writes to the file;
     * loadFiltered takes no lock.
     */
    public synchronized void save(Context context, Map<String, SettingItem> cache) {
        // 上下文为空
        if (context == null) {
            return;
        }

        // 文件目录不存在
        File dir = getStorageDir(context);
        // The directory is created before the file name and data are checked, so it can exist even
        // when nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        // 无法获取文件名
        String fileName = this.fileName;
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = new File(dir, fileName);

        // 没有数据则删除文件
        if (cache == null || cache.isEmpty()) {
            // This branch returns before the key is checked, so an empty map removes the file even
            // when the key is empty.
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        if (TextUtils.isEmpty(this.key)) {
            return;
        }

        String raw = this.toJsonString(cache);
        String encrypted = CryptoUtil.encrypt(this.key, raw);
        // When encryption yields an empty result, the existing file is left as it was.
        if (!TextUtils.isEmpty(encrypted)) {
            BufferedWriter writer = null;
            try {
                // Append is false, so the file is truncated and each save fully replaces the
                // previous content; an IOException is dropped without a log.
                writer = new BufferedWriter(new FileWriter(file, false));
                writer.write(encrypted);
                writer.flush();
            } catch (IOException e) {

            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }
}
