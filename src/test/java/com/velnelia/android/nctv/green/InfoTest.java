/*
 * Covers the activity notices list and detail, and the farm-supply type list, item list, search
 * and detail with its dial button, all against StubServer. The row, footer and text helpers come
 * from HealthTest. AppTest's failing and pull drive a pull-down refresh whose request fails. Each
 * flow starts a screen, waits for its rows, taps, and follows the Intent that the screen started.
 */
package com.velnelia.android.nctv.green;

import static com.velnelia.android.nctv.green.HealthTest.click;
import static com.velnelia.android.nctv.green.HealthTest.footer;
import static com.velnelia.android.nctv.green.HealthTest.row;
import static com.velnelia.android.nctv.green.HealthTest.rows;
import static com.velnelia.android.nctv.green.HealthTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnelia.android.nctv.green.activity.ViewPicActivity;
import com.velnelia.android.nctv.green.activity.homepage.message.MessageInfoActivity;
import com.velnelia.android.nctv.green.activity.homepage.message.MessageListActivity;
import com.velnelia.android.nctv.green.activity.homepage.message.MessageMartListActivity;
import com.velnelia.android.nctv.green.activity.zixun.ZiXunActivity;
import com.velnelia.android.nctv.green.activity.zixun.ZiXunDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Activities (job 17) and farm-supply notices (job 18), with the rules they rest on. */
public class InfoTest extends AppTest {

    @Test
    public void activitiesListDetail() {
        ZiXunActivity zixun = start(ZiXunActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZiXunActivity.class));
        ListView list = zixun.findViewById(R.id.listview);
        // The four rows fit on one page.
        await(() -> rows(list) == 4);
        assertTrue(row(list, 1).startsWith("农资下乡惠民活动\n"));
        click(list, 1);
        ZiXunDetailActivity detail = follow(zixun, ZiXunDetailActivity.class);
        await(() -> text(detail, R.id.ctitle).length() > 0);
        assertEquals("农资下乡惠民活动", text(detail, R.id.ctitle));
        // The expected content keeps a CR LF pair, so the detail must show the text without
        // changing its line break.
        assertEquals("活动期间，化肥、种子等农资在村服务点让利销售。\r\n地点：各乡镇农资服务点。",
                text(detail, R.id.meg_content));
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        // peek leaves the Intent recorded for follow below.
        String[] large = shadowOf(detail).peekNextStartedActivity().getStringArrayExtra("pics");
        assertTrue(large[0], large[0].endsWith("/files/p1l.png"));
        follow(detail, ViewPicActivity.class);
        // Inside failing, the refresh's request fails, and the screen must report system_exception
        // as a toast.
        failing(() -> {
            pull(list);
            assertEquals(zixun.getString(R.string.system_exception), toast());
            // loading looks at both the header and footer progress bars, so neither may still
            // spin.
            assertFalse(loading(list)); // a failed refresh stops its spinner
        });
    }

    @Test
    public void farmSupplyTypesItemsSearchDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class);
        intent.putExtra("type", "1");
        MessageListActivity types = start(MessageListActivity.class, intent);
        ListView typeList = types.findViewById(R.id.listview);
        // This list has no header row, so position 0 is already the first type.
        await(() -> typeList.getAdapter().getCount() == 4);
        assertEquals("种子种苗\n", texts(typeList.getAdapter().getView(0, null, typeList)));
        click(typeList, 0);
        MessageMartListActivity items = follow(types, MessageMartListActivity.class);
        ListView list = items.findViewById(R.id.listview);
        // the type's code takes in its sub-types; a short page turns "more" off
        await(() -> rows(list) == 3);
        // A row's texts come in view order: title, price, then the area line.
        assertEquals("优质杂交水稻种子\n25.00\n江苏省 南京市 江宁区 秣陵街道\n", row(list, 1));
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());

        ((EditText) items.findViewById(R.id.meg_content)).setText("粳稻");
        items.findViewById(R.id.search_img).performClick();
        // Checking the title as well keeps the unfiltered list from satisfying the wait.
        await(() -> rows(list) == 1 && row(list, 1).startsWith("粳稻种子批发\n"));

        click(list, 1);
        MessageInfoActivity detail = follow(items, MessageInfoActivity.class);
        await(() -> text(detail, R.id.ctitle).length() > 0);
        assertEquals("粳稻种子批发", text(detail, R.id.ctitle));
        // The price is shown with a currency sign and two decimals.
        assertEquals("￥18.50", text(detail, R.id.class2));
        assertEquals("李经理", text(detail, R.id.ppname));
        assertEquals("江苏省 苏州市 吴中区 木渎镇", text(detail, R.id.place));
        assertEquals("常规粳稻，适合机插。", text(detail, R.id.info_content));
        detail.findViewById(R.id.relativelayout_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number; nothing places the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13705150002", dial.getDataString());
    }

    @Test
    public void farmSupplySearchWithoutMatch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageMartListActivity.class);
        // Starting with a code skips the type list and opens the item list directly.
        intent.putExtra("code", "2002");
        MessageMartListActivity items = start(MessageMartListActivity.class, intent);
        ListView list = items.findViewById(R.id.listview);
        await(() -> rows(list) == 2);
        ((EditText) items.findViewById(R.id.meg_content)).setText("拖拉机");
        items.findViewById(R.id.search_img).performClick();
        assertEquals(items.getString(R.string.no_data), toast());
        assertEquals(0, rows(list));
        // An empty result also turns "more" off, as a short page does.
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
        // failing clears toasts first, so toast() below waits for the refresh error rather than
        // returning the earlier no_data.
        failing(() -> {
            pull(list);
            assertEquals(items.getString(R.string.system_exception), toast());
            assertFalse(loading(list)); // a failed refresh stops its spinner
        });
    }
}
