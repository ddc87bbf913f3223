/*
 * A shutter callback whose onShutter does nothing.
 */
package jp.drarevo.demo.fashion;

import android.hardware.Camera;

class DummySutterCallback implements Camera.ShutterCallback {
	@Override
	public void onShutter() {
	}
}
