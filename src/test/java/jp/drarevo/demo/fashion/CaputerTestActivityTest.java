package jp.drarevo.demo.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaputerTestActivityTest {

	/** J1, and the README's start command: the launcher opens with its layout. */
	@Test
	public void opensTestScreen() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		assertNotNull(a.findViewById(R.id.label));
		assertNotNull(a.findViewById(R.id.image));
	}

	static ShadowActivity.IntentForResult clickCapture(CaputerTestActivity a) {
		ViewGroup root = (ViewGroup) a.findViewById(R.id.label).getParent();
		root.getChildAt(0).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** J2 */
	@Test
	public void buttonStartsCaptureForResult() {
		CaputerTestActivity a = Robolectric.setupActivity(CaputerTestActivity.class);
		ShadowActivity.IntentForResult started = clickCapture(a);

		assertEquals(1, started.requestCode);
		Intent i = started.intent;
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(300, i.getIntExtra(CaptureActivity.ARGS_WIDTH, 0));
		assertEquals(200, i.getIntExtra(CaptureActivity.ARGS_HEIGHT, 0));
		assertTrue(i.getBooleanExtra(CaptureActivity.ARGS_DEBUG, false));
		assertTrue(i.getStringExtra(CaptureActivity.ARGS_PATH)
				.endsWith("/Pictures/jp.drarevo.demo.fashion/captured.jpg"));
	}
}
