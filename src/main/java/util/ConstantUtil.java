/*
 * Holds shared constants: response type strings, server URLs built from a host and ports, and
 * local directories under the app's external data folder.
 */
package util;

import android.os.Environment;

/**
 * 常量类
 */
public class ConstantUtil {
    // 访问WEB响应类型值定义
    public static final String SUCCESS = "success";
    public static final String ERROR = "errorMsg";

    // IP配置
    public static String ip = System.getProperty("nctv.server", "203.0.113.10");
    public static String port = "18081";
    public static String up_port = "18081";
    /**
     * These URLs are built once, when the class loads, so later changes to ip or port do not
     * update UP_IP, IP or FILE_IP.
     */
    public static String UP_IP = "http://" + ConstantUtil.ip + ":" + up_port + "/fileServer/servlet/UploadServelt";
    public static String temp_bmp = "/avatar.jpg";
    public static String IP = "http://" + ConstantUtil.ip + ":" + port + "/MobileModule/Hospital.slj";
    public static String FILE_IP = "http://" + ConstantUtil.ip + "/";

    //sd地址
    public static final String PACKAGENAME = "com.velnelia.android.nctv.green";

    public static final String SD = "/Android/data/" + PACKAGENAME + "/";
    /**
     * Checked once at class load; when storage is not mounted, SD_PATH is just SD, a path starting
     * at the root.
     */
    public static final String SD_PATH = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() + SD : SD;

    public static final String PERSONAL_HEAD = SD_PATH + "personal/";

    //临时图片、新闻
    public static final String TEMP_IMAGES_LOCATION = SD_PATH + "images/";
    public static final String TEMP_FILE = SD_PATH + "file/";
}
