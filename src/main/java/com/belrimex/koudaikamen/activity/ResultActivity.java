/*
 * Shows the scanned text from the "result" extra under a red heading, rendered through
 * Html.fromHtml. The text is HTML-escaped first, so only the fixed heading markup is interpreted.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

public class ResultActivity extends BaseActivity {

	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initView();
	}

	void initView() {
		setBack(null);
		tv_result = (TextView) findViewById(R.id.tv_result);
		if (getIntent().hasExtra("result")) {
			String result = getIntent().getStringExtra("result");
			// 扫描内容按纯文本显示
			String safeResult = result == null ? null : TextUtils.htmlEncode(result);
			String resultStr = "<font color='red'>您扫描的结果如下：</font><br><br>" + safeResult;
			tv_result.setText(Html.fromHtml(resultStr));
		}
	}

}
