/*
 * Static helpers that turn JSON and map values into non-null strings and wrap HTML bodies.
 */
package util;

import org.json.JSONObject;

import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

    //取JSON字段值, 没有该字段或为null时返回"", 不抛异常
    public static String jsonObjectValue(String key, JSONObject o) {
        // has is true for a key that holds JSON null, so isNull is checked as well.
        if (o == null || key == null || !o.has(key) || o.isNull(key)) {
            return "";
        }
        return o.optString(key, "");
    }

    //取Map字段值, 没有该字段或为null时返回""
    public static String mapValue(String key, Map<String, ?> map) {
        // map must not be null. Values of any type go through toString, so 12 gives "12".
        Object o = map.get(key);
        return o == null ? "" : o.toString();
    }

    //非null且非空
    public static boolean stringNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    //包装成完整的html文档(utf-8)
    public static String wrapHeader(String body) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title></head><body>" + body + "</body>";
    }
}
