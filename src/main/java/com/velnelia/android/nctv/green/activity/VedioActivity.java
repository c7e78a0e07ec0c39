/*
 * Plays a video full-screen from a URL in the intent, starting at a given position, and hands the
 * position back when the user leaves. onCreate wires error, prepare and completion listeners and
 * shows a loading dialog that the prepare or error listener closes; it then seeks and starts.
 * onPause stops playback at the saved position and onResume continues from it. Back opens a
 * confirm dialog whose confirm button returns the current position with result code 200.
 */
package com.velnelia.android.nctv.green.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.homepage.NCNewsDetailVedioActivity;

import util.view.MyVideoView;

/**
 * 视频播放的实现类
 * 
 */
public class VedioActivity extends BaseActivity {
	private VideoView videoView;

	private ProgressDialog progressDialog;// 缓冲进度框

	/**
	 * Milliseconds; it comes in as the videoPosition extra, is refreshed in onPause and goes back
	 * out in doExit.
	 */
	private int videoPosition = 0;// 记录播放的位置

	/**
	 * Default source, replaced by the url extra when present.
	 */
	private String url = "http://203.0.113.10:18080/sample.mp4";// 播放的视频的url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio);
		// 获取传递过来的intent数据
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("videoPosition")) {
			videoPosition = intent.getIntExtra("videoPosition", 0);
		}
		if (intent != null && intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}
		Uri uri = Uri.parse(url);
		// The layout's view is a MyVideoView, used here only through the VideoView field.
		videoView = (MyVideoView) findViewById(R.id.video_view);

		MediaController mediaController = new MediaController(this);// 用于操作进度条
		videoView.setMediaController(mediaController);// 进度条要用videoview来驱动

		videoView
				.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {// 设置错误监听器

					@Override
					public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						videoView.stopPlayback();
						commonUtil.overProgressDialog(progressDialog);
						// Returning true marks the error as handled, so the player shows no error
						// dialog of its own and does not call the completion listener.
						return true;
					}
				});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				commonUtil.overProgressDialog(progressDialog);
			}
		});
		progressDialog = commonUtil.showProgressDialog("视频加载中...");
		videoView.setVideoURI(uri);
		// 从记录的播放位置开始播放
		videoView.seekTo(videoPosition);
		videoView.start();
		videoView.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoPosition = videoView.getCurrentPosition();
		// Playback is stopped only for a position above 0; at 0, for example while still
		// buffering, the view is left as it is.
		if (videoPosition > 0) {
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only from a saved mid-video position; a position equal to the duration is
		// treated as the end, so the video is not restarted.
		if (videoPosition > 0 && videoPosition != videoView.getDuration()) {
			videoView.seekTo(videoPosition);
			videoView.start();
		}
	}

	// 退出
	public void doExit() {
		Dialog builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				commonUtil.getDialogTheme(true))).setTitle(
				Html.fromHtml("提醒")).setMessage(
				Html.fromHtml("要离开全屏播放模式吗?"))
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(VedioActivity.this,
										NCNewsDetailVedioActivity.class);
								videoPosition = videoView.getCurrentPosition();
								intent.putExtra("videoPosition", videoPosition);
								// Result code 200 with the position lets the caller continue from
								// where full screen stopped.
								setResult(200, intent);
								System.gc();
								finish();
							}

						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}

						}).create();
		// Tapping outside dismisses the dialog like the cancel button does, leaving playback
		// running.
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doExit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
