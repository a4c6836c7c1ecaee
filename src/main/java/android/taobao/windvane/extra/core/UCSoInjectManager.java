/*
 * Puts the UC core's native library directory at the front of the native library search path of
 * the class loader that loaded this class, so the UC core's libraries are looked up there before
 * any other directory. It does this by reflection on the loader's pathList object. On Android 6.0+
 * it rebuilds nativeLibraryPathElements through makePathElements. If that fails or the SDK is
 * older, it rewrites the nativeLibraryDirectories File array instead. inject records the outcome
 * in WVCoreInner as state 1 or 0, and skips everything when the core code is 1.
 */
package android.taobao.windvane.extra.core;

import android.content.Context;
import android.os.Build;
import android.taobao.windvane.extra.uc.UCCoreStartup;
import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCSoInjectManager {

    private static UCSoInjectManager INSTANCE;

    /**
     * The second null check inside the lock keeps two racing threads from both constructing an
     * instance.
     */
    public static UCSoInjectManager getInstance() {
        if (INSTANCE == null) {
            synchronized (UCSoInjectManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UCSoInjectManager();
                }
            }
        }
        return INSTANCE;
    }

    public void inject(Context context) {
        // core code 1: no injection needed
        if (WVCoreInner.getInstance().getCoreCode() == 1) {
            return;
        }
        // injectInner reports failure by returning false rather than throwing, so the state below
        // is written on every call that gets past the core-code check.
        boolean success = injectInner(context);
        if (!success) {
            TaoLog.e("WVUCWebView", "inject uccore so path success:" + success);
        }
        WVCoreInner.getInstance().setInjectState(success ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    boolean injectInner(Context context) {
        boolean success = false;
        File uccoreSoFile;
        String uccorePath;
        Object dexPathList;
        Object nativeLibraryDirectoriesObject;
        try {
            uccorePath = UCCoreStartup.getInstance().ucCoreSoDirPath(context);
            dexPathList = getPathList(UCSoInjectManager.class.getClassLoader());
            nativeLibraryDirectoriesObject = getFieldValue(dexPathList, "nativeLibraryDirectories");
            // getFieldValue swallows errors and returns null, so null here means the pathList or
            // the field could not be read; neither branch can run without it.
            if (nativeLibraryDirectoriesObject == null) {
                return false;
            }
            uccoreSoFile = new File(uccorePath);
            if (!uccoreSoFile.exists()) {
                uccoreSoFile.mkdirs();
            }
            // android 6.0+
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    // Either list may be null and is then left out of the merged list.
                    List<File> nativeLibraryDirectories = (List<File>) nativeLibraryDirectoriesObject;
                    List<File> systemNativeLibraryDirectories = (List<File>) getFieldValue(dexPathList, "systemNativeLibraryDirectories");

                    // Capacity is both list sizes plus 2; for example, 3 app and 2 system
                    // directories give 7.
                    List<File> nativeLibraryDirectoriesFile = new ArrayList<>(2 + (nativeLibraryDirectories != null ? nativeLibraryDirectories.size() : 0) + (systemNativeLibraryDirectories != null ? systemNativeLibraryDirectories.size() : 0));
                    //使UC内核so目录排在最前
                    nativeLibraryDirectoriesFile.add(uccoreSoFile);
                    // Order matters: UC directory, then app directories, then system directories.
                    // Unlike the array path, duplicates are not removed here.
                    if (nativeLibraryDirectories != null) {
                        nativeLibraryDirectoriesFile.addAll(nativeLibraryDirectories);
                    }
                    if (systemNativeLibraryDirectories != null) {
                        nativeLibraryDirectoriesFile.addAll(systemNativeLibraryDirectories);
                    }
                    Method makePathElements;
                    Object[] list;
                    // Two forms of makePathElements are handled: a one-argument List form, tried
                    // first, and a three-argument form used when the first is absent.
                    if ((makePathElements = getMethod(dexPathList, "makePathElements", List.class)) != null) {
                        // add UC so dir to native library path elements
                        list = (Object[]) makePathElements.invoke(dexPathList, nativeLibraryDirectoriesFile);
                    } else {
                        // If neither form exists, this is null and invoke throws. The inner catch
                        // prints the error and control falls through to the array-based path.
                        makePathElements = getMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
                        List<IOException> suppressedExceptions = new ArrayList<>();
                        list = (Object[]) makePathElements.invoke(dexPathList, nativeLibraryDirectoriesFile, null, suppressedExceptions);
                    }
                    if (list != null) {
                        // Only nativeLibraryPathElements is replaced; nativeLibraryDirectories
                        // keeps its old contents.
                        Field nativeLibraryPathElementsField = getField(dexPathList, "nativeLibraryPathElements");
                        nativeLibraryPathElementsField.set(dexPathList, list);
                        success = true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // success is still false here below SDK 23 or when the 6.0+ attempt threw, and those
            // cases fall through to the array rewrite.
            if (success) {
                return success;
            }
        } catch (Throwable e) {
            // Failures before the SDK branch, such as a null UC directory path reaching new File,
            // end with false without trying the array path.
            e.printStackTrace();
            return success;
        }
        try {
            // This branch expects the array form of the field. If the field holds a List, the cast
            // throws, the catch prints it, and the method returns false.
            File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesObject;
            List<File> nativeLibraryDirectoriesFile = new ArrayList<>(1 + nativeLibraryDirectories.length);
            //使UC内核so目录排在最前
            nativeLibraryDirectoriesFile.add(uccoreSoFile);
            // The UC directory is skipped if already listed, so it appears once; for example, [A,
            // UC, B] becomes [UC, A, B].
            for (File file : nativeLibraryDirectories) {
                if (uccoreSoFile.equals(file)) {
                    continue;
                }
                nativeLibraryDirectoriesFile.add(file);
            }
            Field nativeLibraryDirectoriesField = getField(dexPathList, "nativeLibraryDirectories");
            nativeLibraryDirectoriesField.set(dexPathList, nativeLibraryDirectoriesFile.toArray(new File[]{}));
            //使dex路径中获取so先去UC内核的目录下获取，
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;

    }

    /**
     * Returns null on any failure. A loader without a pathList field makes getField return null,
     * field.get then throws, and the catch handles it.
     */
    private Object getPathList(Object classLoader) {
        Object value = null;
        try {
            Field field = getField(classLoader, "pathList");
            value = field.get(classLoader);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads a named field the same way, also returning null when obj is null.
     */
    private Object getFieldValue(Object obj, String name) {
        Object value = null;
        if (obj != null) {
            try {
                Field field = getField(obj, name);
                value = field.get(obj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Walks from the runtime class up through its superclasses, so fields declared in a parent are
     * found. Returns null when no class in the chain declares the name.
     */
    private static Field getField(Object obj, String name) {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible())
                    field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Parameter types must match the declaration exactly. Superclasses are searched as for fields,
     * and null means no class declares a matching method.
     */
    private Method getMethod(Object obj, String name, Class<?>... parameterTypes) {
        Class<?> objClass = obj.getClass();
        while (objClass != null) {
            try {
                Method method = objClass.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible())
                    method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                objClass = objClass.getSuperclass();
            }
        }
        return null;
    }
}
