/*
 * Empty marker type whose instances WVImplManager stores by name.
 */
package android.taobao.windvane.basic;

public interface IWVBase {
}
