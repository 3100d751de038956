package com.melvabex.flashback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's part, which Android and the phone do for the app: the native libraries the app
 * ships, a back and a front camera, the preview surface, and screenshots.
 */
public class Host {
	public static final File NATIVE_DIR = new File("target/native").getAbsoluteFile();
	public static final int BACK = 0;
	public static final int FRONT = 1;

	/**
	 * Robolectric turns System.loadLibrary into a no-op, so the libraries are loaded the way
	 * Android would, from the app's native library folder.
	 */
	public static void install() {
		for (String lib : new String[] { "LeCSC", "LeImage", "LeImageJni", "sccodec", "scvideoengine" }) {
			System.load(new File(NATIVE_DIR, "lib" + lib + ".so").getPath());
		}
		Context app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = NATIVE_DIR.getPath();
		addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * A camera with the sizes, focus and flash modes a phone reports.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		ShadowCamera.ShadowParameters shadow = shadowOf(parameters);
		shadow.initSupportedPreviewSizes();
		shadow.addSupportedPreviewSize(1280, 720);
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			shadow.addSupportedPreviewSize(800, 480);
		}
		shadow.addSupportedPreviewSize(640, 480);
		shadow.addSupportedPreviewSize(320, 240);
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			shadow.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
			shadow.setMaxNumFocusAreas(1);
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else {
			shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
		}
		camera.release();
	}

	/**
	 * The window system creating the preview surface.
	 */
	public static void showSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
	}

	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
