/*
 * Exposes a JS bridge action that turns on remote logging. execute routes "openRemoteLog" to
 * openRemoteLog, which passes the params string as the user id, with the global context and app
 * version, to WMRemoteLog and reports the outcome through the callback context.
 */
package android.taobao.windvane.log;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import com.taobao.weaver.log.WMRemoteLog;

/**
 * 日志类
 * @function 打开远程日志
 * 
 */
public class WVLogTool extends WVApiPlugin {

	@Override
	public boolean execute(String action, String params, final WVCallBackContext callBackContext) {
		if (action.equals("openRemoteLog")) {
			openRemoteLog(params, callBackContext);
			return true;
		}
		// Any other action returns false, marking it as not handled here.
		return false;
	}

	/**
	 * 打开远程调试/userId
	 * 
	 * @param userId
	 * @param callBackContext
	 */
	public void openRemoteLog(String userId, final WVCallBackContext callBackContext) {
		try {
			//打开日志远程调试
			WMRemoteLog.openRemoteLog(userId,GlobalConfig.context,GlobalConfig.getInstance().getAppVersion(),new WMRemoteLog.CompletionHandler(){

				@Override
				public void result(boolean success, String msg) {
					WVResult result = new WVResult();
					if (success) {
						//成功时的回调
						callBackContext.success(result);
					}else {
						//失败时的回调
						result.addData("HY_FAILED", msg);
						// On failure the library's message is returned under the HY_FAILED key.
						callBackContext.error(result);
					}
				}
			});
		}catch (Exception e){
			// An exception thrown while starting remote logging is reported as an error with an
			// empty result.
			callBackContext.error(new WVResult());
		}
	}
}
