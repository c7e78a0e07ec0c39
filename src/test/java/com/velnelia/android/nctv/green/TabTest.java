/*
 * Robolectric tests of TabNewActivity's update offer and exit confirmation. tabs() starts the
 * activity, and every test must first get through updateDialog, which waits for the offer shown on
 * start and checks its notes. The exit test dismisses that offer so that the next alert is the
 * exit one.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.velnelia.android.nctv.green.activity.TabNewActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The tab screen: the update offer and the exit confirmation. */
public class TabTest extends AppTest {

    private static TabNewActivity tabs() {
        return start(TabNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabNewActivity.class));
    }

    private static AlertDialog updateDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 农资商城支持下单\n2. 新增浏览历史\n3. 修复已知问题",
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Version 2 on the server > the app's 1: asked with the descript; yes downloads the APK and starts its install. */
    @Test
    public void update() {
        // This is set before the activity starts, so the download sees storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabNewActivity tabs = tabs();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The install intent comes only after the download finishes, hence the wait.
        await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent install = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("wmsp.apk", apk.getName());
        // An equal length with the server's copy shows the APK was fully downloaded.
        assertEquals(new File("stubs/server/files/wmsp.apk").length(), apk.length());
    }

    /** BACK asks before leaving; cancelling keeps the app open (confirming would System.exit). */
    @Test
    public void exitConfirmation() {
        TabNewActivity tabs = tabs();
        AlertDialog update = updateDialog();
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog keeps returning the update dialog until another is shown, so the
        // identity check proves the exit dialog is a new one.
        assertTrue(exit != update && exit.isShowing());
        assertEquals("您确认要退出吗?", shadowOf(exit).getMessage().toString());
        assertEquals("确定", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissal is awaited rather than assumed, and then the activity must still not be
        // finishing.
        await(() -> !exit.isShowing());
        assertFalse(tabs.isFinishing());
    }
}
