/*
 * Turns orientation-sensor readings into a screen-adjusted heading from -180 to 180 and passes it
 * to up to two listeners. star() looks up the orientation, accelerometer and magnetic sensors and
 * registers this object; stop() unregisters it and needs star() to have run first, since that
 * assigns mSensorManager. Readings are accepted at most once per 400 ms, and accelerometer and
 * magnetic values are only stored. The single-value listener hears only changes over 3 degrees,
 * the three-value listener every accepted reading.
 */
package com.belrimex.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 封装Sensor.TYPE_ORIENTATION方向监听器，处理正反面屏幕方向调转问题
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager mSensorManager;
	@SuppressWarnings("deprecation")
	private Sensor mSensor;
	private Context mContext;
	private float lastX;
	// 加速度传感器
	private Sensor accelerometer;

	float[] accelerometerValues = new float[3];

	// 地磁场传感器
	private Sensor magnetic;

	float[] magneticFieldValues = new float[3];
	float floats;
	float values[] = new float[3];
	float R[] = new float[16];
	float I[] = new float[16];
	// 方向监听接口
	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	private OnOrientationListener mOnOrientationListener;

	//方向监听接口3
	public interface OnOrientationListener3 {
		void onOrientationChanged(float x, float y, float z);
	}

	private OnOrientationListener3 mOnOrientationListener3;

	public MyOrientationListener(Context context) {
		this.mContext = context;
	}

	// 设置接口对象
	public void setmOnOrientationListener(
			OnOrientationListener mOnOrientationListener) {
		this.mOnOrientationListener = mOnOrientationListener;
	}

	public void setmOnOrientationListener3(
			OnOrientationListener3 mOnOrientationListener3) {
		this.mOnOrientationListener3 = mOnOrientationListener3;
	}

	private long lastTime = 0;
	private final int TIME_SENSOR = 400;

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		// lastTime moves only on orientation events, so accelerometer and magnetic events are
		// stored only while 400 ms have passed since the last orientation reading.
		if (currentTime - lastTime >= TIME_SENSOR) {
			// 赋值加速度，地磁场传感器数值
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// This keeps the event's own array, not a copy of its contents.
				accelerometerValues = event.values;
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;
			}

			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				lastTime = currentTime;
				float x = event.values[0];

				float y = event.values[1];

				float z = event.values[2];

				// 获取当前所在屏幕方向
				x = (x + getScreenRotationOnPhone(mContext)) % 360;
				// 我们的是360度表盘，所以当角度超过180时，就让其减去一个圆周，变为-180~+180
				if (x > 180) {
					x -= 360;
				} else if (x < -180) {
					x += 360;
				}
				// lastX starts at 0, so a first heading of 2 is not reported; with lastX at 10, 12
				// is skipped but 14 is sent and becomes the new lastX.
				if (Math.abs(x - lastX) > 3.0) {
					lastX = Float.isNaN(x) ? 0 : x;
					if (mOnOrientationListener != null) {
						mOnOrientationListener.onOrientationChanged(x);
					}
				}
				
				if (mOnOrientationListener3 != null) {
					mOnOrientationListener3.onOrientationChanged(x, y, z);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void star() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			// 获得方向传感器
			mSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			accelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 加速度传感器
			magnetic = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 地磁场传感器
		}
		// 注册
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_UI);
			mSensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);// 注册加速度传感器
			mSensorManager.registerListener(this, magnetic,
					SensorManager.SENSOR_DELAY_UI);// 注册地磁场传感器
		}
	}

	public void stop() {
		// 取消注册
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 函数功能：获取屏幕角度
	 * 
	 */
	public static int getScreenRotationOnPhone(Context context) {

		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {

		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}
}
