// Stand-in for the dynamic SDK: an empty marker class whose presence on the class path tells the
// app that the dynamic feature is available.
package com.alibaba.dynamic;

/**
 * Marker only; it has no members.
 */
public final class DynamicSdk {

    private DynamicSdk() {
    }
}
