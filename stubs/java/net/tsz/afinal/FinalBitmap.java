/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (the afinal library is not served by any
 * registry). Only the members the app calls: the image at the URL is downloaded on a background
 * thread, decoded with BitmapFactory and set on the view on the main thread (ImageView: image,
 * other views: background). The loading image, if any, shows meanwhile and stays on failure.
 */
package net.tsz.afinal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {

	private static final int TIMEOUT = 10 * 1000;

	// 内存缓存, 按字节计, 最多用可用内存的 1/8
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * The last URL asked for each view (main thread only), so that a late download for a view
	 * that has since been given another URL (a recycled list row) is dropped.
	 */
	private static final Map<View, String> pending = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loadingResId;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap(ctx);
	}

	// 设置加载中显示的图片
	public FinalBitmap configLoadingImage(int resId) {
		this.loadingResId = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		if (loadingResId != 0) {
			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageResource(loadingResId);
			} else {
				imageView.setBackgroundResource(loadingResId);
			}
		}
		load(imageView, uri);
	}

	public void display(View imageView, String uri, Bitmap loadingBitmap) {
		if (loadingBitmap != null) {
			setBitmap(imageView, loadingBitmap);
		}
		load(imageView, uri);
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private void load(final View view, final String uri) {
		if (view == null) {
			return;
		}
		if (uri == null || uri.length() == 0) {
			pending.remove(view);
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			pending.remove(view);
			setBitmap(view, cached);
			return;
		}
		pending.put(view, uri);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(uri);
				if (bitmap == null) {
					return; // 失败: 保留加载中的图片
				}
				handler.post(new Runnable() {
					public void run() {
						cache.put(uri, bitmap);
						if (uri.equals(pending.get(view))) {
							pending.remove(view);
							setBitmap(view, bitmap);
						}
					}
				});
			}
		}, "FinalBitmap");
		worker.setDaemon(true);
		worker.start();
	}

	private static Bitmap download(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
