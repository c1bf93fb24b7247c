package com.belrimex.ui.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws glBitmap spinning about the Y axis. The angle grows by one degree per rendered frame, so
 * the spin speed follows the frame rate.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {
	// ======================= 相关参数 ==========================
	float roundR;
	Context context;
	Bitmap bitmap;
	Random random = new Random();
	private int width = 0;
	private int height = 0;

	private long frameSeq = 0L;
	private int viewportOffset = 0;// 每100幀重置為 0
	private int maxOffset = 400;// 放大、縮小的最大錯位偏移量
	private float mDegree = 40;
	private GLBitmap glBitmap;

	// ===========================================================

	public MyGLRenderer(Context context) {
		this.context = context;
		glBitmap = new GLBitmap();
	}

	/**
	 * 設置位圖的參數(包括位圖本身，圓角大小)
	 * 
	 * @param bitmap
	 *            位圖
	 * @param roundR
	 *            圓角
	 */
	public void setParams(Bitmap bitmap, float roundR) {
		// The texture is built from these values only in onSurfaceCreated. Set them before the
		// surface is created; later calls take effect only when the surface is recreated.
		this.bitmap = bitmap;
		this.roundR = roundR;
	}

	/**
	 * 繪製每一幀的時候回調
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // Clear Screen And Depth Buffer
		gl.glLoadIdentity(); // Reset The Current Modelview Matrix
		gl.glTranslatef(0.0f, 0.0f, -5.0f); // Move 5.0 Units Into The Screen
		// Vertices are rotated first, then scaled. A Z factor of 0 flattens the rotated bitmap
		// onto depth -5, so it narrows with the angle without perspective skew.
		gl.glScalef(2.0f, 2.0f, 0f);
		gl.glRotatef(mDegree, 0.0f, 1.0f, 0.0f);
		glBitmap.draw(gl);
		mDegree += 1.0;
	}

	/**
	 * 改变GLViewport的大小 暫時不需要
	 * 
	 * @param gl
	 */
	private void changeGLViewport(GL10 gl) {
		// With maxOffset 400 and step 4, at viewportOffset 10 the viewport starts at -360,-360 and
		// is width+720 by height+720. Every 100th frame it snaps back to the exact surface size.
		frameSeq++;
		viewportOffset++;
		// 為了能夠讓視圖能夠較長時間保持原始比例
		if (frameSeq % 100 == 0) {
			// 整個界面的可視部分都是從 0,0開始 到width,height結束
			gl.glViewport(0, 0, width, height);
			viewportOffset = 0;
		} else {
			int step = 4;
			// glViewport方法中 各個參數代表的意思 第一個參數表示X軸開始的位置，第二個表示Y軸開始的位置，以左下角為(0,0)點。
			// 第三個表示寬度，第四個表示高度
			gl.glViewport(//
					-maxOffset + viewportOffset * step, // 其實是用來和 四個邊錯開使用的
					-maxOffset + viewportOffset * step, //
					width - (viewportOffset * 2 * step) + maxOffset * 2,// 要加 maxOffset * 2的邊距 才不會出現看不見的狀況
					height - (viewportOffset * 2 * step) + maxOffset * 2);// 同上
		}
	}

	/**
	 * 當 GLSurfaceView 創建時調用的函數
	 * 
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// 加載紋理
		glBitmap.loadGLTexture(gl, context, bitmap, roundR);
		gl.glEnable(GL10.GL_TEXTURE_2D); // 啟用2D紋理
		gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // 清屏顏色 RGBA 均為0，即透明的黑色
		gl.glClearDepthf(1.0f); // 初始化 Depth Buffer
		gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
		gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); // Really Nice Perspective Calculations
	}

	/**
	 * GLSurfaceView的大小改變時調用
	 * 
	 * @param gl
	 * @param width
	 * @param height
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (height == 0) { // Prevent A Divide By Zero By
			height = 1; // Making Height Equal One
		}
		// Kept so changeGLViewport can restore the full viewport.
		this.width = width;
		this.height = height;

		gl.glViewport(0, 0, width, height); // Reset The Current Viewport
		gl.glMatrixMode(GL10.GL_PROJECTION); // Select The Projection Matrix
		gl.glLoadIdentity(); // Reset The Projection Matrix

		// 計算GLSurfaceView顯示區域的比例
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
		// 選取模型觀察矩陣
		gl.glMatrixMode(GL10.GL_MODELVIEW); // Select The Modelview Matrix
		gl.glLoadIdentity(); // Reset The Modelview Matrix
	}

}
