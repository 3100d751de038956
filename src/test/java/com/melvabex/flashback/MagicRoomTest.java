/*
 * Robolectric tests of MagicClassActivity, which offers two clip assets, and of FlashActivity,
 * which plays one of them. clip() registers an asset with the shadow media player so that any
 * player opened on that asset reports a CLIP_MS clip, and setUp does this for both assets before
 * each test. The thumbnail test compares the buttons' backgrounds with a frame that the external
 * ffmpeg decodes. The playback tests reach the activity's private player and surface through
 * reflection.
 */
package com.melvabex.flashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.melvabex.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MagicRoomTest {
	private static final int CLIP_MS = 1000;

	/**
	 * The device's media decoder: a clip's data source is the asset it was opened from, it lasts
	 * CLIP_MS, and its first frame is what ffmpeg decodes from it.
	 */
	private static DataSource clip(String asset) throws Exception {
		// The asset's start offset inside the package file is used as its key, so the descriptor
		// the app opens on the same asset maps to an equal DataSource through the transform.
		long offset;
		try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
			offset = fd.getStartOffset();
		}
		DataSource.setFileDescriptorTransform((fd, start) -> "asset@" + start);
		DataSource source = DataSource.toDataSource("asset@" + offset);
		// MediaInfo(CLIP_MS, 0) makes the clip last 1000 ms and prepare with no delay.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		return source;
	}

	private static Bitmap firstFrame(String asset) throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
				FileOutputStream out = new FileOutputStream(file)) {
			// The asset is copied to a real file because the external ffmpeg needs a path.
			in.transferTo(out);
		}
		return PreviewScreenTest.firstFrame(file.getPath());
	}

	@Before
	public void setUp() throws Exception {
		clip("BackFlash.mp4");
		clip("BackFlash2.mp4");
	}

	@Test
	public void magicRoomShowsThumbnailsAndOpensClips() throws Exception {
		Bitmap thumbnail = firstFrame("BackFlash.mp4");
		// The frame is registered at time 1, so the retriever returns this bitmap when asked for
		// that time on this source.
		ShadowMediaMetadataRetriever.addFrame(clip("BackFlash.mp4"), 1, thumbnail);
		MagicClassActivity activity = Robolectric.setupActivity(MagicClassActivity.class);
		for (int id : new int[] { R.id.btn_no_magic, R.id.btn_use_magic }) {
			Bitmap shown = ((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap();
			assertTrue(thumbnail.sameAs(shown));
		}
		Host.screenshot(activity, new File("target/screens/magic.png"));
		activity.findViewById(R.id.btn_no_magic).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlashActivity.class.getName(), started.getComponent().getClassName());
		// The default of true means a missing extra would fail this assert. The check below uses a
		// default of false for the same reason.
		assertFalse(started.getBooleanExtra("ReverX", true));
		activity.findViewById(R.id.btn_use_magic).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("ReverX", false));
		activity.findViewById(R.id.btn_go_record).performClick();
		assertTrue(activity.isFinishing());
	}

	private FlashActivity play(boolean reverX) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class).putExtra("ReverX", reverX);
		FlashActivity activity = Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
		// This fires the surface callbacks a device would, after setup has registered the
		// activity's holder callbacks.
		Host.showSurface((SurfaceView) ReflectionHelpers.getField(activity, "mSurfaceView"));
		return activity;
	}

	private static DataSource playing(FlashActivity activity) {
		MediaPlayer player = ReflectionHelpers.getField(activity, "mPlayer");
		assertTrue(player.isPlaying());
		return shadowOf(player).getDataSource();
	}

	@Test
	public void flashPlaysClipInBoxAndClosesAfterIt() throws Exception {
		FlashActivity activity = play(true);
		// With ReverX true, the player's source equals the one registered for BackFlash.mp4.
		assertEquals(clip("BackFlash.mp4"), playing(activity));
		SurfaceView surface = ReflectionHelpers.getField(activity, "mSurfaceView");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surface.getLayoutParams();
		Rect screen = Utils.getScreenWH(activity);
		// The surface fills the screen's height and takes an 800:480 width, centred by equal
		// margins. For example, a 1280x480 screen gives a width of 480 * 800 / 480 = 800 and
		// margins of (1280 - 800) / 2 = 240.
		assertEquals(screen.bottom, params.height);
		assertEquals(screen.bottom * 800 / 480, params.width);
		assertEquals((screen.right - params.width) / 2, params.leftMargin);
		assertEquals((screen.right - params.width) / 2, params.rightMargin);

		// The activity is still open at CLIP_MS + 50 ms and finishing by CLIP_MS + 110 ms, so it
		// closes a little after the clip ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLIP_MS + 50));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void flashPlaysOtherClipAndTapCloses() throws Exception {
		FlashActivity activity = play(false);
		assertEquals(clip("BackFlash2.mp4"), playing(activity));
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10, 10) closes the activity, with no DOWN event sent.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
