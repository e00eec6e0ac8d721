/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (the afinal library is not served by any
 * registry). Only the two post forms the app calls. The request runs on a background thread with
 * Apache HttpClient 4.5; onStart, onSuccess (the body as a String) and onFailure are delivered on
 * the main thread.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;

	private static CloseableHttpClient client;

	/**
	 * One shared client. Its connection manager is built by hand: the platform jar carries older
	 * copies of some org.apache.http.conn.ssl classes, and there SSL socket setup fails, so https is
	 * registered only when it can be set up.
	 */
	private static synchronized CloseableHttpClient getClient() {
		if (client == null) {
			RegistryBuilder<ConnectionSocketFactory> rb = RegistryBuilder
					.<ConnectionSocketFactory> create().register("http",
							PlainConnectionSocketFactory.getSocketFactory());
			try {
				rb.register("https", SSLConnectionSocketFactory.getSocketFactory());
			} catch (Throwable e) {
				// https 不可用, 只支持 http
			}
			Registry<ConnectionSocketFactory> registry = rb.build();
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
					registry);
			cm.setMaxTotal(10);
			cm.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT)
					.setConnectionRequestTimeout(TIMEOUT).build();
			client = HttpClients.custom().setConnectionManager(cm)
					.setDefaultRequestConfig(config).build();
		}
		return client;
	}

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		post(url, null, null, callBack);
	}

	public <T> void post(final String url, final HttpEntity entity,
			final String contentType, final AjaxCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		Thread worker = new Thread(new Runnable() {
			public void run() {
				String body = null;
				Throwable error = null;
				int errorNo = 0;
				String strMsg = null;
				try {
					HttpPost request = new HttpPost(url);
					if (entity != null) {
						request.setEntity(entity);
					}
					if (contentType != null) {
						request.setHeader("Content-Type", contentType);
					}
					CloseableHttpResponse response = getClient().execute(request);
					try {
						int status = response.getStatusLine().getStatusCode();
						HttpEntity resEntity = response.getEntity();
						String text = resEntity == null ? "" : EntityUtils
								.toString(resEntity, "UTF-8");
						if (status >= 200 && status < 300) {
							body = text;
						} else {
							errorNo = status;
							strMsg = response.getStatusLine().getReasonPhrase();
							error = new Exception("HTTP " + status + " " + strMsg);
						}
					} finally {
						response.close();
					}
				} catch (Throwable e) {
					error = e;
					strMsg = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final String fBody = body;
				final Throwable fError = error;
				final int fErrorNo = errorNo;
				final String fMsg = strMsg;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						if (fError == null) {
							callBack.onSuccess((T) fBody);
						} else {
							callBack.onFailure(fError, fErrorNo, fMsg);
						}
					}
				});
			}
		}, "FinalHttp");
		worker.setDaemon(true);
		worker.start();
	}
}
