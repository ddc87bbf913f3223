/*
 * A fragment form of the capture screen. It inflates the same layout, sizes the frame from its
 * arguments and takes a picture. On next it hands the decoded bitmap to an OnCaptureListener
 * instead of writing a file, then removes itself. setListener must be called before the fragment
 * resumes, or onResume removes it straight away. mBitmap is set by the picture callback, passed to
 * the listener and recycled in onPause (when no hand-off is running) or in onDetach.
 */
package jp.drarevo.demo.fashion;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class CaptureFragment extends Fragment
		implements View.OnClickListener, Camera.PictureCallback {
	private static final String TAG = CaptureFragment.class.toString();
	
	public static final String ARGS_WIDTH = "capture_width";
	public static final String ARGS_HEIGHT = "capture_height";
	public static final String ARGS_PATH = "capture_path";

	/**
	 * OnCaptured is called from doInBackground, off the UI thread. The bitmap still belongs to
	 * this fragment, which recycles it on detach, so the listener must finish with it or copy it.
	 */
	public interface OnCaptureListener {
		public abstract void OnCaptured(CaptureFragment fragment, Bitmap bmp);
		public abstract void onCanceled(CaptureFragment fragment);
	}
	OnCaptureListener mListener = null;


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.capture_layout, container, false);

		final View button = v.findViewById(R.id.capture_button);
		button.setOnClickListener(this);

		final View cancel = v.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(this);

		final View next = v.findViewById(R.id.next_button);
		next.setOnClickListener(this);
		next.setVisibility(View.INVISIBLE);

		final Bundle args = getArguments();
		// The fragment needs an arguments Bundle; getInt returns 0 for a missing key.
		final int w = args.getInt(ARGS_WIDTH);
		final int h = args.getInt(ARGS_HEIGHT);

		((CaptureViewLayout) v).setSize(w, h);

		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				((CaptureViewLayout) v).adjustCaptureFrame();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a listener a captured image would have nowhere to go, so the fragment closes
		// itself.
		if (null == mListener) {
			Log.e(TAG, "mListener is null. close fragment.");
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A running hand-off (next disabled) still reads the bitmap; onDetach recycles it then.
		if (getView().findViewById(R.id.next_button).isEnabled()) {
			releaseBitmap();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// This runs whatever the button state is, so the bitmap is always freed once the fragment
		// leaves its activity.
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	Bitmap mBitmap = null;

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
		PreviewViewWithTextureView pv = (PreviewViewWithTextureView) getView().findViewById(R.id.preview);
		pv.takePicture(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only next is revealed here; the capture button stays hidden.
					getView().findViewById(R.id.next_button).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.next_button).bringToFront();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.capture_button == v.getId()) {
			v.setEnabled(false);
			v.setVisibility(View.INVISIBLE);
			capture();
		} else if (R.id.cancel_button == v.getId()) {
			if (null != mListener) {
				mListener.onCanceled(this);
			}
			finish();
		} else if (R.id.next_button == v.getId()) {
			// Disabled before the task so it cannot fire twice and onPause keeps mBitmap during
			// the hand-off.
			v.setEnabled(false);
			new AsyncTask<Bitmap, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Bitmap... params) {
					mListener.OnCaptured(CaptureFragment.this, mBitmap);
					// Always true, so finish always follows a hand-off.
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
                    if (result) {
                        finish();
                    }
				}
			}.execute(mBitmap);
		}
	}

	public void finish() {
		// Clearing the listener stops any further callbacks before the removal transaction is
		// committed.
		mListener = null;
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	public void setListener(OnCaptureListener listener) {
		this.mListener = listener;
	}
}
