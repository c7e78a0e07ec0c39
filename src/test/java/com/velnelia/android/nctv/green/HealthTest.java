/*
 * Exercises the health information screens against StubServer: the tabbed list with its search
 * popup, the class list that leads to a paged news list, the two detail screens and the picture
 * viewer. Each test starts an activity and waits for the expected row count, which arrives
 * asynchronously. It then taps rows or buttons and follows the Intent that the screen started. The
 * static helpers at the end count and read XListView rows around its header and footer, and
 * InfoTest reuses them.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnelia.android.nctv.green.activity.homepage.health.HealthInfoActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInfoDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInforSubActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInformationActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInformationDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.ViewPicActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Health information (jobs 15, 16) and the list rules they rest on. */
public class HealthTest extends AppTest {

    @Test
    public void healthInfoTabsListSearchDetailPictures() {
        HealthInfoActivity info = start(HealthInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthInfoActivity.class));
        ListView list = info.findViewById(R.id.listview);
        // Ten data rows is a full first page.
        await(() -> rows(list) == 10);
        assertEquals("健康常识", text(info, R.id.text_left));
        assertEquals("疾病预防", text(info, R.id.text_middle));
        assertEquals("饮食养生", text(info, R.id.text_right)); // a fourth class has no tab
        // Position 1 is the first data row because XListView's header takes position 0. The row's
        // texts begin with its title line.
        assertTrue(row(list, 1).startsWith("夏季中暑的预防与急救\n"));

        // detail of the newest row, with its two pictures in the pager
        click(list, 1);
        HealthInfoDetailActivity detail = follow(info, HealthInfoDetailActivity.class);
        await(() -> text(detail, R.id.ctitle).length() > 0);
        assertEquals("夏季中暑的预防与急救", text(detail, R.id.ctitle));
        assertEquals("2014-06-20 09:00    县卫生局", text(detail, R.id.time));
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The dot strip holds one indicator per picture, so its child count equals the pager's
        // count.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.dot)).getChildCount());
        pager.getChildAt(0).performClick();
        // peek leaves the Intent recorded, so follow below can still consume it.
        Intent pics = shadowOf(detail).peekNextStartedActivity();
        String[] large = pics.getStringArrayExtra("pics");
        assertEquals(2, large.length);
        // The URL itself is the failure message, so a mismatch shows what was passed.
        assertTrue(large[0], large[0].endsWith("/files/p1l.png"));
        ViewPicActivity viewer = follow(detail, ViewPicActivity.class);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

        // the middle tab lists its class; the search looks within it
        info.findViewById(R.id.text_middle).performClick();
        // Checking the first title as well as the count keeps the wait from being satisfied by a
        // list that has not changed yet.
        await(() -> rows(list) == 3 && row(list, 1).startsWith("夏季腹泻的预防"));
        PopupWindow search = search(info, "手足口");
        await(() -> rows(list) == 1 && row(list, 1).startsWith("手足口病防治知识"));
        // The search also dismisses its popup.
        assertTrue(!search.isShowing());
    }

    @Test
    public void infoClassesListPagingDetail() {
        HealthInforSubActivity classes = start(HealthInforSubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthInforSubActivity.class));
        ListView classList = classes.findViewById(R.id.listview);
        // Position 0 already holds the first class, so the raw adapter count is the number of
        // classes.
        await(() -> classList.getAdapter().getCount() == 4);
        assertEquals("健康常识\n", texts(classList.getAdapter().getView(0, null, classList)));
        click(classList, 0);
        HealthInformationActivity news = follow(classes, HealthInformationActivity.class);
        ListView list = news.findViewById(R.id.listview);
        await(() -> rows(list) == 10);
        // a full page keeps "more" on; the short page 2 turns it off
        footer(list).performClick();
        await(() -> rows(list) == 11);
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
        assertTrue(row(list, 11).startsWith("家庭小药箱备哪些药"));
        news.onRefresh();                                      // as the list's pull-down calls it
        // ListView keeps its own item count from the last change notice, so equal counts show the
        // adapter reported the reset before the new page came in.
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the emptied list is shown empty
        // A refresh reloads page 1, so the list returns to 10 rows, not 11.
        await(() -> rows(list) == 10);

        click(list, 2);
        HealthInformationDetailActivity detail = follow(news, HealthInformationDetailActivity.class);
        await(() -> text(detail, R.id.ctitle).length() > 0);
        assertEquals("农药使用中的自我防护", text(detail, R.id.ctitle));
        assertEquals("2014-06-19 10:00", text(detail, R.id.time));
        // Only the format of the view count is checked, because its value can change as details
        // are opened.
        assertTrue(text(detail, R.id.browse).matches("浏览:\\d+"));
    }

    @Test
    public void healthListRules() {
        HealthInfoActivity info = start(HealthInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthInfoActivity.class));
        ListView list = info.findViewById(R.id.listview);
        await(() -> rows(list) == 10);
        // a tab tapped while another tab's list is loading is ignored
        info.findViewById(R.id.text_middle).performClick();
        info.findViewById(R.id.text_right).performClick();
        // The right tab stays enabled, so the tap is ignored in code rather than by disabling the
        // button.
        assertTrue(info.findViewById(R.id.text_right).isEnabled());
        // Three rows is the middle class's list, which shows the right tab's tap had no effect.
        await(() -> rows(list) == 3);
        assertTrue(row(list, 1).startsWith("夏季腹泻的预防"));
        // a search without a match: no_data, the list empty and "more" off
        ShadowToast.reset();
        search(info, "没有这个标题");
        assertEquals(info.getString(R.string.no_data), toast());
        assertEquals(0, rows(list));
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    /** Types into the search popup of the title bar and taps its magnifier. */
    static PopupWindow search(HealthInfoActivity info, String words) {
        info.findViewById(R.id.right).performClick();
        // The popup is found through the application shadow, as the latest popup window created.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ((EditText) popup.getContentView().findViewById(R.id.meg_content)).setText(words);
        popup.getContentView().findViewById(R.id.search_img).performClick();
        return popup;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Data rows of a list, without XListView's header and footer. */
    static int rows(ListView list) {
        // Header and footer counts are subtracted from the adapter count; with one of each, an
        // adapter count of 12 means 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String row(ListView list, int position) {
        // Row text is gathered with texts, so views hidden in the row are left out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static View footer(ListView list) {
        // The last adapter position is XListView's footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static void click(ListView list, int position) {
        // performItemClick calls the list's item listener directly with a freshly built row view,
        // without any touch events.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }
}
