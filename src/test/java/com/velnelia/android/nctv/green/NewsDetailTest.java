/*
 * Drives the news detail screens under Robolectric and checks what they show and where they lead.
 * The picture test opens a plain detail with the Intent that detail() builds and waits for the
 * title to arrive. It then pages the picture strip through its dots and follows a picture tap into
 * the viewer. The video test keeps its activity controller so it can pause, resume and rotate the
 * screen. Meanwhile a play position travels from the inline player to the full-screen player and
 * back through the result of request 200. answer() taps a dialog button and drains the main looper
 * so the click reaches the activity.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnelia.android.nctv.green.activity.VedioActivity;
import com.velnelia.android.nctv.green.activity.ViewPicActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import util.ConstantUtil;

/** Jobs 11 and 12: news detail with its pictures, video news detail with the full-screen player. */
public class NewsDetailTest extends AppTest {

    @Test
    public void newsDetailShowsPicturesAndOpensViewer() {
        // The id "101" selects the item whose title, time and two pictures are checked below. The
        // screen fills in later, so the title is awaited before anything else is read.
        NCNewsDetailActivity detail = start(NCNewsDetailActivity.class, detail(NCNewsDetailActivity.class, "101"));
        TextView title = detail.findViewById(R.id.ctitle);
        await(() -> title.length() > 0);
        assertEquals("全省夏粮收购工作全面启动", title.getText().toString());
        assertEquals("2014-06-20 09:10", ((TextView) detail.findViewById(R.id.time)).getText().toString());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        LinearLayout dots = detail.findViewById(R.id.dot);
        // The pager holds one page per picture and the dot row holds one child per page, so both
        // counts are 2 for this item.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Clicking the second dot (index 1) must move the pager to page 1, so the dots act as page
        // selectors as well as indicators.
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Tapping a picture starts ViewPicActivity and hands it the full picture list rather than
        // only the tapped one.
        pager.getChildAt(0).performClick(); // every picture opens the viewer with all of them
        ViewPicActivity viewer = follow(detail, ViewPicActivity.class);
        // Each picture reaches the viewer as a full URL, ConstantUtil.IP + "/files/" + name, in
        // pager order.
        String files = ConstantUtil.IP + "/files/";
        assertArrayEquals(new String[] {files + "p1l.png", files + "p2l.png"},
                viewer.getIntent().getStringArrayExtra("pics"));
        // Idling the main looper lets the viewer finish its posted set-up before its pager and dot
        // row are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.ll)).getChildCount());
    }

    @Test
    public void videoDetailPlaysGoesFullScreenAndConfirmsLeaving() {
        // The controller is kept because later steps pause, resume and rotate this same activity
        // instance.
        ActivityController<NCNewsDetailVedioActivity> controller = Robolectric.buildActivity(
                NCNewsDetailVedioActivity.class, detail(NCNewsDetailVedioActivity.class, "201")).setup();
        NCNewsDetailVedioActivity detail = controller.get();
        TextView title = detail.findViewById(R.id.news_title);
        await(() -> title.length() > 0);
        assertEquals("水稻机插秧技术要点", title.getText().toString());

        VideoView video = detail.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(video);
        // Tapping the play overlay (R.id.video) starts the player on the item's video URL and
        // hides the overlay, as the next three checks show.
        detail.findViewById(R.id.video).performClick();
        String url = player.getVideoURIString();
        assertTrue(url, url.endsWith("/files/v1.mp4"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, detail.findViewById(R.id.video).getVisibility());

        // The 4000 ms set here is the position the full-screen player must start from.
        video.seekTo(4000); // played for 4 s
        detail.findViewById(R.id.zoom).performClick();
        // The zoom tap starts VedioActivity for a result with request code 200, and the full
        // player later finishes with that same code.
        ShadowActivity.IntentForResult zoom = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VedioActivity.class.getName(), zoom.intent.getComponent().getClassName());
        assertEquals(200, zoom.requestCode);
        // The detail is paused before the full player starts, in the order Android would use when
        // one activity covers another.
        controller.pause();
        VedioActivity full = start(VedioActivity.class, zoom.intent);
        ShadowVideoView fullPlayer = shadowOf((VideoView) full.findViewById(R.id.video_view));
        assertEquals(url, fullPlayer.getVideoURIString());
        assertEquals(4000, full.<VideoView>findViewById(R.id.video_view).getCurrentPosition());
        assertEquals(ShadowVideoView.START, fullPlayer.getCurrentVideoState());

        full.<VideoView>findViewById(R.id.video_view).seekTo(9000); // watched on to 9 s
        // Back on the full player does not leave at once; it waits for the positive answer, which
        // finishes the player with result code 200.
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(full.isFinishing());
        assertEquals(200, shadowOf(full).getResultCode());
        // The full player's result Intent is handed back by hand, and the detail must take
        // position 9000 from it and keep playing after resume.
        shadowOf(detail).receiveResult(zoom.intent, 200, shadowOf(full).getResultIntent());
        controller.resume();
        assertEquals(9000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        Configuration turned = new Configuration(detail.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning to landscape starts VedioActivity again without a tap, passing the current
        // position 9000 as the "videoPosition" extra.
        controller.configurationChange(turned);                 // turned sideways: full screen again
        ShadowActivity.IntentForResult sideways = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VedioActivity.class.getName(), sideways.intent.getComponent().getClassName());
        assertEquals(9000, sideways.intent.getIntExtra("videoPosition", 0));

        // Back while the video plays shows the leave dialog; the negative answer keeps the
        // activity, and the title bar's left button raises the same question, whose positive
        // answer finishes it.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("视频正在播放，您确认要离开吗?", shadowOf(leave).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.left).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
    }

    /** Taps a button of the latest dialog; the dialog hands the click on through the main looper. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The Intent the lists build for a detail screen. */
    static Intent detail(Class<?> screen, String id) {
        // The extras "title" and "id" are the ones the lists put on a detail Intent; the id
        // decides which item the screen loads.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "资讯详情").putExtra("id", id);
    }
}
