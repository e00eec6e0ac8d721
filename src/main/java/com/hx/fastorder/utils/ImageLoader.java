/*
 * DisplayImage first records which URL each ImageView should show. It then shows a cached bitmap
 * at once, or the default picture and a download on the shared pool through Constant.getHttpImage.
 * A finished download is cached and posted to the main thread. The cache, the pool and the
 * view-to-URL map are static, so all instances share them.
 */
package com.hx.fastorder.utils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载网络图片：先显示默认图，后台线程下载，内存缓存，回到主线程显示
 */
public class ImageLoader {
	// 内存缓存，所有实例共用，最多占可用内存的1/8
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counting bytes makes the cache's limit a byte budget; an 800×600 ARGB_8888 bitmap
			// counts 3200 × 600 = 1,920,000 bytes.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * At most three downloads run at once, and further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	// 每个ImageView当前要显示的地址（列表复用控件时，旧的下载结果不再显示）
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(final String url, final ImageView imageView, int defaultResId) {
		// A null URL is stored as "", which no pending task's URL equals, so older downloads for
		// this view are dropped.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap cached = (url == null) ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the download when the view has been asked for another URL since this task
				// was queued.
				if (!url.equals(imageViews.get(imageView))) {
					return;// 控件已被复用
				}
				final Bitmap bitmap = Constant.getHttpImage(context, url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the view may have been reused
						// while the download ran; the bitmap stays cached either way.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
