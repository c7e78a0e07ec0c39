/*
 * Checks the personal centre, the settings list with its feedback and about entries, and the
 * feedback form's input checks. The centre starts after a session user is stored, and its fields
 * are compared with that user's values. The settings list leads to the feedback form and the about
 * screen through list clicks followed with follow(). The form test drives one FeedBackActivity
 * through each refused input in turn. Each later case keeps the fields the earlier cases made
 * valid, so only one check fails at a time.
 */
package com.velnelia.android.nctv.green;

import static com.velnelia.android.nctv.green.HealthTest.click;
import static com.velnelia.android.nctv.green.HealthTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velnelia.android.nctv.green.activity.HistoryActivity;
import com.velnelia.android.nctv.green.activity.personalcenter.PersonCenterActivity;
import com.velnelia.android.nctv.green.activity.set.AboutUSActivity;
import com.velnelia.android.nctv.green.activity.set.FeedBackActivity;
import com.velnelia.android.nctv.green.activity.set.SetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import session.User;
import session.UserSession;

/** Personal centre (job 25), more: feedback and about (job 26), the feedback form's checks. */
public class PersonalTest extends AppTest {

    @Test
    public void personalCentreShowsSessionUserAndOpensHistory() {
        User user = new User();
        user.setId("1");
        user.setMemberId("10001");
        user.setAccount("test01");
        user.setClassName("农户");
        user.setLinkManPhone("13800138000");
        user.setViewCount("7");
        // The centre reads the stored session user when it starts, so the user must be set first.
        // Account, class name, phone and view count then reappear in their fields.
        new UserSession(RuntimeEnvironment.getApplication()).setUser(user);
        PersonCenterActivity centre = start(PersonCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class));
        assertEquals("test01", text(centre, R.id.account));
        assertEquals("农户", text(centre, R.id.class1));
        assertEquals("13800138000", text(centre, R.id.phone));
        assertEquals("7", text(centre, R.id.sawcount));
        // The layout_coll entry leads to HistoryActivity.
        centre.findViewById(R.id.layout_coll).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreFeedbackSentAndAbout() {
        SetActivity more = start(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        ListView list = more.findViewById(R.id.listview);
        // Row 0 of the settings list is the feedback entry and row 1 the about entry, as the
        // clicks below rely on.
        assertEquals("意见反馈\n", texts(list.getAdapter().getView(0, null, list)));
        click(list, 0);
        FeedBackActivity feedback = follow(more, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("希望多发一些农技视频");
        ((EditText) feedback.findViewById(R.id.phone)).setText("13800138000");
        // Submit first asks for confirmation. Only the positive button sends the feedback, shows
        // the success toast and finishes the form.
        feedback.findViewById(R.id.submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("意见反馈成功", toast());
        assertTrue(feedback.isFinishing());

        // The settings list stays usable after the feedback form finishes, and its next row opens
        // the about screen with the version line.
        click(list, 1);
        AboutUSActivity about = follow(more, AboutUSActivity.class);
        assertEquals("版本:V1.0 for android", text(about, R.id.version));
    }

    @Test
    public void feedbackFormChecks() {
        FeedBackActivity feedback = start(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        EditText text = feedback.findViewById(R.id.feedback), phone = feedback.findViewById(R.id.phone);
        phone.setText("13800138000");
        // Feedback made only of spaces counts as empty. The phone is already valid here, so only
        // the feedback check can fail.
        text.setText("   ");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("反馈意见为空", ShadowToast.getTextOfLatestToast());
        text.setText("建议");
        // With the feedback filled, an empty phone is the next refusal.
        phone.setText("");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        // A ten-digit number starting with 2 is refused as malformed, and focus moves back to the
        // phone field.
        phone.setText("2380013800");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.hasFocus());
        // No confirmation dialog appeared at any point, so none of the refused submits got past
        // the checks.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(feedback.isFinishing());
    }
}
