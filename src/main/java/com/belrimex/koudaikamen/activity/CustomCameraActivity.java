/*
 * Shows a live camera preview behind a horizontally scrolling strip that holds a downloaded
 * animated image, and turns the device's orientation sensor into a scroll position so the image
 * drifts as the user turns. Intent extras supply the coordinates, image URLs, a type and an id.
 * Tapping the image posts these to one of two endpoints; the reply updates the coin and goods
 * counters kept as strings on TreasureHuntMapActivity and opens a result dialog. Preview setup
 * runs on worker threads started from the SurfaceHolder callbacks. The sensor listener is
 * registered only once the strip has been laid out and maxwidth is known.
 */
package com.belrimex.koudaikamen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.GetGoodsInfo;
import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.GetGoodsDialogFragment;
import com.belrimex.koudaikamen.fragment.GoodsDetailDialogFragment;
import com.belrimex.koudaikamen.fragment.NoGoodsDialongFragment;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.LocalData;
import com.belrimex.util.NoDoubleClickListener;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CustomCameraActivity extends BaseActivity implements  SurfaceHolder.Callback,SensorEventListener,View.OnClickListener {

	private Camera MyCamera;
	
	private FrameLayout frameLayout;
	private SurfaceView sfvPreview;
	private SurfaceHolder surfaceHolder;
	private HorizontalScrollView hsv;
	private GifImageView gif;
	private GifDrawable gifDrawable;
	private int maxwidth;
	private double lat;
	private double lng;
	/**
	 * "cs" makes a tap on the image do nothing, and "tf" picks the push endpoint in getGoodsInfo.
	 */
	private String type; //tf为推送
	private TextView tv_camera_coin;
	private TextView tv_camera_goods;
	//方位传感器
	private double moveX = 0;
	private static final float NS2S = 1.0f / 1000000000.0f;
	private SensorManager sensorManager = null;
	private Sensor gyroSensor = null;
	private float[] angle = new float[3]; 
	String gif_url = "";
	String camera_url = "";
	String open_url = "";
	private String camera_url_mime ="";
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_camera);
		if(getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");;
		}
		// Both coordinates fall back to 0 when the extra is absent, and are sent as strings with
		// the request.
		this.lat = getIntent().getDoubleExtra("lat", 0);
		this.lng = getIntent().getDoubleExtra("lng", 0);
		gif_url = getIntent().getStringExtra("gif_url");
		camera_url=getIntent().getStringExtra("camera_url");
		camera_url_mime=getIntent().getStringExtra("camera_url_mime");
		// setView must run first, because setListener uses hsv and gif, which setView looks up.
		setView();
		setListener();
	}
	
	//引导事件
	void yd(){
		findViewById(R.id.v_yd).setVisibility(View.VISIBLE);
		// Setting a null click listener still makes the overlay clickable, so it takes touches
		// instead of passing them to the views under it.
		findViewById(R.id.v_yd).setOnClickListener(null);
		findViewById(R.id.iv_yd1).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			protected void onNoDoubleClick(View v) {
				// Builds one guide item locally without a network call, and opens the detail
				// dialog with the "yd" tag.
				ArrayList<GoodsInfo> goods = new ArrayList<GoodsInfo>();
				GoodsInfo goods1 = new GoodsInfo();
				goods1.setInfo("该金币卡使用后您的金币账户将增加金币");
				goods1.setBegin("当前引导步骤中使用有效");
				goods1.setGoodsName("平台金币卡");
				goods1.setGoodsImg("2130837749");
				goods.add(goods1);
				GoodsDetailDialogFragment.getInstance(goods,"yd").show(getSupportFragmentManager(), "yd");
				findViewById(R.id.v_yd).setVisibility(View.GONE);
				TreasureHuntMapActivity.isYD = true;//引导结束标志
				//物品数加一
				try {
					// The shared counter is a string: "4" becomes "5", and text that does not
					// parse is reset to "1".
					int num = Integer.parseInt(TreasureHuntMapActivity.ownGoods) + 1;
					TreasureHuntMapActivity.ownGoods = ""+num;
				} catch (NumberFormatException e) {
					TreasureHuntMapActivity.ownGoods = "1";
					e.printStackTrace();
				}
				tv_camera_goods.setText(TreasureHuntMapActivity.ownGoods + "");
				//更新数据
				Intent intent = new Intent();
				intent.putExtra("yd", "yd");
				intent.setAction("TreasureHuntMapActivity");
				sendBroadcast(intent);
			}
		});
	}
	
	
	
	//控件初始化事件
	private void setListener() {
		
		//屏蔽手动滑动
		hsv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning true takes every touch, so the strip moves only through scrollTo from
				// onSensorChanged.
				return true;
			}
		});
		gif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!type.equals("cs")){
					try {
						getGoodsInfo(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The image is disabled after the first tap, so each screen sends one claim
					// request, whatever the reply.
					gif.setClickable(false);
				}
			}
		});
	}
	
	
	boolean isGetReward;
	GetGoodsDialogFragment gdf;
	/**
	 * With isbag true, the reply only refreshes the gdf field's dialog if it is added; with false,
	 * it hides the image, stops the sensor and shows a new reward dialog.
	 */
	public void getGoodsInfo(final boolean isbag) throws Exception {
		// Set before the request, so onResume no longer re-registers the sensor once a claim has
		// started.
		isGetReward = true;
		getlDialog().show();
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",LocalData.getInstance().getUserLoginInfo().getToken());
		params.put("lat",String.valueOf(lat));
		params.put("lng",String.valueOf(lng));
		// "tf" calls getUserPush with the intent's id as pushId, and any other type calls
		// clickPoint with it as id. For a null type the url stays empty.
		if(type != null){
			if(type.equals("tf")){
				url = "https://api.example/mkm/api/activity/getUserPush";
				params.put("pushId",getIntent().getStringExtra("id"));
			}else{
				url = "https://api.example/mkm/api/activity/clickPoint";
				params.put("id",getIntent().getStringExtra("id"));
			}
		}
		OkHttpClientManager.postAsyn(url,new OkHttpClientManager.ResultCallback<BaseDataResult<GetGoodsInfo>>() {
			
			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
				ToastUtils.show(e.getMessage());
			}
			
			@Override
			public void onResponse(BaseDataResult<GetGoodsInfo> response) {
				getlDialog().dismiss();
				if (response != null) {
					// Error code "0" is success, "101" shows the no-goods dialog, "102" shows a
					// toast with the code, and any other code shows a toast with the message.
					if(response.getErrorCode().equals("0")){
						setResult(200);
						ArrayList<GoodsInfo> goodList = new ArrayList<GoodsInfo>();
						goodList = response.getData().getGoods();
						if(response.getData().getGoods() != null && response.getData().getGoods().size()>0){
							findViewById(R.id.iv_camera_r).setVisibility(View.GONE);
							findViewById(R.id.iv_camera_l).setVisibility(View.GONE);
							// Items with cateCode "jb" add to coins and all others add to goods.
							// For example, ownCoins "10" with items {jb,5} and {x,2} gives coins
							// "15" and goods raised by 2.
							int num = Integer.parseInt(TreasureHuntMapActivity.ownCoins);
							int goods = Integer.parseInt(TreasureHuntMapActivity.ownGoods);
							if(goodList != null){
								for (GoodsInfo g : goodList) {
									if(g.getCateCode().equals("jb")){
										num+= Integer.parseInt(g.getNum());
									}else{
										goods+= Integer.parseInt(g.getNum());
									}
								}
							}
							TreasureHuntMapActivity.ownCoins = "" + num;
							TreasureHuntMapActivity.ownGoods = "" + goods;
							if(response != null){
								if(isbag){
									if(gdf != null && gdf.isAdded()){
										gdf.show(goodList);
									}
									getlDialog().dismiss();
								}else {
									// Once the reward is shown, the image is hidden and sensor
									// updates stop, since the strip no longer needs to follow the
									// device.
									gif.setVisibility(View.GONE);
									gyroSensor = null;
									sensorManager.unregisterListener(CustomCameraActivity.this);
									GetGoodsDialogFragment gdf = GetGoodsDialogFragment.getInstance(goodList,type,open_url,gif_url,false);
									gdf.setCancelable(false);

									// The dialog is skipped while the activity is finishing, so no
									// fragment is shown on a closing screen.
									if (!isFinishing()) {
										gdf.show(getSupportFragmentManager(), "bill");
									}
								}

							}
						}else{
							// A null or empty goods list gets the same no-goods dialog as error
							// "101".
							NoGoodsDialongFragment ngdf = new NoGoodsDialongFragment();
							ngdf.setCancelable(false);
							if (!isFinishing()) {
								ngdf.show(getSupportFragmentManager(), "bill");
							}
						}

					}else if(response.getErrorCode().equals("101")){
						NoGoodsDialongFragment ngdf = new NoGoodsDialongFragment();
						ngdf.setCancelable(false);
						if (!isFinishing()) {
							ngdf.show(getSupportFragmentManager(), "bill");
						}
					}else if(response.getErrorCode().equals("102")){
						ToastUtils.show(response.getErrorMsg(), response.getErrorCode());
					}else{
						ToastUtils.show(response.getErrorMsg());
					}
				}
			}
		}, params);
	}

	
	@SuppressLint("NewApi")
	private void setView() {
		setGoodsButton();
		setCoinsButton(TreasureHuntMapActivity.ownCoins);
		tv_camera_coin = (TextView) findViewById(R.id.tv_title_coins);
		tv_camera_goods = (TextView) findViewById(R.id.tv_title_goods);
		// Counts of 1000 or more are shown with one decimal and a suffix. For example, 1234 gives
		// round(12.34)=12, /10 = "1.2k", and 1234567 gives round(1234.567)=1235, /10 = "123.5w".
		int dist = Integer.parseInt(TreasureHuntMapActivity.ownCoins);
		if(dist>=1000 && dist<1000000){
			tv_camera_coin.setText((Math.round((double)dist/100)/(double)10) + "k");
		}else if(dist>=1000000){
			tv_camera_coin.setText((Math.round((double)dist/1000)/(double)10) + "w");
		}else{
			tv_camera_coin.setText(dist + "");
		}
		tv_camera_goods.setText(TreasureHuntMapActivity.ownGoods);
		
		sfvPreview = (SurfaceView) findViewById(R.id.sfv_preview);
		
		findViewById(R.id.iv_camera_close).setOnClickListener(this);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		gif = (GifImageView) findViewById(R.id.gif);
		surfaceHolder = sfvPreview != null ? sfvPreview.getHolder() : null;
		if(surfaceHolder != null){
			surfaceHolder.setKeepScreenOn(true);
			// Registering the callback is what opens the camera later, in surfaceCreated.
			surfaceHolder.addCallback(this);
		}
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor reports azimuth in degrees in values[0], and onSensorChanged
		// reads that value.
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		try {
			String url = "";
			if(type.equals("tf")){
				url = gif_url;
			}else{
				url = gif_url;
			}
			GifDownloadTask task = new GifDownloadTask(gif);
			System.out.println(camera_url+"--"+url);
			task.setCallback(new GifDownloadTask.GifCallBack() {
				@Override
				public void onGifShown(GifDrawable drawable) {
					setGif(drawable,null);
				}
			});

			// For a mime type not ending in "gif", the byte-array callback is set as well, and
			// setGif decodes those bytes as a still bitmap.
			if(!camera_url_mime.endsWith("gif")){
				task.setCallback(new GifDownloadTask.GifCallBack1() {
					@Override
					public void onGifShown(final byte[] gifBytes) {
						setGif(null,gifBytes);
					}
				});
			}
			task.execute(new String[]{camera_url,camera_url_mime});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setGif(GifDrawable resource, byte[] gifBytes ){
		// Everything runs through handler, which was created with the activity, so view changes
		// happen on the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {

			if(resource!=null && resource.getNumberOfFrames()>0){
					int width = resource.seekToFrameAndGet(0).getWidth();
					int height = resource.seekToFrameAndGet(0).getHeight();
					ViewGroup.LayoutParams lp = gif.getLayoutParams();
					lp.width = ScreenUtils.dip2px(CustomCameraActivity.this, 120);
					// Keeps the frame's aspect ratio at a width of 120dp. A 200x100 frame at 360px
					// wide gets a height of 180px.
					lp.height = lp.width * height / width;
			}
				if(gifBytes!=null) {
					gif.post(new Runnable() {
						@Override
						public void run() {
							gif.setImageBitmap(BitmapFactory.decodeByteArray(gifBytes, 0, gifBytes.length));
						}
					});
				}

				// ll_scroll's width is known only after layout, so a global layout listener waits
				// for it and removes itself on its first call.
				ViewTreeObserver vto = findViewById(R.id.ll_scroll).getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					findViewById(R.id.ll_scroll).getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int w = findViewById(R.id.ll_scroll).getWidth();
					// The farthest scroll offset is the content width minus the screen width, for
					// example 3000 - 1080 = 1920.
					maxwidth = w - ScreenUtils.getWidth();
					//注册方位传感器
					sensorManager.registerListener(CustomCameraActivity.this, gyroSensor,SensorManager.SENSOR_DELAY_NORMAL);
				}
			});
			}
		});
	}
	
	public void setCoinInfo(int coins,int ownGoods) {
		try {
			// Adds the changes to the numbers on screen. A value already shown with a "k" or "w"
			// suffix fails to parse, so the catch shows the shared counters instead.
			int num = Integer.parseInt(tv_camera_coin.getText().toString().trim())+coins;
			if(num>=1000 && num<1000000){
				tv_camera_coin.setText((Math.round((double)num/100)/(double)10) + "k");
			}else if(num>=1000000){
				tv_camera_coin.setText((Math.round((double)num/1000)/(double)10) + "w");
			}else{
				tv_camera_coin.setText(num + "");
			}
			tv_camera_goods.setText((Integer.parseInt(tv_camera_goods.getText().toString().trim())+ownGoods)+"");
		} catch (Exception e) {
			int dist = Integer.parseInt(TreasureHuntMapActivity.ownCoins);
			if(dist>=1000 && dist<1000000){
				tv_camera_coin.setText((Math.round((double)dist/100)/(double)10) + "k");
			}else if(dist>=1000000){
				tv_camera_coin.setText((Math.round((double)dist/1000)/(double)10) + "w");
			}else{
				tv_camera_coin.setText(dist + "");
			}
			tv_camera_goods.setText(TreasureHuntMapActivity.ownGoods);
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sensor updates stop while the screen is not visible.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(sensorManager != null){
			// Registers again only if no claim has started and the layout has set maxwidth.
			if(!isGetReward && maxwidth!=0){
				sensorManager.registerListener(this, gyroSensor,SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		// The guide overlay is shown on every resume while the intent carries the "yd" extra.
		if(getIntent().hasExtra("yd")){
			yd();
		}
	}
	
	private Camera getCamera() {
		// Returns null when the camera cannot be opened, for example without permission;
		// surfaceCreated then shows a toast.
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return camera;
	}

	private synchronized void setStartPreview(Camera mCamera,SurfaceHolder surfaceHolder) {
		if(mCamera!=null){
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				int sizes_w[]=new int[sizes.size()];
				int sizes_height[]=new int[sizes.size()];
				for (int i = 0; i < sizes.size(); i++) {
					int h = sizes.get(i).height;
					int w = sizes.get(i).width;
					// Each supported size is compared with the screen dimensions swapped, because
					// the preview is rotated 90 degrees for portrait.
					sizes_w[i] = Math.abs(w - ScreenUtils.getHeight());
					sizes_height[i] = Math.abs(h - ScreenUtils.getWidth());
				}
				int min=sizes_w[0];
				for(int i=0;i<sizes_w.length;i++){
					if(sizes_w[i]<=min){
						min=sizes_w[i];
					}
				}
				int min1=sizes_height[0];
				for(int i=0;i<sizes_height.length;i++){
					if(sizes_height[i]<min1){
						min1=sizes_height[i];
					}
				}
				List<Integer> list = parameters.getSupportedPreviewFrameRates();
				// 设置预览帧率 
				parameters.setPreviewFrameRate(list.get(list.size()-1));
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mCamera.setParameters(parameters);
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(surfaceHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				// If any parameter is rejected, the preview starts again with only the holder and
				// the 90 degree rotation, keeping the camera's current parameters.
				try {
					mCamera.setPreviewDisplay(surfaceHolder);
					mCamera.setDisplayOrientation(90);
					mCamera.startPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera after destruction as well as in surfaceDestroyed.
		releaseCamera();
	}

	/**
	 * Runs from both surfaceDestroyed and onDestroy; any exception is caught and logged. Like
	 * surfaceChanged's stop, it waits while a setup thread is in setStartPreview.
	 */
	private synchronized void releaseCamera() {
		try {
			if (MyCamera != null) {
				MyCamera.setPreviewCallback(null);
				MyCamera.stopPreview();
				MyCamera.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened each time the surface is created and released in surfaceDestroyed,
		// so the two calls come in pairs.
		this.MyCamera = getCamera();
		if (MyCamera == null)
			ToastUtils.show("请检查拍照和录像权限是否开启");
		Log.e("CustomCameraActivity", "surfaceCreated");
		// Preview setup runs off the main thread, one setup at a time; setStartPreview skips a null
		// camera.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				setStartPreview(MyCamera, surfaceHolder);
			}
		}).start();
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		if (MyCamera != null) {
			// The preview is stopped before it is set up again on a new thread. Because this
			// method is synchronized, it waits while another thread is in setStartPreview.
			MyCamera.stopPreview();
			new Thread(new Runnable() {
				@Override
				public void run() {
					setStartPreview(MyCamera, surfaceHolder);
				}
			}).start();
			Log.e("CustomCameraActivity", "surfaceChanged");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("CustomCameraActivity", "surfaceDestroyed");
		releaseCamera();
	}

	//根据方位角滚动背景
	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// The angle is the current azimuth measured against the intent's "z" heading and brought
		// into -180..180. The strip moves only when this changes by more than 4 degrees, or on the
		// first reading, while moveX is still 0.
		double angles = getAngle(getIntent().getDoubleExtra("z", 0),sensorEvent.values[0]);
		if(Math.abs(angles - moveX)>4 || moveX==0){
			// Maps -180..180 onto 0..maxwidth, so 0 degrees scrolls to the middle. With maxwidth
			// 1920, 90 degrees gives 1920*270/360 = 1440.
			int dis = (int) (maxwidth*(angles+180)/360);
			hsv.scrollTo(dis, 0);
			moveX = angles;
			// Past 45 degrees either way, an arrow is shown: iv_camera_l for positive angles and
			// iv_camera_r for negative ones. Inside that range, both are hidden.
			if(Math.abs(angles)>45){
				if(angles > 0){
					findViewById(R.id.iv_camera_l).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_camera_r).setVisibility(View.GONE);
				}else{
					findViewById(R.id.iv_camera_r).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_camera_l).setVisibility(View.GONE);
				}
			}else{
				findViewById(R.id.iv_camera_r).setVisibility(View.GONE);
				findViewById(R.id.iv_camera_l).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	private double getAngle(double startAngle, double endAngle){
		// Wraps the difference across the 0/360 boundary. From 350 to 10 the difference is -340,
		// which becomes 20, and from 10 to 350 it is 340, which becomes -20.
		if(endAngle-startAngle<-180){
			return 360+(endAngle-startAngle);
		}else if(endAngle-startAngle>180){
			return endAngle-startAngle-360;
		}
		return endAngle-startAngle;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_camera_close:
			finish();
			break;

		default:
			break;
		}
	}
}
