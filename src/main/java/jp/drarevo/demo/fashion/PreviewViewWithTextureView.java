/*
 * Hosts a Camera preview in a TextureView by registering itself as its own SurfaceTextureListener.
 * When the surface appears, it reads camera 0's facing, opens that camera, binds it to the texture
 * and starts the preview. When the surface is destroyed, it stops and releases the camera. All
 * methods share mCamera, so takePicture and startPreview belong between those two callbacks.
 * isFacingFront returns the facing recorded at open time and is false before that.
 */
package jp.drarevo.demo.fashion;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

/**
 * Shows the camera preview on a TextureView. The camera is opened when the SurfaceTexture becomes
 * available and released when it is destroyed.
 */
public class PreviewViewWithTextureView extends TextureView
		implements TextureView.SurfaceTextureListener {

	Camera mCamera = null;
	boolean bFacingFront = false;

	public PreviewViewWithTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this registration none of the callbacks below run, and the camera is never
		// opened.
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// The first camera, whichever way it faces.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		bFacingFront = Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing;

		mCamera = Camera.open(0);
		try {
			// The texture has to be set before startPreview for the frames to reach this view.
			mCamera.setPreviewTexture(surface);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The null check covers a destroy with no open camera, and clearing the field afterwards
		// keeps a second destroy from releasing it again.
		if (null != mCamera) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Returning true lets TextureView release the texture now, since the camera no longer
		// draws into it.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * 写真撮影、JPEGはcallbackへ
	 */
	public void takePicture(Camera.PictureCallback callback) {
		// The raw callback is null, so callback receives only the JPEG bytes.
		mCamera.takePicture(new DummySutterCallback(), null, callback);
	}

	/**
	 * 再撮影のためプレビュー再開
	 */
	public void startPreview() {
		// The camera stops its preview after takePicture, so this call is what brings the live
		// image back.
		mCamera.startPreview();
	}

	public boolean isFacingFront() {
		return bFacingFront;
	}
}
