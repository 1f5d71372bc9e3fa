/*
 * Loads an image by URL as a Drawable or Bitmap. It looks first in an in-memory map of weak
 * references, then in a PNG file under MapiConfig.MESSAGE_UPLOAD_PATH, and otherwise downloads it
 * on a new thread. Downloaded images are written to filePath when that is set, and are handed to a
 * callback through a Handler created on the calling thread. The loadQuick methods overwrite
 * filePath, so calling one changes where later downloads are saved.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageFactory;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	// 内存缓存，使用弱引用
	private HashMap<String, WeakReference<Drawable>> imageCache;
	/**
	 * Directory for downloaded images; saving is skipped while it is null or empty, and every
	 * loadQuick method resets it to MapiConfig.MESSAGE_UPLOAD_PATH.
	 */
	private String filePath;

	/**
	 * Shared by the calls of this loader instance; each background thread keeps its own.
	 */
	Drawable drawable;

	/**
	 * Passing an existing map lets several loaders share one cache, and null gets a fresh map;
	 * filePath stays null here, so downloads are not written to disk until a loadQuick call sets
	 * it.
	 */
	public AsyncImageLoader(HashMap<String, WeakReference<Drawable>> imageCache) {
		if (imageCache == null) {
			this.imageCache = new HashMap<String, WeakReference<Drawable>>();
		} else {
			this.imageCache = imageCache;
		}
	}

	public AsyncImageLoader(String filePath) {

		imageCache = new HashMap<String, WeakReference<Drawable>>();
		this.filePath = filePath;

	}

	/**
	 * Returns a cached drawable directly when its weak reference is still live; otherwise it
	 * returns null at once and delivers the download later through the callback, with size passed
	 * through unchanged. An empty or null URL, or a failed download, produces no callback at all.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final String size) {
		WeakReference<Drawable> cachedRef = cachedReference(imageUrl);
		if (cachedRef != null) {

			if (drawable != null) {

				drawable = null;
			}
			drawable = cachedRef.get();
			if (drawable != null) {

				return drawable;
			}
		}
		// The Handler binds to the calling thread's Looper, so imageLoaded runs on that thread,
		// and that thread must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, size);
			}

		};
		new Thread() {

			@Override
			public void run() {
				Drawable drawable = null;
				if (imageUrl != null && !"".equals(imageUrl)) {
					if (drawable != null) {

						drawable = null;
					}
					drawable = loadImageFromUrl(imageUrl);
					if (drawable == null)
						return;
					// This overload names the saved file with Tools.getFileName, while the others
					// use Tools.fileNameToMd5 plus ".png", so the loadQuick methods will not find
					// files saved here.
					String fileName = Tools.getFileName(imageUrl);
					if (drawable != null && filePath != null && !filePath.equals("")) {

						Tools.saveImageToSD(((BitmapDrawable) drawable).getBitmap(), filePath, fileName);
					}

					// Caching before the message is sent means any call made after the callback
					// can already find the image in the map.
					cachePut(imageUrl, drawable);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}

		}.start();
		return null;
	}

	/**
	 * The result is always delivered through the callback, never returned: an empty URL gives
	 * null, a memory or disk hit is posted at once, and anything else is downloaded. imageUrl is
	 * passed as both the url and the size argument.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {

				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, imageUrl);
			}

		};
		if (StringUtil.isEmpty(imageUrl)) {
			drawable = null;
			Message msg = handler.obtainMessage(0, drawable);
			handler.sendMessage(msg);
			return null;
		}
		// On a map miss this sets filePath to MESSAGE_UPLOAD_PATH, so the download below is saved
		// where loadQuick methods look for it.
		drawable = loadQuickImage(imageUrl);
		if (drawable != null) {
			Message msg = handler.obtainMessage(0, drawable);
			handler.sendMessage(msg);
			return null;
		}
		new Thread() {
			@Override
			public void run() {
				String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null && filePath != null && !filePath.equals("")) {
					Tools.saveImageToSD(((BitmapDrawable) drawable).getBitmap(), filePath, fileName);
				}

				// A failed download caches a reference to null and sends null. A later
				// loadQuickImage for that URL then returns null from the map without checking the
				// disk.
				cachePut(imageUrl, drawable);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}

		}.start();
		return null;
	}

	/**
	 * Always downloads, scales with ImageFactory.ratio to fit size by size, saves the result and
	 * sends it. It caches nothing, and the callback fires only when filePath is set and the scaled
	 * bitmap is non-null.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallbackBitmap imageCallback, final float size) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, imageUrl);
			}

		};
		new Thread() {

			@Override
			public void run() {
				String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null && filePath != null && !filePath.equals("")) {

					ImageFactory imageFactory = new ImageFactory();
					Bitmap bitmap = imageFactory.ratio(ImageUtile.drawableToBitmap(drawable), size, size);

					Tools.saveImageToSD(bitmap, filePath, fileName);

					if (bitmap != null) {
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				}
			}

		}.start();
		return null;
	}

	/**
	 * A map entry wins even when its referent has been collected; get() then yields null and the
	 * disk is not consulted. On a disk hit the decoded image is added to the map.
	 */
	public Drawable loadQuickImage(final String imageUrl) {
		WeakReference<Drawable> cachedRef = cachedReference(imageUrl);
		if (cachedRef != null) {
			return cachedRef.get();
		}
		filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
		File fileSavePath = new File(filePath);
		if (!fileSavePath.exists()) {
			fileSavePath.mkdirs();
		}
		String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

		File file = new File(filePath + "/" + fileName);

		if (file.exists()) {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			drawable = new BitmapDrawable(BitmapFactory.decodeStream(inStream));
			try {
				cachePut(imageUrl, drawable);
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return drawable;
		}

		return null;
	}

	/**
	 * Same disk lookup as loadQuickImage, but it neither reads nor fills the memory cache.
	 */
	public Drawable loadQuickNocacheImage(final String imageUrl) {

		filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
		File fileSavePath = new File(filePath);
		if (!fileSavePath.exists()) {
			fileSavePath.mkdirs();
		}
		String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

		File file = new File(filePath + "/" + fileName);

		if (file.exists()) {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			drawable = new BitmapDrawable(BitmapFactory.decodeStream(inStream));
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return drawable;
		}

		return null;
	}
	/**
	 * Lets ImageFactory.ratio read and scale the stored file by path, and returns null when no
	 * file exists.
	 */
	public Bitmap loadQuickNocacheImageMap(final String imageUrl,float size) {

		filePath = MapiConfig.MESSAGE_UPLOAD_PATH;
		File fileSavePath = new File(filePath);
		if (!fileSavePath.exists()) {
			fileSavePath.mkdirs();
		}
		String fileName = Tools.fileNameToMd5(imageUrl) + ".png";

		File file = new File(filePath + "/" + fileName);
		ImageFactory imageFactory = new ImageFactory();
		if (file.exists()) {
			return imageFactory.ratio(filePath + "/" + fileName, size, size);
		}

		return null;
	}

	// 实现图片异步加载的数据接口
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, String size);
	}

	public interface ImageCallbackBitmap {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl, String size);
	}

	/**
	 * Any exception while opening or decoding returns null, and so does a failure to close the
	 * stream, which discards an image that was already decoded.
	 */
	public Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		Drawable drawable;
		try {
			URL m = new URL(url);
			in = m.openStream();
			if (in == null)
				return null;
			drawable = Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			return null;
		}

		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				return null;
			}
		}
		return drawable;
	}

	/**
	 * All map access locks the map itself, so background threads and callers sharing a map passed
	 * to the constructor use the same lock.
	 */
	private WeakReference<Drawable> cachedReference(String key) {
		synchronized (imageCache) {
			return imageCache.get(key);
		}
	}

	/**
	 * The weak reference lets the garbage collector reclaim cached images, so an entry can later
	 * yield null.
	 */
	private void cachePut(String key, Drawable value) {
		synchronized (imageCache) {
			imageCache.put(key, new WeakReference<Drawable>(value));
		}
	}

}
