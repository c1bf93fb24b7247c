/*
 * Shows a QR code made from the intent's "number" extra, on a screen titled "二维码" with a back
 * control.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.MyMethod;
import com.belrimex.koudaikamen.R;

public class ErWeiMaActivity extends BaseActivity {

	private String number;
	private ImageView iv_erweima;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("number")){
			number = getIntent().getStringExtra("number");
		}
		setContentView(R.layout.activity_erweima);
		setBack(null);
		setTitle("二维码");
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		// Width and height are both half of BaseApplication.w, so the image is square. number
		// stays null when the extra is absent.
		int w = BaseApplication.w/2;
		int h = BaseApplication.w/2;
		Bitmap bitmap = MyMethod.createQRImage(number,w,h);
		iv_erweima.setImageBitmap(bitmap);
	}

}
