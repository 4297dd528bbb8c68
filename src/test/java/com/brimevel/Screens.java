/*
 * Drives Robolectric's main looper for the tests and renders screens to PNG files. idle() moves
 * the looper clock in 16 ms frames, while await() polls wall-clock work on other threads with a 20
 * s limit. When await() times out, it appends the relevant threads' stacks to timeouts.txt. save()
 * draws the showing dialog or the activity window into a PNG under the screens.dir directory.
 */
package com.brimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;

/** Drives the main looper like the phone's screen does, and saves what a window shows as a PNG. */
public class Screens {

	/** Runs what is due on the main thread, letting the clock move on by ms a frame at a time. */
	public static void idle(long ms) {
		// First runs everything already due. The loop then adds 16 ms frames while t < ms: ms = 0
		// adds none, and ms = 500 adds 32 frames, or 512 ms.
		shadowOf(Looper.getMainLooper()).idle();
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
	}

	/** Waits for work on other threads (uploads, AsyncTasks, the broker) until done is true. */
	public static void await(Callable<Boolean> done) throws Exception {
		// A 20 s wall-clock limit. Each round sleeps 50 ms and runs the looper's due work without
		// moving its clock, unlike CameraTest's until().
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out" + dumpThreads());
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Writes where the threads stand to target/timeouts.txt, which .ci/run shows after a failed run. */
	private static String dumpThreads() throws IOException {
		// Frame 0 is dumpThreads and frame 1 is await, so frame 2 names the helper or test that
		// timed out.
		StringBuilder dump = new StringBuilder("--- " + new Throwable().getStackTrace()[2] + "\n");
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			// Keeps only threads with a frame in io, org.eclipse, com.brimevel or servers
			// packages. For each it writes the top frame, then at most three later frames outside
			// the JDK packages.
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().matches("(io|org\\.eclipse|com\\.brimevel|servers)\\..*"))) {
				dump.append(thread.getName()).append(' ').append(thread.getState()).append(" < ").append(stack[0]);
				Arrays.stream(stack).skip(1).filter(f -> !f.getClassName().matches("(java|javax|jdk|sun)\\..*")).limit(3)
						.forEach(f -> dump.append(" < ").append(f));
				dump.append('\n');
			}
		});
		// Relies on the screens.dir property: timeouts.txt sits beside that directory, and
		// appending lets several timeouts in one run accumulate.
		File file = new File(new File(System.getProperty("screens.dir")).getParentFile(), "timeouts.txt");
		Files.write(file.toPath(), dump.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return " (threads in " + file + ")";
	}

	public static File save(Activity activity, String name) throws IOException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog has its own window, so it is drawn instead of the activity behind it.
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		return save(view, name);
	}

	public static File save(View view, String name) throws IOException {
		// A view that has not been laid out has width or height 0, so it is drawn at a fallback of
		// 470 by 320.
		int width = view.getWidth() > 0 ? view.getWidth() : 470;
		int height = view.getHeight() > 0 ? view.getHeight() : 320;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
