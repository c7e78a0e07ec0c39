/*
 * Shows one news item fetched from the server by its id. onCreate reads the "newid" extra, starts
 * the request on a pool thread and then binds the views. The pool thread's reply is posted to
 * handler, which runs on the main thread only after onCreate has returned, so the views are bound
 * by the time it fills them. A reply whose success field is "0" fills the title, time, view count
 * and an HTML body shown in the WebView; an error reply or unparsable JSON shows a toast instead.
 */
package com.velnelia.android.nctv.green.activity.homepage.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantUtil;
import util.http.CallBackInterface;
import util.http.FinalHttp;
import util.http.HttpRunnable;
import util.http.ThreadPoolUtils;

public class HealthInformationDetailActivity extends BaseActivity{

	private TextView left, title, browse, time, content, content_title;
	private WebView webView;
	private String n_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_information_detail);
		Intent intent = getIntent();
		// The starting intent must carry extras with a "newid" string; it is kept in n_id, which
		// request sends as newsId.
		n_id = intent.getExtras().getString("newid");
		request(n_id);
		initView();
	}
	
	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		
		content_title = (TextView) findViewById(R.id.ctitle);
		// The text fields stay empty until handler fills them from the reply.
		content_title.setText("");
		
		time = (TextView) findViewById(R.id.time);
		time.setText("");
		
		browse = (TextView) findViewById(R.id.browse);
		browse.setText("");
		
		content = (TextView) findViewById(R.id.meg_content);
		content.setText("");
		
		webView = (WebView) findViewById(R.id.info_content);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//处理乱码
	}
    
    /**
     * Builds a form POST for getNewsInfo and runs it on the thread pool; the callback only hands
     * the raw reply text to handler, so no view is touched off the main thread.
     */
    private void request(String cid){
    	List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
    	
    	dataList.add(new BasicNameValuePair("requestName", "getNewsInfo"));
    	dataList.add(new BasicNameValuePair("newsId", n_id));
    	
    	HttpPost httpPost = FinalHttp.getHttpPost(ConstantUtil.IP, dataList);
    	
    	ThreadPoolUtils.execute(new HttpRunnable(httpPost, new CallBackInterface(){

			@Override
			public void callBack(String result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
    	}));
    	
    }
    
    /**
     * Created on the main thread, so handleMessage runs there; msg.obj holds the reply text
     * forwarded by request.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				if(jsonObject.getString("success").equals("0")){
				    Object object=	jsonObject.get("data");
				    // A data value that prints as null, whether a JSON null or the text null,
				    // gives the no-data toast and no field is read.
				    if(object.toString().equals("null")){
				    	commonUtil.shortToast(resources.getString(R.string.no_data));
				    }else{
				    	JSONObject jsonObject1 = jsonObject.getJSONObject("data");
				    	content_title.setText(jsonObject1.getString("title"));
						time.setText(jsonObject1.getString("createdTime"));
						// For example a viewCount of 12 is shown with the fixed prefix followed by
						// 12.
						browse.setText("浏览:" + jsonObject1.getString("viewCount"));
						// An escaped "&lt;br&gt;" in the body becomes a br tag before the body is
						// wrapped into a full page and loaded as UTF-8.
						webView.loadDataWithBaseURL(null, wrapHeader(jsonObject1.getString("newsContent").
								replace("&lt;br&gt;", "<br>")), "text/html", "utf-8", null);
				    }
				}else{
					commonUtil.shortToast(resources.getString(R.string.system_exception));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}
    	}
    };
    
    /**
     * 对网页内容进行预处理
     */
    public static String wrapHeader(String content){
        // Wraps the body in an HTML 4.01 page whose head declares UTF-8, matching the encoding
        // passed to loadDataWithBaseURL; a body of a<br>b ends up as the doctype, html and head
        // parts followed by <body>a<br>b</body>.
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        sb.append("<html>");

        sb.append("<head>");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>");
        sb.append("</head>");
        
        sb.append("<body>");
        sb.append(content);
        sb.append("</body>");
        return sb.toString();      
    }
	
}
