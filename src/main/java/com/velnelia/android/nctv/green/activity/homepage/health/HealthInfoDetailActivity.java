/*
 * Shows the detail of one news item, with an optional swipeable row of pictures. onCreate reads
 * the "newid" extra, sets up the views and posts a getNewsInfo request on the thread pool. The
 * HTTP callback only hands the raw response text to handler, so all JSON parsing and view updates
 * happen in handleMessage on the main thread. When the response lists imagePaths, the handler
 * builds one ImageView page per picture and one indicator dot per picture. Swipes (onPageSelected)
 * and dot taps (onClick) both go through setCurView and setCurDot, which keep the pager, the
 * focused dot and currentIndex in step.
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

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
import com.velnelia.android.nctv.green.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.async_img.AsyncImageLoader;
import util.async_img.ImageCacher;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class HealthInfoDetailActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView left;// 左边按钮
    private TextView title;
    private TextView time;// 时间
    private TextView browse;// 浏览

    private TextView content;// 内容
    /**
     * Read once in onCreate and sent as newsId in the request.
     */
    private String n_id;// 内容id
    private TextView content_title;// 标题

    /**
     * Shown by request and dismissed at the end of handleMessage on every parsed outcome,
     * including the JSONException path.
     */
    ProgressDialog progressDialog;
    private AsyncImageLoader asyncImageLoader;
    private LinearLayout linearLayout;
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private ImageView[] dots;
    /**
     * Index of the dot drawn as focused; initDots sets it to 0 and only setCurDot changes it
     * afterwards.
     */
    private int currentIndex;
    /**
     * share_title and share_content are set from the response's title and clientContent. share_url
     * is set only when paramMap has both imagePaths and shareUrl.
     */
    private String share_title = "";
    private String share_content = "";
    private String share_img = "";
    private String share_url = "";
    /**
     * pics and largePics are parallel arrays: index i holds the small and large URL of the same
     * image. Both are sized to imagePaths, and pics.length also sizes the dots and bounds page
     * navigation. Each screen keeps its own, replaced on each load that has images.
     */
    private String[] pics = null;
    private String[] largePics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_info_detail);

        // Created before the request so the handler can load thumbnails as soon as a response
        // arrives.
        asyncImageLoader = new AsyncImageLoader(this);

        Intent intent = getIntent();
        // The launching intent must carry an extras bundle; if it has no "newid" string, n_id is
        // null.
        n_id = intent.getExtras().getString("newid");
        // initView must run before request so the handler finds the text views and pager already
        // assigned.
        initView();
        request(n_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one dot per entry of pics to the R.id.dot layout and focuses the first. It needs pics
     * to be non-null and non-empty, because dots[0] is focused unconditionally; the handler calls
     * it only after filling at least one picture.
     */
    private void initDots() {
         LinearLayout dot = (LinearLayout) findViewById(R.id.dot);
        dots = new ImageView[pics.length];

        // 循环取得小点图片
        for (int i = 0; i < pics.length; i++) {
            dots[i] = new ImageView(dot.getContext());
            dots[i].setImageResource(R.drawable.page_indicator_unfocused); // 都设为未选中状态
            dots[i].setOnClickListener(this);// 设置监听器
            // The Integer tag is read back in onClick to turn a tapped dot into a page index.
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应

            dots[i].setPadding(5, 5, 5, 5);
            dot.addView(dots[i]);
        }

        currentIndex = 0;
        dots[currentIndex].setImageResource(R.drawable.page_indicator_focused);// 设为选中状态
    }

    /**
     * Text fields start empty so nothing shows until the response fills them. The pager starts
     * visible and is hidden only when paramMap lacks imagePaths.
     */
    private void initView() {
        left = (TextView) findViewById(R.id.left);
        left.setBackgroundResource(R.drawable.back);
        left.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("详情");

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
        // Dismissed in handleMessage once the response has been handled.
        progressDialog = commonUtil.showProgressDialog("数据加载中...");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("requestName", "getNewsInfo"));
        params.add(new BasicNameValuePair("newsId", n_id));
        String url = ConstantUtil.IP;
        // The form is a POST to ConstantUtil.IP whose requestName field selects the server
        // operation.
        final HttpPost httpPost = FinalHttp.getHttpPost(url, params);
        ThreadPoolUtils.execute(new HttpRunnable(httpPost,
                new CallBackInterface() {

                    @Override
                    public void callBack(String result) {
                        // Passing the result through the handler moves processing onto the main
                        // thread, where views may be touched.
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                }));

    }

    /**
     * Expects msg.obj to be the response body. A "success" value of "0" means the data is usable;
     * any other value shows the system-exception toast. A missing key throws JSONException, which
     * is caught below.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {

                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                if (jsonObject.getString("success").equals("0")) {
                    Object object = jsonObject.get("data");
                    // A JSON null for "data" prints as "null", so this catches both an explicit
                    // null and the literal string "null".
                    if (object.toString().equals("null")) {
                        commonUtil.shortToast(resources.getString(R.string.no_data));
                    } else {
                        JSONObject jsonObject1 = jsonObject
                                .getJSONObject("data");
                        content_title.setText(jsonObject1.getString("title"));
                        share_title = jsonObject1.getString("title");
                        // For example, createdTime "2x" and createdBy "A" display as "2x    A",
                        // with four spaces between them.
                        time.setText(jsonObject1.getString("createdTime")
                                + "    " + jsonObject1.getString("createdBy"));
                        String newsContent = "";
                        // clientContent is optional. Missing or blank content shows the
                        // placeholder text, but share_content still takes the raw value, possibly
                        // empty.
                        if (jsonObject1.has("clientContent"))
                            newsContent = jsonObject1
                                    .getString("clientContent");
                        if (newsContent.trim().equals("")) {
                            content.setText("无内容！");
                        } else {
                            content.setText(newsContent);
                        }
                        share_content = newsContent;
                        // Without paramMap, the pager and any earlier pictures stay as they were.
                        if (jsonObject1.has("paramMap")) {
                            JSONObject paramMap = jsonObject1
                                    .getJSONObject("paramMap");
                            if (paramMap.has("imagePaths")) {
                                if (paramMap.has("shareUrl"))
                                    share_url = paramMap
                                            .getString("shareUrl");
                                JSONArray jsonArr = paramMap
                                        .getJSONArray("imagePaths");
                                // An empty imagePaths array leaves the pager, pics, largePics and
                                // dots as they were.
                                if (jsonArr.length() > 0) {
                                    pics = new String[jsonArr.length()];
                                    largePics = new String[jsonArr.length()];
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject imageObj = jsonArr
                                                .getJSONObject(i);
                                        String str = "";
                                        if (imageObj.getString("smallPath")
                                                .indexOf("http://") == 0 || imageObj
                                                .getString("smallPath").indexOf("https://") == 0) {
                                            str = imageObj
                                                    .getString("smallPath");
                                        } else {
                                            str = ConstantUtil.IP
                                                    + imageObj
                                                            .getString("smallPath");

                                        }

                                        // If a later entry lacks smallPath or largetPath, the
                                        // JSONException ends the loop, leaving the remaining slots
                                        // of these new arrays null.
                                        pics[i] = str;
                                        
                                        // The large path follows the same prefix rule under the
                                        // "largetPath" key.
                                        if (imageObj.getString("largetPath")
                                              .indexOf("http://") == 0 || imageObj
                                              .getString("largetPath").indexOf("https://") == 0) {
                                             str = imageObj
                                                     .getString("largetPath");
                                         } else {
                                             str = ConstantUtil.IP
                                                     + imageObj
                                                             .getString("largetPath");

                                         }
                                        largePics[i] =str;
                                    }
                                    // Each load builds a new page list, so the new adapter holds
                                    // only this response's pictures.
                                    views = new ArrayList<View>();
                                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                   
                                    for (int i = 0; i < pics.length; i++) {
                                        // Declared final so the load callback can still reach this
                                        // view after the loop moves on.
                                        final ImageView iv = new ImageView(HealthInfoDetailActivity.this);
                                        iv.setLayoutParams(mParams);
                                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        ViewGroup.LayoutParams para;
                                        para = iv.getLayoutParams();
                                        para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        iv.setLayoutParams(para);
                                        // A non-null return is shown at once; otherwise the
                                        // placeholder is set below. If the callback later runs, it
                                        // replaces the image, and a null drawable from it keeps
                                        // the placeholder.
                                        Drawable cachedImage=asyncImageLoader.loadDrawable(
                                                ImageCacher.EnumImageType.HealthSmall, pics[i],
                                                new AsyncImageLoader.ImageCallback() {
                                                    @Override
                                                    public void imageLoaded(
                                                            Drawable imageDrawable, String tag) {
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
                                        // Each picture passes the whole largePics array as read at
                                        // tap time, not its own index.
                                        iv.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                 Intent intent=new Intent();
                                                 intent.putExtra("pics", largePics);
                                                 intent.setClass(HealthInfoDetailActivity.this, ViewPicActivity.class);
                                                 HealthInfoDetailActivity.this.startActivity(intent);
                                            }
                                        });
                                        
                                        views.add(iv);
                                    }
                                    // Setting this activity as the page listener makes swipes
                                    // update the dots. initDots runs last because it sizes the
                                    // dots from the pics just filled.
                                    vpAdapter = new ViewPagerAdapter(views);
                                    vp.setAdapter(vpAdapter);
                                    vp.setOnPageChangeListener(HealthInfoDetailActivity.this);
                                    initDots();
                                }

                            } else {
                                // Reached when paramMap exists but has no imagePaths; the pager is
                                // hidden.
                                vp.setVisibility(View.GONE);
                            }
                        }
                    }

                } else {
                    commonUtil.shortToast(resources.getString(R.string.system_exception));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                commonUtil.shortToast(resources
                        .getString(R.string.system_exception));
            }
            // Runs after the try/catch, so the dialog closes whether parsing succeeded or threw
            // JSONException.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    };

    /**
     * Wraps a body fragment in an HTML 4.01 Transitional doctype and a head with a UTF-8
     * content-type meta; for example, wrapHeader("<p>x</p>") ends with "<body><p>x</p></body>".
     */
    public static String wrapHeader(String content) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\""
                + ">"
                + "<html>"
                + "<head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
                + "<title></title>" + "</head>" + "<body>" + content
                + "</body>";
    }

    // 当前页面
    private void setCurView(int position) {
        // Out-of-range positions are ignored. Valid pages run from 0 to pics.length - 1.
        if (position < 0 || position >= pics.length) {
            return;
        }
        vp.setCurrentItem(position);
    }

    // 这只当前小圆点
    private void setCurDot(int position) {
        // Ignores out-of-range positions and the page already focused. From currentIndex 0 to
        // position 2, dots[2] gets the focused image, dots[0] the unfocused one, and currentIndex
        // becomes 2.
        if (position < 0 || position > pics.length - 1 || currentIndex == position) {
            return;
        }
        dots[position].setImageResource(R.drawable.page_indicator_focused);
        dots[currentIndex].setImageResource(R.drawable.page_indicator_unfocused);

        currentIndex = position;
    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int arg0) {
        // 设置底部小点选中状态
        setCurDot(arg0);
    }

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    // 当当前页面被滑动时调用
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    // 触发监听
    @Override
    public void onClick(View v) {
        // Moving the pager can already fire onPageSelected and update the dot. When that happens,
        // the following setCurDot sees currentIndex == position and does nothing.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);

    }
}
