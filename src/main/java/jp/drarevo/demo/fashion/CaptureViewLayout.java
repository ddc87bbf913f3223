/*
 * A root frame layout holding the camera preview and a frame overlay that marks the capture area.
 * setSize stores the requested width and height. After layout, adjustCaptureFrame gives the frame
 * the preview's width and a height from that ratio, then shows it after a delay. Example: 300 x
 * 200 with a 1080-pixel-wide preview gives ratio 1.5 and a frame 1080 x 720.
 */
package jp.drarevo.demo.fashion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class CaptureViewLayout extends FrameLayout {
	public CaptureViewLayout(Context context) {
		super(context);
	}

	public CaptureViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptureViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int width;
	private int height;

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void adjustCaptureFrame() {
		PreviewViewWithTextureView pv = (PreviewViewWithTextureView)findViewById(R.id.preview);
		View frame = findViewById(R.id.frame);

		// The double cast keeps the fraction: 300 / 200 gives 1.5 rather than 1. setSize must have
		// been called first.
		double ratio = (double)width / height;

		// The frame copies the preview's layout params, takes the measured preview width and
		// derives the height from the ratio.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pv.getLayoutParams());
		lp.gravity = Gravity.CENTER;
		lp.width = pv.getWidth();
		lp.height = (int)(lp.width / ratio);

		frame.setLayoutParams(lp);

		// The frame becomes visible 700 ms later on the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.frame).setVisibility(VISIBLE);
			}
		}, 700);
	}
}
