/*
 * Puts a url's image into an ImageView through AsyncImageLoader, always using the Activity cache
 * folder. Unlike showImage, it sets no placeholder and passes the url unchanged, so a relative
 * path is resolved against FILE_IP in the loader's download step.
 */
package util.imgdown;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;

/**
 * 把网络图片异步加载到ImageView
 */
public class ImageDownloader {
    private AsyncImageLoader asyncImageLoader;

    public ImageDownloader(Context context) {
        asyncImageLoader = new AsyncImageLoader(context);
    }

    public void download(String url, final ImageView view) {
        // The tag guards against a late image landing in a view that was given another url since.
        view.setTag(url);
        Drawable cached = asyncImageLoader.loadDrawable(ImageCacher.EnumImageType.Activity, url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String tag) {
                        // The callback's tag is the requested url. It must still equal the view's
                        // tag, so a view given another url in the meantime keeps its new image,
                        // and a null url never matches.
                        if (imageDrawable != null && tag != null && tag.equals(view.getTag())) {
                            view.setImageDrawable(imageDrawable);
                        }
                    }
                });
        if (cached != null) {
            view.setImageDrawable(cached);
        }
    }
}
