/*
 * Lets the user take a photo through the preview view, crops it to the aspect the caller asked
 * for, rotates it and saves it as a JPEG at the caller's path. onCreate reads the extras and sizes
 * the frame overlay. The capture button calls takePicture with this activity as callback.
 * onPictureTaken decodes the shot into mBitmap and shows the recapture and next buttons. Next runs
 * savePicture in an AsyncTask, then returns the path with RESULT_OK, or shows a toast and cancels.
 * mBitmap is shared by the picture callback, the save task and the two release points, onPause and
 * onDestroy.
 */
package jp.drarevo.demo.fashion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CaptureActivity extends Activity
		implements View.OnClickListener, Camera.PictureCallback {

	/**
	 * Intent extra keys read in onCreate. In this class width and height are only used as a ratio,
	 * for the frame and for the crop; the saved pixel size comes from the camera bitmap.
	 */
	public static final String ARGS_WIDTH = "capture_width";
	public static final String ARGS_HEIGHT = "capture_height";
	public static final String ARGS_PATH = "capture_path";
	public static final String ARGS_DEBUG = "capture_debug";
	/**
	 * Result extra carrying the saved file path, the same string that came in through ARGS_PATH.
	 */
	public static final String EX_PATH = "ex_path";

	private static final String TAG = CaptureActivity.class.toString();

	String mFilePath = null;
	/**
	 * Full decoded camera shot. It is set in onPictureTaken, read by the save task and freed by
	 * releaseBitmap.
	 */
	Bitmap mBitmap = null;

	boolean bDebug = false;

	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_HEIGHT = 100;
	/**
	 * Without extras the defaults give a 1:1 aspect.
	 */
	int mWidth = DEFAULT_WIDTH;
	int mHeight = DEFAULT_HEIGHT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);

		final View v = findViewById(R.id.capture_root);
		final View button = v.findViewById(R.id.capture_button);
		button.setOnClickListener(this);
		final View recaptureButton = v.findViewById(R.id.recapture_button);
		recaptureButton.setOnClickListener(this);

		final View cancel = v.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(this);

		final View next = v.findViewById(R.id.next_button);
		next.setOnClickListener(this);
		next.setVisibility(View.INVISIBLE);

		if (null != getIntent()) {
			Bundle args = getIntent().getExtras();
			if (null != args) {
				bDebug = args.getBoolean(ARGS_DEBUG, false);
				mWidth = args.getInt(ARGS_WIDTH, DEFAULT_WIDTH);
				mHeight = args.getInt(ARGS_HEIGHT, DEFAULT_HEIGHT);

				// When this extra is missing mFilePath stays null. new File(null) then throws
				// inside savePicture, which returns false and leads to the error toast and cancel.
				mFilePath = args.getString(ARGS_PATH);
				debug("size " + mWidth + " x " + mHeight + " \n " + mFilePath);
			}
		}

		((CaptureViewLayout) v).setSize(mWidth, mHeight);

		// Sizing the frame needs the preview's laid-out width, so it waits for a global layout
		// pass and removes the listener first so it runs only once.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				((CaptureViewLayout) v).adjustCaptureFrame();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The captured bitmap is dropped on pause, so a shot that was not yet saved is lost when
		// the activity leaves the foreground. A running save (next disabled) still reads it, so
		// it is then kept until the activity is destroyed.
		if (findViewById(R.id.next_button).isEnabled()) {
			releaseBitmap();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBitmap();
	}

	/**
	 * Nulling after recycle makes a second call, from onPause and then onDestroy, a no-op.
	 */
	private void releaseBitmap() {
		if (null != mBitmap) {
			try {
				mBitmap.recycle();
				mBitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写真撮影、Crop画像のプレビュー
	 */
	private void capture() {
		PreviewViewWithTextureView pv = (PreviewViewWithTextureView) findViewById(R.id.preview);
		// The shot arrives asynchronously in onPictureTaken.
		pv.takePicture(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			// runOnUiThread makes the button changes run on the UI thread, whichever thread
			// delivers the camera callback.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.capture_button).setVisibility(View.GONE);
					findViewById(R.id.recapture_button).setVisibility(View.VISIBLE);
					findViewById(R.id.next_button).setVisibility(View.VISIBLE);
					findViewById(R.id.next_button).bringToFront();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Capture is disabled and hidden at once so a second tap cannot start another takePicture
		// while one is pending.
		if (R.id.capture_button == v.getId()) {
			v.setEnabled(false);
			v.setVisibility(View.INVISIBLE);
			capture();
		} else if (R.id.recapture_button == v.getId()) {
			findViewById(R.id.recapture_button).setVisibility(View.GONE);
			findViewById(R.id.capture_button).setVisibility(View.VISIBLE);
			findViewById(R.id.capture_button).setEnabled(true);
			findViewById(R.id.next_button).setVisibility(View.INVISIBLE);

			PreviewViewWithTextureView pv = (PreviewViewWithTextureView) findViewById(R.id.preview);
			// Back to live preview; the previous mBitmap stays until a new shot replaces it or it
			// is released.
			pv.startPreview();
		} else if (R.id.cancel_button == v.getId()) {
			cancel();
		} else if (R.id.next_button == v.getId()) {
			// Next is disabled before the task starts, so it cannot run twice and onPause sees
			// that a save is running and keeps mBitmap.
			v.setEnabled(false);
			new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					Boolean b;

					try {
						// Any exception thrown while saving becomes false, so onPostExecute always
						// receives a value.
						b = savePicture(mFilePath, mBitmap);
					} catch (Exception e) {
						b = false;
					}
					return b;
				}

				@Override
				protected void onPostExecute(Boolean result) {
                    if (result) {
						Intent i = new Intent();
						i.putExtra(EX_PATH, mFilePath);

						setResult(RESULT_OK, i);
						finish();

                    } else {
						setMessage("写真を保存できませんでした。");
						CaptureActivity.this.cancel();
                    }
				}
			}.execute("---------------");
		}
	}

	private void setMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Toasts only when the caller passed ARGS_DEBUG as true.
	 */
	private void debug(String message) {
		if (bDebug) {
			setMessage(message);
		}
	}

	/**
	 * Returns true only after the JPEG bytes are written and flushed to path. An existing file is
	 * overwritten because append is false.
	 */
	private boolean savePicture(String path, Bitmap bitmap) {
		try {
			final File file = new File(path);
			if (!file.exists()) {
				// The result of mkdirs is not checked. If the directory is missing,
				// FileOutputStream fails later and the method returns false.
				file.getParentFile().mkdirs();
			}
		} catch (Exception ex ) {
            ex.printStackTrace();
            return false;
		}

		// The crop keeps the full height, or the full width when the aspect is too tall for it. Its
		// width is swapped against the requested aspect because cutBitmap rotates by 90 or 270
		// degrees. Example: 300 x 200 requested, bitmap 1920 x 1080 gives width = 200*1080/300 =
		// 720 and x = (1920-720)/2 = 600. After rotation the result is 1080 x 720, which is 3:2.
		int height = bitmap.getHeight();
		int width = mHeight * height / mWidth;
		if (width > bitmap.getWidth()) {
			width = bitmap.getWidth();
			height = mWidth * width / mHeight;
		}

		// Centers the crop. One of x and y is 0, because one side always spans the whole bitmap.
		final int x = (bitmap.getWidth() - width) / 2;
		final int y = (bitmap.getHeight() - height) / 2;

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		boolean isFacingFront = ((PreviewViewWithTextureView) findViewById(R.id.preview)).isFacingFront();
		final Bitmap rotBitmap = cutBitmap(bitmap, x, y, width, height, isFacingFront);

		// The JPEG is built fully in memory at quality 90 before the file is opened, so a compress
		// step never leaves a half-written file open.
		rotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

		OutputStream fileOut = null;
		try {
			fileOut = new BufferedOutputStream(new FileOutputStream(path, false));
			bos.writeTo(fileOut);
			fileOut.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fileOut) {
				try {
					fileOut.close();
				} catch (Exception e) {}
			}
			// Only the cropped copy is recycled. mBitmap is kept through onPause while this save
			// runs, and onDestroy releases it.
			if (null != rotBitmap) {
				rotBitmap.recycle();
			}
		}
		return false;
	}

	/**
	 * bitmapからCapture画像を切り出し画像を回転
	 */
	private static Bitmap cutBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean isFacingFront) {
		// The back camera image is rotated 90 degrees. The front camera image is rotated 270
		// degrees and then mirrored horizontally. createBitmap applies this matrix to the cropped
		// region only, with filtering on, so the output has width and height swapped.
		Matrix mat = new Matrix();
		if (isFacingFront) {
			mat.postRotate(270f);
			mat.postScale(-1f, 1f);
		} else {
			mat.postRotate(90f);
		}

		return Bitmap.createBitmap(bitmap, x, y,
				width, height, mat, true);
	}

	private void cancel() {
		// No result data is attached, so the caller sees RESULT_CANCELED with a null Intent.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit animation, matching the zero transition used when the test activity
		// launches this screen.
		overridePendingTransition(0, 0);
	}
}
