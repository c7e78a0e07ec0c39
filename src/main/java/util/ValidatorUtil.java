/*
 * Checks form input against whole-string regular expressions, and always returns false for null
 * input instead of throwing.
 */
package util;

/**
 * 输入校验
 */
public class ValidatorUtil {

    //只能由字母与数字组成
    public static boolean validName(String name) {
        return name != null && name.matches("[A-Za-z0-9]+");
    }

    //手机号码: 1开头的11位数字
    public static boolean validMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }
}
