package com.melmeno.hybrid.api.navigator;

/**
 * Marker for an app-supplied navigator, kept by EmasHybrid.Config. It has no methods yet.
 */
public interface INavigatorAdapter {
}
