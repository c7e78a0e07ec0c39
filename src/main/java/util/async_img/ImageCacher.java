/*
 * Caches bitmaps in two levels keyed by the full url. The first is an in-memory LruCache bounded
 * by bitmap bytes. The second, when external storage is mounted, holds the raw image files in one
 * folder per EnumImageType. AsyncImageLoader checks memory, then disk, and stores new downloads
 * through put; disk hits are promoted into memory.
 */
package util.async_img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import util.ConstantUtil;

/**
 * 图片缓存: 内存(LRU), SD卡可用时另存于ConstantUtil.TEMP_IMAGES_LOCATION/类型/
 */
public class ImageCacher {

    public enum EnumImageType {
        HealthInfoLarger, ZiXun, Activity, HealthSmall, HealthBuy
    }

    /**
     * The limit is in bytes because sizeOf returns getByteCount. Example: a 1024x1024 ARGB_8888
     * bitmap takes 4 MiB, so two of them fill the cache and a third evicts the least recently
     * used.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    //内存缓存中的图片, 没有时为null
    static Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    //SD卡缓存中的图片(读到后放入内存), 没有时为null
    static Bitmap getFromDisk(EnumImageType type, String url) {
        File file = diskFile(type, url);
        if (file == null || !file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    //放入缓存, data为原始图片数据
    static void put(EnumImageType type, String url, Bitmap bitmap, byte[] data) {
        memoryCache.put(url, bitmap);
        File file = diskFile(type, url);
        // Memory is updated even when the disk step is skipped. A missing type folder is created,
        // and if that fails no disk copy is written.
        if (file == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so a later getFromDisk does not pick up a
            // truncated image.
            file.delete();
        }
    }

    // Null when there is no SD card (TEMP_IMAGES_LOCATION is then not a real path).
    private static File diskFile(EnumImageType type, String url) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !ConstantUtil.TEMP_IMAGES_LOCATION.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            return null;
        }
        try {
            // The name is the url's MD5 digest as unsigned hex. BigInteger drops leading zeros, so
            // a name can be shorter than 32 characters, but there is still one name per digest.
            String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
            // TEMP_IMAGES_LOCATION is joined without a separator, so it must end with one for the
            // type folder to land inside it.
            return new File(ConstantUtil.TEMP_IMAGES_LOCATION + type.name() + "/" + name);
        } catch (Exception e) {
            return null;
        }
    }
}
