/*
 * Links GLSurfaceView's render callbacks to static methods on MainActivity: surface creation,
 * every size change and every frame call the matching method.
 */
package com.belrimex.ar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {
    public Renderer() {
        super();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        MainActivity.nativeInitGL();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        MainActivity.nativeResizeGL(width, height);
    }

    /**
     * Runs on the GL thread once per frame, after onSurfaceCreated and onSurfaceChanged.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        MainActivity.nativeRender();
    }

}
