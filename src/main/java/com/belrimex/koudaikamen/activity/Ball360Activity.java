/*
 * Shows an image named by intent extras, either as a draggable 360-degree sphere drawn with OpenGL
 * ES 2.0 or as a flat zoomable picture that closes on a single tap. The image loader's completion
 * callback uses is360 to pick the mode, because both modes need the decoded bitmap. In sphere mode
 * a GLSurfaceView with a Ball renderer is added to the preview container, and later touch moves
 * rotate the sphere by changing Ball's angle fields. The lifecycle methods pass pause and resume
 * on to the GL view and an orientation listener when they exist, and onDestroy releases the zoom
 * attacher.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrimex.ball360.Ball;
import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MyOrientationListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Ball360Activity extends BaseActivity {
	ImageView iv_360;
	String imgUrl;
	String is360;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are read only when the imgUrl extra is present, and otherwise stay null.
		if (getIntent().hasExtra("imgUrl")) {
			imgUrl = getIntent().getStringExtra("imgUrl");
			is360 = getIntent().getStringExtra("is360");
		}
		setContentView(R.layout.activity_360);
		setBack(null);
		iv_360 = (ImageView) findViewById(R.id.iv_360);
		imageLoader.displayImage(imgUrl, iv_360, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The value "1" selects the sphere, and any other value gets the flat zoom view.
				if (is360.equals("1")) {
					init360(loadedImage);
				} else {
					// The attacher adds pinch zoom to the ImageView, and a single tap on the image
					// closes the activity.
					mAttacher = new PhotoViewAttacher(iv_360);
					mAttacher.setZoomable(true);
					mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

						@Override
						public void onViewTap(View view, float x, float y) {
							finish();
						}
					});
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
	}

	void init360(Bitmap loadedImage) {
		mGlSurfaceView = new GLSurfaceView(this);
		// GLSurfaceView requires the client version to be set before setRenderer is called.
		mGlSurfaceView.setEGLContextClientVersion(2);
		mBall = new Ball(this);
		mBall.setBitmap(loadedImage);
		mGlSurfaceView.setRenderer(mBall);
		((ViewGroup) findViewById(R.id.preview)).addView(mGlSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		// mAttacher is only created in flat mode.
		if (null != mAttacher) {
			mAttacher.cleanup();
		}
		super.onDestroy();
	}

	/**
	 * The last touch position is stored on every event, so each ACTION_MOVE applies only the
	 * movement since the previous event.
	 */
	private float mPreviousX = 0;
	private float mPreviousY = 0;
	GLSurfaceView mGlSurfaceView;
	Ball mBall;
	long time;
	private PhotoViewAttacher mAttacher;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are handled only in sphere mode, and the method returns true so that the rest of
		// each gesture keeps arriving.
		if (is360.equals("1")) {
			float y = e.getY();
			float x = e.getX();
			switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// the sphere only exists once the image has finished loading
				if (mBall != null) {
					float dy = y - mPreviousY;
					float dx = x - mPreviousX;
					// A horizontal drag turns the sphere about y and a vertical drag about x, at
					// 0.3 per pixel. For example, a 100-pixel drag to the right adds 30 to yAngle.
					mBall.yAngle += dx * 0.3f;
					mBall.xAngle += dy * 0.3f;
					System.out.println(mBall.xAngle + "---" + mBall.yAngle);
				}
				break;
			}
			// Down and up events also store the position, so a new drag starts from the point
			// where the finger went down and does not jump.
			mPreviousY = y;
			mPreviousX = x;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GL view is null until sphere mode has been set up.
		if (null != mGlSurfaceView)
			mGlSurfaceView.onResume();
		if (myOrientationListener != null)
			myOrientationListener.star();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mGlSurfaceView)
			mGlSurfaceView.onPause();
		if (myOrientationListener != null)
			myOrientationListener.stop();
	}

	MyOrientationListener myOrientationListener;
}
