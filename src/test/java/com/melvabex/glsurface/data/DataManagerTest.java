/*
 * Checks the DataManager frame buffer against seven real JPEG frames written into the raw frames
 * directory. Frames come out from the highest number down. Draining continues until null, with
 * pauses that let the buffer refill on its own thread. After resetDataFromSDCard the order starts
 * again from the top, and with the directory gone nothing is served.
 */
package com.melvabex.glsurface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melvabex.flashback.Host;
import com.melvabex.flashback.PreviewScreenTest;
import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * Drains the buffer until it returns null and records each frame's top-left red value, which
	 * is enough to tell the frames apart by brightness.
	 */
	private static List<Integer> takeAll(DataManager manager) throws InterruptedException {
		List<Integer> grays = new ArrayList<Integer>();
		Bitmap bitmap;
		while ((bitmap = manager.getPhotoFromSdCardBuffer()) != null) {
			grays.add(Color.red(bitmap.getPixel(0, 0)));
			Thread.sleep(200); // the refill runs on its own thread
		}
		return grays;
	}

	@Test
	public void bufferServesLastNamedFirstRefillsPastFiveAndResets() throws Exception {
		Host.install();
		Utils.RecursionDeleteFile(new File(Constants.RAW_FRAMES_DIRECTORY));
		// Recreates the emptied directory before the frames are written into it.
		Utils.isExist(Constants.RAW_FRAMES_DIRECTORY);
		PreviewScreenTest.writeFrames(7);
		DataManager manager = DataManager.getInstance();
		// Emptied before use, so only the frames written here are served.
		manager.clearAll();
		manager.initPhotoFromSdCardBuffer(RuntimeEnvironment.getApplication());
		List<Integer> grays = takeAll(manager);
		assertEquals(7, grays.size());
		for (int i = 1; i < 7; i++) {
			// 006.jpg comes first, 000.jpg last: each frame is darker than the one before.
			assertEquals(-30, grays.get(i) - grays.get(i - 1), 3);
		}
		manager.resetDataFromSDCard();
		// After a reset, the first frame served is again the brightest one, 006.jpg.
		assertEquals(grays.get(0), takeAll(manager).get(0));

		Utils.RecursionDeleteFile(new File(Constants.RAW_FRAMES_DIRECTORY));
		manager.resetDataFromSDCard();
		// With the directory deleted, a reset leaves nothing to serve.
		assertNull(manager.getPhotoFromSdCardBuffer());
	}
}
