/*
 * Checks the edge cases of the paged news lists. A first page shorter than a full page turns
 * paging off, an empty answer shows the no-data toast, and an unparseable answer shows the
 * system-exception toast. The last two also pull to refresh and check that the refresh ends the
 * same way and stops its spinner. The list probes come from NewsTest, and str() resolves string
 * resources for both classes.
 */
package com.velnelia.android.nctv.green;

import static com.velnelia.android.nctv.green.NewsTest.footer;
import static com.velnelia.android.nctv.green.NewsTest.fromMenu;
import static com.velnelia.android.nctv.green.NewsTest.loadMoreOn;
import static com.velnelia.android.nctv.green.NewsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velnelia.android.nctv.green.activity.SearchActivity;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the news lists rest on: short page, empty list, unparseable answer. */
public class NewsRulesTest extends AppTest {

    @Test
    public void shortPageEndsPaging() {
        // Menu entry 4 leads to a category of 4 items, fewer than the 10 of a full page, so the
        // first page is also the last.
        NCNewsActivity news = fromMenu(4, NCNewsActivity.class); // 1003: 4 rows
        ListView list = news.findViewById(R.id.listview);
        await(() -> rows(list) > 0);
        assertEquals(4, rows(list));
        assertFalse(loadMoreOn(list));
        // With paging off, a footer tap must fetch nothing: after settling there is no toast and
        // still 4 rows.
        footer(list).performClick(); // paging is off: no page 2 is asked for
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows(list));
    }

    @Test
    public void emptyListGivesNoData() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.meg_content)).setText("没有这样的标题");
        // A term that no title contains gives an empty answer, which shows a toast instead of
        // leaving the list silently blank.
        search.findViewById(R.id.search_img).performClick();
        assertEquals(str(R.string.no_data), toast());
        assertEquals(0, rows(list));
        assertFalse(loadMoreOn(list));
        ShadowToast.reset();
        pull(list);
        assertEquals(str(R.string.no_data), toast());
        assertFalse(loading(list)); // an empty refresh stops its spinner
    }

    @Test
    public void unparseableAnswerGivesSystemException() {
        // Inside failing(), menu entry 0, which normally lists 12 items, must give no rows and the
        // system-exception toast, both on opening and on refresh.
        failing(() -> {
            NCNewsActivity news = fromMenu(0, NCNewsActivity.class);
            ListView list = news.findViewById(R.id.listview);
            assertEquals(str(R.string.system_exception), toast());
            assertEquals(0, rows(list));
            assertFalse(loadMoreOn(list));
            ShadowToast.reset();
            pull(list);
            assertEquals(str(R.string.system_exception), toast());
            assertFalse(loading(list)); // the refresh stops its spinner whatever the answer
        });
    }

    /**
     * Resolves a string resource through the application, so expected toast texts follow the app's
     * own resources.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
