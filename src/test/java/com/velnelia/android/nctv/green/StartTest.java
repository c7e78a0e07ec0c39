/*
 * Robolectric tests of the launch: LoadingActivity starts from a bare ACTION_MAIN intent, shows a
 * splash image, may auto-login and then starts TabNewActivity. The helpers start, await, follow
 * and toast are inherited from AppTest. await is given a condition to wait for, and follow is
 * given the activity the splash must have started. storeLogin seeds the preferences and the
 * session before a start, which switches the auto-login branch on.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.velnelia.android.nctv.green.activity.LoadingActivity;
import com.velnelia.android.nctv.green.activity.TabNewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import session.User;
import session.UserSession;
import util.MySharedPreferences;

/** The launcher: splash image, auto-login, then the tab screen. */
public class StartTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The splash shows the start-page ad (adLocation 3), then the tabs open, once. */
    @Test
    public void start() throws Exception {
        LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        ImageView image = loading.findViewById(R.id.imageView);
        await(() -> image.getDrawable() != null);
        // The tag holds the shown file's path, which tells the start-page ad apart from any other
        // image.
        assertTrue(String.valueOf(image.getTag()).endsWith("files/ad.png"));
        assertNull(shadowOf(loading).peekNextStartedActivity()); // the splash stays a while
        // peek leaves the intent queued, so follow below still gets it.
        await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        follow(loading, TabNewActivity.class);
        assertTrue(loading.isFinishing());
        // After a real second and a drained main looper, nothing more may have been started.
        // follow has already taken the first intent, so any intent left would be a second start.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    /** "autoLogin" ticked and an account stored: the start logs it in, fills the session, then opens the tabs. */
    @Test
    public void autoLogin() {
        storeLogin("test01", "123456");
        LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        // This waits for the hand-off, not the login, and the session is read only then, so the
        // login must fill it before TabNewActivity starts.
        await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        User user = new UserSession(app).getUser();
        // storeLogin already set the id to "1", so memberId, class name and phone are what prove
        // the login filled the session.
        assertEquals("1", user.getId());
        assertEquals("10001", user.getMemberId());
        assertEquals("农户", user.getClassName());
        assertEquals("13800138000", user.getLinkManPhone());
        follow(loading, TabNewActivity.class);
    }

    /** Without auto-login the session is emptied at once; a failed auto-login empties it, says why, still opens the tabs. */
    @Test
    public void sessionAtStart() {
        User stale = new User();
        stale.setId("1");
        stale.setAccount("test01");
        new UserSession(app).setUser(stale);
        // Robolectric gives each test fresh preferences, so autoLogin is unset here, and the
        // session is checked right after start with no wait.
        start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("", new UserSession(app).getUser().getAccount());
        assertEquals("", new UserSession(app).getUser().getId());

        // storeLogin refills the session, so the empty account below comes from the failed login,
        // not from the first start.
        storeLogin("test01", "wrong1");
        LoadingActivity loading = start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("自动登录失败,用户名或密码错误", toast());
        assertEquals("", new UserSession(app).getUser().getAccount());
        assertNotNull(shadowOf(loading).peekNextStartedActivity());
        follow(loading, TabNewActivity.class);
    }

    /** What a ticked auto-login leaves behind: LoginActivity's prefs and the session user. */
    private void storeLogin(String account, String password) {
        // The key names must be exactly those the launch reads, or the auto-login branch is not
        // taken.
        MySharedPreferences.loginInfo(app).edit().putBoolean("rememberPasswd", true).putBoolean("autoLogin", true)
                .putString("userName", account).putString("password", password).commit();
        User user = new User();
        user.setId("1");
        user.setAccount(account);
        user.setPassword(password);
        new UserSession(app).setUser(user);
    }
}
