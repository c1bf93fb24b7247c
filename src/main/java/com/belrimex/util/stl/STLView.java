package com.belrimex.util.stl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows an STLObject lit and centred, turning about its vertical axis. It draws only when asked
 * (requestRedraw or rotate).
 */
public class STLView extends GLSurfaceView {

	/** Degrees the model turns on each rotate call, on top of the angle given. */
	public static final float STEP = 2f;

	private STLObject stlObject;
	private float angle;
	private final STLRenderer renderer = new STLRenderer();

	public STLView(Context context, STLObject stlObject) {
		super(context);
		this.stlObject = stlObject;
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Turns the model one step plus angle degrees and redraws it.
	 */
	public void rotate(float angle) {
		this.angle = (this.angle + STEP + angle) % 360f;
		requestRender();
	}

	public void requestRedraw() {
		requestRender();
	}

	/**
	 * Shows another model in this view.
	 */
	public void setNewSTLObject(STLObject stlObject) {
		this.stlObject = stlObject;
		requestRender();
	}

	/**
	 * Lets go of the model; the view draws nothing after this.
	 */
	public void delete() {
		stlObject = null;
		requestRender();
	}

	private class STLRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(0f, 0f, 0f, 0f);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);
			gl.glEnable(GL10.GL_NORMALIZE);
			gl.glEnable(GL10.GL_COLOR_MATERIAL);
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[]{0f, 0f, 1f, 0f}, 0);
			gl.glShadeModel(GL10.GL_SMOOTH);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, 45f, height == 0 ? 1f : (float) width / height, 0.1f, 100f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			STLObject model = stlObject;
			if (model == null || model.vertexBuffer == null) {
				return;
			}
			gl.glLoadIdentity();
			gl.glTranslatef(0f, 0f, -3f);
			gl.glRotatef(-60f, 1f, 0f, 0f);
			gl.glRotatef(angle, 0f, 0f, 1f);
			float size = model.getSize();
			float scale = size > 0 ? 1.5f / size : 1f;
			gl.glScalef(scale, scale, scale);
			gl.glTranslatef(-model.getCenterX(), -model.getCenterY(), -model.getCenterZ());
			gl.glColor4f(0.8f, 0.8f, 0.85f, 1f);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, model.vertexBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, model.normalBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, model.triangleCount * 3);
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
	}
}
