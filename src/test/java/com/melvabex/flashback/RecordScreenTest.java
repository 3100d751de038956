/*
 * Drives FlashBackActivity end to end under Robolectric. A shadow camera feeds synthetic NV21
 * frames, touches and keys go to real views, and the checks read saved JPEG files, the progress
 * bar, camera parameters and started intents. setUp clears the app's process-lived statics and
 * frame directory, registers an accelerometer, starts the activity and shows its preview surface;
 * tearDown ends it. A test that restarts the screen must replace both controller and activity and
 * call Host.showSurface again. Frames are written on the app's own threads, so helpers poll the
 * disk, and main-looper time moves only through tick or idleFor.
 */
package com.melvabex.flashback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.camera.about.CameraAboutActivity;
import com.melvabex.focus.FocusGroup;
import com.melvabex.focus.FocusMoveAssistant;
import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.melvabex.view.MyCustomBar;
import com.melvabex.view.PieRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
	/**
	 * Preview limits written into Constants before start; the back camera's 800x480 is expected to
	 * fit them exactly.
	 */
	private static final int W = 800;
	private static final int H = 480;

	private ActivityController<FlashBackActivity> controller;
	private FlashBackActivity activity;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		Host.install();
		// The app's singletons and statics live as long as its process; each test is a new start.
		ReflectionHelpers.setStaticField(FocusGroup.class, "mFocusGroup", null);
		ReflectionHelpers.setStaticField(FocusMoveAssistant.class, "focusMoveAssistant", null);
		// nNum is the next frame's number, so starting at 1 makes the first saved frame 001.
		FlashBackActivity.nNum = 1;
		// frame() and the app both read these statics, and a camera switch in one test would
		// otherwise carry over to the next.
		Constants.PREVIEW_WIDTH = W;
		Constants.PREVIEW_HEIGHT = H;
		Constants.mOrientation = 0;
		// Leftover frames from earlier tests would change the names and counts that the tests
		// expect.
		Utils.RecursionDeleteFile(new File(Constants.FlASH_BACK_DIRECTORY));
		// Registered before the activity is built, so the sensor exists when the screen starts.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
		controller = Robolectric.buildActivity(FlashBackActivity.class).setup();
		activity = controller.get();
		Host.showSurface((SurfaceView) activity.findViewById(R.id.preview));
	}

	@After
	public void tearDown() {
		// Ends whichever controller is current, including one that a test started itself.
		controller.pause().stop().destroy();
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static Camera camera() {
		// camera is a private static read through reflection. It changes on a switch or restart,
		// so it is fetched again on every call.
		return ReflectionHelpers.getStaticField(FlashBackActivity.class, "camera");
	}

	/**
	 * Counts the frames built so far in the process, to vary each frame's top band.
	 */
	private static int frames;

	/**
	 * An NV21 frame at the preview size: dark left half, bright right half, grey chroma, and a top
	 * band that differs from frame to frame.
	 */
	private static byte[] frame() {
		int w = Constants.PREVIEW_WIDTH;
		int h = Constants.PREVIEW_HEIGHT;
		// NV21 holds a full-size luma plane followed by interleaved chroma at half width and half
		// height, hence w*h*3/2 bytes: 800x480 gives 576000.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int r = 0; r < h; r++) {
			// Luma 16 and 235 are video-range black and white, so the left half decodes dark and
			// the right half bright.
			Arrays.fill(nv21, r * w, r * w + w / 2, (byte) 16);
			Arrays.fill(nv21, r * w + w / 2, r * w + w, (byte) 235);
		}
		// The first 16 rows take a value that steps by 37 per frame (modulo 256 as a byte), so two
		// consecutive frames always differ.
		Arrays.fill(nv21, 0, w * 16, (byte) (frames++ * 37));
		// Chroma at 128 is neutral, so the picture is grey.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		return nv21;
	}

	private static File raw(String name) {
		return new File(Constants.RAW_FRAMES_DIRECTORY + name);
	}

	/** The camera delivers one frame; the app writes it on a thread of its own. */
	private static Bitmap deliver(String expectedName) throws InterruptedException {
		// The shadow runs the app's preview callback with this data on the test thread.
		shadowOf(camera()).invokePreviewCallback(frame());
		return await(expectedName);
	}

	private static Bitmap await(String expectedName) throws InterruptedException {
		File file = raw(expectedName);
		// Polls 200 times at 20 ms intervals, about four seconds, until the file decodes.
		for (int i = 0; i < 200; i++) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no frame " + file);
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent straight to the view rather than the window, so the coordinates are local to that
		// view and no hit testing takes place.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Time passes and the display draws a frame, as it does every tick on a phone. */
	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			// Each tick moves the main-looper clock by 100 ms and runs any delayed posts that fall
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View root = activity.getWindow().getDecorView();
			// Drawing the whole decor view lets views that advance on draw, such as the progress
			// bar, catch up with the new time.
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888)));
		}
	}

	/** Holds the shutter for the given ticks while the frames arrive, then lets go. */
	private void record(String[] names, int ticks) throws InterruptedException {
		View shutter = activity.findViewById(R.id.btn_shutter);
		// Frames arrive while the shutter is held and before any time passes, so their names
		// follow nNum from wherever it stands.
		touch(shutter, MotionEvent.ACTION_DOWN, 1, 1);
		for (String name : names) {
			deliver(name);
		}
		tick(ticks);
		touch(shutter, MotionEvent.ACTION_UP, 1, 1);
		// One tick after release, so the app sees the release before the next step.
		tick(1);
	}

	private MyCustomBar bar() {
		return (MyCustomBar) activity.findViewById(R.id.mcb_progressbar);
	}

	private static float recordingTime() {
		// A private static float read through reflection; the delete and clear tests compare it
		// with the bar.
		return ReflectionHelpers.getStaticField(FlashBackActivity.class, "lRecordingTime");
	}

	@Test
	public void startOpensBackCameraAtLargestSizeWithin800x480() {
		// Host.BACK is the id expected for the back camera on start.
		assertEquals(Host.BACK, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		Camera.Parameters parameters = camera().getParameters();
		// 800x480 is the chosen preview size, and the app writes it back into Constants.
		assertEquals(800, parameters.getPreviewSize().width);
		assertEquals(480, parameters.getPreviewSize().height);
		assertEquals(800, Constants.PREVIEW_WIDTH);
		assertEquals(480, Constants.PREVIEW_HEIGHT);
		// Continuous-picture is the focus mode at start.
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_classroom).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_review).getVisibility());
		// Starting the screen must not launch any other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void holdingShutterSavesJpegFramesAndGrowsBar() throws Exception {
		View shutter = activity.findViewById(R.id.btn_shutter);
		touch(shutter, MotionEvent.ACTION_DOWN, 1, 1);
		Bitmap first = deliver("BackOrder001.jpg");
		// The saved frame keeps the full preview size.
		assertEquals(W, first.getWidth());
		assertEquals(H, first.getHeight());
		deliver("BackOrder002.jpg");
		tick(1);
		// After one 100 ms tick the bar reads 100, so its progress counts held milliseconds.
		assertEquals(100f, bar().getPercent(), 0f);
		tick(4);
		// Four more ticks bring it to 500.
		assertEquals(500f, bar().getPercent(), 0f);
		touch(shutter, MotionEvent.ACTION_UP, 1, 1);
		// nNum is the next frame's number: 3 after two frames, over 500 ms.
		assertEquals(3 * 1000 / 500f, FlashBackActivity.fTargetVideoFrameRate, 0.001f);
		// A frame arriving after release is neither saved nor counted; the 200 ms sleep gives any
		// writer thread time to produce a file.
		shadowOf(camera()).invokePreviewCallback(frame());
		Thread.sleep(200);
		assertFalse(raw("BackOrder003.jpg").exists());
		assertEquals(3, FlashBackActivity.nNum);
	}

	@Test
	public void framesArrivingBackToBackAreEachSaved() throws Exception {
		touch(activity.findViewById(R.id.btn_shutter), MotionEvent.ACTION_DOWN, 1, 1);
		byte[][] saved = new byte[3][];
		// The writers read the clock first; holding its lock keeps them waiting, as a busy phone
		// does, while the next frames arrive.
		synchronized (ShadowPausedSystemClock.class) {
			for (int i = 0; i < 3; i++) {
				shadowOf(camera()).invokePreviewCallback(frame());
			}
		}
		// Each file is awaited before its bytes are read.
		for (int i = 0; i < 3; i++) {
			await("BackOrder00" + (i + 1) + ".jpg");
			saved[i] = Files.readAllBytes(raw("BackOrder00" + (i + 1) + ".jpg").toPath());
		}
		// Differing bytes show that each writer saved its own frame and not one that arrived while
		// it waited.
		assertFalse(Arrays.equals(saved[0], saved[1]));
		assertFalse(Arrays.equals(saved[1], saved[2]));
	}

	@Test
	public void secondNamingChoiceSavesBareNumbers() throws Exception {
		((RadioGroup) activity.findViewById(R.id.radGrp)).check(R.id.rb2);
		// With rb2 the single frame is awaited as 001.jpg, and no BackOrder-named file appears.
		record(new String[] { "001.jpg" }, 1);
		assertFalse(raw("BackOrder001.jpg").exists());
	}

	@Test
	public void deleteTappedTwiceRemovesOnlyLastSegmentEachTime() throws Exception {
		// Two segments of two frames each. After the last one is deleted, the recording time falls
		// back to 400, the end of the first segment.
		record(new String[] { "BackOrder001.jpg", "BackOrder002.jpg" }, 3);
		record(new String[] { "BackOrder003.jpg", "BackOrder004.jpg" }, 3);
		View delete = activity.findViewById(R.id.btn_record_del);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// The first click only marks the last segment, so its files remain.
		delete.performClick();
		assertTrue(raw("BackOrder004.jpg").exists());
		// The second click deletes frames 3 and 4 and rewinds nNum to 3, so the next frame reuses
		// those numbers.
		delete.performClick();
		assertTrue(raw("BackOrder001.jpg").exists());
		assertTrue(raw("BackOrder002.jpg").exists());
		assertFalse(raw("BackOrder003.jpg").exists());
		assertFalse(raw("BackOrder004.jpg").exists());
		assertEquals(3, FlashBackActivity.nNum);
		// The activity's recording time and the bar must agree after a delete.
		assertEquals(bar().getPercent(), recordingTime(), 0f);
		assertEquals(400f, recordingTime(), 0f);

		// A segment recorded after a delete is deleted in turn.
		tick(1);
		// The new segment reuses numbers 3 and 4 and must be deleted just like the first.
		record(new String[] { "BackOrder003.jpg", "BackOrder004.jpg" }, 3);
		delete.performClick();
		delete.performClick();
		assertTrue(raw("BackOrder002.jpg").exists());
		assertFalse(raw("BackOrder003.jpg").exists());
		assertFalse(raw("BackOrder004.jpg").exists());
		assertEquals(3, FlashBackActivity.nNum);
	}

	@Test
	public void clearAllAsksThenDeletesOrKeeps() throws Exception {
		record(new String[] { "BackOrder001.jpg" }, 3);
		// Clearing asks first, through a dialog.
		activity.findViewById(R.id.btn_img_clear).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the dialog and keeps every frame.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(raw("BackOrder001.jpg").exists());

		activity.findViewById(R.id.btn_img_clear).performClick();
		// Submit deletes the frames, zeroes both the recording time and the bar, and hides the
		// clear button.
		dialog.findViewById(R.id.btn_submit).performClick();
		assertFalse(raw("BackOrder001.jpg").exists());
		assertEquals(0f, recordingTime(), 0f);
		assertEquals(0f, bar().getPercent(), 0f);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_img_clear).getVisibility());
	}

	/** Ten frames over one second. */
	private void recordOneSecond(int first) throws InterruptedException {
		// Names start at first, and record holds the shutter for ten ticks, which is 1000 ms.
		String[] names = new String[10];
		for (int i = 0; i < 10; i++) {
			names[i] = String.format("BackOrder%03d.jpg", first + i);
		}
		record(names, 10);
	}

	@Test
	public void clearingOrRelaunchingRestartsTheFrameCount() throws Exception {
		// The first run starts at 001, because setUp set nNum to 1.
		recordOneSecond(1);
		activity.findViewById(R.id.btn_img_clear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		// After a clear, numbering restarts at 000; ten frames over one second then give a rate of
		// 10.
		recordOneSecond(0);
		assertEquals(10f, FlashBackActivity.fTargetVideoFrameRate, 0.001f);

		// A destroy followed by a fresh start also restarts numbering at 000, with the same rate.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(FlashBackActivity.class).setup();
		activity = controller.get();
		Host.showSurface((SurfaceView) activity.findViewById(R.id.preview));
		recordOneSecond(0);
		assertEquals(10f, FlashBackActivity.fTargetVideoFrameRate, 0.001f);
	}

	@Test
	public void flashButtonTogglesTorchAndIcon() {
		ImageView flash = (ImageView) activity.findViewById(R.id.record_camera_flash_led);
		// The first click turns on the torch and shows the open icon; the second click turns it
		// off and restores the normal icon.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.record_camera_flash_led_off_open_press,
				shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		assertEquals(R.drawable.record_camera_flash_led_off_normal_press,
				shadowOf(flash.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void switchCameraOpensFrontAndMirrorsItsFrames() throws Exception {
		View switchCamera = activity.findViewById(R.id.switch_camera);
		// A switch reopens the preview with the front camera.
		switchCamera.performClick();
		assertEquals(Host.FRONT, ShadowCamera.getLastOpenedCameraId());
		touch(activity.findViewById(R.id.btn_shutter), MotionEvent.ACTION_DOWN, 1, 1);
		Bitmap saved = deliver("BackOrder001.jpg");
		// The frame is dark on the left; the saved picture is its mirror.
		assertTrue(Color.red(saved.getPixel(10, saved.getHeight() / 2)) > 200);
		assertTrue(Color.red(saved.getPixel(saved.getWidth() - 10, saved.getHeight() / 2)) < 50);
		touch(activity.findViewById(R.id.btn_shutter), MotionEvent.ACTION_UP, 1, 1);
		tick(1);
		// A second switch goes back to the back camera.
		switchCamera.performClick();
		assertEquals(Host.BACK, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void switchingBackGivesTheBackCameraItsOwnSize() {
		View switchCamera = activity.findViewById(R.id.switch_camera);
		switchCamera.performClick();
		// The front camera's preview width, 640, is written into Constants.PREVIEW_WIDTH.
		assertEquals(640, Constants.PREVIEW_WIDTH);
		switchCamera.performClick();
		// Switching back chooses 800 again rather than keeping the front camera's 640 as a limit.
		assertEquals(800, camera().getParameters().getPreviewSize().width);
		assertEquals(800, Constants.PREVIEW_WIDTH);
	}

	private PieRenderer ring() {
		return FocusGroup.getInstance(activity).getRenderer();
	}

	private static int ringState(PieRenderer ring) {
		// mState is a private int of PieRenderer read through reflection. The tests below expect 2
		// after a tap, 3 after a successful focus and 4 after a failed one.
		return ReflectionHelpers.getField(ring, "mState");
	}

	private void tap(float x, float y) {
		// A down and an up at the same point on the root layout, with no move between them, make a
		// tap.
		View root = activity.findViewById(R.id.rootlayout);
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		touch(root, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void tapFocusesThenMoveReturnsToContinuous() {
		// The tap switches to auto focus with one focus area and one metering area, and requests
		// an autofocus.
		tap(160, 200);
		Camera.Parameters parameters = camera().getParameters();
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		assertEquals(1, parameters.getFocusAreas().size());
		assertEquals(1, parameters.getMeteringAreas().size());
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		assertEquals(2, ringState(ring()));

		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		assertEquals(3, ringState(ring()));
		SensorManager sensors = sensorManager();
		// A small x reading of 0.5 keeps the manual focus through 400 ms.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, 9.8f, 0f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
		// A larger x reading of 3.0 counts as movement. Within 200 ms it brings back
		// continuous-picture with no focus areas.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 3.0f, 9.8f, 0f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
		assertNull(camera().getParameters().getFocusAreas());
	}

	@Test
	public void focusFailureOrTimeoutReturnsToContinuous() {
		tap(160, 200);
		// The failure shows as ring state 4, and continuous focus returns within 200 ms.
		shadowOf(camera()).invokeAutoFocusCallback(false, camera());
		assertEquals(4, ringState(ring()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());

		tap(160, 200);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
		// With no autofocus callback at all, continuous focus returns within 2200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
	}

	@Test
	public void closingDuringAManualFocusLeavesTheNextStartFocusable() {
		tap(160, 200);
		// The screen closes while the manual focus is still pending, and the time that would have
		// ended it passes with no screen open.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		controller = Robolectric.buildActivity(FlashBackActivity.class).setup();
		activity = controller.get();
		Host.showSurface((SurfaceView) activity.findViewById(R.id.preview));
		// A tap on the new screen must still request an autofocus.
		tap(160, 200);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
	}

	@Test
	public void dragDoesNotFocusButTheNextTapDoes() {
		View root = activity.findViewById(R.id.rootlayout);
		touch(root, MotionEvent.ACTION_DOWN, 100, 200);
		// A move between down and up makes the gesture a drag. It requests no autofocus and keeps
		// continuous-picture.
		touch(root, MotionEvent.ACTION_MOVE, 200, 200);
		touch(root, MotionEvent.ACTION_UP, 200, 200);
		assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
		tap(160, 200);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
	}

	private boolean press(int keyCode) {
		// As the window delivers keys: the decor view asks the activity, then the window's menu.
		View decor = activity.getWindow().getDecorView();
		// Only the down event's result is returned; the up event follows so the key is not left
		// pressed.
		boolean consumed = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return consumed;
	}

	@Test
	public void everyThirdVolumePressShowsOrHidesCostTime() {
		TextView cost = (TextView) activity.findViewById(R.id.textCostTime);
		// Volume down is consumed each time, and the third press shows the cost time text.
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(View.INVISIBLE, cost.getVisibility());
		assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(View.VISIBLE, cost.getVisibility());
		// Volume up needs three presses too, and the third hides the text again.
		press(KeyEvent.KEYCODE_VOLUME_UP);
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(View.VISIBLE, cost.getVisibility());
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(View.INVISIBLE, cost.getVisibility());
	}

	@Test
	public void buttonsTurnWithTheDevice() {
		// Gravity along the phone's x axis: the device lies on its left side, 90 degrees.
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { -9.8f, 0f, 0f }).build());
		// 500 ms of looper time lets the screen act on the sensor event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Orientation 90 is stored in Constants.mOrientation, and each listed button is rotated
		// the opposite way, by -90.
		assertEquals(90, Constants.mOrientation);
		for (int id : new int[] { R.id.btn_shutter, R.id.btn_review, R.id.switch_camera, R.id.record_camera_flash_led }) {
			assertEquals(-90f, activity.findViewById(id).getRotation(), 0.01f);
		}
	}

	@Test
	public void reviewRenamesFramesAndOpensPreview() throws Exception {
		// Three frames while the shutter is held for 30 ticks, three seconds.
		record(new String[] { "BackOrder001.jpg", "BackOrder002.jpg", "BackOrder003.jpg" }, 30);
		// Decoded before review, so it can be matched with its new name afterwards.
		Bitmap first = BitmapFactory.decodeFile(raw("BackOrder001.jpg").getPath());
		activity.findViewById(R.id.btn_review).performClick();
		// Renamed in reverse: the first frame recorded is the last one played.
		assertArrayEquals(new String[] { "000.jpg", "001.jpg", "002.jpg" },
				sorted(new File(Constants.RAW_FRAMES_DIRECTORY).list()));
		// In a three-frame run, frame 001 becomes 002.
		assertTrue(first.sameAs(BitmapFactory.decodeFile(raw("002.jpg").getPath())));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
		// PicPath is a printf-style pattern over the renamed frames. OutPath is an mp4 in the
		// flash back directory whose name starts with VID_ and today's date.
		assertEquals(Constants.RAW_FRAMES_DIRECTORY + "%03d.jpg", started.getStringExtra("PicPath"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(started.getStringExtra("OutPath").startsWith(Constants.FlASH_BACK_DIRECTORY + "VID_" + today));
		assertTrue(started.getStringExtra("OutPath").endsWith(".mp4"));
	}

	@Test
	public void reviewKeepsEveryFrameInRecordedOrderWhateverTheNaming() throws Exception {
		record(new String[] { "BackOrder001.jpg", "BackOrder002.jpg", "BackOrder003.jpg" }, 10);
		((RadioGroup) activity.findViewById(R.id.radGrp)).check(R.id.rb2);
		// The second segment uses bare names and continues the numbering at 004.
		record(new String[] { "004.jpg", "005.jpg" }, 20);
		String[] recorded = { "BackOrder001.jpg", "BackOrder002.jpg", "BackOrder003.jpg", "004.jpg", "005.jpg" };
		byte[][] frames = new byte[5][];
		for (int i = 0; i < 5; i++) {
			frames[i] = Files.readAllBytes(raw(recorded[i]).toPath());
		}
		activity.findViewById(R.id.btn_review).performClick();
		// Exactly five files remain, so no frame is lost or doubled by the mixed naming.
		assertEquals(5, new File(Constants.RAW_FRAMES_DIRECTORY).list().length);
		for (int i = 0; i < 5; i++) {
			// Recorded frame i becomes 4 - i, so the last recorded frame becomes 000.
			assertArrayEquals(frames[i], Files.readAllBytes(raw(String.format("%03d.jpg", 4 - i)).toPath()));
		}
	}

	private static String[] sorted(String[] names) {
		// File.list gives no set order, so the names are sorted before they are compared.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void reviewWithoutFramesSaysNoVideo() {
		activity.findViewById(R.id.btn_review).performClick();
		// Idling runs anything the click posted to the main looper before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NO Found Video", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void twelveSecondsOfHoldingOpensReviewByItself() throws Exception {
		touch(activity.findViewById(R.id.btn_shutter), MotionEvent.ACTION_DOWN, 1, 1);
		deliver("BackOrder001.jpg");
		// 12.5 s of looper time pass with the shutter still held and no ticks drawn, and review
		// then opens by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12500));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void menuKeyOpensAboutScreen() {
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The menu key, delivered through the decor view, opens the about screen.
		press(KeyEvent.KEYCODE_MENU);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraAboutActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void magicRoomButtonOpensMagicClass() {
		// The classroom button opens MagicClassActivity.
		activity.findViewById(R.id.btn_classroom).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MagicClassActivity.class.getName(), started.getComponent().getClassName());
	}
}
