// Stand-in for the UC web engine (a renderer): the container that hosts an embedded view.
// Empty here: no caller uses any of its members.
package com.uc.webview.export.extension;

/**
 * The page-side holder of an embedded view.
 */
public interface IEmbedViewContainer {
}
