/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library is not served by any
 * registry). Only the callbacks the app overrides; all run on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	// 请求开始
	public void onStart() {
	}

	// 请求成功, t 为响应体(String)
	public void onSuccess(T t) {
	}

	// 请求失败, errorNo 为 HTTP 状态码(网络异常时为 0)
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
