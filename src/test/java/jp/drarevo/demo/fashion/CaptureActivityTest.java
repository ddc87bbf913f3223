/*
 * Drives CaptureActivity under Robolectric through its capture flow. Each test builds the activity
 * from a request intent, fakes the device's camera and surface, presses capture, hands a synthetic
 * JPEG to onPictureTaken, then presses next with the background save run on the calling thread.
 * The fragment and launcher tests reuse these static helpers, so their order matters. camera needs
 * the preview view that setup creates, and next must override the AsyncTask executor before it
 * clicks. The assertions cover frame sizing, button states, result codes and the turned crop
 * written to path().
 */
package jp.drarevo.demo.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** The device's part: a camera facing the given way, and the display's surface. */
	static void camera(View preview, boolean front) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// The info goes in as camera 0 because PreviewViewWithTextureView only reads and opens
		// camera 0. Calling the listener directly is what opens the camera and starts its preview.
		ShadowCamera.addCameraInfo(0, info);
		((PreviewViewWithTextureView) preview).getSurfaceTextureListener()
				.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
	}

	static CaptureActivity open(Intent intent, boolean front) {
		// setup() runs create, start and resume, so the preview view exists before camera looks it
		// up.
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		camera(a.findViewById(R.id.preview), front);
		return a;
	}

	/**
	 * Height is fixed at 200, so width 300 requests a 3:2 frame, and width 0 is what
	 * failedSaveCancels uses to make the save fail.
	 */
	static Intent request(int width, String path) {
		return new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
				.putExtra(CaptureActivity.ARGS_WIDTH, width)
				.putExtra(CaptureActivity.ARGS_HEIGHT, 200)
				.putExtra(CaptureActivity.ARGS_PATH, path);
	}

	/** A 640 x 480 JPEG: blue, with the left half red and its top quarter green. */
	static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		c.clipRect(0, 0, 320, 480);
		c.drawColor(Color.RED);
		// clipRect intersects with the current clip, so this narrows to 0..320 x 0..240 and only
		// the top half of the red part turns green.
		c.clipRect(0, 0, 320, 240);
		c.drawColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the colour loss small, and pure() rounds away what remains.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** The capture button, the device's picture, then next. */
	static void takeAndSave(CaptureActivity a) {
		a.findViewById(R.id.capture_button).performClick();
		// The bytes are delivered directly, as the camera would deliver them, with a null camera
		// argument.
		a.onPictureTaken(jpeg(), null);
		next(a.findViewById(R.id.capture_root));
	}

	/** Next, with its background task run in place. */
	static void next(View root) {
		// With AsyncTask work run in place, the save finishes inside performClick, and idling the
		// main looper then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		root.findViewById(R.id.next_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String path() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "out/captured.jpg").getPath();
	}

	@Test
	public void opensWithFrameSizedToRequest() {
		Intent i = request(300, path()).putExtra(CaptureActivity.ARGS_DEBUG, true);
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
		// With ARGS_DEBUG set, the activity toasts the requested size and path as soon as it is
		// created.
		assertEquals("size 300 x 200 \n " + path(), ShadowToast.getTextOfLatestToast());

		View frame = a.findViewById(R.id.frame);
		assertEquals(View.INVISIBLE, frame.getVisibility());
		// The frame stays INVISIBLE until a delayed step runs, and advancing the paused main
		// looper by 700 ms lets that step through.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, frame.getVisibility());
		int w = a.findViewById(R.id.preview).getWidth();
		assertEquals(w, frame.getLayoutParams().width);
		// 300 x 200 is 1.5:1, so the frame's height is its width over 1.5, truncated: a 480-pixel
		// preview gives a 320-pixel frame.
		assertEquals((int) (w / 1.5), frame.getLayoutParams().height);
	}

	/** Missing extras fall back to 100 x 100. */
	@Test
	public void missingExtrasGiveSquare() {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		// Without ARGS_DEBUG no toast is shown at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		View frame = a.findViewById(R.id.frame);
		assertEquals(frame.getLayoutParams().width, frame.getLayoutParams().height);
	}

	@Test
	public void takesAndRetakes() {
		CaptureActivity a = open(request(300, path()), false);
		View capture = a.findViewById(R.id.capture_button);
		View recapture = a.findViewById(R.id.recapture_button);
		View next = a.findViewById(R.id.next_button);

		capture.performClick();
		a.onPictureTaken(jpeg(), null);
		// The bitmap keeps the JPEG's full 640-pixel width, uncropped.
		assertEquals(640, a.mBitmap.getWidth());
		assertEquals(View.GONE, capture.getVisibility());
		assertEquals(View.VISIBLE, recapture.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		Camera camera = ((PreviewViewWithTextureView) a.findViewById(R.id.preview)).mCamera;
		// The preview is stopped by hand so that the isPreviewing check below proves recapture
		// restarted it.
		camera.stopPreview();
		recapture.performClick();
		assertEquals(View.VISIBLE, capture.getVisibility());
		assertTrue(capture.isEnabled());
		assertEquals(View.GONE, recapture.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** A pixel with each channel rounded to 0 or 255, against the JPEG's loss. */
	static int pure(int p) {
		// Dividing a channel by 128 gives 0 or 1, and multiplying by 255 gives 0 or 255: a red of
		// 250 becomes 255 and a green of 6 becomes 0.
		return Color.rgb(Color.red(p) / 128 * 255, Color.green(p) / 128 * 255, Color.blue(p) / 128 * 255);
	}

	/**
	 * A 3:2 crop turned upright. The picture's left comes out on top from a rear camera (90
	 * degrees) and at the bottom from a front one (270 degrees, mirrored); its top on the right.
	 */
	@Test
	public void savesCropTurnedForCamera() {
		// The same flow runs once for each facing, and each pass gets a new activity and
		// overwrites the same path.
		for (boolean front : new boolean[] {false, true}) {
			CaptureActivity a = open(request(300, path()), front);
			takeAndSave(a);

			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals(path(), shadowOf(a).getResultIntent().getStringExtra(CaptureActivity.EX_PATH));
			assertTrue(a.isFinishing());
			Bitmap saved = BitmapFactory.decodeFile(path());
			// A quarter turn makes the 640 x 480 picture 480 wide and 640 tall, and the 3:2 crop
			// keeps 480 x 320.
			assertEquals(480, saved.getWidth());
			assertEquals(320, saved.getHeight());
			// left is the row where the picture's left half lands: row 40 from the rear camera and
			// row 280 from the front one, which is mirrored.
			int left = front ? 280 : 40;
			// Along that row, x 360 falls on the picture's top (green) and x 120 on its bottom
			// (red). Row 320 - left lies in the picture's right half, which is blue.
			assertEquals(Color.GREEN, pure(saved.getPixel(360, left)));
			assertEquals(Color.RED, pure(saved.getPixel(120, left)));
			assertEquals(Color.BLUE, pure(saved.getPixel(240, 320 - left)));
		}
	}

	/** A failed save. */
	@Test
	public void failedSaveCancels() {
		CaptureActivity a = open(request(0, path()), false);
		takeAndSave(a);

		// The test expects the error toast and RESULT_CANCELED, with the activity finishing
		// anyway.
		assertEquals("写真を保存できませんでした。", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelCloses() {
		CaptureActivity a = open(request(300, path()), false);
		a.findViewById(R.id.cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** Pausing drops the picture, so next can save nothing. */
	@Test
	public void pauseReleasesPicture() {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class,
				request(300, path())).setup();
		CaptureActivity a = c.get();
		camera(a.findViewById(R.id.preview), false);
		a.findViewById(R.id.capture_button).performClick();
		a.onPictureTaken(jpeg(), null);
		// The reference is kept so the same object can be checked after pause.
		Bitmap taken = a.mBitmap;

		// Pausing recycles the taken bitmap, so the next click writes no file and returns
		// RESULT_CANCELED.
		c.pause();
		assertTrue(taken.isRecycled());
		next(a.findViewById(R.id.capture_root));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(new File(path()).exists());
	}
}
