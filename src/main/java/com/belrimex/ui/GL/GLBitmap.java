package com.belrimex.ui.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap drawn as a textured square from (-1,-1) to (1,1) in the XY plane, for GL ES 1.0
 * renderers. The texture is made in loadGLTexture, with the corners rounded by roundR pixels.
 */
public class GLBitmap {

	/** Square as a triangle strip: bottom left, bottom right, top left, top right. */
	private static final float[] VERTICES = {
			-1.0f, -1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			-1.0f, 1.0f, 0.0f,
			1.0f, 1.0f, 0.0f
	};

	/** Bitmap rows run top-down, so the bottom vertices take t = 1. */
	private static final float[] TEXTURE = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f
	};

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;
	private final int[] textures = new int[1];
	private boolean loaded = false;

	public GLBitmap() {
		vertexBuffer = toBuffer(VERTICES);
		textureBuffer = toBuffer(TEXTURE);
	}

	private static FloatBuffer toBuffer(float[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	/**
	 * Uploads the bitmap as this square's texture. With roundR above 0 the corners are cut to
	 * transparent arcs of that radius first. Call on the GL thread, e.g. in onSurfaceCreated.
	 */
	public void loadGLTexture(GL10 gl, Context context, Bitmap bitmap, float roundR) {
		if (bitmap == null) return;
		Bitmap texture = roundR > 0 ? roundCorners(bitmap, roundR) : bitmap;

		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		if (texture != bitmap) {
			texture.recycle();
		}
		loaded = true;
	}

	private static Bitmap roundCorners(Bitmap bitmap, float roundR) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundR, roundR, paint);
		return out;
	}

	/**
	 * Draws the textured square with the current matrices; transparent texels are blended over
	 * what is behind.
	 */
	public void draw(GL10 gl) {
		if (!loaded) return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTICES.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
