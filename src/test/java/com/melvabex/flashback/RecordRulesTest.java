/*
 * Exercises, with Robolectric's shadow camera and real temporary files, the rules beneath the
 * record screen: focus-mode fallback in FocusGroup, preview size choice in FlashBackActivity's
 * private getBestPreviewSize, orientation rounding in Util, frame listing and deletion in Utils,
 * and segment bookkeeping in MyCustomBar. Each test builds its own inputs, so none depends on
 * another's state. The parameters helper feeds both the focus and the size tests. It opens a
 * shadow camera only to get a Camera.Parameters object, then overwrites its supported focus modes
 * and preview sizes, so each case controls exactly what the camera claims to support.
 */
package com.melvabex.flashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.dradedor.Util;
import com.melvabex.focus.FocusGroup;
import com.melvabex.utils.Utils;
import com.melvabex.view.MyCustomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the record screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

	/**
	 * The camera is released before the lists are edited, so no camera stays open between calls;
	 * only the returned Parameters object is used afterwards.
	 */
	private static Camera.Parameters parameters(String... focusModes) {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		shadowOf(parameters).setSupportedFocusModes(focusModes);
		// Resets the supported preview sizes, so that best() decides every size the camera offers.
		shadowOf(parameters).initSupportedPreviewSizes();
		return parameters;
	}

	@Test
	public void focusModeFallsBackToContinuousThenFirstSupportedThenNull() {
		FocusGroup focus = FocusGroup.getInstance(RuntimeEnvironment.getApplication());
		String wanted = Camera.Parameters.FOCUS_MODE_MACRO;
		// A supported wanted mode comes back unchanged.
		assertEquals(wanted, focus.checkIfSupportFocusMode(parameters("auto", wanted), wanted));
		// Macro is missing, so continuous-picture is chosen even though auto comes first in the
		// list.
		assertEquals("continuous-picture", focus.checkIfSupportFocusMode(parameters("auto", "continuous-picture"), wanted));
		// With neither macro nor continuous-picture, the first supported mode, fixed, wins over
		// infinity.
		assertEquals("fixed", focus.checkIfSupportFocusMode(parameters("fixed", "infinity"), wanted));
		// An empty mode list and null parameters both give null rather than a mode.
		assertNull(focus.checkIfSupportFocusMode(parameters(), wanted));
		assertNull(focus.checkIfSupportFocusMode(null, wanted));
	}

	/**
	 * Offers exactly the given sizes, in the given order, and calls the private static
	 * getBestPreviewSize through reflection with the width and height limits.
	 */
	private static Camera.Size best(int width, int height, int[]... sizes) {
		Camera.Parameters parameters = parameters("auto");
		for (int[] size : sizes) {
			shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
		}
		return ReflectionHelpers.callStaticMethod(FlashBackActivity.class, "getBestPreviewSize",
				ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
				ClassParameter.from(Camera.Parameters.class, parameters));
	}

	@Test
	public void bestPreviewSizeIsLargestAreaWithinBothLimits() {
		// Limits 640x480: 800x600 and 720x400 are too wide, and 720x400 is excluded even though
		// its area of 288000 is below the 307200 of 640x480. 640x480 fits and beats 320x240, whose
		// area is 76800.
		Camera.Size size = best(640, 480, new int[] { 800, 600 }, new int[] { 320, 240 }, new int[] { 640, 480 },
				new int[] { 720, 400 });
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		// With 300x200 limits even 320x240 is too big, so no size qualifies and null comes back.
		assertNull(best(300, 200, new int[] { 320, 240 }, new int[] { 640, 480 }));
	}

	@Test
	public void orientationRoundsWithHysteresis() {
		int unknown = OrientationEventListener.ORIENTATION_UNKNOWN;
		// With no previous value, 30 rounds to 0 and 60 rounds to 90.
		assertEquals(0, Util.roundOrientation(30, unknown));
		assertEquals(90, Util.roundOrientation(60, unknown));
		// 350 wraps past 360 and rounds to 0, not 360.
		assertEquals(0, Util.roundOrientation(350, unknown));
		// Past the halfway mark by less than 5 degrees the old value stays.
		assertEquals(0, Util.roundOrientation(49, 0));
		// 50 is five degrees past the 45 halfway mark, which is enough to leave 0.
		assertEquals(90, Util.roundOrientation(50, 0));
		// Going the other way, 311 is only four degrees past the 315 halfway point and keeps 0,
		// while 310 is five past and moves to 270.
		assertEquals(0, Util.roundOrientation(311, 0));
		assertEquals(270, Util.roundOrientation(310, 0));
	}

	@Test
	public void rangeDeleteRemovesOnlyNumberedFramesInEitherNaming() throws Exception {
		// A fresh temporary directory keeps runs apart. The names mix the BackOrder prefix with
		// bare numbers, and a text file and a subdirectory frame are added to test the filters.
		File dir = Files.createTempDirectory("frames").toFile();
		String path = dir.getPath() + "/";
		for (String name : new String[] { "BackOrder001.jpg", "002.jpg", "BackOrder003.jpg", "004.jpg", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		new File(dir, "sub").mkdir();
		new File(dir, "sub/000.jpg").createNewFile();

		List<String> files = new ArrayList<String>();
		// The sub/000.jpg entry in the result shows the search goes into subdirectories; the jpg
		// filter leaves notes.txt out.
		Utils.GetFiles(path, "jpg", true, files);
		// In number order, whichever naming a frame has.
		assertEquals(Arrays.asList(path + "sub/000.jpg", path + "BackOrder001.jpg", path + "002.jpg",
				path + "BackOrder003.jpg", path + "004.jpg"), files);

		// From the assertions, the range is 2 inclusive to 4 exclusive: frames 2 and 3 go, while
		// 001 and 004 stay, whatever their naming.
		Utils.rangeFromDeleteFile(path, 2, 4);
		assertTrue(new File(dir, "BackOrder001.jpg").exists());
		assertFalse(new File(dir, "002.jpg").exists());
		assertFalse(new File(dir, "BackOrder003.jpg").exists());
		assertTrue(new File(dir, "004.jpg").exists());

		// isExistFile answers false while the directory is populated and true once
		// RecursionDeleteFile has removed it with all its contents.
		assertFalse(Utils.isExistFile(path));
		Utils.RecursionDeleteFile(dir);
		assertTrue(Utils.isExistFile(path));
	}

	@Test
	public void barDeletesLastSegmentInTwoStepsAndClampsProgress() {
		// A null attribute set is enough here. Progress changes are each followed by a draw,
		// because the marks checked below appear only after drawing.
		MyCustomBar bar = new MyCustomBar(RuntimeEnvironment.getApplication(), null);
		bar.setMax(12000);
		List<Float> deleted = new ArrayList<Float>();
		bar.setOnDeleteCallBackListener(deleted::add);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));

		// A tag set before a draw, followed by a draw at a later progress, leaves a segment mark
		// at that later value. Here that gives a mark at 400, and then one started at 700.
		bar.setProgress(300);
		bar.setTag(true);
		bar.draw(canvas);
		bar.setProgress(400);
		bar.draw(canvas); // the first segment's mark, at 400
		bar.setProgress(700);
		bar.setTag(true);
		bar.draw(canvas);

		bar.backStepFinished(); // first tap only shades the last segment
		assertTrue(deleted.isEmpty());
		assertEquals(700f, bar.getPercent(), 0f);
		// The second backStepFinished removes the last segment and reports where progress falls
		// back to, the 400 mark, to the listener.
		bar.backStepFinished();
		assertEquals(Arrays.asList(400f), deleted);
		assertEquals(400f, bar.getPercent(), 0f);
		bar.draw(canvas);

		bar.backStepStart();
		bar.backStepReturn(); // cancelled: nothing removed
		bar.draw(canvas);
		assertEquals(400f, bar.getPercent(), 0f);

		// After backStepStart a single backStepFinished completes a delete, unlike the two calls
		// that were needed above.
		bar.backStepStart();
		bar.backStepFinished(); // no marks left: back to the start
		assertEquals(Arrays.asList(400f, 0f), deleted);

		// Progress is clamped: a negative value becomes 0, and a value above the max becomes
		// 12000.
		bar.setProgress(-5);
		assertEquals(0f, bar.getPercent(), 0f);
		bar.setProgress(20000);
		assertEquals(12000f, bar.getPercent(), 0f);
	}
}
