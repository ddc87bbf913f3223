/*
 * Checks how CaptureFragment hands off to its listener, with the test class itself serving as that
 * listener. add() sets up a FragmentActivity, passes a 300 x 200 request as arguments and commits
 * the fragment. It then runs the main looper so the fragment attaches, and fakes the camera with
 * CaptureActivityTest.camera. The tests press the fragment's buttons and read what reached
 * captured and canceled.
 */
package jp.drarevo.demo.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaptureFragmentTest implements CaptureFragment.OnCaptureListener {

	Bitmap captured;
	CaptureFragment canceled;

	@Override
	public void OnCaptured(CaptureFragment fragment, Bitmap bmp) {
		// The fragment recycles its bitmap on detach.
		captured = bmp.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	public void onCanceled(CaptureFragment fragment) {
		canceled = fragment;
	}

	/** Adds the fragment as a caller does, with the device's camera and surface. */
	CaptureFragment add(CaptureFragment.OnCaptureListener listener) {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		CaptureFragment f = new CaptureFragment();
		Bundle args = new Bundle();
		args.putInt(CaptureFragment.ARGS_WIDTH, 300);
		args.putInt(CaptureFragment.ARGS_HEIGHT, 200);
		f.setArguments(args);
		f.setListener(listener);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit is asynchronous, so the looper must run before getView works. The isAdded check
		// skips the camera when the fragment has already removed itself, as it does with no
		// listener.
		ShadowLooper.idleMainLooper();
		if (f.isAdded()) {
			CaptureActivityTest.camera(f.getView().findViewById(R.id.preview), false);
		}
		return f;
	}

	/** Capture then next hands the bitmap over and removes the fragment. */
	@Test
	public void capturedBitmapGoesToListener() {
		CaptureFragment f = add(this);
		f.getView().findViewById(R.id.capture_button).performClick();
		f.onPictureTaken(CaptureActivityTest.jpeg(), null);
		// The fragment's view can be passed because next only looks up next_button beneath the
		// given root.
		CaptureActivityTest.next(f.getView());

		assertEquals(640, captured.getWidth());
		assertEquals(480, captured.getHeight());
		// Handing over the bitmap also removes the fragment from its activity.
		assertFalse(f.isAdded());
	}

	@Test
	public void cancelTellsListener() {
		CaptureFragment f = add(this);
		f.getView().findViewById(R.id.cancel_button).performClick();
		ShadowLooper.idleMainLooper();

		assertSame(f, canceled);
		// Cancel both reports the fragment itself and removes it.
		assertFalse(f.isAdded());
	}

	/** With no listener the fragment closes when it resumes. */
	@Test
	public void noListenerCloses() {
		CaptureFragment f = add(null);
		// The fragment removed itself during add's looper run, so add never touched the camera.
		assertFalse(f.isAdded());
	}
}
