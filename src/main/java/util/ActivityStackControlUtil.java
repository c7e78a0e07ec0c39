/*
 * Keeps a process-wide list of activities, guarded by the class lock, so that finishProgram can
 * close them all at once.
 */
package util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity, 退出程序时全部关闭
 */
public class ActivityStackControlUtil {
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        // Duplicates are skipped, so adding the same activity twice leaves one entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static synchronized void remove(Activity activity) {
        activityList.remove(activity);
    }

    //关闭所有记录的Activity
    public static synchronized void finishProgram() {
        // A copy, because finish() leads to onDestroy, which calls remove.
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
