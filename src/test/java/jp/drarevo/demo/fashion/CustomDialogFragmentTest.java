/*
 * Shows CustomDialogFragment in a plain FragmentActivity, with a message passed in a Bundle under
 * the key "message", and checks the AlertDialog it builds. The first test reads the message and
 * the positive button, then closes the dialog. The second test recreates the activity and looks up
 * the rebuilt fragment by its tag.
 */
package jp.drarevo.demo.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {

	@Test
	public void showsMessageAndCloses() {
		FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
		Bundle b = new Bundle();
		b.putString("message", "保存しました");
		CustomDialogFragment f = new CustomDialogFragment(b);
		f.show(a.getSupportFragmentManager(), "dialog");
		// show commits a transaction, so the looper must run before getDialog returns a showing
		// dialog.
		ShadowLooper.idleMainLooper();

		AlertDialog d = (AlertDialog) f.getDialog();
		assertTrue(d.isShowing());
		// The message is shown with a leading newline and space and a trailing newline around the
		// text passed in.
		assertEquals("\n 保存しました\n",
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		Button close = d.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("閉じる", close.getText().toString());
		close.performClick();
		// The click's dismissal takes effect only once the looper runs.
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
	}

	/** The system rebuilds a showing dialog when the activity is recreated. */
	@Test
	public void survivesRecreate() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		Bundle b = new Bundle();
		b.putString("message", "保存しました");
		new CustomDialogFragment(b).show(c.get().getSupportFragmentManager(), "dialog");
		ShadowLooper.idleMainLooper();

		// After recreate, the fragment manager holds a new instance rather than the one built from
		// b, so it is looked up by the "dialog" tag.
		c.recreate();
		ShadowLooper.idleMainLooper();
		CustomDialogFragment f = (CustomDialogFragment) c.get().getSupportFragmentManager()
				.findFragmentByTag("dialog");
		assertEquals("\n 保存しました\n",
				((TextView) f.getDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
