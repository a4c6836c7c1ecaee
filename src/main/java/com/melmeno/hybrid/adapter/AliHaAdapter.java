/*
 * Holds one shared AliHaAdapter, built when getInstance first loads the nested holder class, with
 * a public context field that callers set and read.
 */
package com.melmeno.hybrid.adapter;

import android.content.Context;

public class AliHaAdapter {

    public static String TAG = "AliHaAdapter";

    public Context context = null;

    private AliHaAdapter() {
    }

    public static synchronized AliHaAdapter getInstance() {
        return InstanceCreator.INSTANCE;
    }

    private static class InstanceCreator {
        private static final AliHaAdapter INSTANCE = new AliHaAdapter();
    }

}
