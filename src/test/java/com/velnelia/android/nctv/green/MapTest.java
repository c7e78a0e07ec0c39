/*
 * Tests the exhibition-centre screen and the route screens built on the Baidu map classes. The
 * building data loads from StubServer. The system property nctv.location provides the position the
 * app shows as the user's own, and an @After hook clears it so no test passes a location on to the
 * next. Routes are checked by following Intents from the centre to the route form, then to plan
 * lists, route maps and step lists. A route counts as drawn once its overlay appears. Coordinates
 * here are degrees times one million, the unit GeoPoint uses.
 */
package com.velnelia.android.nctv.green;

import static com.velnelia.android.nctv.green.ShopTest.click;
import static com.velnelia.android.nctv.green.ShopTest.rows;
import static com.velnelia.android.nctv.green.ShopTest.sees;
import static com.velnelia.android.nctv.green.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velnelia.android.nctv.green.activity.ViewLargePicActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduBusActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduBusListActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduCarActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduCarListActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduWalkActivity;
import com.velnelia.android.nctv.green.activity.map.BaiduwalkListAcitvity;
import com.velnelia.android.nctv.green.activity.map.BusLineInfoActivity;
import com.velnelia.android.nctv.green.activity.map.MaptofloodActivity;
import com.velnelia.android.nctv.green.activity.map.MarketBaiduAddressActivity;
import com.velnelia.android.nctv.green.activity.map.NearListActivity;
import com.velnelia.android.nctv.green.activity.map.TrafficLineActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.PlaceItemizedOverlay;

/** Jobs 23-24: the exhibition centre, and routes to it by bus, car and walk. */
public class MapTest extends AppTest {
    // The building (seed): 32.0415, 118.8120. "Here": about 2.92 km away.
    private static final double LAT = 32.0600e6, LON = 118.7900e6, END_LAT = 32.0415e6, END_LON = 118.8120e6;

    @After
    public void noLocation() {
        // System properties outlive a single test, so clearing after each one keeps the
        // no-location test independent of test order.
        System.clearProperty("nctv.location");
    }

