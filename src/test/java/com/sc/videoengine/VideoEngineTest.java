/*
 * Runs the video engine against real ffmpeg encodes: building a test clip, checking exit statuses,
 * cancelling a long run, and routing native messages through the main looper. setUp gives each
 * test a fresh temporary directory. Outputs are inspected with PreviewScreenTest's probe and
 * firstFrame helpers. ffmpegRun takes the encoder path from JavaToNative.getEncodingLibraryPath as
 * its first argument, followed by ordinary ffmpeg options.
 */
package com.sc.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.melvabex.flashback.Host;
import com.melvabex.flashback.PreviewScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		Host.install();
		context = RuntimeEnvironment.getApplication();
		dir = Files.createTempDirectory("engine").toFile();
	}

	private String encoder() {
		return JavaToNative.getEncodingLibraryPath(context);
	}

	@Test
	public void combineVideoAndWaterCopiesAudioUnderWatermark() throws Exception {
		String in = new File(dir, "in.mp4").getPath();
		String out = new File(dir, "out.mp4").getPath();
		File mark = new File(dir, "mark.png");
		try (InputStream asset = context.getAssets().open("qn1.png")) {
			Files.copy(asset, mark.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// A one-second grey 160x96 clip with a sine tone gives the watermark step both a video
		// stream and an audio stream to carry over.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=160x96:d=1",
				"-f", "lavfi", "-i", "sine=d=1", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", in).inheritIO().start().waitFor());

		// Places the mark at x 10, y 20; a status of 0 is success.
		assertEquals(0, JavaToNative.combineVideoAndWater(context, in, mark.getPath(), out, 10, 20));
		String streams = PreviewScreenTest.probe(out);
		// The aac audio stream must survive watermarking.
		assertTrue(streams, streams.contains("aac|audio"));
		// Sampled at an offset inside the mark's placed area, where blue must clearly exceed red,
		// unlike the grey background.
		int pixel = PreviewScreenTest.firstFrame(out).getPixel(10 + 8, 20 + 32);
		assertTrue(Color.blue(pixel) > Color.red(pixel) + 100);
	}

	@Test
	public void ffmpegRunReturnsEncoderStatus() {
		VideoEngine engine = VideoEngine.getInstance(context);
		String out = new File(dir, "ok.mp4").getPath();
		assertEquals(0, engine.ffmpegRun(new String[] { encoder(), "-f", "lavfi", "-i", "color=s=64x64:d=0.2", "-y", out }));
		assertTrue(new File(out).length() > 0);
		// A missing input makes the encoder return a nonzero status.
		assertNotEquals(0, engine.ffmpegRun(new String[] { encoder(), "-i", new File(dir, "missing.mp4").getPath(), "-y", out }));
	}

	@Test
	public void cancelCmdStopsLongRun() throws Exception {
		VideoEngine engine = VideoEngine.getInstance(context);
		int[] status = { -1 };
		// -re reads the 60-second source in real time, so the run lasts long enough to be
		// cancelled.
		Thread runner = new Thread(() -> status[0] = engine.ffmpegRun(new String[] { encoder(), "-re", "-f", "lavfi",
				"-i", "color=s=64x64:d=60", "-f", "null", "-" }));
		runner.start();
		// Waits until the engine has started a child process, so the cancel has a running encode
		// to stop.
		while (ProcessHandle.current().children().count() == 0) {
			Thread.sleep(5);
		}
		// The cancel returns 0, the run ends within 5 s with a nonzero status, and no child
		// process is left behind.
		assertEquals(0, engine.cancelCmd());
		runner.join(5000);
		assertNotEquals(0, status[0]);
		assertEquals(0, ProcessHandle.current().children().count());
	}

	@Test
	public void nativeMessagesReachListenerOnLooper() {
		VideoEngine engine = VideoEngine.getInstance(context);
		List<int[]> received = new ArrayList<int[]>();
		engine.setOnVideoEngineMsgListener((mp, what, arg1, arg2) -> received.add(new int[] { what, arg1, arg2 }));
		// The message is posted rather than delivered at once, so the listener sees nothing until
		// the main looper is idled.
		VideoEngine.postEventFromNative(new WeakReference<VideoEngine>(engine),
				VideoEngine.SC_VIDEO_ENGINE_MSG_UPATE_PROGRESS, 12, 3, 0, null);
		assertTrue(received.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(VideoEngine.SC_VIDEO_ENGINE_MSG_UPATE_PROGRESS, received.get(0)[0]);
		// 12 and 3 arrive as arg1 and arg2 in the order they were posted.
		assertEquals(12, received.get(0)[1]);
		assertEquals(3, received.get(0)[2]);
	}
}
