/*
 * Renders each GL frame by clearing color and depth, resetting the modelview matrix and handing
 * drawing and texture loading to a GLBitmap built in the constructor. onSurfaceCreated loads the
 * first texture and turns on texturing, smooth shading and depth testing, and onSurfaceChanged
 * sizes the viewport. onDestory empties the DataManager that the GLBitmap exposes.
 */
package com.melvabex.glsurface;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melvabex.glsurface.data.DataManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染主类
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {
	private GLBitmap glBitmap;
	private boolean pasue;

	Context context;

	public MyGLRenderer(Context context) {
		this.context = context;
		glBitmap = new GLBitmap(context);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero height is replaced by 1, so the viewport is never zero pixels tall.
		gl.glViewport(0, 0, width, height == 0 ? 1 : height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Log.d("liemng", "onDrawFrame...");
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		glBitmap.draw(gl);
		glBitmap.loadGLTexture(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glBitmap.loadGLTexture(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearColor(255, 255, 255, 0);
		gl.glClearDepthf(1.0f);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}

	public void onResume() {
		this.pasue = false;
	}

	public void onPause() {
		this.pasue = true;
	}
	
	public void onDestory(){
		DataManager manger = glBitmap.getDataManger();
		// With a null manager nothing is cleared; clearAll only empties its name and bitmap lists,
		// so a later reset can refill them.
		if(manger != null){
			manger.clearAll();
		}
	}
}
