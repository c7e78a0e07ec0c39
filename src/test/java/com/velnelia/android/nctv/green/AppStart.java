/*
 * Starts from LoadingActivity, which needs no extras, follows it into the tab screen and then into
 * the home tab's MainActivity. It waits at each step for asynchronous work. The final screen is
 * only captured once its list adapter holds at least one row, so the output shows loaded content
 * rather than an empty list.
 */
package com.velnelia.android.nctv.green;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.velnelia.android.nctv.green.activity.LoadingActivity;
import com.velnelia.android.nctv.green.activity.MainActivity;
import com.velnelia.android.nctv.green.activity.TabNewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start (README): the backend stand-in, then the app from its launcher, as the host runs it.
 * Prints the texts of the home tab and writes target/home.png. Left out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void run() throws Exception {
        LoadingActivity loading = start(LoadingActivity.class, new Intent());
        // LoadingActivity moves on asynchronously, so the test waits until it has started the next
        // screen before following it.
        await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        TabNewActivity tabs = follow(loading, TabNewActivity.class);
        TabHost tabHost = tabs.getTabHost();
        // Takes the intent behind the current tab, which is the home tab, and starts MainActivity
        // from it directly.
        Intent home = ((ShadowTabHost.ShadowTabSpec) shadowOf(shadowOf(tabHost).getCurrentTabSpec())).getContentAsIntent();
        MainActivity main = start(MainActivity.class, home);
        ListView list = main.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("---- " + tabs.getString(R.string.app_name) + " ----");
        System.out.print(texts(main.getWindow().getDecorView()));
        System.out.println("---- screenshot: " + shot(main, "target/home.png"));
    }

    static String shot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Lays the whole window out at exactly 480x800 and draws it into a bitmap of the same
        // size; NATIVE graphics mode makes the drawing produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compression throws; the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
