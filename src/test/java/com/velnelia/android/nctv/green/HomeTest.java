/*
 * Checks the home tab and the category menu. The Intent of TabNewActivity's current tab is used to
 * start MainActivity, whose news list is read and tapped. The Intents it starts are examined
 * without opening those screens. The category grid is tapped cell by cell against two parallel
 * arrays of ids and target screens, checking the extras that each kind of screen receives.
 */
package com.velnelia.android.nctv.green;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.activity.ClassifyActivity;
import com.velnelia.android.nctv.green.activity.HistoryActivity;
import com.velnelia.android.nctv.green.activity.MainActivity;
import com.velnelia.android.nctv.green.activity.SearchActivity;
import com.velnelia.android.nctv.green.activity.TabNewActivity;
import com.velnelia.android.nctv.green.activity.homepage.CountrysideListActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyActivity;
import com.velnelia.android.nctv.green.activity.homepage.health.HealthInfoActivity;
import com.velnelia.android.nctv.green.activity.homepage.message.MessageListActivity;
import com.velnelia.android.nctv.green.activity.map.MaptofloodActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

/** Jobs 7 and 8: the home tab and the category menu. */
public class HomeTest extends AppTest {

    @Test
    public void homeTabListsNewestAndOpensDetailsAndCategories() {
        TabNewActivity tabs = start(TabNewActivity.class, new Intent());
        // The inner shadowOf gives the ShadowTabHost and the outer one the shadow of its current
        // TabSpec. The cast is needed to reach getContentAsIntent.
        Intent home = ((ShadowTabHost.ShadowTabSpec) shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()))
                .getContentAsIntent();
        MainActivity main = start(MainActivity.class, home);
        ListView list = main.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() > 0);
        // There is no header, so the ten rows start at position 0.
        assertEquals(10, list.getAdapter().getCount());
        // newest first: 401 (text), 101 (text), 201 (video)
        assertEquals("油菜花海迎来赏花游客", rowTitle(list, 0));
        assertEquals("水稻机插秧技术要点", rowTitle(list, 2));

        tap(list, 0);
        // Each Intent is consumed here, so the next tap's Intent is read on its own.
        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals(NCNewsDetailActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("401", text.getStringExtra("id"));
        tap(list, 2);
        Intent video = shadowOf(main).getNextStartedActivity();
        // The video row routes to the video detail screen and the text rows to the text detail
        // screen.
        assertEquals(NCNewsDetailVedioActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("201", video.getStringExtra("id"));

        main.findViewById(R.id.more_classify).performClick();
        follow(main, ClassifyActivity.class);
    }

    @Test
    public void categoryMenuRoutesEachIdAndOpensSearchAndHistory() {
        ClassifyActivity menu = start(ClassifyActivity.class, new Intent());
        GridView grid = menu.findViewById(R.id.gridview);
        // ids[i] and screens[i] pair by index in the grid's order, and the grid must hold exactly
        // these eight cells.
        String[] ids = {"1001", "1002", "1004", "1014", "1003", "1009", "1012", "1013"};
        Class<?>[] screens = {NCNewsActivity.class, NCNewsActivity.class, CountrysideListActivity.class,
                MessageListActivity.class, NCNewsActivity.class, HealthInfoActivity.class, MaptofloodActivity.class,
                HealthBuyActivity.class};
        assertEquals(ids.length, grid.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            tap(grid, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            // The id is the failure message, so a mismatch names the cell.
            assertEquals(ids[i], screens[i].getName(), next.getComponent().getClassName());
            // News and countryside lists receive id, name and isVedio. Only id 1002 gets isVedio
            // "1"; the others get "0".
            if (screens[i] == NCNewsActivity.class || screens[i] == CountrysideListActivity.class) {
                assertEquals(ids[i], next.getStringExtra("id"));
                assertTrue(next.hasExtra("name"));
                assertEquals(ids[i], "1002".equals(ids[i]) ? "1" : "0", next.getStringExtra("isVedio"));
            } else if (screens[i] != HealthInfoActivity.class) {
                assertEquals("1", next.getStringExtra("type"));
            }
        }
        assertEquals("农村新闻", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name)).getText());

        menu.findViewById(R.id.search).performClick();
        follow(menu, SearchActivity.class);
        menu.findViewById(R.id.history).performClick();
        // History is checked only by its target class and is not started.
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks adapter position pos as a tap would. */
    static void tap(android.widget.AdapterView<?> list, int pos) {
        // The row's own item id is passed on, as a real tap would pass it.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    static String rowTitle(ListView list, int pos) {
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.title)).getText().toString();
    }
}
