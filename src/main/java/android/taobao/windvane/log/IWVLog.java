package android.taobao.windvane.log;

/**
 * Each setter returns IWVLog, so calls chain from buildEvent or buildPoint down to writeLog, which
 * writes the collected fields.
 */
public interface IWVLog {
	/**
	 * 错误级别
	 *
	 */
	enum WVLogLevel {
		/**
		 * Constants run from most to least severe, so ordinal order follows severity.
		 */
		WVLogLevelError("Error"),
		WVLogLevelWarn("Warn"),
		WVLogLevelInfo("Info"),
		WVLogLevelDebug("Debug"),
		WVLogLevelVerbose("Verbose");

		WVLogLevel(String descp) {
			this.description = descp;

		}

		private String description;

		public String getDescription() {
			return description;
		}
	}

	/**
	 * 创建事件日志
	 * @param module 模块
	 * @param name 事件名称
	 * @return 日志参数Builder
	 */
	IWVLog buildEvent(String module, String name);

	/**
	 * 创建指标日志
	 * @param module 模块
	 * @param name 指标名称
	 * @return 日志参数Builder
	 */
	IWVLog buildPoint(String module, String name);

	/**
	 * 父Id
	 * @param parentID 父Id
	 * @return 日志参数Builder
	 */
	IWVLog parentID(String parentID);

	/**
	 * 错误码
	 * @param code 错误码
	 * @return 日志参数Builder
	 */
	IWVLog errorCode(int code);


	/**
	 * 错误消息
	 * @param message 错误消息
	 * @return 日志参数Builder
	 */
	IWVLog errorMessage(String message);

	/**
	 * 额外信息
	 * @param key 字段Key
	 * @param value 字段值
	 * @return 日志参数Builder
	 */
	IWVLog extra(String key, Object value);

	/**
	 * 写入日志
	 */
	void writeLog();

}