    @Test
    public void exhibitionCentreInfoDialFloorsAddressMapNearby() {
        MaptofloodActivity centre = centre();
        assertEquals("南京市玄武区中山东路300号", text(centre, R.id.ppname));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.left).getVisibility());   // type "1" can go back

        centre.findViewById(R.id.relativelayout_phone).performClick();
        // The phone row first opens a confirmation dialog; only its sure button starts the dial
        // Intent.
        Dialog dial = ShadowDialog.getLatestDialog();
        assertEquals("您确认拨打电话?", text(dial.findViewById(R.id.dialog_content)));
        dial.findViewById(R.id.dialog_sure).performClick();
        Intent call = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:025-84000000", call.getDataString());

        centre.findViewById(R.id.textView2).performClick();     // second floor
        // getCreatedFromResId tells which drawable resource the image came from, so the floor
        // shown is checked by resource id.
        assertEquals(R.drawable.flood2small, drawable(centre.findViewById(R.id.imageView1)));
        centre.findViewById(R.id.imageView1).performClick();
        // The large picture opens only after asynchronous work, so the test waits for the Intent
        // before following it.
        await(() -> shadowOf(centre).peekNextStartedActivity() != null);
        ViewLargePicActivity large = follow(centre, ViewLargePicActivity.class);
        assertEquals(R.drawable.flood2large, drawable(large.findViewById(R.id.img)));

        centre.findViewById(R.id.relativelayout_address).performClick();
        Intent toMap = shadowOf(centre).peekNextStartedActivity();
        assertEquals("32.0415", toMap.getStringExtra("lat"));   // each from its own key
        assertEquals("118.8120", toMap.getStringExtra("lon"));
        MarketBaiduAddressActivity map = follow(centre, MarketBaiduAddressActivity.class);
        MapView mapView = map.findViewById(R.id.mapView);
        GeoPoint at = ((PlaceItemizedOverlay) mapView.getOverlays().get(0)).getAllItem().get(0).getPoint();
        // The map holds E6 integers: 32.0415 × 1,000,000 = 32041500.
        assertEquals(32041500, at.getLatitudeE6());
        assertEquals(118812000, at.getLongitudeE6());
        // Read from the map view, these texts are the marker's bubble: name line, then address
        // line.
        assertEquals("农业展览中心\n南京市玄武区中山东路300号\n", texts(mapView));   // the bubble
        assertEquals("农业展览中心", text(map, R.id.title));

        centre.findViewById(R.id.text_right).performClick();    // floor tab: the button becomes 周边
        assertEquals("周边", text(centre, R.id.right));
        centre.findViewById(R.id.right).performClick();
        NearListActivity near = follow(centre, NearListActivity.class);
        ListView list = near.findViewById(R.id.listview);
        // The nearby list fills asynchronously, so the test waits for one lodging name to appear.
        await(() -> rows(list).contains("梅花山青年旅舍"));
        assertTrue(rows(list).contains("中山门宾馆\n中山东路318号\n025-84001111"));
        assertFalse(rows(list).contains("老城南小吃"));          // a dining row, not lodging
    }

    @Test
    public void routesByBusCarWalkWithDetailsAndPlanLists() {
        // These are LAT and LON in degrees. The route form shows them to six decimals, as checked
        // below.
        System.setProperty("nctv.location", "32.0600,118.7900");
        MaptofloodActivity centre = centre();
        centre.findViewById(R.id.right).performClick();         // 到这去
        TrafficLineActivity line = follow(centre, TrafficLineActivity.class);
        await(() -> text(line, R.id.sname).equals("我的位置(32.060000,118.790000)"));
        assertEquals("农业展览中心", text(line, R.id.ename));

        line.findViewById(R.id.search).performClick();          // bus is checked first
        BaiduBusListActivity buses = follow(line, BaiduBusListActivity.class);
        ListView plans = buses.findViewById(R.id.listview);
        await(() -> plans.getAdapter().getCount() == 1);
        // 2.92 km matches the seed distance in the field comment. All row text is the failure
        // message.
        assertTrue(rows(plans), rows(plans).contains("全程约9分钟/2.92公里"));
        click(plans, 0);
        BaiduBusActivity bus = follow(buses, BaiduBusActivity.class);
        MapView busMap = bus.findViewById(R.id.mapView);
        // The route overlay is added only once the route search answers.
        await(() -> !busMap.getOverlays().isEmpty());
        detail(bus, "公交详情", "乘坐公交，在终点下车");

        ((RadioButton) line.findViewById(R.id.car)).setChecked(true);
        // The route type comes from whichever radio button is checked when search is tapped.
        line.findViewById(R.id.search).performClick();
        // Car and walk cover the same 2.92 km, at 4 and 37 minutes.
        detail(drawn(line, BaiduCarActivity.class), "驾车详情", "全程约4分钟/2.92公里");
        ((RadioButton) line.findViewById(R.id.walk)).setChecked(true);
        line.findViewById(R.id.search).performClick();
        detail(drawn(line, BaiduWalkActivity.class), "步行详情", "全程约37分钟/2.92公里");

        // Plan lists are started straight from planIntent with the LAT start, skipping the route
        // form. Each must show one plan and open the matching route map when that plan is tapped.
        drawn(planList(BaiduCarListActivity.class, LAT, "线路方案"), BaiduCarActivity.class);
        drawn(planList(BaiduwalkListAcitvity.class, LAT, "步行方案"), BaiduWalkActivity.class);
    }

    @Test
    public void routeNeedsALocationAndTwoPoints() {
        System.clearProperty("nctv.location");
        MaptofloodActivity centre = centre();                   // no location reported
        centre.findViewById(R.id.right).performClick();
        // With no location the route button only toasts and starts nothing.
        assertEquals("正在定位用户位置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(centre).getNextStartedActivity());
        // Passing END_LAT makes planIntent pick END_LON as the start longitude, so start and end
        // are the same point and no route is found.
        start(BaiduCarListActivity.class, planIntent(BaiduCarListActivity.class, END_LAT));
        sees("抱歉，未找到驾车路线");
        start(BaiduBusListActivity.class, planIntent(BaiduBusListActivity.class, END_LAT));
        sees("抱歉，未找到公交路线或是距离太近");
        // Start and end are again the same point, so the car map has no route.
        BaiduCarActivity car = start(BaiduCarActivity.class, new Intent().putExtra("latStart", END_LAT)
                .putExtra("lonStart", END_LON).putExtra("latEnd", END_LAT).putExtra("lonEnd", END_LON));
        sees("抱歉，未找到乘车路线");
        car.findViewById(R.id.right).performClick();            // 详情 without a route: nothing to show
        assertEquals(null, shadowOf(car).getNextStartedActivity());
    }

    // ---- helpers

    /** The centre as the tab screen's rbActivity opens it, with the building loaded. */
    private static MaptofloodActivity centre() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaptofloodActivity.class).putExtra("type", "1");
        MaptofloodActivity centre = start(MaptofloodActivity.class, intent);
        // The screen is ready once the building name has loaded into the start view.
        await(() -> text(centre, R.id.start).equals("农业展览中心"));
        return centre;
    }

    private static Intent planIntent(Class<?> type, double startLat) {
        // The start longitude follows the start latitude: LAT pairs with LON, and any other value
        // pairs with END_LON.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("startlat", startLat)
                .putExtra("startlon", startLat == LAT ? LON : END_LON).putExtra("endlat", END_LAT)
                .putExtra("endlon", END_LON).putExtra("endname", "农业展览中心").putExtra("startname", "我");
    }

    /** A plan list started by its Intent: one plan, tapped. */
    private static Activity planList(Class<? extends Activity> type, double startLat, String label) {
        Activity list = start(type, planIntent(type, startLat));
        ListView plans = list.findViewById(R.id.listview);
        await(() -> plans.getAdapter().getCount() == 1);
        // A plan row begins with its number "1", the list's label, and then the duration line.
        assertTrue(rows(plans), rows(plans).startsWith("1\n" + label + "\n全程约"));
        click(plans, 0);
        return list;
    }

    /** Follows to a route map and waits for its route overlay. */
    private static <T extends Activity> T drawn(Activity from, Class<T> type) {
        T map = follow(from, type);
        MapView view = map.findViewById(R.id.mapView);
        // Exactly one overlay, the route, marks the map as drawn.
        await(() -> view.getOverlays().size() == 1);
        return map;
    }

    /** 详情 opens the route's steps. */
    private static void detail(Activity map, String title, String shown) {
        map.findViewById(R.id.right).performClick();
        BusLineInfoActivity info = follow(map, BusLineInfoActivity.class);
        assertEquals(title, text(info, R.id.title));
        // Step texts can sit in the window's views or in the list rows, so both are joined before
        // searching.
        String all = texts(info.getWindow().getDecorView()) + rows(info.findViewById(R.id.listview));
        assertTrue(all, all.contains(shown) && all.contains("农业展览中心"));
    }

    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
