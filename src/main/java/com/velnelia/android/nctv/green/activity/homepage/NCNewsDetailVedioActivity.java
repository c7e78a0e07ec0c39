/*
 * Shows one news item with its video. onCreate reads the "id" and "title" extras, binds the views,
 * then sends a "getInfomatById" request on a thread pool. The callback only forwards the raw
 * response to the main-thread handler, which fills the title, time and HTML body, stores the video
 * path in cutUri and sets the thumbnail as the video background. Tapping the play overlay plays
 * cutUri, while the zoom button or a rotation to landscape hands the position and URL to
 * VedioActivity. videoPosition is shared by onPause, onResume and onActivityResult so that
 * playback can continue where it stopped.
 */
package com.velnelia.android.nctv.green.activity.homepage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;
import com.velnelia.android.nctv.green.activity.VedioActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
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
import util.view.MyVideoView;

public class NCNewsDetailVedioActivity extends BaseActivity {

	/**
	 * Assigned in initVideoView from the layout view, cast to MyVideoView.
	 */
	private VideoView videoView; 
	private WebView webView;
	private TextView title,news_title,time,browse,content;
	private String id;
    private ProgressDialog progressDialog;
    private AsyncImageLoader asyncImageLoader;
    private ImageView video;
    /**
     * Playback position in milliseconds, as returned by getCurrentPosition; 0 means there is
     * nothing to resume in onResume.
     */
    private int videoPosition = 0;
    private TextView left;
	private String title_txt;
	private ProgressBar progressbar;
	private LinearLayout linearlayout_progressbar;
	/**
	 * Video URL from the response, empty until the handler fills it; the play overlay does nothing
	 * while it is empty.
	 */
	private String cutUri = "";
	private ImageView zoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nc_news_vedio_detail);
	    asyncImageLoader = new AsyncImageLoader(NCNewsDetailVedioActivity.this);
        Intent intent = getIntent();
        // The starting intent must carry extras; "id" is sent by request, and "title" has to be
        // read before initView, which shows it.
        id = intent.getExtras().getString("id");
        title_txt = intent.getExtras().getString("title");
		initView();
        request();
	}
	
	/**
	 * Opens a progress dialog that the handler closes in its finally block, then posts the item id
	 * and account to ConstantUtil.IP on the pool thread.
	 */
	private void request() {
		progressDialog = commonUtil.showProgressDialog("数据加载中...");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("requestName", "getInfomatById"));
		params.add(new BasicNameValuePair("id",id));
		// The account comes from the inherited user field.
		params.add(new BasicNameValuePair("account", user.getAccount()));

		String url = ConstantUtil.IP;
		HttpPost httpPost = FinalHttp.getHttpPost(url, params);
		ThreadPoolUtils.execute(new HttpRunnable(httpPost,
				new CallBackInterface() {
					@Override
					public void callBack(String str) {
						// callBack runs on the pool thread, so it only wraps the response string
						// in a Message and leaves all view updates to the handler.
						Message msg = handler.obtainMessage();
						msg.obj = str;
						handler.sendMessage(msg);
					}
				}));
	}
	
    private void initView(){
    	left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit();
			}
		});
    	progressbar = (ProgressBar) findViewById(R.id.progressbar);
    	linearlayout_progressbar = (LinearLayout) findViewById(R.id.linearlayout_progressbar);
    	title = (TextView) findViewById(R.id.title);
    	title.setText(title_txt);
    	news_title = (TextView) findViewById(R.id.news_title);
    	time = (TextView) findViewById(R.id.time);
    	browse = (TextView) findViewById(R.id.browse);
    	webView = (WebView) findViewById(R.id.webView);
    	WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		/* 设置图片在 webview 里自适应 */
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		initVideoView();
    }
    
	private void initVideoView(){
        // The layout view with this id must be a MyVideoView, or the cast throws
        // ClassCastException.
        videoView =  (MyVideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        
        // On a playback error the player is stopped and the loading bar hidden; returning true
        // marks the error as handled, so VideoView shows no error dialog of its own and does not
        // call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.stopPlayback();
				linearlayout_progressbar.setVisibility(View.GONE);
				return true;
			}
		});
        
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		}); 
		
		// The loading bar shown by the play tap or by onResume is hidden once the player is
		// prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				linearlayout_progressbar.setVisibility(View.GONE);
			}
		});
		
        videoView.requestFocus();
        video = (ImageView) findViewById(R.id.video);
        video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until the handler has stored a non-empty video path.
				if(cutUri!=null && !cutUri.equals("")){
					//设置视频的URI  
					Uri uri = Uri.parse(cutUri);
					linearlayout_progressbar.setVisibility(View.VISIBLE);
					videoView.setVideoURI(uri);
					//开始播放视频  
					videoView.start();
					// Removes the thumbnail background that the handler set, and then hides the
					// play overlay, so the video surface shows.
					videoView.setBackground(null);
					video.setVisibility(View.GONE);
				}
			}
		});
        zoom = (ImageView) findViewById(R.id.zoom);
        zoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NCNewsDetailVedioActivity.this, VedioActivity.class);
				// The position is read just before launching, so VedioActivity can continue from
				// the same point; it can send a new position back through onActivityResult.
				videoPosition = videoView.getCurrentPosition(); //保存播放位置
				intent.putExtra("videoPosition", videoPosition);
				intent.putExtra("url", cutUri);
				// Unlike the play overlay, this does not check cutUri, so an empty URL is passed
				// when it is tapped before the data arrives.
				startActivityForResult(intent, 200);
			}
		});
    }
	
	/*Handler*/
    private Handler handler = new Handler() {
		// A response counts as a success only when "success" is "0"; any other value, or
		// unparsable JSON, shows the system-exception toast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String success = jsonObject.getString("success");
				if (success.equals("0")) {// 请求成功
					Object obj = jsonObject.get("data");
					// A JSON null in "data" prints as "null", so an item without data shows the
					// no-data toast and leaves the views empty.
					if(obj.toString().equals("null")){
						commonUtil.shortToast(resources.getString(R.string.no_data));
					}else{
						JSONObject objectInfo = jsonObject.getJSONObject("data");
						
						news_title.setText(objectInfo.getString("informatTitle"));
						time.setText(StringUtil.jsonObjectValue("createdTime", objectInfo));
						
						// Without "videoPath", cutUri stays empty and the play overlay remains
						// inert.
						cutUri = objectInfo.has("videoPath")?objectInfo.getString("videoPath"):"";
						
						String imgurl = "";
						// The escaped line-break entity in the body is turned into a real br tag
						// before display.
						String content = objectInfo.has("newsContent")?objectInfo.getString("newsContent").replace("&lt;br&gt;", "<br>"):"";
						String thumbnail = objectInfo.has("thumbnail")?objectInfo.getString("thumbnail"):"";
						if(!thumbnail.equals("")){
							imgurl = ConstantUtil.FILE_IP+thumbnail;
							// The thumbnail is applied either from the drawable returned here or
							// later in the callback, whichever gives a non-null one.
							Drawable drawableurl = asyncImageLoader.loadDrawable(
									ImageCacher.EnumImageType.ZiXun, imgurl, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, String imgurl_cache) {
									if (imageDrawable != null) {
										videoView.setBackground(imageDrawable);
									}
								}
							});
							if (drawableurl != null) {
								videoView.setBackground(drawableurl);
							}
						}
						// The body is loaded as UTF-8 HTML with a null base URL, wrapped by
						// StringUtil.wrapHeader.
						webView.loadDataWithBaseURL(null, StringUtil.wrapHeader(content.replace("&lt;br&gt;","\r\n")), "text/html", "utf-8", null);  
					}
				} else {
					commonUtil.shortToast(resources.getString(R.string.system_exception));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonUtil.shortToast(resources.getString(R.string.system_exception));
			}finally{
				// Runs after success, failure or an exception, so the dialog opened in request
				// always closes.
				commonUtil.overProgressDialog(progressDialog);
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code rather than the request code. onActivityResult runs before
		// onResume, so a returned position of 15000 makes onResume seek to 15000 ms and start.
		if(resultCode == 200 && data!=null){
			videoPosition = data.getIntExtra("videoPosition", 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved before stopPlayback releases the player; playback is stopped only
		// if it has advanced past 0.
		videoPosition = videoView.getCurrentPosition(); //保存播放位置
		if(videoPosition > 0){
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only a video that was started and not finished. For example, position 15000 of a
		// 60000 ms video seeks and plays, while a position equal to the duration leaves it
		// stopped.
		if(videoPosition > 0 && videoPosition != videoView.getDuration()){
			videoView.seekTo(videoPosition);
			videoView.start();
			linearlayout_progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  // Rotating to landscape hands playback to VedioActivity with the current position and
		  // URL, the same as the zoom button.
		  if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			  	Intent intent = new Intent(NCNewsDetailVedioActivity.this, VedioActivity.class);
			  	videoPosition = videoView.getCurrentPosition(); //保存播放位置
				intent.putExtra("videoPosition", videoPosition);
				intent.putExtra("url", cutUri);
				startActivityForResult(intent, 200);
		  }
		// The hand-off to VedioActivity happens before the superclass handles the new
		// configuration.
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Asks before leaving: the positive button finishes the activity, the negative one only closes
	 * the dialog, and a tap outside cancels it.
	 */
	public void doExit() {
		Dialog  builder = new AlertDialog.Builder(new ContextThemeWrapper(
				NCNewsDetailVedioActivity.this, commonUtil.getDialogTheme(true)))
				.setTitle(Html.fromHtml("提醒"))
				.setMessage(Html.fromHtml("视频正在播放，您确认要离开吗?"))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								System.gc();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		      // The back key is consumed (returns true), so it never finishes the activity
		      // directly; only the dialog's confirm button does.
		      switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		      doExit();
		      return true;
		    default:
		      return super.onKeyDown(keyCode, event);
		    }
		  }
}
