/*
 * Helpers that move Robolectric tests forward while the app's worker threads talk to the service:
 * until runs the main looper in 50 ms slices of app time and checks a condition between slices,
 * started returns the next activity intent the app queued, and launch builds that activity as the
 * system would. threadsOf finds threads still running a class's inner code, shot saves a window to
 * a PNG, and freshProcess clears a static home fragment between tests. All are stateless and
 * static.
 */
package com.ixnonia.xinlife;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixnonia.xinlife.single.BaseAuth;

/** Drives the app as a user would: lets the main looper run while the stand-in answers, follows the screens it starts, saves what they show. */
public final class Drive {

	/** Runs the main looper (its clock included) for about ms of app time, letting worker threads answer. */
	public static void idle(long ms) {
		// A condition that is never true makes until run the full ms and then return false.
		until(() -> false, ms);
	}

	/** Runs the main looper until the condition holds or ms of app time have passed; returns the condition. */
	public static boolean until(BooleanSupplier done, long ms) {
		// Every round moves the looper clock 50 ms and sleeps 10 ms of real time so that worker
		// threads can post results; ms = 5000 gives 100 rounds and about one second of real sleep.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checks once more after the last slice, so that with ms of 0 the condition is still
		// evaluated once without idling.
		return done.getAsBoolean();
	}

	/** Live threads running code of c's inner classes (its workers' run()). */
	public static Set<Thread> threadsOf(Class<?> c) {
		Set<Thread> found = new HashSet<Thread>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			// Only frames whose class name begins with c.getName() plus "$" count, so code in c's
			// inner and anonymous classes matches while code in c itself does not.
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(c.getName() + "$")))
				found.add(t);
		});
		return found;
	}

	/** The next activity the app started, within ms, or null. */
	public static Intent started(long ms) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, so every started
		// intent is handed out only once.
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
		return next[0];
	}

	/** Creates, starts and resumes the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The unchecked cast trusts the caller's expected type; a mismatch only shows up as a
			// ClassCastException where the result is used.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, post-create, resume and makes the window visible, so views
			// are attached and can take clicks.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves what the activity's window shows to target/screens/NAME.png. */
	public static void shot(Activity a, String name) {
		View v = a.getWindow().getDecorView();
		// Width and height are raised to at least 1 because Bitmap.createBitmap rejects a size of
		// 0, which a view not yet laid out reports.
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Creates the directory before writing; mkdirs simply returns false if it already exists.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * As at a new start of the app's process: no home fragment (BaseAuth's process-wide NavigationFragment) held by a
	 * screen that an earlier test left open.
	 */
	public static void freshProcess() {
		try {
			// BaseAuth's field named "fragment" is private and static, so it is reached through
			// reflection.
			Field home = BaseAuth.class.getDeclaredField("fragment");
			home.setAccessible(true);
			// The first null is the target object, which a static field does not use; the second
			// clears the stored value.
			home.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
