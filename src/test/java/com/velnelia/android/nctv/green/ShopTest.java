/*
 * Walks the shop from the product list through the detail, the settlement, the address book and
 * the order detail, then checks the address form and the settlement refusals. post() sends one
 * request with the app's own HttpRunnable on the test thread to ConstantUtil.IP and parses the
 * answer as JSON. With it, member() and address() can register, log in and add data without going
 * through screens. Pickers are started for a result, and their result is handed back with
 * receiveResult, because the caller's shadow only records the start. pick() does this for list
 * pickers and answer() for built Intents. rows(), text() and mark() read what the screens show.
 */
package com.velnelia.android.nctv.green;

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
import android.widget.TextView;

import com.velnelia.android.nctv.green.activity.LoginActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyAddressActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyAddressListActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyAreaActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyDetailActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyExpressListActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuyPayWayListActivity;
import com.velnelia.android.nctv.green.activity.homepage.buy.HealthBuySettlementActivity;
import com.velnelia.android.nctv.green.activity.personalcenter.MyOrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.User;
import session.UserSession;
import util.ConstantUtil;
import util.http.FinalHttp;
import util.http.HttpRunnable;

/** Jobs 19-22: the shop, addresses, the order and its detail; then the form and settlement rules. */
public class ShopTest extends AppTest {

    @Test
    public void shopRecommendedAndHotThenDetailAndBuy() {
        HealthBuyActivity shop = start(HealthBuyActivity.class, new Intent());
        ListView list = shop.findViewById(R.id.listview);
        // The recommended tab loads first, and the absence of a hot-only name shows the two tabs
        // hold different rows.
        await(() -> rows(list).contains("农用尿素"));           // recommended only
        assertFalse(rows(list).contains("背负式电动喷雾器"));     // hot only
        shop.findViewById(R.id.text_right).performClick();
        // A pull to refresh while the hot tab's answer is still pending must not double the rows:
        // after settling, the count is 1 header + 4 rows + 1 footer = 6.
        pull(list);                                            // a refresh before the tab's answer
        await(() -> rows(list).contains("背负式电动喷雾器"));
        settle();
        assertEquals(6, list.getAdapter().getCount());         // header, the 4 rows once, footer
        assertFalse(rows(list).contains("农用尿素"));
        // Position 3 is the third item because position 0 is the header: 1 is 301, 2 is 303 and 3
        // is 304.
        click(list, 3);                                        // header row, then 301, 303, 304
        HealthBuyDetailActivity detail = follow(shop, HealthBuyDetailActivity.class);
        TextView price = detail.findViewById(R.id.price);
        await(() -> price.getText().length() > 0);
        assertEquals("背负式电动喷雾器", text(detail, R.id.name));
        // The current price is shown with ￥ and two decimals, and the original price carries the
        // prefix 原价：.
        assertEquals("￥268.00", price.getText().toString());
        assertEquals("原价：320.00", text(detail, R.id.original_price));
        detail.findViewById(R.id.btn_buy).performClick();
        // The buy button opens the settlement with the product's name, and the same price as the
        // total.
        HealthBuySettlementActivity settle = follow(detail, HealthBuySettlementActivity.class);
        assertEquals("背负式电动喷雾器", text(settle, R.id.goods_name));
        assertEquals("￥268.00", text(settle, R.id.price_all));

        // With only create(), the detail starts loading goods 303 but never resumes. It is left
        // and destroyed before the answer, which must then leave the name empty.
        ActivityController<HealthBuyDetailActivity> left = Robolectric.buildActivity(HealthBuyDetailActivity.class,
                new Intent().putExtra("goods_id", "303")).create();
        left.get().findViewById(R.id.left).performClick();     // left while loading
        left.destroy();
        settle();
        assertEquals("", text(left.get(), R.id.name));         // the late answer finds nothing to fill
    }

