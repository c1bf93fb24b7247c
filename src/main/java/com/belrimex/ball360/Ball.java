package com.belrimex.ball360;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A 360-degree photo: the bitmap is wrapped round the inside of a sphere (an equirectangular
 * image, longitude along its width) and viewed from the centre. xAngle tilts the view up and down
 * and yAngle turns it round, both in degrees; they are read every frame. Needs a GL ES 2.0 context.
 */
public class Ball implements GLSurfaceView.Renderer {

	private static final int STACKS = 36;
	private static final int SLICES = 72;
	private static final float RADIUS = 2.0f;

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec3 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n" +
			"  vTexCoord = aTexCoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
			"}\n";

	public float xAngle = 0;
	public float yAngle = 0;

	private Bitmap bitmap;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texBuffer;
	private int vertexCount;

	private int program;
	private int aPosition;
	private int aTexCoord;
	private int uMVPMatrix;
	private int uTexture;
	private int textureId;

	private final float[] projection = new float[16];
	private final float[] view = new float[16];
	private final float[] model = new float[16];
	private final float[] temp = new float[16];
	private final float[] mvp = new float[16];

	/**
	 * The context is not needed to draw; the sphere is built here, once.
	 */
	public Ball(Context context) {
		buildSphere();
	}

	/**
	 * The image to wrap round the sphere; set it before the surface is created.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Triangles of a UV sphere, two per cell of the STACKS x SLICES grid, with texture
	 * coordinates s along the longitude and t from the north pole (0) to the south pole (1).
	 */
	private void buildSphere() {
		vertexCount = STACKS * SLICES * 6;
		float[] vertices = new float[vertexCount * 3];
		float[] texCoords = new float[vertexCount * 2];
		int v = 0;
		int t = 0;
		for (int i = 0; i < STACKS; i++) {
			for (int j = 0; j < SLICES; j++) {
				int[][] corners = {{i, j}, {i + 1, j}, {i, j + 1}, {i, j + 1}, {i + 1, j}, {i + 1, j + 1}};
				for (int[] c : corners) {
					double lat = Math.PI * c[0] / STACKS;
					double lng = 2 * Math.PI * c[1] / SLICES;
					vertices[v++] = (float) (RADIUS * Math.sin(lat) * Math.sin(lng));
					vertices[v++] = (float) (RADIUS * Math.cos(lat));
					vertices[v++] = (float) (-RADIUS * Math.sin(lat) * Math.cos(lng));
					texCoords[t++] = (float) c[1] / SLICES;
					texCoords[t++] = (float) c[0] / STACKS;
				}
			}
		}
		vertexBuffer = toBuffer(vertices);
		texBuffer = toBuffer(texCoords);
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// Seen from inside, so no face is culled.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		uTexture = GLES20.glGetUniformLocation(program, "uTexture");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		if (bitmap != null && !bitmap.isRecycled()) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float ratio = height == 0 ? 1f : (float) width / height;
		Matrix.perspectiveM(projection, 0, 75f, ratio, 0.1f, 10f);
		// The eye sits at the centre, looking along -z.
		Matrix.setLookAtM(view, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glUseProgram(program);

		// Looking up and down is kept between the poles.
		float tilt = Math.max(-90f, Math.min(90f, xAngle));
		Matrix.setIdentityM(model, 0);
		Matrix.rotateM(model, 0, tilt, 1f, 0f, 0f);
		Matrix.rotateM(model, 0, yAngle, 0f, 1f, 0f);
		Matrix.multiplyMM(temp, 0, view, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
		GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvp, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(uTexture, 0);

		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
		GLES20.glDisableVertexAttribArray(aPosition);
		GLES20.glDisableVertexAttribArray(aTexCoord);
	}
}
