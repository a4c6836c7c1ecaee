/*
 * Hands out loggers from a class registered through setExternalClass, resolving it by reflection
 * on every getInstance call.
 */
package android.taobao.windvane.log;

/**
 * 统一的日志类，支持指标和事件的记录。
 * 
 */
public class WVLog {

	private static Class externalClass = null;

	public static void setExternalClass(Class newExClass) {
		externalClass = newExClass;
	}

	/**
	 * 获取日志实例，通过反射调用外部设置的日志类的getInstance方法
	 * @param name 指标和事件名称
	 * @param level 错误级别
	 * @return 日志实例，未设置外部类或调用失败时为null
	 */
	public static IWVLog getInstance(String name, IWVLog.WVLogLevel level) {
		try {
			if (externalClass != null) {
				// A fresh instance is created on each call before its getInstance(String,
				// WVLogLevel) runs; any exception, such as a missing no-arg constructor, falls
				// through to null.
				return (IWVLog) externalClass
						.getMethod("getInstance", String.class, IWVLog.WVLogLevel.class)
						.invoke(externalClass.newInstance(), name, level);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
