/*
 * Static about screen: the back control finishes the activity, the title is fixed, the version
 * label is built from AppUtil.getVersionName, and a fixed introduction is rendered through
 * Html.fromHtml so the entities and line breaks take effect.
 */
package com.velnelia.android.nctv.green.activity.set;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velnelia.android.nctv.green.R;
import com.velnelia.android.nctv.green.activity.BaseActivity;

import util.AppUtil;

public class AboutUSActivity extends BaseActivity {
	private TextView title;
	private TextView left;
	private TextView content;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
	}

	private void initView() {
		left = (TextView) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("关于我们");

		content = (TextView) findViewById(R.id.meg_content);
		version = (TextView) findViewById(R.id.version);
		// For example, a version name of "1.2" shows "版本:V1.2 for android".
		version.setText("版本:V" + AppUtil.getVersionName(this) + " for android");
		// HTML collapses plain spaces, so eight &nbsp; entities indent each paragraph and <br/>
		// separates them.
		content.setText(Html
				.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;“乡村频道”是由示例单位甲、示例单位乙和示例单位丙联合打造的，以农业信息资讯发布为主的服务“三农”手机客户端。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;“乡村频道”让广大用户实现任何时间、地点都能够及时便捷地了解农业资讯、农产品价格信息、国家关于农业的最新政策，学习农技知识和农村健康教育知识。通过提供科学权威的农业政策、信息、技术等全方位的服务，打造农业宣传教育平台，成为农业信息发布的重要窗口，农民增收致富的好帮手。<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;客户服务电话：4000000000 "));
	}
}
