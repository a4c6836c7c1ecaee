// Stand-in for the UC web engine (a renderer): a native view embedded in a page.
// Empty here: no caller uses any of its members.
package com.uc.webview.export.extension;

/**
 * A native view the engine shows inside a page.
 */
public interface IEmbedView {
}
