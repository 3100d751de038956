/*
 * Robolectric tests of the preview screen, run against the native libraries that Host.install
 * loads. setUp fixes the preview size, orientation and frame rate in shared static fields and
 * empties the working folder. Each test writes numbered JPEG frames and opens the activity with
 * the frame pattern and the output path. Where combining runs, the test polls mCombineState until
 * it leaves 5. The external ffmpeg and ffprobe tools check the resulting MP4, and tearDown waits
 * out any running combine before destroying the activity.
 */
package com.melvabex.flashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.lenovo.scg.LeImageJI.CLeImageColorFormat;
import com.lenovo.scg.LeImageJI.CLeImageEncoder;
import com.melvabex.glsurface.MyGLRenderer;
import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
	/**
	 * This is the value mCombineState holds when combining is done; awaitCombine waits while the
	 * value is 5.
	 */
	private static final int COMBINE_FINISHED = 1;
	private static final int W = 160;
	private static final int H = 96;

	private final String out = Constants.FlASH_BACK_DIRECTORY + "VID_test.mp4";
	private ActivityController<PreviewActivity> controller;
	private PreviewActivity activity;

	@Before
	public void setUp() {
		Host.install();
		// The frames are of the preview size, which places the watermark.
		Constants.PREVIEW_WIDTH = W;
		Constants.PREVIEW_HEIGHT = H;
		// These static fields persist between tests in one process, so each one is reset here.
		Constants.mOrientation = 0;
		FlashBackActivity.fTargetVideoFrameRate = 10;
		// Deleting the folder tree and recreating the raw frames folder means each test starts
		// with no frames and no output.
		Utils.RecursionDeleteFile(new File(Constants.FlASH_BACK_DIRECTORY));
		Utils.isExist(Constants.RAW_FRAMES_DIRECTORY);
	}

	@After
	public void tearDown() throws Exception {
		// Waiting first lets a running combine end before the activity is torn down.
		if (controller != null) {
			awaitCombine();
			controller.pause().stop().destroy();
		}
	}

	/** Frames as the record screen leaves them: JPEGs from the app's encoder, named 000.jpg up. */
	public static void writeFrames(int count) throws Exception {
		CLeImageEncoder encoder = new CLeImageEncoder();
		encoder.Init();
		for (int i = 0; i < count; i++) {
			// NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 15360 + 7680 =
			// 23040. Luma is flat at 20 + (i mod 7) * 30, giving 20, 50, ... 200, so neighbouring
			// frames differ. Chroma at 128 makes every frame gray.
			byte[] nv21 = new byte[W * H * 3 / 2];
			Arrays.fill(nv21, 0, W * H, (byte) (20 + i % 7 * 30));
			Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
			byte[] jpeg = encoder.EncodeBuffer(nv21, W, H, CLeImageColorFormat.YVU420sp, CLeImageEncoder.eEncodeType.jpeg);
			// %03d produces 000.jpg, 001.jpg and so on, which matches the PicPath pattern that
			// open() passes.
			try (FileOutputStream stream = new FileOutputStream(Constants.RAW_FRAMES_DIRECTORY + String.format("%03d.jpg", i))) {
				stream.write(jpeg);
			}
		}
		encoder.Finish();
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
				.putExtra("PicPath", Constants.RAW_FRAMES_DIRECTORY + "%03d.jpg").putExtra("OutPath", out);
		controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		activity = controller.get();
	}

	private int combineState() {
		return ReflectionHelpers.getField(activity, "mCombineState");
	}

	private void awaitCombine() throws InterruptedException {
		// This polls every 20 ms for at most 1500 tries, about 30 s, while the state is 5. The
		// extra sleep and the looper idle let the work posted at the end of combining run.
		for (int i = 0; i < 1500 && ReflectionHelpers.<Integer> getField(activity, "mCombineState") == 5; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String probe(String path) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=codec_type,codec_name,width,height,r_frame_rate", "-of", "compact=p=0:nk=1", path)
				.redirectErrorStream(true).start();
		// compact=p=0:nk=1 prints each stream's values joined by |, without section or key names,
		// so one video stream reads as mpeg4|video|800|480|10/1.
		String text = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return text;
	}

	public static Bitmap firstFrame(String video) throws Exception {
		File png = File.createTempFile("frame", ".png");
		// -frames:v 1 writes only the first frame, and -y overwrites the empty file that
		// createTempFile already made.
		new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video, "-frames:v", "1", png.getPath())
				.inheritIO().start().waitFor();
		return BitmapFactory.decodeFile(png.getPath());
	}

	@Test
	public void openingCombinesFramesIntoWatermarkedMp4() throws Exception {
		writeFrames(4);
		open();
		awaitCombine();
		assertEquals(COMBINE_FINISHED, combineState());
		// The 160x96 frames come out as 800x480 mpeg4 at the 10 fps set in setUp.
		assertEquals("mpeg4|video|800|480|10/1", probe(out));
		// qn1.png, the upright watermark, sits at x 10, y four fifths down the frame, which is then
		// scaled five times to 800x480.
		int mark = firstFrame(out).getPixel((10 + 16) * 5, (H * 4 / 5 + 10) * 5);
		// The sample point is ((10 + 16) * 5, (76 + 10) * 5) = (130, 430). The frames are gray, so
		// a strongly blue pixel there can only come from the watermark.
		assertTrue(Color.blue(mark) > Color.red(mark) + 100);
		assertFalse(new File(Constants.FlASH_BACK_DIRECTORY + "qn.png").exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
		assertTrue(ShadowLog.getLogsForTag("PreviewActivity").stream()
				.anyMatch(log -> log.msg.startsWith("OnVideoEngineMsg  current pts: ")));
		assertFalse(activity.isFinishing());
	}

	/** A GL10 that records the texture pixels it is given and answers the rest with defaults. */
	private static GL10 recordingGl(List<Integer> uploads) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTexImage2D")) {
						// Argument 8 is glTexImage2D's pixel buffer. Its first byte, read
						// unsigned, is the red value of the top-left pixel.
						uploads.add(((ByteBuffer) args[8]).get(0) & 0xff);
					}
					return null;
				});
	}

	private static int gray(int frame) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(Constants.RAW_FRAMES_DIRECTORY + String.format("%03d.jpg", frame));
		// The frames are gray, so red alone identifies a frame, and decoding the JPEG gives the
		// exact value the upload should carry.
		return Color.red(bitmap.getPixel(0, 0));
	}

	@Test
	public void glRendererShowsFramesInTurnAndReplayStartsAgain() throws Exception {
		writeFrames(4);
		open();
		MyGLRenderer renderer = ReflectionHelpers.getField(activity, "mGLRenderer");
		List<Integer> uploads = new ArrayList<Integer>();
		GL10 gl = recordingGl(uploads);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		for (int i = 0; i < 6; i++) {
			renderer.onDrawFrame(gl);
			Thread.sleep(20);
		}
		// Six draws produce only four uploads, newest frame first. The draws after the oldest
		// frame upload nothing.
		assertEquals(Arrays.asList(gray(3), gray(2), gray(1), gray(0)), uploads);

		uploads.clear();
		// Replay starts again from frame 3, so the very next draw uploads it.
		activity.findViewById(R.id.img_replay).performClick();
		renderer.onDrawFrame(gl);
		assertEquals(Arrays.asList(gray(3)), uploads);
	}

	@Test
	public void saveAfterCombineToastsPathAndCloses() throws Exception {
		writeFrames(2);
		open();
		awaitCombine();
		activity.findViewById(R.id.btn_preveiwSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("文件已成功保存到：" + out, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(new File(out).exists());
	}

	@Test
	public void saveWhileCombiningWaitsWithProgressDialog() throws Exception {
		// 100 frames keep the encoder busy long enough for save to be pressed while combining is
		// still running.
		writeFrames(100);
		open();
		activity.findViewById(R.id.btn_preveiwSave).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		awaitCombine();
		// With no second press, the dialog closes and the same toast and finish follow once
		// combining ends.
		assertFalse(dialog.isShowing());
		assertEquals("文件已成功保存到：" + out, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelWhileCombiningStopsEncoderAndLeavesNoFile() throws Exception {
		writeFrames(150);
		open();
		// This waits, up to about 10 s in 5 ms steps, until the encoder runs as a child process of
		// this JVM, so cancel lands mid-combine.
		for (int i = 0; i < 2000 && ProcessHandle.current().children().count() == 0; i++) {
			Thread.sleep(5);
		}
		activity.findViewById(R.id.btn_preveiwCancel).performClick();
		// Cancel has ended the child process by the time performClick returns.
		assertEquals(0, ProcessHandle.current().children().count());
		assertTrue(activity.isFinishing());
		awaitCombine();
		assertFalse(new File(out).exists());
	}

	@Test
	public void backAfterCombineDeletesOutputAndDestroyDeletesFrames() throws Exception {
		writeFrames(2);
		open();
		awaitCombine();
		assertTrue(new File(out).exists());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(new File(out).exists());
		// nNum is set to a non-zero value so the destroy can be seen resetting it to 0, along with
		// deleting the raw frames folder.
		FlashBackActivity.nNum = 5;
		controller.pause().stop().destroy();
		// Cleared so that tearDown does not destroy the activity a second time.
		controller = null;
		assertFalse(new File(Constants.RAW_FRAMES_DIRECTORY).exists());
		assertEquals(0, FlashBackActivity.nNum);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void backSitsClearOfTheWatermarkOnItsSide() throws Exception {
		// At orientation 90, on a 360x640 dp xxhdpi screen (1080x1920 px at 3x), the back button's
		// hit rect must not overlap the watermark's hit rect.
		Constants.mOrientation = 90;
		writeFrames(2);
		open();
		Rect back = new Rect();
		Rect mark = new Rect();
		activity.findViewById(R.id.btn_back).getHitRect(back);
		activity.findViewById(R.id.img_watermark).getHitRect(mark);
		assertFalse(Rect.intersects(back, mark));
		Host.screenshot(activity, new File("target/screens/preview-side.png"));
	}
}
