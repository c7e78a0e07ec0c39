/*
 * Loads network images for views in three tiers. A memory hit is returned at once. Otherwise a
 * pool thread tries the disk cache and then the network, and posts the result back to the main
 * thread through ImageCallback. showImage and ImageDownloader wrap loadDrawable and compare the
 * view's tag with the url, so a late result never lands in a view now showing another url.
 * Downloads are stored through ImageCacher.put, so the next request for the same url is served
 * from memory or disk.
 */
package util.async_img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velnelia.android.nctv.green.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.ConstantUtil;
import util.async_img.ImageCacher.EnumImageType;
import util.http.ThreadPoolUtils;

/**
 * 异步加载网络图片
 */
public class AsyncImageLoader {
    private Context context;
    /**
     * Bound to the main looper, so every callback posted by deliver runs on the UI thread,
     * whichever pool thread finished the load.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String tag);
    }

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached image, or null and then loads it on a pool thread and calls back on the
     * main thread with the image (null on failure); tag is imageUrl.
     */
    public Drawable loadDrawable(final EnumImageType type, final String imageUrl, final ImageCallback imageCallback) {
        // An empty url still gets a callback with a null image. It is posted, not run inline, so
        // callers see the same asynchronous behaviour as a failed download.
        if (TextUtils.isEmpty(imageUrl)) {
            deliver(null, imageUrl, imageCallback);
            return null;
        }
        // On a memory hit the drawable is returned at once and no callback is made, so callers
        // must apply the return value themselves.
        Bitmap cached = ImageCacher.getFromMemory(imageUrl);
        if (cached != null) {
            return new BitmapDrawable(context.getResources(), cached);
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Disk read and decode run here, off the main thread; a disk hit is also put into
                // memory by getFromDisk.
                Bitmap bitmap = ImageCacher.getFromDisk(type, imageUrl);
                if (bitmap == null) {
                    bitmap = download(type, imageUrl);
                }
                // Also reached with null when both disk and network fail, so a non-null callback
                // is posted once per miss, success or not.
                deliver(bitmap, imageUrl, imageCallback);
            }
        });
        // Null here means "not yet", not "failed"; the outcome arrives through the callback.
        return null;
    }

    /**
     * Shows the cached image, or the placeholder until it loads. A path not starting with
     * "http://" or "https://" is relative to ConstantUtil.IP, as on the detail screens. The view is tagged with
     * the url, so a callback that arrives after a list row was reused for another url leaves it alone.
     */
    public void showImage(final ImageView iv, EnumImageType type, String path) {
        // The placeholder is set first, so a reused list row never keeps showing the previous
        // url's image while the new one loads.
        iv.setImageResource(R.drawable.zixun);
        // The literal string "null" also counts as no image. The tag is still set, so a pending
        // callback for the row's old url fails the tag check.
        if (TextUtils.isEmpty(path) || path.equals("null")) {
            iv.setTag(path);
            return;
        }
        final String url = path.indexOf("http://") == 0 || path.indexOf("https://") == 0 ? path
                : ConstantUtil.IP + path;
        iv.setTag(url);
        Drawable cached = loadDrawable(type, url, new ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String tag) {
                // A failed load leaves the placeholder showing.
                if (imageDrawable != null && url.equals(iv.getTag())) {
                    iv.setImageDrawable(imageDrawable);
                }
            }
        });
        if (cached != null) {
            iv.setImageDrawable(cached);
        }
    }

    /**
     * The BitmapDrawable is built on the main thread and a null bitmap stays null. Without a
     * callback the whole delivery does nothing.
     */
    private void deliver(final Bitmap bitmap, final String imageUrl, final ImageCallback imageCallback) {
        if (imageCallback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageCallback.imageLoaded(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), imageUrl);
            }
        });
    }

    //下载并缓存, 失败时返回null
    private static Bitmap download(EnumImageType type, String imageUrl) {
        HttpURLConnection conn = null;
        try {
            // Relative paths are files on the file server.
            String url = imageUrl.startsWith("http://") || imageUrl.startsWith("https://")
                    ? imageUrl : ConstantUtil.FILE_IP + (imageUrl.startsWith("/") ? imageUrl.substring(1) : imageUrl);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // These timeouts limit a stalled load to about 10 s for the connect and 30 s per read.
            // Without them, one dead host could hold one of the five shared pool threads
            // indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure, and nothing is cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The bytes are kept whole so the same array can be both decoded and written to disk
            // unchanged. If the data is not a decodable image, decode returns null and nothing is
            // cached.
            byte[] data = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                ImageCacher.put(type, imageUrl, bitmap, data);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