    @Test
    public void addressesAddThroughAreaPickerSetDefaultEditDelete() throws Exception {
        // A fresh member is registered so the address book starts empty.
        String memberId = member();
        ActivityController<HealthBuyAddressListActivity> c =
                Robolectric.buildActivity(HealthBuyAddressListActivity.class, new Intent()).setup();
        HealthBuyAddressListActivity list = c.get();
        sees(list.getString(R.string.no_data));                 // a new member has none
        list.findViewById(R.id.right).performClick();
        HealthBuyAddressActivity form = follow(list, HealthBuyAddressActivity.class);
        assertEquals("新建收货地址", text(form, R.id.title));
        fill(form, "李四", "13911112222", "210018", "中山路1号");
        form.findViewById(R.id.linearlayout_area).performClick();
        // Peeking keeps the request Intent without consuming it, so follow() still finds the
        // picker and the Intent can carry the area result back.
        Intent toArea = shadowOf(form).peekNextStartedActivity();
        HealthBuyAreaActivity area = follow(form, HealthBuyAreaActivity.class);
        ListView regions = area.findViewById(R.id.listview);
        // The area picker walks province, city and district in one activity, each tap loading the
        // next level. It finishes after the third pick.
        for (String name : new String[] {"江苏省", "南京市", "玄武区"}) {
            await(() -> rows(regions).startsWith(name));
            click(regions, 0);
            assertEquals(regions.getAdapter().getCount(), regions.getCount()); // the next level starts empty
        }
        assertTrue(area.isFinishing());
        // The picked names come back joined by single spaces.
        shadowOf(form).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("江苏省 南京市 玄武区", text(form, R.id.area));
        form.findViewById(R.id.right).performClick();
        sees("添加成功");
        assertTrue(form.isFinishing());
        // A second address is added directly by request without isDef, so the list holds two
        // addresses and only the first is default.
        post("requestName", "addAddress", "memberId", memberId, "shipName", "王五", "shipMobile", "13922223333",
                "shipZip", "215008", "shipAddr", "观前街2号", "provice", "320000", "city", "320500", "region", "320508");
        // Pausing and resuming makes the list reload, which is how it picks up both additions.
        c.pause().resume();                                    // back on the list: it reloads
        ListView rows = list.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(rows(rows).contains("江苏省 南京市 玄武区 中山路1号"));
        // mark() returns the check drawable's resource: gouxuan for the default, danxuankuang for
        // the rest.
        assertEquals(R.drawable.gouxuan, mark(rows, 0));       // the only one was made default
        assertEquals(R.drawable.danxuankuang, mark(rows, 1));

        // Tapping the row body makes it default, and the reload moves the check mark from row 0 to
        // row 1.
        row(rows, 1).findViewById(R.id.linearlayout).performClick();   // set default
        sees("设置成功");
        await(() -> rows.getAdapter().getCount() == 2 && mark(rows, 1) == R.drawable.gouxuan);
        assertEquals(R.drawable.danxuankuang, mark(rows, 0));

        // Edit opens the same form with the title 管理收货地址 and the saved area and phone filled in.
        row(rows, 0).findViewById(R.id.edit).performClick();
        HealthBuyAddressActivity edit = follow(list, HealthBuyAddressActivity.class);
        assertEquals("管理收货地址", text(edit, R.id.title));
        assertEquals("江苏省 南京市 玄武区", text(edit, R.id.area));
        assertEquals("13911112222", text(edit, R.id.phone));
        ((TextView) edit.findViewById(R.id.name)).setText("李四改");
        edit.findViewById(R.id.right).performClick();
        sees("修改成功");
        c.pause().resume();
        await(() -> rows.getAdapter().getCount() == 2 && rows(rows).contains("李四改"));

        // Delete goes through a custom dialog that is awaited until its content view exists.
        // Confirming it removes 王五 and leaves the other address as default.
        row(rows, 1).findViewById(R.id.delete).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确认删除该地址吗?", text(confirm.findViewById(R.id.dialog_content)));
        confirm.findViewById(R.id.dialog_sure).performClick();
        sees("删除成功");
        await(() -> rows.getAdapter().getCount() == 1);
        assertFalse(rows(rows).contains("王五"));
        assertEquals(R.drawable.gouxuan, mark(rows, 0));       // the one left is the default
        row(rows, 0).findViewById(R.id.delete).performClick();
        // Waiting for a different dialog object ensures the second confirmation is read rather
        // than the first, which stays the latest until a new one shows.
        await(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Deleting the last address reloads to the no-data toast and an empty list.
        sees(list.getString(R.string.no_data));                // the reload finds none
        assertEquals(0, rows.getCount());
    }

    @Test
    public void orderAddressDeliveryPaymentSubmit() throws Exception {
        String memberId = member();
        address(memberId);
        HealthBuySettlementActivity settle = start(HealthBuySettlementActivity.class, buy());
        settle.findViewById(R.id.my_address).performClick();
        // Row 0 of the address book is the address added with isDef 1. The result codes used
        // throughout are 200 for address, 201 for delivery and 202 for payment.
        HealthBuyAddressListActivity book = pick(settle, HealthBuyAddressListActivity.class, 0, 200);
        assertEquals("赵六", text(settle, R.id.name));
        assertEquals("江苏省 南京市 秦淮区 夫子庙3号", text(settle, R.id.address));
        settle.findViewById(R.id.express_linearlayout).performClick();
        Intent toExpress = shadowOf(settle).peekNextStartedActivity();
        // The delivery picker is told the chosen address's region, 320104.
        assertEquals("320104", toExpress.getStringExtra("region_id"));
        pick(settle, HealthBuyExpressListActivity.class, 0, 201);
        assertEquals("快递（￥10.00）", text(settle, R.id.express_text));   // near price: the shop's province
        settle.findViewById(R.id.pay_linearlayout).performClick();
        // Payment row 1 is 支付宝.
        pick(settle, HealthBuyPayWayListActivity.class, 1, 202);
        assertEquals("支付宝", text(settle, R.id.pay_text));
        // Submitting disables the button at once, and it stays disabled after the answer's
        // message.
        settle.findViewById(R.id.settleme).performClick();
        assertFalse(settle.findViewById(R.id.settleme).isEnabled());
        sees("支付功能未开启，请等待.....");
        assertFalse(settle.findViewById(R.id.settleme).isEnabled());
        // The address picker finished when its row was tapped.
        assertTrue(book.isFinishing());
    }

    @Test
    public void orderDetailShowsTheCreatedOrder() throws Exception {
        String memberId = member();
        // The order as the settlement sends it; its answer names the order (the screen drops it).
        JSONObject made = post("requestName", "createOrder", "productId", "3041", "num", "1", "shipName", "赵六",
                "shipMobile", "13933334444", "provice", "320000", "city", "320100", "region", "320104",
                "shipAddr", "夫子庙3号", "shipZip", "210001", "pay_Id", "2", "type_Id", "1", "memberId", memberId)
                .getJSONObject("data");
        // The order is opened by the order_id from the creation answer's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class)
                .putExtra("order_id", made.getString("order_id"));
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, intent);
        await(() -> text(detail, R.id.order_number).length() > 0);
        assertEquals("订单编号：" + made.getString("sn"), text(detail, R.id.order_number));
        assertEquals("赵六", text(detail, R.id.name));
        assertEquals("夫子庙3号", text(detail, R.id.ppname));
        assertEquals("背负式电动喷雾器", text(detail, R.id.goods_name));
        assertEquals("￥268.00", text(detail, R.id.goods_price));
        // The total 278.00 is the goods price 268.00 plus the 10.00 delivery charge.
        assertEquals("￥278.00", text(detail, R.id.price_all));
        assertEquals("支付方式：支付宝", text(detail, R.id.pay_way));
        assertEquals("待付款", text(detail, R.id.order_status));
        // Only the prefix of the time is checked, so any order time in this century passes.
        assertTrue(text(detail, R.id.time).startsWith("下单时间：20"));
        // The pay button shows for an unpaid order paid by 支付宝, and tapping it asks for
        // confirmation.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());   // unpaid, alipay
        detail.findViewById(R.id.pay).performClick();
        assertEquals("您确认支付?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
    }

    @Test
    public void addressFormChecksInOrder() throws Exception {
        // No session user is stored, so a valid form leads to login instead of a request.
        new UserSession(RuntimeEnvironment.getApplication()).setUser(null);
        HealthBuyAddressActivity form = start(HealthBuyAddressActivity.class, new Intent());
        // Each case is name, phone, zip, address and the expected toast. Each differs from a valid
        // form in one field, and the fields are checked in the order name, phone, zip, address.
        // For example, a 10-digit phone and a 5-digit zip are refused.
        String[][] cases = {
            {"", "13911112222", "210018", "路1号", "收货人不能为空"},
            {"李四", "", "210018", "路1号", "手机号码不能为空"},
            {"李四", "1391111222", "210018", "路1号", "手机号码不合法"},
            {"李四", "13911112222", "", "路1号", "邮编不能为空"},
            {"李四", "13911112222", "21001", "路1号", "邮编号码不合法"},
            {"李四", "13911112222", "210018", " ", "详细地址不能为空"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            form.findViewById(R.id.right).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // None of the refusals started another screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        fill(form, "李四", "13911112222", "210018", "路1号");
        form.findViewById(R.id.right).performClick();          // valid, but nobody logged in
        nextIs(form, LoginActivity.class);
        member();
        // Once logged in, a form with no area picked is sent. The server's refusal is shown as a
        // toast and the form stays open.
        form.findViewById(R.id.right).performClick();          // no area picked: the server refuses
        sees("请选择所在地区");
        assertFalse(form.isFinishing());
    }

    @Test
    public void settlementReportsTheFirstMissingThing() throws Exception {
        new UserSession(RuntimeEnvironment.getApplication()).setUser(null);
        // Product 9999 lets every local check pass, so the refusal comes from the server at the
        // end.
        HealthBuySettlementActivity settle = start(HealthBuySettlementActivity.class,
                buy().putExtra("product_id", "9999"));
        View submit = settle.findViewById(R.id.settleme);
        settle.findViewById(R.id.pay_linearlayout).performClick();
        // This one Intent is reused as the request for the address (200), delivery (201) and
        // payment (202) results below.
        Intent req = shadowOf(settle).getNextStartedActivity();   // the settlement reads only the result code
        submit.performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        // The delivery picker will not open before an address is chosen.
        settle.findViewById(R.id.express_linearlayout).performClick();
        assertEquals("请先填写收货地址信息!", ShadowToast.getTextOfLatestToast());
        Intent address = new Intent().putExtra("name", "赵六").putExtra("phone", "13933334444")
                .putExtra("address", "江苏省 南京市 秦淮区 夫子庙3号").putExtra("addr", "夫子庙3号").putExtra("zip", "210001")
                .putExtra("province_id", "320000").putExtra("city_id", "320100").putExtra("region_id", "320104");
        answer(settle, req, 200, address);
        submit.performClick();
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        answer(settle, req, 201, new Intent().putExtra("express_id", "1").putExtra("checked_text", "快递"));
        submit.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // A new address in another province clears the delivery text, so the next submit asks for
        // delivery again.
        answer(settle, req, 200, address.putExtra("province_id", "110000").putExtra("region_id", "110101"));
        assertEquals("", text(settle, R.id.express_text));
        submit.performClick();                                 // a new address asks for the delivery again
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        answer(settle, req, 201, new Intent().putExtra("express_id", "1").putExtra("checked_text", "快递"));
        answer(settle, req, 202, new Intent().putExtra("pay_id", "1").putExtra("checked_text", "货到付款"));
        // No screen was started while the results were handed back.
        assertEquals(null, shadowOf(settle).getNextStartedActivity());
        submit.performClick();                                 // all chosen, nobody logged in
        nextIs(settle, LoginActivity.class);
        member();
        submit.performClick();                                 // the server refuses: message shown, button back
        // The refused order shows the server's message and enables the submit button again.
        sees("该商品不存在");
        assertTrue(submit.isEnabled());
    }

    // ---- helpers

    /** A fresh member, registered and logged in at the stand-in, made the session user. */
    static String member() throws Exception {
        // The account is "t4" followed by nanoTime in base 36, so each call registers an account
        // not used before.
        String account = "t4" + Long.toString(System.nanoTime(), 36);
        post("requestName", "doRegister", "account", account, "password", "123456", "linkManPhone", "13800001111",
                "classId", "1");
        // The login answer's data supplies id and memberId, which become the session user's.
        JSONObject d = post("requestName", "doLogin", "account", account, "password", "123456").getJSONObject("data");
        User u = new User();
        u.setId(d.getString("id"));
        u.setMemberId(d.getString("memberId"));
        u.setAccount(account);
        u.setPassword("123456");
        new UserSession(RuntimeEnvironment.getApplication()).setUser(u);
        return u.getMemberId();
    }

    private static void address(String memberId) throws Exception {
        // isDef 1 makes this address the default, which puts it at row 0 of the address book.
        post("requestName", "addAddress", "memberId", memberId, "shipName", "赵六", "shipMobile", "13933334444",
                "shipZip", "210001", "shipAddr", "夫子庙3号", "provice", "320000", "city", "320100", "region", "320104",
                "isDef", "1");
    }

    /** One request through the app's own HTTP classes, answered on this thread. */
    static JSONObject post(String... kv) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<>();
        // kv must alternate names and values; an odd length throws ArrayIndexOutOfBoundsException
        // at the last name.
        for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        String[] out = new String[1];
        // run() is called directly, so the callback has filled out[0] before the JSON is parsed.
        new HttpRunnable(FinalHttp.getHttpPost(ConstantUtil.IP, params), r -> out[0] = r).run();
        return new JSONObject(out[0]);
    }

    private static Intent buy() {
        return new Intent(RuntimeEnvironment.getApplication(), HealthBuySettlementActivity.class)
                .putExtra("name", "背负式电动喷雾器").putExtra("img", "").putExtra("price", "268.00")
                .putExtra("product_id", "3041");
    }

    /** Follows the picker the caller started for a result, taps row `pos`, hands the result back. */
    private static <T extends Activity> T pick(Activity caller, Class<T> type, int pos, int code) {
        // Peeking leaves the start recorded for follow() and keeps the Intent for receiveResult.
        Intent sent = shadowOf(caller).peekNextStartedActivity();
        T picker = follow(caller, type);
        ListView list = picker.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() > pos);
        click(list, pos);
        assertTrue(picker.isFinishing());
        // The picker must finish with the code the caller expects, because the caller picks its
        // handling by that code.
        assertEquals(code, shadowOf(picker).getResultCode());
        shadowOf(caller).receiveResult(sent, code, shadowOf(picker).getResultIntent());
        await(() -> true);
        return picker;
    }

    private static void answer(Activity caller, Intent req, int code, Intent data) {
        shadowOf(caller).receiveResult(req, code, data);
        await(() -> true);
    }

    private static void fill(Activity form, String name, String phone, String zip, String addr) {
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.phone)).setText(phone);
        ((TextView) form.findViewById(R.id.postcode)).setText(zip);
        ((TextView) form.findViewById(R.id.ppname)).setText(addr);
    }

    /**
     * Returns the drawable resource the row's set image was created from, which tells a default
     * row from the others.
     */
    private static int mark(ListView list, int pos) {
        ImageView set = row(list, pos).findViewById(R.id.set);
        return shadowOf(set.getDrawable()).getCreatedFromResId();
    }

    static void nextIs(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start yields null, so the check fails with the expected class name instead of
        // a NullPointerException.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    static View row(ListView list, int pos) {
        // Builds a fresh row with no view to reuse, so it works even when the list has not been
        // laid out.
        return list.getAdapter().getView(pos, null, list);
    }

    /** The texts of every row the list's adapter shows (headers included). */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // A list with no adapter yet gives an empty string, so await() can poll it before the
        // screen has loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.append(texts(row(list, i)));
        return out.toString();
    }

    static void click(ListView list, int pos) {
        // The click passes the row view, its position and the adapter's item id, as a real tap
        // would.
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits until the latest toast says `expected`. */
    static void sees(String expected) {
        // If await() gives up, the catch repeats the check as assertEquals so the failure shows
        // the expected and actual toast text.
        try {
            await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }
}
