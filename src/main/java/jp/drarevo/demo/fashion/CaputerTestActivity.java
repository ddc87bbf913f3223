/*
 * A test screen for CaptureActivity. onClick launches it with a 300 x 200 aspect, debug toasts and
 * a target file in the public Pictures directory. onActivityResult lists the request code, the
 * result code and the returned path, and shows the saved image when the result is OK and the file
 * exists.
 */
package jp.drarevo.demo.fashion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class CaputerTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_test);
	}

	public void onClick(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);

		intent.putExtra(CaptureActivity.ARGS_WIDTH, 300);
		intent.putExtra(CaptureActivity.ARGS_HEIGHT, 200);

		intent.putExtra(CaptureActivity.ARGS_PATH,
				getCapturedFile("captured.jpg").getAbsolutePath());

		intent.putExtra(CaptureActivity.ARGS_DEBUG, true);
		// Request code 1 comes back as the first line of the result text.
		startActivityForResult(intent, 1);
		overridePendingTransition(0, 0);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		String fPath = null;
		StringBuffer sb = new StringBuffer();
		sb.append("request : ").append(requestCode).append('\n');
		sb.append("result  : ").append(resultCode).append('\n');
        if (null != data && data.hasExtra(CaptureActivity.EX_PATH)) {
			fPath = data.getStringExtra(CaptureActivity.EX_PATH);
			sb.append(fPath).append('\n');
        }
		final ImageView im = (ImageView)findViewById(R.id.image);
		// The placeholder icon is set on every result, so an image from an earlier run does not
		// stay on screen after a cancel.
		im.setImageResource(android.R.drawable.ic_menu_day);

		if (Activity.RESULT_OK == resultCode && null != fPath) {
			try {
				File f = new File(fPath);
				if (!f.exists()) {
					// A missing file is sent to the catch below, which adds the cannot-read
					// message to the label.
					throw new Exception();
				}
				im.setImageURI(Uri.fromFile(f));
			} catch (Exception e) {
				sb.append("画像ファイル読めません 。").append('\n');
			}
		}
		TextView label = (TextView)findViewById(R.id.label);
		label.setText(sb.toString());
    }


    /**
     * Builds Pictures/<package name>/<name> in public external storage. The directory is created
     * later by CaptureActivity.savePicture, not here.
     */
    File getCapturedFile(String name) {
		File extDisRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File root = new File(extDisRoot, getPackageName());
		return new File(root, name);
    }
}
