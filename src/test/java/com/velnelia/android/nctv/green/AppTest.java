/*
 * Shared base for the Robolectric tests. A class-level hook starts StubServer before each test
 * class, and static helpers drive the app's activities against it. The app answers requests on
 * pool threads, so await and settle alternate sleeping with idling the main looper; this lets
 * callbacks posted back to the main thread reach the views. start builds an activity, and follow
 * starts one only after checking the target of the Intent that was started last. failing redirects
 * ConstantUtil.IP so every request fails and restores it afterwards, while pull, loading and texts
 * drive and read lists and view trees.
 */
package com.velnelia.android.nctv.green;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import util.ConstantUtil;

/** The app against the backend stand-in, started once per run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, before its first test, so every test in a subclass can reach
        // the server.
        StubServer.start();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on pool threads. */
    public static void await(BooleanSupplier done) {
        // 400 rounds of 25 ms give about ten seconds before timing out. The looper is idled before
        // each check, so work that is already posted counts, and the sleep only follows a miss.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the Intent the activity started last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded Intent. A null short-circuits the test
        // below and is reported as "got null".
        Intent next = shadowOf(from).getNextStartedActivity();
        // The match is on the full class name, so a same-named class in another package fails.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return start(type, next);
    }

    /** Waits for a toast and answers its text. */
    public static String toast() {
        // Only the latest toast is seen, so an older toast satisfies the wait at once unless
        // ShadowToast was reset first.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets every pending answer arrive. */
    public static void settle() {
        // Unlike await there is no condition: this always spends 20 rounds, about half a second.
        // The idle after each sleep delivers answers that arrived during the last pause.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Drags an XListView down to its top, then its header down past its height, and lets go, as a
     * user starts a refresh.
     */
    public static void pull(ListView list) {
        // Each pair is an action and a y position: down at 0, moves to 200 and 400, up at 400. The
        // result is a 400-pixel downward drag with x held at 0.
        for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, event[0], 0, event[1], 0));
        }
    }

    /** Whether an XListView's refresh header or load-more footer is still spinning. */
    public static boolean loading(ListView list) {
        ListAdapter rows = list.getAdapter();
        // Position 0 is read as the header and the last position as the footer.
        return rows.getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
                || rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_progressbar)
                        .getVisibility() == View.VISIBLE;
    }

    /**
     * Runs the steps, toasts cleared, while every request fails: the stand-in answers 404, and
     * HttpRunnable passes an error text on.
     */
    public static void failing(Runnable steps) {
        // Clearing first makes a later toast() wait for a toast raised by these steps.
        ShadowToast.reset();
        String ip = ConstantUtil.IP;
        ConstantUtil.IP = ip + "/missing";
        try {
            steps.run();
        } finally {
            // The restore sits in finally, so a failing assertion inside the steps cannot leave
            // later tests on the broken address.
            ConstantUtil.IP = ip;
        }
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible contributes nothing, its children included.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped. Each non-empty text ends in a newline, so a row with a title
        // and a price reads "title\nprice\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
