/*
 * Tests the launcher CaputerTestActivity, which starts CaptureActivity for a result and shows what
 * comes back. clickCapture presses the launcher's button and reads the started intent from the
 * shadow. The tests then inspect that intent, or replay it through CaptureActivityTest's open and
 * takeAndSave and feed the real result back with receiveResult, or feed hand-made results back.
 * The outputs checked are the label's text and the ImageView's drawable.
 */
package jp.drarevo.demo.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaputerTestActivityTest {

	/** The README's start command: the launcher opens with its layout. */
	@Test
	public void opensTestScreen() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		assertNotNull(a.findViewById(R.id.label));
		assertNotNull(a.findViewById(R.id.image));
	}

	static ShadowActivity.IntentForResult clickCapture(CaputerTestActivity a) {
		// The button is found by position, as the first child of the layout that holds the label,
		// so reordering that layout breaks this helper.
		ViewGroup root = (ViewGroup) a.findViewById(R.id.label).getParent();
		root.getChildAt(0).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void buttonStartsCaptureForResult() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		ShadowActivity.IntentForResult started = clickCapture(a);

		// Request code 1 is what the label later prints after "request :".
		assertEquals(1, started.requestCode);
		Intent i = started.intent;
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(300, i.getIntExtra(CaptureActivity.ARGS_WIDTH, 0));
		assertEquals(200, i.getIntExtra(CaptureActivity.ARGS_HEIGHT, 0));
		assertTrue(i.getBooleanExtra(CaptureActivity.ARGS_DEBUG, false));
		// Only the suffix is checked, because the directory in front of it depends on the
		// environment.
		assertTrue(i.getStringExtra(CaptureActivity.ARGS_PATH)
				.endsWith("/Pictures/jp.drarevo.demo.fashion/captured.jpg"));
	}

	/** The capture started by the button is saved and shown. */
	@Test
	public void showsSavedCapture() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		ShadowActivity.IntentForResult started = clickCapture(a);
		// The launcher's own intent is replayed into a real CaptureActivity, so the file is saved
		// at that intent's ARGS_PATH.
		CaptureActivity c = CaptureActivityTest.open(started.intent, false);
		CaptureActivityTest.takeAndSave(c);

		ShadowActivity sc = shadowOf(c);
		shadowOf(a).receiveResult(started.intent, sc.getResultCode(), sc.getResultIntent());
		String path = started.intent.getStringExtra(CaptureActivity.ARGS_PATH);
		// -1 is RESULT_OK, and the label lists request code, result code and path, each ending in
		// a newline.
		assertEquals("request : 1\nresult  : -1\n" + path + "\n",
				((TextView) a.findViewById(R.id.label)).getText().toString());
		// A drawable width of 480 matches the saved crop, which shows that the written file was
		// loaded.
		assertEquals(480, ((ImageView) a.findViewById(R.id.image)).getDrawable().getIntrinsicWidth());
	}

	/** A missing file and a cancelled capture leave the placeholder. */
	@Test
	public void failedResultsShowPlaceholder() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		ShadowActivity.IntentForResult started = clickCapture(a);
		ImageView im = (ImageView) a.findViewById(R.id.image);
		TextView label = (TextView) a.findViewById(R.id.label);
		// ConstantState is compared because each getDrawable call returns a new Drawable, while
		// drawables from the same resource share one ConstantState.
		Object placeholder = a.getResources().getDrawable(android.R.drawable.ic_menu_day).getConstantState();

		File missing = new File(a.getCacheDir(), "missing.jpg");
		Intent data = new Intent().putExtra(CaptureActivity.EX_PATH, missing.getPath());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
		// A RESULT_OK pointing at a file that does not exist adds an error line after the path and
		// leaves the placeholder in place.
		assertTrue(label.getText().toString().endsWith(missing.getPath() + "\n画像ファイル読めません 。\n"));
		assertEquals(placeholder, im.getDrawable().getConstantState());

		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancel with null data prints only the two code lines and no path.
		assertEquals("request : 1\nresult  : 0\n", label.getText().toString());
		assertEquals(placeholder, im.getDrawable().getConstantState());
	}
}
