// Stand-in for the UC web engine (a renderer): the description of an embedded native view.
// Empty here: no caller reads any of its members.
package com.uc.webview.export.extension;

/**
 * Configuration of one view embedded in a page.
 */
public class EmbedViewConfig {
}
