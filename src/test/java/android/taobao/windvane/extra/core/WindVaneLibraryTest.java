/*
 * Tests the WindVane library pieces as a caller uses them. The experiment manager writes its
 * key/value data to a file, and a new manager built by reflection reads it back; the file's line
 * format and the openExperiment switch are covered too. Other tests check the impl and embed
 * registries, WVLog's reflective use of an external log class, and that a failed so path injection
 * sets the inject state. Several tests change static global state and restore it afterwards.
 */
package android.taobao.windvane.extra.core;

import static org.junit.Assert.*;

import android.taobao.windvane.basic.IWVBase;
import android.taobao.windvane.basic.IWVCore;
import android.taobao.windvane.basic.WVImplManager;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVCommonConfig;
import android.taobao.windvane.embed.EmbedManager;
import android.taobao.windvane.embed.IEmbed;
import android.taobao.windvane.experiment.IExperiment;
import android.taobao.windvane.experiment.WVExperimentManager;
import android.taobao.windvane.log.IWVLog;
import android.taobao.windvane.log.WVLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The experiment store, the impl registries, the external log class and the UC so path injection,
 * called as a caller of the library calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WindVaneLibraryTest {

    /** A fresh manager: its constructor reads windvane/experiment/multi_process. */
    private static WVExperimentManager newManager() throws Exception {
        // The private constructor is called by reflection so each test gets a manager that reloads
        // the file, not the shared instance's cached state.
        Constructor<WVExperimentManager> c = WVExperimentManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static File experFile() {
        return new File(GlobalConfig.context.getFilesDir(), "windvane/experiment/multi_process");
    }

    @Test
    public void experimentSavedAndReadBackByNewManager() throws Exception {
        // Deleted first so the exists check proves update() wrote the file.
        experFile().delete();
        WVExperimentManager.getInstance().setExperiment(new IExperiment() {
            public String name() { return "t6"; }
            public Map<String, String> setUpExperiment() { return Collections.singletonMap("t6Key", "on"); }
        });
        WVExperimentManager.getInstance().update();
        assertTrue(experFile().exists());

        WVExperimentManager fresh = newManager();
        assertEquals("on", fresh.getStringDataByKey("t6Key", "def"));
        // The key is loaded, yet with openExperiment off the lookup returns the default. The flag
        // is global, so finally restores it for other tests.
        WVCommonConfig.commonConfig.openExperiment = false;
        try {
            assertEquals("def", fresh.getStringDataByKey("t6Key", "def"));
        } finally {
            WVCommonConfig.commonConfig.openExperiment = true;
        }
    }

    @Test
    public void experimentFileKeepsKeyValueLinesOnlyAndLastKeyWins() throws Exception {
        experFile().getParentFile().mkdirs();
        // "a,1" and "a,9" share key a, and the later 9 wins. "bad" has no comma, "b,2,3" has three
        // fields and "c," has an empty value, so those three lookups fall back to "def".
        Files.write(experFile().toPath(), "a,1\nbad\nb,2,3\nc,\na,9\n".getBytes(StandardCharsets.UTF_8));
        WVExperimentManager fresh = newManager();
        assertEquals("9", fresh.getStringDataByKey("a", "def"));
        assertEquals("def", fresh.getStringDataByKey("bad", "def"));
        assertEquals("def", fresh.getStringDataByKey("b", "def"));
        assertEquals("def", fresh.getStringDataByKey("c", "def"));
    }

    @Test
    public void implRegistriesHoldWhatIsPut() {
        WVImplManager impls = WVImplManager.getInstance();
        // Expects WVCore to be registered under IWVCore.KEY before this test puts anything.
        assertSame(WVCore.getInstance(), impls.getImpl(IWVCore.KEY));
        IWVBase impl = new IWVBase() { };
        impls.put("t6", impl);
        assertSame(impl, impls.getImpl("t6"));

        IEmbed old = EmbedManager.getInstance().getEmbedImpl();
        // The proxy answers every call with null; only its identity is checked.
        IEmbed embed = (IEmbed) Proxy.newProxyInstance(IEmbed.class.getClassLoader(),
                new Class<?>[]{IEmbed.class}, (p, m, a) -> null);
        EmbedManager.getInstance().setEmbedImpl(embed);
        assertSame(embed, EmbedManager.getInstance().getEmbedImpl());
        // Puts the earlier embed impl back so later tests see it.
        EmbedManager.getInstance().setEmbedImpl(old);
    }

    /** External log class: WVLog builds one and calls its getInstance(name, level). */
    public static class ExtLog implements IWVLog {
        /**
         * These record the arguments WVLog passes to getInstance so the test can read them back.
         */
        String name;
        WVLogLevel level;

        public IWVLog getInstance(String name, WVLogLevel level) {
            this.name = name;
            this.level = level;
            return this;
        }

        public IWVLog buildEvent(String module, String name) { return this; }
        public IWVLog buildPoint(String module, String name) { return this; }
        public IWVLog parentID(String parentID) { return this; }
        public IWVLog errorCode(int code) { return this; }
        public IWVLog errorMessage(String message) { return this; }
        public IWVLog extra(String key, Object value) { return this; }
        public void writeLog() { }
    }

    @Test
    public void externalLogClassBuildsTheLog() {
        try {
            WVLog.setExternalClass(ExtLog.class);
            ExtLog log = (ExtLog) WVLog.getInstance("pageLoad", IWVLog.WVLogLevel.WVLogLevelWarn);
            assertEquals("pageLoad", log.name);
            assertEquals(IWVLog.WVLogLevel.WVLogLevelWarn, log.level);
            // String has no getInstance(name, level), so WVLog returns null rather than throwing.
            WVLog.setExternalClass(String.class); // no getInstance(name, level)
            assertNull(WVLog.getInstance("pageLoad", IWVLog.WVLogLevel.WVLogLevelWarn));
        } finally {
            // Cleared in finally so the external class does not carry over into other tests.
            WVLog.setExternalClass(null);
        }
    }

    @Test
    public void soPathInjectionSetsInjectState() throws Exception {
        WVCoreInner inner = WVCoreInner.getInstance();
        // Starts from -1 so the later assertion of 0 shows that inject() changed the state.
        inner.setInjectState(-1);
        UCSoInjectManager.getInstance().inject(RuntimeEnvironment.getApplication());
        Field injected = WVCoreInner.class.getDeclaredField("injected");
        injected.setAccessible(true);
        // The JVM class loader has no DexPathList, so the injection fails and the state becomes 0.
        assertEquals(0, injected.getInt(inner));
    }
}
