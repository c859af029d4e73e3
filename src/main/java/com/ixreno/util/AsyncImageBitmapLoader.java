package com.ixreno.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片:有缓存时直接返回,否则在后台下载,完成后在主线程回调
 */
public class AsyncImageBitmapLoader {

	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtils.getBitmap(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}).start();
		return null;
	}
}
