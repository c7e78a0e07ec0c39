/*
 * Stand-in for the app's backend (ConstantUtil.IP, Hospital.slj), which can't be had here.
 * An in-memory store seeded from stubs/server/seed.json that answers every requestName the app
 * sends, with the keys, JSON types and success conventions its callers read (shared/api.md).
 * File paths in the data are relative ("files/x.png"); each answer renders them the way its
 * caller uses them: "/files/x.png" for the ConstantUtil.IP prefix (smallPath, largePath,
 * largetPath), "files/x.png" for ConstantUtil.FILE_IP (thumbnail), an absolute URL on the host
 * the request came to for everything else.
 */
package stub.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All tables are live lists of the seed's JSONObjects, so edits such as view counts, new users and
 * address changes change the rows in memory for as long as this object lives. Nothing is written
 * back to the seed file.
 */
final class Backend {
    /** A refusal: answered as success "1"/errorMsg and result "0"/message, so either convention reads it. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    /**
     * Turns one stored row into the shape one answer needs. It may throw, and any throw becomes an
     * error answer in handle.
     */
    interface Row { JSONObject of(JSONObject r) throws Exception; }

    private final JSONObject seed;
    private final List<JSONObject> userTypes, users, informats, infoClasses, healthNews, activities, itemTypes,
            items, buildings, sides, goods, regions, addresses, dlyTypes, payments, ads, versions;
    /**
     * Orders and feedback start empty on every start, because the seed has no tables for them.
     */
    private final List<JSONObject> orders = new ArrayList<>(), feedback = new ArrayList<>();
    /**
     * Maps an account to the informat ids it has opened, most recent first. An id appears at most
     * once in each list.
     */
    private final Map<String, LinkedList<String>> history = new HashMap<>();
    /**
     * Shared by feedback, addresses and orders, so their ids never repeat within one run. The
     * first id handed out is "100001".
     */
    private int nextId = 100000;
    /**
     * It is set at the start of each handle call, and abs reads it. The value is only right while
     * that call runs, which the synchronized handle guarantees.
     */
    private String base; // "http://host/" of the request being answered

