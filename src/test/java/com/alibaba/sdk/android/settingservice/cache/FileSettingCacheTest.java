/*
 * Checks that FileSettingCache writes its items to a file and reads them back. The first test
 * saves two items and finds the file at a path built from a hash of the first constructor argument
 * and the second argument. It checks that the file's raw bytes do not hold a saved value as plain
 * text, reads the items back whole and filtered, then checks that saving an empty map removes the
 * file. The second test expects an item with timestamp 0 to be left out and an empty filter to
 * keep every key.
 */
package com.alibaba.sdk.android.settingservice.cache;

import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.sdk.android.settingservice.model.SettingItem;
import com.alibaba.sdk.android.settingservice.util.HashUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings cache saves an encrypted file under the files dir and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class FileSettingCacheTest {

    /**
     * The Robolectric application is the Context for every save and load, so they all resolve the
     * same files dir.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Keys the map by each item's key, so a repeated key keeps only the last item given.
     */
    private static Map<String, SettingItem> items(SettingItem... list) {
        Map<String, SettingItem> map = new HashMap<>();
        for (SettingItem item : list) {
            map.put(item.key, item);
        }
        return map;
    }

    private static HashSet<String> keys(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    @Test
    public void savedEncryptedUnderFilesDirAndReadBackWithSameKey() throws Exception {
        new FileSettingCache("secret", "flags").save(ctx,
                items(new SettingItem("theme", "dark", 10L), new SettingItem("lang", "en", 11L)));
        // Rebuilds the expected path by hand: files dir, then emas/settingservice, then the hash
        // of the key's bytes, then the cache name.
        File file = new File(ctx.getFilesDir(),
                "emas/settingservice/" + HashUtil.hash("secret".getBytes()) + "/flags");
        assertTrue(file.exists());
        // Reads the bytes as a String and only checks that the saved value "dark" does not show up
        // in them.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("dark"));

        FileSettingCache cache = new FileSettingCache("secret", "flags");
        Map<String, SettingItem> back = cache.load(ctx);
        assertEquals(keys("theme", "lang"), back.keySet());
        assertEquals("dark", back.get("theme").value);
        assertEquals(10L, back.get("theme").timestamp);
        assertEquals(keys("lang"), cache.loadFiltered(ctx, keys("lang")).keySet());
        // The same name with a different key is expected to give null from load, not an empty map.
        assertNull(new FileSettingCache("other", "flags").load(ctx));

        // An empty map is expected to remove the file rather than write an empty one.
        cache.save(ctx, new HashMap<>());
        assertFalse(file.exists());
    }

    @Test
    public void zeroTimestampNotWrittenAndEmptyFilterKeepsAll() {
        FileSettingCache cache = new FileSettingCache("secret", "rules");
        cache.save(ctx, items(new SettingItem("a", "1", 5L), new SettingItem("b", "2", 6L),
                new SettingItem("z", "0", 0L)));
        assertEquals(keys("a", "b"), cache.load(ctx).keySet());
        // An empty filter set acts as no filter: both saved keys still come back.
        assertEquals(keys("a", "b"), cache.loadFiltered(ctx, keys()).keySet());
    }
}
