/*
 * Returns the app-private "LOGININFO" preferences store, looked up by name on each call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {

    //登陆信息
    public static SharedPreferences loginInfo(Context context) {
        SharedPreferences info = context.getSharedPreferences("LOGININFO",
                Context.MODE_PRIVATE);
        return info;
    }

}