    /**
     * Reads the whole seed as UTF-8 text. A table missing in both forms makes table() throw, so
     * construction fails and no request is answered.
     */
    Backend(File seedFile) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        userTypes = table("userTypes"); users = table("users"); informats = table("informats");
        infoClasses = table("infoClasses"); healthNews = table("healthNews"); activities = table("activities");
        itemTypes = table("itemTypes"); items = table("items"); buildings = table("buildings"); sides = table("sides");
        goods = table("goods"); regions = table("regions"); addresses = table("addresses");
        dlyTypes = table("dlyTypes"); payments = table("payments"); ads = table("ads"); versions = table("versions");
    }

    /** A seed table: either an array of objects or {cols, rows} with one array per row. */
    private List<JSONObject> table(String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = seed.optJSONArray(name);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
            return list;
        }
        // Column names are matched to row values by position. A row with more values than there
        // are columns throws, because cols has no entry for that index.
        JSONArray cols = seed.getJSONObject(name).getJSONArray("cols"), rows = seed.getJSONObject(name).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            JSONObject o = new JSONObject();
            for (int c = 0; c < r.length(); c++) o.put(cols.getString(c), r.get(c));
            list.add(o);
        }
        return list;
    }

    /**
     * This is the single entry point. Because it is synchronized, requests run one at a time,
     * which protects both the shared base URL and the unsynchronized lists. A Fail carries its own
     * message, while any other exception, including a bad number in the seed or a malformed row,
     * is answered with the exception's text.
     */
    synchronized String handle(Map<String, String> p, String host) {
        base = "http://" + host + "/";
        try {
            return answer(p).toString();
        } catch (Fail f) {
            return err(f.getMessage());
        } catch (Exception e) {
            return err("服务器异常：" + e);
        }
    }

    /**
     * Emits both failure conventions at once. An app screen that checks success != "0" and one
     * that checks result != "1" both see a failure and can show errorMsg or message.
     */
    private static String err(String msg) {
        return new JSONObject(Map.of("success", "1", "errorMsg", msg, "result", "0", "message", msg)).toString();
    }

    /**
     * Each branch checks its inputs in order and throws at the first problem, so only the first
     * failing check's message reaches the app.
     */
    private JSONObject answer(Map<String, String> p) throws Exception {
        String req = arg(p, "requestName");
        switch (req) {
        // ---- app, auth, feedback (success "0")
        case "getAds": {
            JSONArray data = new JSONArray();
            for (JSONObject ad : where(ads, r -> r.optString("adLocation").equals(arg(p, "adLocation"))))
                data.put(o("adId", ad.optString("adId"), "adLocation", ad.optString("adLocation"), "title", ad.optString("title"),
                        "paramMap", o("imagePaths", abs(ad.optString("image")))));
            // No matching ad is reported as a failure, not as an empty list.
            if (data.length() == 0) throw new Fail("暂无广告");
            return ok("data", data);
        }
        case "doLogin": {
            JSONObject u = find(users, "account", arg(p, "account"));
            // An unknown account and a wrong password give the same message.
            if (u == null || !u.optString("password").equals(arg(p, "password"))) throw new Fail("用户名或密码错误");
            return ok("data", user(u));
        }
        case "getUserType":
            return ok("data", rows(userTypes, r -> r));
        case "doRegister": {
            String account = arg(p, "account"), password = arg(p, "password"), phone = arg(p, "linkManPhone");
            // The checks run in this order (account, password, phone, user type, then duplicate
            // account), so a bad account is reported even when the phone is also wrong.
            if (!account.matches("[A-Za-z0-9]{4,20}")) throw new Fail("账号须为4位以上的字母或数字");
            if (!password.matches("[A-Za-z0-9]{6,20}")) throw new Fail("密码须为6位以上的字母或数字");
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            if (find(userTypes, "classId", arg(p, "classId")) == null) throw new Fail("请选择用户类型");
            if (find(users, "account", account) != null) throw new Fail("该账号已被注册");
            // Ids come from the current user count. For example, with 3 users the new one gets id
            // "4" and memberId "10004".
            int n = users.size() + 1;
            String id = String.valueOf(n);
            users.add(o("id", id, "memberId", String.valueOf(10000 + n), "account", account, "password", password,
                    "linkManPhone", phone, "classId", arg(p, "classId"), "viewCount", "0"));
            return ok("data", o("id", id));
        }
        case "getSysAppVersionInfo": {
            JSONObject v = need(find(versions, "appName", arg(p, "appName")), "没有该应用的版本信息");
            return ok("data", o("appName", v.optString("appName"), "version", v.optString("version"), "versionName",
                    v.optString("versionName"), "appUrl", abs(v.optString("appUrl")), "descript", v.optString("descript")));
        }
        case "addUserFeedBack": {
            if (arg(p, "title").isEmpty() || arg(p, "feedBackDesc").isEmpty()) throw new Fail("反馈内容不能为空");
            JSONObject f = o("feedBackId", id(), "source", arg(p, "source"), "title", arg(p, "title"), "feedBackDesc",
                    arg(p, "feedBackDesc"), "provider", arg(p, "provider"), "providerLink", arg(p, "providerLink"), "createdTime", now());
            feedback.add(f);
            return ok("data", o("feedBackId", f.getString("feedBackId")));
        }
        // ---- news
        case "getInfomats":
            // An empty typeCode or informatTitle matches every row, because like() with "" is
            // always true. Rows are sorted newest first and then paged.
            return ok("result", page(p, newest(where(informats, r -> (arg(p, "typeCode").isEmpty()
                    || r.optString("typeCode").equals(arg(p, "typeCode"))) && like(r, "informatTitle", arg(p, "informatTitle"))),
                    "createdTime"), this::newsRow));
        case "getHistoryInfo": {
            List<JSONObject> seen = new ArrayList<>();
            // Walks the account's history in order, most recently opened first. Ids no longer in
            // informats are skipped, and the title filter is applied after the history order, not
            // before.
            for (String id : history.getOrDefault(arg(p, "account"), new LinkedList<>())) {
                JSONObject r = find(informats, "id", id);
                if (r != null && like(r, "informatTitle", arg(p, "informatTitle"))) seen.add(r);
            }
            return ok("result", page(p, seen, this::newsRow));
        }
        case "getInfomatById": {
            JSONObject r = need(find(informats, "id", arg(p, "id")), "该信息不存在");
            // Reading an article bumps its viewCount. When the account belongs to a known user, it
            // also moves the article to the front of that user's history and bumps the user's own
            // viewCount.
            count(r);
            JSONObject u = find(users, "account", arg(p, "account"));
            if (u != null) {
                LinkedList<String> h = history.computeIfAbsent(u.optString("account"), k -> new LinkedList<>());
                // Removing before addFirst keeps each id once. For example, history [7, 3] opened
                // at 3 becomes [3, 7].
                h.remove(r.optString("id"));
                h.addFirst(r.optString("id"));
                count(u);
            }
            JSONObject d = newsRow(r).put("typeCode", r.optString("typeCode")).put("newsContent", r.optString("newsContent"));
            d.remove("imgPath"); // a list row's image URL; the detail's imgPath is the picture array
            if (r.has("pics") && r.getJSONArray("pics").length() > 0) d.put("imgPath", pics(r, "largePath"));
            if (!r.optString("videoPath").isEmpty())
                d.put("videoPath", abs(r.optString("videoPath"))).put("thumbnail", r.optString("thumbnail"));
            return ok("data", d);
        }
        // ---- health info
        case "getInfoClass":
            return ok("data", rows(infoClasses, r -> r));
        case "getNewsInfoList":
            // Filtering on classId works the same way as typeCode in getInfomats: empty means all.
            return ok("result", page(p, newest(where(healthNews, r -> (arg(p, "classId").isEmpty()
                    || r.optString("classId").equals(arg(p, "classId"))) && like(r, "title", arg(p, "title"))), "createdTime"),
                    this::health));
        case "getNewsInfo": {
            JSONObject r = need(find(healthNews, "newsId", arg(p, "newsId")), "该资讯不存在");
            count(r);
            return ok("data", health(r));
        }
        // ---- activities
        case "getBasActivitys":
            return ok("result", page(p, newest(activities, "createdTime"), r -> copy(r, "activityId", "activityTitle",
                    "createdTime", "clientContent")));
        case "getBasActivityInfo": {
            JSONObject r = need(find(activities, "activityId", arg(p, "activityId")), "该活动不存在");
            return ok("data", copy(r, "activityId", "activityTitle", "createdTime", "clientContent").put("paramMap", imagePaths(r)));
        }
        // ---- farm-supply notices
        case "getItemTypes":
            return ok("data", rows(where(itemTypes, r -> arg(p, "supTypeId").isEmpty()
                    || r.optString("supTypeId").equals(arg(p, "supTypeId"))),
                    r -> copy(r, "typeId", "supTypeId", "typeCode", "typeName").put("typeImg", abs(r.optString("typeImg")))));
        case "getItemReleaseInfos":
            // typeCode is a prefix match, so a parent type's code also lists items of its child
            // types whose codes start with it. An empty prefix lists everything.
            return ok("result", page(p, newest(where(items, r -> r.optString("typeCode").startsWith(arg(p, "typeCode"))
                    && like(r, "title", arg(p, "title"))), "releaseTime"), r -> copy(r, "itemId", "typeCode", "title", "price")
                    .put("paramMap", copy(r, "provinceName", "cityName", "countyName", "roadName").put("imgPath", abs(r.optString("imgPath"))))));
        case "getItemReleaseInfo": {
            JSONObject r = need(find(items, "itemId", arg(p, "itemId")), "该信息不存在");
            return ok("data", copy(r, "itemId", "typeCode", "title", "price", "linkMan", "linkPhone", "releaseTime", "itemDesc",
                    "provinceName", "cityName", "countyName", "roadName").put("imgPath", abs(r.optString("imgPath"))));
        }
        // ---- exhibition centre
        case "getOneBuildingInfo": {
            JSONObject b = need(find(buildings, "buildCode", arg(p, "buildCode")), "该场馆不存在");
            // Copies the row through its text before setting photo, so the stored building keeps
            // its relative path and later requests don't prefix the host twice.
            return ok("data", new JSONObject(b.toString()).put("photo", abs(b.optString("photo"))));
        }
        case "getBuildSideInfoLists":
            // Rows go out exactly as seeded, with no paths made absolute.
            return ok("result", page(p, where(sides, r -> r.optString("belongTypeId").equals(arg(p, "belongTypeId"))), r -> r));
        // ---- shop (result "1")
        case "getRecommendByMobile":
        case "getHotByMobile": {
            String flag = req.equals("getHotByMobile") ? "hot" : "recommend";
            List<JSONObject> list = where(goods, r -> r.optString(flag).equals("1"));
            // With sort "2", goods go out by ascending price, and "3" reverses that order. Any
            // other value keeps seed order. A price that is not a number throws, which becomes an
            // error answer.
            if (arg(p, "sort").equals("2") || arg(p, "sort").equals("3")) {
                list.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.optString("price"))));
                if (arg(p, "sort").equals("3")) Collections.reverse(list);
            }
            // total counts every matching good before paging, so the app can tell how many pages
            // exist.
            return res("data", o("total", String.valueOf(list.size()), "result", page(p, list, r -> copy(r, "goods_id",
                    "product_id", "name", "price", "mktprice").put("image_default", abs(r.optString("image"))))));
        }
        case "getGoods": {
            JSONObject g = need(find(goods, "goods_id", arg(p, "goodsId")), "该商品不存在");
            String img = abs(g.optString("image"));
            return res("data", copy(g, "goods_id", "name", "price", "mktprice", "brief", "client_content")
                    .put("images", new JSONArray().put(o("small", img, "big", img)))
                    .put("specs", new JSONArray().put(copy(g, "product_id", "price"))));
        }
        case "getProvince":
            return res("data", rows(where(regions, r -> r.optString("parent").equals("0")), this::region));
        case "getCity":
        case "getRegions": {
            // For getCity the parent id arrives as proviceId, spelled as the app sends it; for
            // getRegions it arrives as cityId.
            String parent = arg(p, req.equals("getCity") ? "proviceId" : "cityId");
            if (parent.isEmpty()) throw new Fail("请先选择上一级地区");
            return res("data", rows(where(regions, r -> r.optString("parent").equals(parent)), this::region));
        }
        case "getAddressList":
            // Called only to refuse unknown members. Its result is not needed, because addresses
            // are filtered by the memberId argument itself.
            member(p);
            return res("data", rows(where(addresses, r -> r.optString("memberId").equals(arg(p, "memberId"))), this::address));
        case "addAddress":
        case "editAddress": {
            String memberId = member(p).optString("memberId");
            JSONObject a;
            // A new address is not yet in the list, so a validation failure below simply drops it.
            // An edited one is the stored object, but nothing is written to it until every check
            // has passed.
            if (req.equals("addAddress")) {
                a = o("addr_id", id(), "memberId", memberId, "def_addr", "0");
            } else {
                a = find(addresses, "addr_id", arg(p, "addrId"));
                if (a == null || !a.optString("memberId").equals(memberId)) throw new Fail("该地址不存在");
            }
            if (arg(p, "shipName").isEmpty()) throw new Fail("请填写收货人");
            if (!arg(p, "shipMobile").matches("\\d{11}")) throw new Fail("手机号码格式不正确");
            if (!arg(p, "shipZip").matches("\\d{6}")) throw new Fail("邮编格式不正确");
            if (arg(p, "shipAddr").isEmpty()) throw new Fail("请填写详细地址");
            area(arg(p, "provice"), arg(p, "city"), arg(p, "region"));
            a.put("name", arg(p, "shipName")).put("mobile", arg(p, "shipMobile")).put("zip", arg(p, "shipZip"))
                    .put("addr", arg(p, "shipAddr")).put("province_id", arg(p, "provice")).put("city_id", arg(p, "city"))
                    .put("region_id", arg(p, "region"));
            // The edited row is already in the list, so only a new one is appended.
            if (!addresses.contains(a)) addresses.add(a);
            // isDef "1" makes this address the member's default. Otherwise the member's current
            // default is kept, or the first address becomes the default when none is set.
            defaultAddress(memberId, arg(p, "isDef").equals("1") ? a : null);
            return res("message", req.equals("addAddress") ? "添加成功" : "修改成功");
        }
        case "delAddress": {
            JSONObject a = need(find(addresses, "addr_id", arg(p, "addrId")), "该地址不存在");
            // No member check is made here. After the removal, if the deleted address was the
            // default, the member's first remaining address becomes the default.
            addresses.remove(a);
            defaultAddress(a.optString("memberId"), null);
            return res("message", "删除成功");
        }
        case "setDefAddr": {
            JSONObject a = find(addresses, "addr_id", arg(p, "addrId"));
            // The null test comes first, so a missing address is reported before member(p) is
            // checked. An unknown memberId then fails with "please log in first".
            if (a == null || !a.optString("memberId").equals(member(p).optString("memberId"))) throw new Fail("该地址不存在");
            defaultAddress(a.optString("memberId"), a);
            return res("message", "设置成功");
        }
        case "getDlyTypes": {
            need(find(goods, "product_id", arg(p, "productId")), "该商品不存在");
            // Walks the delivery region up to its province, so every delivery type is priced for
            // that province.
            String province = province(arg(p, "regionId"));
            return res("data", rows(dlyTypes, r -> copy(r, "type_id", "name").put("price", shipping(r, province))));
        }
        case "getPayments":
            return res("data", rows(payments, r -> copy(r, "pay_id", "name")));
        case "createOrder": {
            JSONObject u = member(p);
            JSONObject g = need(find(goods, "product_id", arg(p, "productId")), "该商品不存在");
            JSONObject pay = need(find(payments, "pay_id", arg(p, "pay_Id")), "请选择支付方式");
            JSONObject dly = need(find(dlyTypes, "type_id", arg(p, "type_Id")), "请选择配送方式");
            // Accepts 1 to 9999 with no leading zero. Anything else, including "0", "05" or
            // "10000", becomes 0 and is refused.
            int num = arg(p, "num").matches("[1-9]\\d{0,3}") ? Integer.parseInt(arg(p, "num")) : 0;
            if (num == 0) throw new Fail("购买数量不正确");
            if (arg(p, "shipName").isEmpty() || arg(p, "shipMobile").isEmpty() || arg(p, "shipAddr").isEmpty())
                throw new Fail("请选择收货地址");
            // Province, city and district must form a chain. Shipping is then priced on the given
            // province id, with no walk through the region table.
            area(arg(p, "provice"), arg(p, "city"), arg(p, "region"));
            // For example, price "12.50", num 3 and ship "8" give goods_amount "37.50",
            // shipping_amount "8.00" and order_amount "45.50".
            double price = Double.parseDouble(g.optString("price")), ship = Double.parseDouble(shipping(dly, arg(p, "provice")));
            String orderId = id();
            // sn is the day's yyyyMMdd digits followed by the order id. create_time is epoch
            // milliseconds as a string.
            JSONObject order = o("order_id", orderId, "sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId,
                    "memberId", u.optString("memberId"), "create_time", String.valueOf(System.currentTimeMillis()),
                    "status_value", "0", "status", "待付款", "pay_status", "0", "payment_type", pay.optString("type"),
                    "payment_name", pay.optString("name"), "shipping_type", dly.optString("name"), "ship_name", arg(p, "shipName"),
                    "ship_mobile", arg(p, "shipMobile"), "ship_addr", arg(p, "shipAddr"), "ship_zip", arg(p, "shipZip"),
                    "goods_amount", money(price * num), "shipping_amount", money(ship), "order_amount", money(price * num + ship),
                    "pay_bak_url", "", "items", new JSONArray().put(o("product_id", g.optString("product_id"), "goods_id",
                            g.optString("goods_id"), "name", g.optString("name"), "price", g.optString("price"), "num", String.valueOf(num))));
            orders.add(order);
            return res("message", "下单成功", "data", o("order_id", orderId, "sn", order.getString("sn")));
        }
        case "getOrderInfo": {
            JSONObject order = find(orders, "order_id", arg(p, "orderId"));
            // An order is only shown to the member who placed it, and a wrong member gets the same
            // message as a missing order.
            if (order == null || !order.optString("memberId").equals(arg(p, "memberId"))) throw new Fail("该订单不存在");
            return res("data", order);
        }
        default:
            throw new Fail("未知的请求：" + req);
        }
    }

    // ---- row shapes
    private JSONObject user(JSONObject u) throws Exception {
        // A user whose classId matches no type gets empty classCode and className instead of a
        // failure.
        JSONObject t = find(userTypes, "classId", u.optString("classId"));
        return copy(u, "id", "memberId", "account", "password", "viewCount", "linkManPhone", "classId")
                .put("classCode", t == null ? "" : t.optString("classCode")).put("className", t == null ? "" : t.optString("className"));
    }

    private JSONObject newsRow(JSONObject r) throws Exception {
        // informatId repeats id, so list rows carry both keys.
        return copy(r, "id", "informatTitle", "createdTime", "isPicture", "isVideo", "viewCount")
                .put("informatId", r.optString("id")).put("imgPath", abs(r.optString("imgPath")));
    }

    private JSONObject health(JSONObject r) throws Exception {
        return copy(r, "newsId", "classId", "title", "createdTime", "createdBy", "viewCount", "newsContent")
                .put("clientContent", r.optString("newsContent")).put("paramMap", imagePaths(r));
    }

    /** paramMap of health news and activities: imagePaths [{smallPath, largetPath}] when the row has pictures. */
    private JSONObject imagePaths(JSONObject r) throws Exception {
        JSONObject m = new JSONObject();
        // The row must have a pics array. A row without one throws, and the request is answered
        // with a server-error message.
        if (r.getJSONArray("pics").length() > 0) m.put("imagePaths", pics(r, "largetPath"));
        return m;
    }

    /** [{smallPath, large}] with paths for the ConstantUtil.IP prefix. */
    private static JSONArray pics(JSONObject r, String large) throws Exception {
        // Each pic is a two-string array, small path first and large path second. The large key's
        // name comes from the caller: "largePath" for news detail and "largetPath" for health news
        // and activities.
        JSONArray in = r.getJSONArray("pics"), out = new JSONArray();
        for (int i = 0; i < in.length(); i++)
            out.put(o("smallPath", "/" + in.getJSONArray(i).getString(0), large, "/" + in.getJSONArray(i).getString(1)));
        return out;
    }

    private JSONObject region(JSONObject r) throws Exception {
        // The parent id is exposed as p_region_id, and "0" marks a province.
        return copy(r, "region_id", "local_name", "cod").put("p_region_id", r.optString("parent"));
    }

    private JSONObject address(JSONObject a) throws Exception {
        return copy(a, "addr_id", "name", "mobile", "addr", "zip", "def_addr", "province_id", "city_id", "region_id")
                .put("province", regionName(a.optString("province_id"))).put("city", regionName(a.optString("city_id")))
                .put("region", regionName(a.optString("region_id")));
    }

    // ---- rules
    private JSONObject member(Map<String, String> p) {
        JSONObject u = find(users, "memberId", arg(p, "memberId"));
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    /** Province, city and district must be a chain of the region table. */
    private void area(String province, String city, String region) {
        // For example, region 310 with parent 31, and city 31 with parent 3, pass only when
        // province is "3". The province id itself is never looked up.
        JSONObject r = find(regions, "region_id", region), c = find(regions, "region_id", city);
        if (r == null || c == null || !r.optString("parent").equals(city) || !c.optString("parent").equals(province))
            throw new Fail("请选择所在地区");
    }

    private String province(String regionId) {
        JSONObject r = find(regions, "region_id", regionId);
        if (r == null) throw new Fail("请先选择收货地址");
        // Climbs parents until one is "0". For example, 310 leads to 31, which leads to 3 (parent
        // "0"), so the result is "3". An unknown id at any level fails.
        return r.optString("parent").equals("0") ? regionId : province(r.optString("parent"));
    }

    private String shipping(JSONObject dly, String province) {
        // Uses the seeded price when the province is the shop's own province, and farPrice
        // otherwise.
        return dly.optString(province.equals(seed.optString("shopProvince")) ? "price" : "farPrice");
    }

    /** Exactly one default per member: the chosen one, else the current one, else the first. */
    private void defaultAddress(String memberId, JSONObject chosen) throws Exception {
        List<JSONObject> mine = where(addresses, r -> r.optString("memberId").equals(memberId));
        if (mine.isEmpty()) return;
        // When nothing is chosen, the member's current default is kept. If no address has def_addr
        // "1", the first address in table order becomes the default.
        if (chosen == null) chosen = mine.stream().filter(r -> r.optString("def_addr").equals("1")).findFirst().orElse(mine.get(0));
        // The comparison is by identity, so chosen must be the stored row itself, which is why
        // callers pass rows taken from addresses.
        for (JSONObject a : mine) a.put("def_addr", a == chosen ? "1" : "0");
    }

    private String regionName(String id) {
        JSONObject r = find(regions, "region_id", id);
        return r == null ? "" : r.optString("local_name");
    }

    private static void count(JSONObject r) throws Exception {
        // A missing viewCount counts as 0, so the first view stores "1". A value that is not a
        // number throws.
        r.put("viewCount", String.valueOf(Integer.parseInt(r.optString("viewCount", "0")) + 1));
    }

    // ---- helpers
    private String abs(String path) {
        // An empty path stays empty, so a missing image does not turn into a bare host URL.
        return path.isEmpty() ? "" : base + path;
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String arg(Map<String, String> p, String k) {
        String v = p.get(k);
        // A missing parameter reads as "", and surrounding spaces are trimmed. Every check
        // therefore tests for "" and never for null.
        return v == null ? "" : v.trim();
    }

    private static boolean like(JSONObject r, String key, String q) {
        // This is a case-insensitive substring match, so an empty query matches every row.
        return r.optString(key).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static <T> T need(T v, String msg) {
        if (v == null) throw new Fail(msg);
        return v;
    }

    private static JSONObject find(List<JSONObject> t, String key, String value) {
        // Returns the first match only. optString gives "" for a missing key, so searching for ""
        // also matches rows that lack the key.
        for (JSONObject r : t) if (r.optString(key).equals(value)) return r;
        return null;
    }

    private static List<JSONObject> where(List<JSONObject> t, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : t) if (test.test(r)) out.add(r);
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> t, String timeKey) {
        // Sorts a copy, leaving the table's order as it was. Times compare as strings, so they
        // must share a format like "yyyy-MM-dd HH:mm" for the latest to come first.
        List<JSONObject> out = new ArrayList<>(t);
        out.sort(Comparator.comparing((JSONObject r) -> r.optString(timeKey)).reversed());
        return out;
    }

    private static JSONArray rows(List<JSONObject> t, Row f) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : t) a.put(f.of(r));
        return a;
    }

    /** Page `page` (1-based) of `pageSize` rows. */
    private static JSONArray page(Map<String, String> p, List<JSONObject> t, Row f) throws Exception {
        // For example, 25 rows with pageSize 10 and page 3 give from 20, so rows 20 to 24 are
        // returned. A page past the end returns an empty array.
        int size = number(arg(p, "pageSize"), 10), from = (number(arg(p, "page"), 1) - 1) * size;
        return rows(t.subList(Math.min(from, t.size()), Math.min(from + size, t.size())), f);
    }

    private static int number(String s, int dflt) {
        // Accepts only 1 to 6 digits with a value above zero. "0", "-1" and "abc" fall back to the
        // default.
        return s.matches("\\d{1,6}") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : dflt;
    }

    private static JSONObject copy(JSONObject r, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        // Every value is written as a string, and missing keys become "".
        for (String k : keys) o.put(k, r.optString(k));
        return o;
    }

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            // Expects key and value pairs in that order. An odd count or a key that is not a
            // String is caught and rethrown, which handle then answers as a server error.
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject ok(Object... kv) throws Exception {
        // success is set after the pairs, so it always ends up "0" even if a pair used the same
        // key.
        return o(kv).put("success", "0");
    }

    private static JSONObject res(Object... kv) throws Exception {
        // result is set after the pairs, so it is always "1" on success for the shop requests.
        return o(kv).put("result", "1");
    }
}
