/*
 * Loads network images into ImageViews through one shared instance. Bitmaps are kept in a memory
 * cache keyed by the full url. downLoadImage sets the placeholder, makes the url absolute, and
 * serves a cache hit at once. On a miss it queues a request on the app's HTTP queue. The view's
 * tag holds the last url requested for it, and late results for older urls are not shown.
 */
package com.nordaza.code.net;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ApplicationConfig;
import com.nordaza.code.util.CheckUtil;

/**
 * 网络图片加载, 带内存缓存
 */
public class ImageLoading {
    private static ImageLoading instance = null;
    /**
     * With the default sizeOf each entry counts as 1, so at most 40 bitmaps are kept, whatever
     * their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

    public static synchronized ImageLoading getInstance() {
        if (instance == null) {
            instance = new ImageLoading();
        }
        return instance;
    }

    /**
     * Shows defaultResId (0 = none) while loading and failResId (0 = keep) on failure. A relative
     * url is taken from the image server.
     */
    public void downLoadImage(final ImageView view, String url, int defaultResId, final int failResId) {
        // The placeholder is set before the url check, so an empty url still leaves it showing.
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        }
        if (CheckUtil.isEmpty(url)) {
            return;
        }
        // "img/a.png" becomes imageServer + "img/a.png". Urls starting with "https" also pass
        // unchanged.
        if (!url.startsWith("http")) {
            url = ApplicationConfig.imageServer + url;
        }
        final String key = url;
        // Marks the view with the url it now wants. A recycled view asked for a new url gets a new
        // tag, and this request's result is then skipped for it.
        view.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The app's HTTP client's queue (Volley.newRequestQueue needs org.apache.http, which the host lacks)
        if (KutingshuoLibrary.getInstance().kts == null) {
            KutingshuoLibrary.getInstance().initHttpClient();
        }
        KutingshuoLibrary.getInstance().kts.add(new ImageRequest(key, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The bitmap is cached even when the view has moved on, so a later request for the
                // same url is served from memory.
                cache.put(key, bitmap);
                if (key.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (failResId != 0 && key.equals(view.getTag())) {
                    view.setImageResource(failResId);
                }
            }
        }));
    }
}
