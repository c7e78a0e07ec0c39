/*
 * Covers the news lists reached from the category menu, the search screen and the browse history.
 * Most tests open a list through fromMenu(), which starts the menu and follows the tap on one grid
 * cell. They then wait for rows to appear before counting or tapping them. rows(), footer() and
 * loadMoreOn() read an XListView through its adapter, whose count includes the header and footer
 * views; NewsRulesTest reuses them. popup() and search() drive the search popup that the category
 * list's right button opens.
 */
package com.velnelia.android.nctv.green;

import static com.velnelia.android.nctv.green.HomeTest.rowTitle;
import static com.velnelia.android.nctv.green.HomeTest.tap;
import static com.velnelia.android.nctv.green.NewsRulesTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnelia.android.nctv.green.activity.ClassifyActivity;
import com.velnelia.android.nctv.green.activity.HistoryActivity;
import com.velnelia.android.nctv.green.activity.SearchActivity;
import com.velnelia.android.nctv.green.activity.homepage.CountrysideListActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import session.User;
import session.UserSession;

/** Jobs 9, 10, 13, 14: category news list, countryside tabs, search, browse history. */
public class NewsTest extends AppTest {

    @Test
    public void categoryListPagesAndSearchesTitles() {
        // A full first page is 10 rows. This category has 12, so load-more stays on after page 1
        // and turns off once the footer tap brings the last 2.
        NCNewsActivity news = fromMenu(0, NCNewsActivity.class); // 1001 农村新闻, 12 rows
        ListView list = news.findViewById(R.id.listview);
        assertEquals("农村新闻", ((TextView) news.findViewById(R.id.title)).getText());
        await(() -> rows(list) > 0);
        assertEquals(10, rows(list));
        assertTrue(loadMoreOn(list));
        footer(list).performClick();
        await(() -> rows(list) > 10);
        assertEquals(12, rows(list));
        assertEquals(false, loadMoreOn(list));

        news.findViewById(R.id.right).performClick();
        // Searching from the popup replaces the category rows with the one matching title. It sits
        // at index 1 because index 0 is the list header.
        search(popup(), "水利");
        await(() -> rows(list) > 0);
        assertEquals(1, rows(list));
        assertEquals("农田水利设施建设加快推进", rowTitle(list, 1));
        tap(list, 1);
        // The tapped row's detail Intent carries the item id as a string extra.
        assertEquals("108", shadowOf(news).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void countrysideTabsShowTheirTypes() {
        CountrysideListActivity country = fromMenu(2, CountrysideListActivity.class); // 1004
        ListView list = country.findViewById(R.id.listview);
        await(() -> rows(list) > 0);
        assertEquals("油菜花海迎来赏花游客", rowTitle(list, 1)); // 1004001
        assertEquals(10, rows(list));
        // Each tab reloads the list with its own type, and going back to the left tab shows the
        // first type again, so a tab switch replaces the rows rather than appending to them.
        country.findViewById(R.id.text_middle).performClick();
        await(() -> rows(list) > 0);
        assertEquals("端午赛龙舟 传统民俗热闹非凡", rowTitle(list, 1)); // 1004002
        assertEquals(3, rows(list));
        country.findViewById(R.id.text_right).performClick();
        await(() -> rows(list) > 0);
        assertEquals("农家土灶锅巴饭", rowTitle(list, 1)); // 1004003
        country.findViewById(R.id.text_left).performClick();
        await(() -> rows(list) > 0);
        assertEquals("油菜花海迎来赏花游客", rowTitle(list, 1));
    }

    @Test
    public void searchListsMatchingTitlesAndOpensDetail() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.meg_content)).setText("水利");
        search.findViewById(R.id.search_img).performClick();
        ((EditText) search.findViewById(R.id.meg_content)).setText(" 农村危房 "); // a new search before the answer
        search.findViewById(R.id.search_img).performClick();
        await(() -> rows(list) > 0);
        settle();
        // settle() gives the first search's answer time to arrive, and the list must still hold
        // only the second search's single row.
        assertEquals(1, rows(list)); // the first search's late answer is dropped
        assertEquals("农村危房改造补助标准", rowTitle(list, 1));
        // A video item routes to NCNewsDetailVedioActivity, not to the plain detail screen.
        tap(list, 1); // 304 is a video
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(NCNewsDetailVedioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("304", next.getStringExtra("id"));
    }

    @Test
    public void historyListsViewedItemsNewestFirst() {
        User user = new User();
        user.setAccount("test01");
        user.setMemberId("10001");
        // A session user is stored before any detail is opened, because the history screen lists
        // what was viewed under it.
        new UserSession(RuntimeEnvironment.getApplication()).setUser(user);
        // The items are viewed as 303 then 102, and newest-first order puts 102's title at row 1
        // and 303's at row 2.
        for (String id : new String[] {"303", "102"}) {
            Intent view = new Intent(RuntimeEnvironment.getApplication(), NCNewsDetailActivity.class);
            view.putExtra("title", "资讯详情").putExtra("id", id);
            NCNewsDetailActivity detail = start(NCNewsDetailActivity.class, view);
            TextView title = detail.findViewById(R.id.ctitle);
            await(() -> title.length() > 0);
        }
        HistoryActivity history = start(HistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.listview);
        await(() -> rows(list) > 0);
        assertEquals("农村公路建设三年行动计划发布", rowTitle(list, 1));
        assertEquals("新型农村合作医疗报销政策问答", rowTitle(list, 2));
        tap(list, 2);
        assertEquals("303", shadowOf(history).getNextStartedActivity().getStringExtra("id"));
        // Under failing(), a pull shows the spinner, then the system-exception toast, and the
        // spinner stops.
        failing(() -> {
            pull(list);
            assertTrue(loading(list));
            assertEquals(str(R.string.system_exception), toast());
            assertFalse(loading(list)); // a failed refresh stops its spinner too
        });
    }

    /** Opens the category menu and follows a tap on its pos-th entry. */
    static <T extends android.app.Activity> T fromMenu(int pos, Class<T> type) {
        ClassifyActivity menu = start(ClassifyActivity.class, new Intent());
        GridView grid = menu.findViewById(R.id.gridview);
        tap(grid, pos);
        return follow(menu, type);
    }

    /** Item rows of an XListView (without its header and footer). */
    static int rows(ListView list) {
        // For example, a page of 10 items with one header and one footer has an adapter count of
        // 12, which gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View footer(ListView list) {
        // The footer is the adapter's last position, so asking the adapter for that view returns
        // it without relying on the list's layout.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static boolean loadMoreOn(ListView list) {
        // Load-more counts as on only when the footer content is VISIBLE; INVISIBLE and GONE both
        // count as off.
        return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }

    static View popup() {
        // The popup must still be showing, so a popup that closed too early fails here rather than
        // inside search().
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Types the term into the popup search and taps its search icon. */
    static void search(View popup, String term) {
        ((EditText) popup.findViewById(R.id.meg_content)).setText(term);
        // The search runs on the icon tap alone; typing the term does not start it.
        popup.findViewById(R.id.search_img).performClick();
    }
}
