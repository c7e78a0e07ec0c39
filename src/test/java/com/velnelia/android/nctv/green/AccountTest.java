/*
 * Robolectric tests that drive the login and registration screens through their real widgets. They
 * click buttons and read toasts, dialogs, result intents and stored preferences. Each test opens a
 * fresh LoginActivity, and the registration screen is reached through the login screen's right
 * button. Requests go to the backend at ConstantUtil.IP, so answers are awaited. The tests rely on
 * its account test01 with password 123456 and on the ids it returns.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnelia.android.nctv.green.activity.LoginActivity;
import com.velnelia.android.nctv.green.activity.RegistActivity;
import com.velnelia.android.nctv.green.activity.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import session.User;
import session.UserSession;
import util.ConstantUtil;
import util.MySharedPreferences;

/** Registration and login. */
public class AccountTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** As the shop's settlement screen opens it (commonUtil.startMyActivity). */
    private ActivityController<LoginActivity> openLogin() {
        // setup() creates, starts and resumes the activity, so the form is fully shown before the
        // test types into it.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills every register field, including the repeated password and the terms box, then submits.
     * Each call overwrites all fields, so one case does not leak into the next.
     */
    private static void form(Activity a, String account, String password, String again, String phone, boolean agree) {
        type(a, R.id.account, account);
        type(a, R.id.ename, password);
        type(a, R.id.password_again, again);
        type(a, R.id.phone_member, phone);
        ((CheckBox) a.findViewById(R.id.agree)).setChecked(agree);
        a.findViewById(R.id.regist).performClick();
    }

    private static RegistActivity regist(LoginActivity login) {
        login.findViewById(R.id.right).performClick();
        // The register screen must be started for a result with request code 200.
        ShadowActivity.IntentForResult next = shadowOf(login).peekNextStartedActivityForResult();
        assertEquals(200, next.requestCode);
        RegistActivity regist = follow(login, RegistActivity.class);
        Spinner spinner = regist.findViewById(R.id.spinner);
        // The user-type spinner is filled asynchronously, so the screen is returned only once its
        // four entries are present.
        await(() -> spinner.getAdapter().getCount() == 4);
        return regist;
    }

    /** User types in the spinner, the terms from the link, and the new account handed back to the login form. */
    @Test
    public void register() {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();
        RegistActivity regist = regist(login);
        Spinner spinner = regist.findViewById(R.id.spinner);
        assertEquals("农户", spinner.getAdapter().getItem(0));
        assertEquals("其他", spinner.getAdapter().getItem(3));

        regist.findViewById(R.id.xieyi).performClick();
        TermsActivity terms = follow(regist, TermsActivity.class);
        assertEquals(app.getString(R.string.text_terms), text(terms, R.id.content));

        // Base-36 nanoTime gives a new, purely alphanumeric account on each run, so the server
        // does not reject it as taken. With the leading letter it stays around 13 characters,
        // within 4 to 20.
        String account = "r" + Long.toString(System.nanoTime(), 36);
        form(regist, account, "abc123", "abc123", "13700001111", true);
        // On success the register screen finishes with result code 200 and the phone number in its
        // result intent.
        await(regist::isFinishing);
        assertEquals("注册成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(200, shadowOf(regist).getResultCode());
        Intent result = shadowOf(regist).getResultIntent();
        assertEquals("13700001111", result.getStringExtra("phone"));

        // Feeds that result back to the login screen with result code 200, matched to the request
        // started for RegistActivity.
        shadowOf(login).receiveResult(new Intent(login, RegistActivity.class), 200, result);
        controller.pause().resume(); // back on screen: the handed-back values stay
        assertEquals(account, text(login, R.id.name));
        assertEquals("abc123", text(login, R.id.pwd));
    }

    /** doLogin fills the session; ticking auto-login ticks remember, both kept and shown again next time. */
    @Test
    public void login() {
        LoginActivity login = openLogin().get();
        type(login, R.id.name, "test01");
        type(login, R.id.pwd, "123456");
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        assertEquals("登陆成功！", toast());
        User user = new UserSession(app).getUser();
        assertEquals("test01", user.getAccount());
        // These are the ids the backend returns for test01.
        assertEquals("10001", user.getMemberId());
        assertEquals("1", user.getClassId());
        SharedPreferences prefs = MySharedPreferences.loginInfo(app);
        assertTrue(prefs.getBoolean("autoLogin", false));
        assertTrue(prefs.getBoolean("rememberPasswd", false));

        // A second login screen shows what the first one stored in the login preferences.
        LoginActivity again = openLogin().get();
        assertEquals("test01", text(again, R.id.name));
        assertEquals("123456", text(again, R.id.pwd));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_password)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.auto_login)).isChecked());

        ((CheckBox) again.findViewById(R.id.remember_password)).setChecked(false); // unticks auto-login
        // Logging in with remember unticked must clear the auto-login flag and drop the kept
        // password.
        again.findViewById(R.id.login).performClick();
        await(again::isFinishing);
        assertFalse(prefs.getBoolean("autoLogin", false));
        assertFalse(prefs.contains("password")); // not kept once remember is off
    }

    /** The register form's checks, in order, each with its toast; a taken account gets the server's message. */
    @Test
    public void registerChecks() {
        RegistActivity r = regist(openLogin().get());
        // Each row is valid up to the field under test, so the toast names exactly that check.
        // Example: "ab_c1" fails the letters-and-digits rule before the length rule, while "abc"
        // passes it but is under four characters. The phone "2370000111" is last: ten digits, not
        // starting with 1.
        String[][] cases = {
            {"", "abc123", "abc123", "13700001111", "用户名不能为空"},
            {"ab_c1", "abc123", "abc123", "13700001111", "用户名由字母与数字组成"},
            {"abc", "abc123", "abc123", "13700001111", "用户名必须在4-20个字符之间"},
            {"abcd", "", "", "13700001111", "密码不能为空"},
            {"abcd", "abc123", "abc123", "", "手机号码不能为空"},
            {"abcd", "abc12", "abc12", "13700001111", "密码不能少于6个字符"},
            {"abcd", "abc12!", "abc12!", "13700001111", "密码由字母与数字组成"},
            {"abcd", "abc123", "abc124", "13700001111", "两次密码不一致"},
            {"abcd", "abc123", "abc123", "2370000111", "手机号码格式不正确"},
        };
        for (String[] c : cases) {
            form(r, c[0], c[1], c[2], c[3], true);
            assertEquals(c[4], toast());
        }
        // The terms box is checked only after every field passes, so a fully valid form without it
        // gets the terms toast.
        form(r, "abcd", "abc123", "abc123", "13700001111", false);
        assertEquals("必须接受所有服务条款", toast());
        // test01 passes every local check and only the server refuses it, so the toast arrives
        // asynchronously and the screen stays open.
        form(r, "test01", "abc123", "abc123", "13700001111", true);
        await(() -> "该账号已被注册".equals(toast()));
        assertFalse(r.isFinishing());
    }

    /** Login checks: empty fields, the server's refusal shown and nothing kept, an unparseable answer. */
    @Test
    public void loginChecks() {
        LoginActivity login = openLogin().get();
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名不能为空", toast());
        type(login, R.id.name, "test01");
        login.findViewById(R.id.login).performClick();
        assertEquals("密码不能为空", toast());

        type(login, R.id.pwd, "badpass");
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        await(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // A refused login leaves the session account empty and stores no auto-login, even with the
        // box ticked.
        assertEquals("", new UserSession(app).getUser().getAccount());
        assertFalse(MySharedPreferences.loginInfo(app).getBoolean("autoLogin", false));

        String ip = ConstantUtil.IP;
        // Pointing IP at an image makes the login answer non-JSON, which leads to the
        // system-exception toast. The finally block restores the address, since ConstantUtil.IP is
        // a shared static that later tests read.
        ConstantUtil.IP = ip + "/files/ad.png"; // answers an image, not JSON
        try {
            type(login, R.id.pwd, "123456");
            login.findViewById(R.id.login).performClick();
            await(() -> app.getString(R.string.system_exception).equals(toast()));
        } finally {
            ConstantUtil.IP = ip;
        }
        assertFalse(login.isFinishing());
    }
}
