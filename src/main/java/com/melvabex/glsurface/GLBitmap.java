/*
 * Shows the shared DataManager's frames as one full-screen texture. loadGLTexture uploads each new
 * bitmap into a single texture whose name is generated on the first upload and reused after that.
 * draw renders the four-vertex strip over that texture. mHasTexture links the two calls, so draw
 * does nothing until a first frame has been uploaded.
 */
package com.melvabex.glsurface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.melvabex.glsurface.data.DataManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 一张全屏纹理：每次加载 DataManager 的下一帧
 */
public class GLBitmap {
	// A full-screen quad as a triangle strip, in the -1..1 space MyGLRenderer sets up.
	private static final float[] VERTICES = { -1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f };
	// Bitmap rows run top down, so the texture's first row goes to the top of the quad.
	private static final float[] TEXTURE = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private FloatBuffer mVertexBuffer = toBuffer(VERTICES);
	private FloatBuffer mTextureBuffer = toBuffer(TEXTURE);
	private int[] mTextures = new int[1];
	private boolean mHasTexture = false;

	public GLBitmap(Context context) {
	}

	private static FloatBuffer toBuffer(float[] values) {
		// GL reads client vertex arrays from direct buffers in native byte order, at 4 bytes per
		// float, so the 12 vertex values take 48 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		// put leaves the position at the end, so it is rewound for GL to read from the first
		// value.
		buffer.position(0);
		return buffer;
	}

	public DataManager getDataManger() {
		return DataManager.getInstance();
	}

	/**
	 * Uploads the next frame into the texture. With no frame ready the last one stays.
	 */
	public void loadGLTexture(GL10 gl) {
		Bitmap bitmap = getDataManger().getPhotoFromSdCardBuffer();
		if (bitmap == null) {
			return;
		}
		if (!mHasTexture) {
			gl.glGenTextures(1, mTextures, 0);
			mHasTexture = true;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// getByteCount for an ARGB_8888 800x480 bitmap is 1,536,000 bytes, four per pixel, which
		// matches the GL_RGBA unsigned-byte layout given to glTexImage2D.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		Log.d("liemng", "loadGLTexture : " + bitmap.getWidth() + "x" + bitmap.getHeight());
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		// The pixels now live in the texture, so the bitmap's memory is freed at once and the
		// bitmap must not be touched again.
		bitmap.recycle();
	}

	public void draw(GL10 gl) {
		if (!mHasTexture) {
			return;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTICES.length / 3);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
