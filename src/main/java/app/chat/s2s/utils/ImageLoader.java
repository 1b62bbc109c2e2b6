package app.chat.s2s.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.chat.s2s.AllFunctions;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from http: and file: URLs. Callers make a new loader for every picture, so the
 * memory cache, the URL each view is waiting for and the loading threads are shared by all.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    // Sized in bytes: at most 8 MB of decoded pictures are kept
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    // A recycled row may be asked for another picture before the first one arrives; only the
    // URL asked for last is set on the view.
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final ExecutorService executorService = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The context is not kept: the loader needs none of its own.
     */
    public ImageLoader(Context context) {
    }

    /**
     * Shows the placeholder at once (or the cached picture) and loads the picture off the main
     * thread; a URL that fails leaves the placeholder.
     */
    public void DisplayImage(String url, ImageView imageView, int placeholder) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(placeholder);
        executorService.submit(new PictureLoader(url, imageView));
    }

    private static class PictureLoader implements Runnable {
        final String url;
        final ImageView imageView;

        PictureLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream inputStream = connection.getInputStream();
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } catch (Exception e) {
                AllFunctions.showLog(TAG, "Error: " + e.getMessage());
            }
        }
    }
}
