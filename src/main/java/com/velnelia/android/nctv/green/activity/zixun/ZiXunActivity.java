/*
 * Shows a paged list of activity items fetched from the server, ten per page, in a pull-to-refresh
 * list. Each request posts a request name, the page and the page size on the shared thread pool.
 * Its callback hands the raw answer, tagged with the request number, to the main-thread handler,
 * which parses only the newest answer. The handler appends rows to the adapter's backing list,
 * turns load-more off when a page holds fewer than ten items, and steps the page back on failure.
 * Tapping a row opens the detail screen with that row's activityId.
 */
package com.velnelia.android.nctv.green.activity.zixun;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.StringUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;
import util.view.xlistview.XListView;

public class ZiXunActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener {

    private TextView left;
    private TextView title;
    private XListView listview;
    /**
     * Page number sent to the server. It starts at 1, is reset to 1 by a refresh, goes up by one
     * on each load-more, and back by one when that page fails.
     */
    private int page = 1;
    /** Number of the latest request. An answer to an older one comes late and is dropped. */
    private int requestNumber = 0;

    /**
     * Backing list of the adapter, changed only by onRefresh and the handler; each map holds
     * title, content and time for display plus activityId for the row click.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun);
        initView();

        request();
    }

    private void request() {
        // Each request gets a new number before it is sent, e.g. a refresh numbered 3, sent while
        // load-more 2 is pending, makes the later answer to 2 be dropped.
        final int number = ++requestNumber;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestName", "getBasActivitys"));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The page size must agree with the length < 10 test in the handler that decides whether
        // another page exists.
        params.add(new BasicNameValuePair("pageSize", "10"));


        String url = ConstantUtil.IP;
        HttpPost httpPost = FinalHttp.getHttpPost(url, params);
        // The callback runs on a pool thread, so it only packs the raw text and its request number
        // into a message; parsing and view updates happen in the handler on the main thread.
        ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {

            public void callBack(String result) {
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.arg1 = number;
                handler.sendMessage(msg);
            }
        }));
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        left = (TextView) findViewById(R.id.left);
        left.setBackgroundResource(R.drawable.back);
        // The back button is hidden here, though its listener would still finish the activity.
        left.setVisibility(View.INVISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZiXunActivity.this.finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("资讯专区");

        listview = (XListView) findViewById(R.id.listview);
        adapter = new SimpleAdapter(ZiXunActivity.this, data,
                R.layout.item_zixun, new String[]{"title", "content", "time"},
                new int[]{R.id.title, R.id.content, R.id.time});

        // Only an ImageView given a Drawable is bound by hand; returning false leaves every other
        // pair, including the three text fields, to SimpleAdapter's default binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                if ((view instanceof ImageView) & (data instanceof Drawable)) {
                    ImageView iv = (ImageView) view;
                    iv.setImageDrawable((Drawable) data);

                    return true;
                } else
                    return false;

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 carries no data row, so rows are shifted by one: position 3 reads
                // data.get(2).
                if (position > 0) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", data.get(position - 1).get("activityId").toString());
                        Intent intent = new Intent(ZiXunActivity.this, ZiXunDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        listview.setXListViewListener(this);
        // Load-more starts enabled; the handler turns it off once a page comes back short or
        // empty.
        listview.setPullLoadEnable(true);
        listview.setAdapter(adapter);
    }

    public void onClick(View v) {
    }

    /**
     * Stops both indicators, since the handler cannot tell whether a refresh or a load-more
     * started the request.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    /**
     * Empties the rows at once and disables load-more until page 1 answers, so no load-more can
     * ask for page 2 first; the handler turns it back on if page 1 is full.
     */
    public void onRefresh() {
        listview.setPullLoadEnable(false);
        page = 1;
        data.clear();
        adapter.notifyDataSetChanged();
        request();
    }

    /**
     * If this page fails, the handler steps page back so the next load-more asks for it again.
     */
    public void onLoadMore() {
        page = page + 1;
        request();
    }

    /**
     * super.onKeyDown is never called and false is returned for every key, so the Activity's own
     * key handling is skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The return comes before the try, so a stale answer skips the finally block too and
            // neither adds rows nor stops the indicators the newer request started.
            if (msg.arg1 != requestNumber) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // Only "0" counts as success; a missing key throws JSONException, which is handled
                // below with a rollback of the page.
                String success = jsonObject.getString("success");

                if (success.equals("0")) {
                    Object object = jsonObject.get("result");

                    // A JSON null result reads back as the text "null"; it ends paging without
                    // rolling the page back.
                    if (object.toString().equals("null")) {
                        commonUtil.shortToast(resources.getString(R.string.no_data));
                        listview.setPullLoadEnable(false);
                    } else {

                        // An empty array is treated like a null result.
                        if (!(object.toString().equals("null")) && ((JSONArray) object).length() == 0) {
                            commonUtil.shortToast(resources.getString(R.string.no_data));
                            listview.setPullLoadEnable(false);
                        } else {
                            JSONArray jsonArray = (JSONArray) object;
                            int length = jsonArray.length();

                            // Fewer than ten items marks the last page: 7 items turn load-more
                            // off, while exactly 10 leave it on and the next, empty page turns it
                            // off.
                            if (length < 10)
                                listview.setPullLoadEnable(false);
                            else
                                listview.setPullLoadEnable(true);

                            // Rows are appended, so a load-more extends the list and a refresh
                            // fills the list onRefresh emptied.
                            for (int i = 0; i < length; i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject json_object = jsonArray
                                        .getJSONObject(i);
                                map.put("title",
                                        json_object.getString("activityTitle"));
                                map.put("content",
                                        json_object.getString("clientContent"));
                                map.put("time",
                                        StringUtil.jsonObjectValue("createdTime", json_object));

                                map.put("activityId",
                                        json_object.getString("activityId"));
                                data.add(map);
                            }
                        }
                    }

                } else {
                    commonUtil.shortToast(resources.getString(R.string.no_data));
                    // The page that failed is asked for again by the next load-more.
                    page = Math.max(1, page - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commonUtil.shortToast(resources.getString(R.string.system_exception));
                page = Math.max(1, page - 1);
            } finally {
                // Shows the rows added so far and stops the refresh and load-more indicators,
                // whatever the answer.
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }
    };
}
