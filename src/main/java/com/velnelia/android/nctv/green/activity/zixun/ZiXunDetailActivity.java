/*
 * Shows one activity item, whose id arrives in the launching intent's extras. A request is posted
 * while a progress dialog shows; the main-thread handler then fills title, time and text and
 * builds an image pager from the returned image paths. Each path yields a small URL shown in the
 * pager and a large URL passed to the picture viewer; relative paths are prefixed with the server
 * address. After the pager, one dot per image is created, and page swipes and dot taps keep pager
 * and focused dot in step through setCurView and setCurDot.
 */
package com.velnelia.android.nctv.green.activity.zixun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.ViewPicActivity;
import com.velnelia.android.nctv.green.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.StringUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class ZiXunDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;

    /**
     * One indicator per picture, indexed like the pager pages; null until initDots runs after
     * images arrive.
     */
    private ImageView[] dots;
    /**
     * Index of the dot drawn as focused, used by setCurDot to unfocus the old one.
     */
    private int currentIndex;

    /**
     * Static, so shared by every instance of this screen and kept until a later item with images
     * replaces it; one small-image URL per pager page.
     */
    private static String[] pics = null;
    /**
     * Full-size URLs in the same order as pics.
     */
    private static String[] largePics = null;
    private TextView left;
    private TextView title;
    private TextView content_title;
    private TextView time;
    private TextView browse;
    private TextView content;
    private LinearLayout linearLayout;
    private ProgressDialog progressDialog;

    private String n_id;
    private AsyncImageLoader asyncImageLoader;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_detail);
        asyncImageLoader = new AsyncImageLoader(this);
        Intent intent = getIntent();
        // Precondition: the launching intent carries extras with an "id" string, as the list
        // screen supplies.
        n_id = intent.getExtras().getString("id");

        // The answer is handled through the main-thread handler, which cannot run before onCreate
        // returns, so the views found by initView exist by then.
        request(n_id);
        initView();
    }

    /**
     * Adds one unfocused dot per picture, tagged with its index for onClick, then focuses dot 0 to
     * match the pager's first page; needs pics filled first.
     */
    private void initDots() {
        LinearLayout dot = (LinearLayout) findViewById(R.id.dot);
        dots = new ImageView[pics.length];

        for (int i = 0; i < pics.length; i++) {
            dots[i] = new ImageView(dot.getContext());
            dots[i].setImageResource(R.drawable.page_indicator_unfocused);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);// 设置tag,方便取出
            dots[i].setPadding(5, 5, 5, 5);
            dot.addView(dots[i]);
        }

        currentIndex = 0;
        dots[currentIndex].setImageResource(R.drawable.page_indicator_focused);
    }

    /**
     * Blanks the detail fields until the handler fills them; only the handler's branch for a
     * missing imagePaths key hides the image area again.
     */
    private void initView() {
        left = (TextView) findViewById(R.id.left);
        left.setBackgroundResource(R.drawable.back);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZiXunDetailActivity.this.finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("资讯详情");

        content_title = (TextView) findViewById(R.id.ctitle);
        content_title.setText("");

        time = (TextView) findViewById(R.id.time);
        time.setText("");

        browse = (TextView) findViewById(R.id.browse);
        browse.setText("");

        content = (TextView) findViewById(R.id.meg_content);
        content.setText("");

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setVisibility(View.VISIBLE);
    }

    private void request(String cid) {
        // The handler dismisses this dialog at its end.
        progressDialog = commonUtil.showProgressDialog("数据加载中...");

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestName","getBasActivityInfo"));
        params.add(new BasicNameValuePair("activityId", n_id));

        String url = ConstantUtil.IP;
        HttpPost httpPost = FinalHttp.getHttpPost(url, params);
        ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface() {

            // Runs on a pool thread, so it only hands the raw text to the main-thread handler.
            public void callBack(String result) {
                Message msg = handler.obtainMessage();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe moves the focus to the dot of the newly shown page.
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        // Only the dots use this activity as click listener, so the tag is always a dot's Integer
        // index: tapping dot 2 shows page 2 and focuses its dot.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }


    private void setCurView(int position) {
        // Positions outside 0 to pics.length - 1 are ignored.
        if (position < 0 || position >= pics.length) {
            return;
        }

        vp.setCurrentItem(position);
    }

    private void setCurDot(int position) {
        // Skips out-of-range positions and the already focused dot, so re-selecting the current
        // page changes nothing.
        if (position < 0 || position > pics.length - 1 || currentIndex == position) {
            return;
        }

        dots[position].setImageResource(R.drawable.page_indicator_focused);
        dots[currentIndex].setImageResource(R.drawable.page_indicator_unfocused);

        currentIndex = position;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                String success = jsonObject.getString("success");

                if (success.equals("0")) {
                    Object object = jsonObject.get("data");

                    // A JSON null data value gives a no-data toast and leaves the fields blank.
                    if (object.toString().equals("null")) {
                        commonUtil.shortToast(resources.getString(R.string.no_data));
                    } else {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        content_title.setText(jsonObject1.getString("activityTitle"));
                        time.setText(StringUtil.jsonObjectValue("createdTime", jsonObject1));

                        String newsContent = "";

                        if (jsonObject1.has("clientContent")) {
                            // Text escaped as &lt;br&gt; becomes a CRLF line break; other markup
                            // stays as it is.
                            newsContent = jsonObject1.getString("clientContent").replace("&lt;br&gt;", "\r\n");
                        }

                        content.setText(newsContent);

                        // With no paramMap, nothing about images changes: the pager stays visible
                        // with no adapter.
                        if (jsonObject1.has("paramMap")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("paramMap");

                            if (jsonObject2.has("imagePaths")) {
                                JSONArray smallArray = jsonObject2.getJSONArray("imagePaths");

                                // An imagePaths array that is present but empty also leaves the
                                // pager without pages and the image area shown.
                                if (smallArray.length() > 0) {
                                    // Both arrays are replaced by new ones sized to this reply, so
                                    // no URL from an earlier item remains.
                                    pics = new String[smallArray.length()];
                                    largePics = new String[smallArray.length()];

                                    String imageUrl;
                                    for (int i = 0; i < smallArray.length(); i++) {
                                        JSONObject smallObj = smallArray.getJSONObject(i);

                                        if (smallObj.getString("smallPath").indexOf("http://") == 0
                                                || smallObj.getString("smallPath").indexOf("https://") == 0) {
                                            imageUrl = smallObj.getString("smallPath");
                                        } else {
                                            imageUrl = ConstantUtil.IP + smallObj.getString("smallPath");
                                        }

                                        pics[i] = imageUrl;

                                        // The large path is read under the key "largetPath" and
                                        // resolved the same way.
                                        if (smallObj.getString("largetPath").indexOf("http://") == 0
                                                || smallObj.getString("largetPath").indexOf("https://") == 0) {
                                            imageUrl = smallObj.getString("largetPath");
                                        } else {
                                            imageUrl = ConstantUtil.IP + smallObj.getString("largetPath");
                                        }

                                        largePics[i] = imageUrl;
                                    }

                                    views = new ArrayList<View>();
                                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    for (int i = 0; i < pics.length; i++) {
                                        final ImageView iv = new ImageView(ZiXunDetailActivity.this);
                                        iv.setLayoutParams(mParams);
                                        // FIT_CENTER scales the picture to fit the page while
                                        // keeping its aspect ratio.
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                        android.view.ViewGroup.LayoutParams para;
                                        para = iv.getLayoutParams();
                                        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        iv.setLayoutParams(para);

                                        // A non-null return is shown at once, else the
                                        // placeholder; when the callback runs it replaces that
                                        // with the loaded image, or the placeholder if it got
                                        // null.
                                        Drawable cachedImage = asyncImageLoader.loadDrawable(ImageCacher.EnumImageType.Activity, pics[i],
                                                new AsyncImageLoader.ImageCallback() {
                                                    public void imageLoaded(Drawable imageDrawable, String tag) {
                                                        if (imageDrawable != null) {
                                                            iv.setImageDrawable(imageDrawable);
                                                        } else {
                                                            iv.setImageResource(R.drawable.zixun);
                                                        }
                                                    }
                                                });

                                        if (cachedImage == null) {
                                            iv.setImageResource(R.drawable.zixun);
                                        } else {
                                            iv.setImageDrawable(cachedImage);
                                        }

                                        // Tapping any image opens ViewPicActivity with the whole
                                        // largePics array under "pics".
                                        iv.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.putExtra("pics", largePics);
                                                intent.setClass(ZiXunDetailActivity.this, ViewPicActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                        views.add(iv);
                                    }

                                    // Adapter, page listener and dots are set together, so swipes
                                    // and dot taps always find both pager and dots to update.
                                    vpAdapter = new ViewPagerAdapter(views);
                                    vp.setAdapter(vpAdapter);
                                    vp.setOnPageChangeListener(ZiXunDetailActivity.this);

                                    initDots();
                                }
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // A success value other than "0" counts as a system error here, not as missing
                    // data.
                    commonUtil.shortToast(resources.getString(R.string.system_exception));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commonUtil.shortToast(resources.getString(R.string.system_exception));
            }

            // Reached after a normal answer or a JSON error, so the dialog opened by request
            // closes in either case.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };


}
