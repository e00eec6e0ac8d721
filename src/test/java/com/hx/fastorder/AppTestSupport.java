/*
 * Test helpers for Robolectric. waitFor and idle drive the main looper so that posts from
 * background threads, such as ImageLoader's downloads, get run. start and follow build activities
 * through their full setup. texts gathers the visible text of a view tree for assertions.
 * resetConstant puts Constant's static fields back to their start values. Both start and
 * resetConstant first stop the windows the previous test left open, so either one should be called
 * at the beginning of every test.
 */
package com.hx.fastorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.hx.fastorder.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the app's tests: let the main looper and the background requests run. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Runs the main looper, advancing its clock, until the condition holds (10 s of real time at most). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time, because idleFor moves only the looper's clock; 10,000
		// ms of real time at most.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each round advances the looper by 100 ms and runs whatever has been posted by then.
			// The 10 ms real sleep gives worker threads time to finish their network and decode
			// work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** Advances the main looper's clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The windows of the test that runs (Robolectric gives each test a window manager of its own). */
	private static WindowManagerGlobal windows;

	/**
	 * Stops the windows that the test before left open, as Android stops a screen no longer shown,
	 * so that its late answers (a picture that arrives after it ended) lay nothing out in this test.
	 */
	private static void stopWindowsLeft() {
		WindowManagerGlobal now = WindowManagerGlobal.getInstance();
		// A window manager that differs from the recorded one means a new test has begun; the
		// first call only records it.
		if (windows != null && windows != now) {
			windows.setStoppedState(null, true);
		}
		windows = now;
	}

	public static <T extends Activity> T start(Class<T> type) {
		stopWindowsLeft();
		// setup runs the activity through create, start, resume and visible, so its views are laid
		// out when it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		return controller.get();
	}

	/** The next activity that the given one started, created and shown. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent it returns, so calling follow twice moves on
		// to the next started activity or fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity started by " + from);
		}
		try {
			// The intent must name its component explicitly; the class is loaded by name and has
			// to be an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Two labels "A" and "B" give "A\nB\n", in tree order, depth
		// first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Puts every static field of Constant back to its start value: the app keeps its state there
	 * for the life of the process, and each test begins as a fresh start of the app, with the windows
	 * of the test before stopped.
	 */
	public static void resetConstant() {
		stopWindowsLeft();
		final ClassLoader parent = Constant.class.getClassLoader();
		final String name = Constant.class.getName();
		// This loader defines its own copy only of Constant and leaves every other class to the
		// parent. R and the entity classes therefore stay shared, while Constant's static
		// initializer runs again on the copy.
		ClassLoader fresh = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				// The parent's resources supply the original class bytes, so the copy starts from
				// the same initial values.
				try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		try {
			Class<?> start = fresh.loadClass(name);
			// Fields are matched by name. Static finals are skipped because reflection cannot
			// assign them. Each list or map field now points to a new object, so a reference taken
			// before the reset still shows the old contents.
			for (Field field : Constant.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					// All of Constant's fields are public, so set works without setAccessible.
					field.set(null, start.getDeclaredField(field.getName()).get(null));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static android.content.Context context() {
		// Robolectric's application object, which serves as the context for calls that need one,
		// such as Constant.readBitMap.
		return RuntimeEnvironment.getApplication();
	}
}
