/*
 * Tests the custom dialog fragment under Robolectric, with a new activity for each test method.
 * The show helper commits the fragment under the tag "dialog" and idles the main looper so the
 * dialog is showing. Text setters work both before and after showing. A button with no listener
 * dismisses the dialog, while a listener takes over the click and leaves it open. Cancel, back key
 * and touch-outside behaviour are also tested.
 */
package com.altevia.wmui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	private CustomDialogFragment show(CustomDialogFragment dialog) {
		// The transaction commits later, so idling the main looper is what lets getDialog be
		// showing on the next line.
		dialog.show(activity.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textsSetBeforeAndAfterShowingAndAButtonWithoutListenerDismisses() {
		CustomDialogFragment dialog = new CustomDialogFragment();
		// These setters are called before any view exists; their values must reach the views once
		// the dialog is shown.
		dialog.setTitle("New version");
		dialog.setContent("Fixes");
		dialog.setConfirmText("Install");
		dialog.setBackground(R.drawable.ic_launcher);
		show(dialog);
		assertEquals("New version", dialog.titleTextView.getText().toString());
		assertEquals("Fixes", dialog.contentTextView.getText().toString());
		assertEquals("Install", dialog.confirmBtn.getText().toString());
		assertEquals("Cancel", dialog.ignoreBtn.getText().toString());
		assertTrue(dialog.getView().findViewById(R.id.back_layout).getBackground() instanceof BitmapDrawable);

		// Once shown, the setters update the views at once, with no new layout pass.
		dialog.setTitle("v2");
		dialog.setContent("More fixes");
		dialog.setConfirmText("Go");
		dialog.setCanncelText("Later");
		assertEquals("v2", dialog.titleTextView.getText().toString());
		assertEquals("More fixes", dialog.contentTextView.getText().toString());
		assertEquals("Go", dialog.confirmBtn.getText().toString());
		assertEquals("Later", dialog.ignoreBtn.getText().toString());

		// Confirm has no listener, so it dismisses; idling commits the removal before
		// findFragmentByTag returns null.
		dialog.confirmBtn.performClick();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

		// The "dialog" tag can be reused once the first fragment is gone.
		CustomDialogFragment other = show(new CustomDialogFragment());
		assertEquals("Update", other.confirmBtn.getText().toString());
		other.ignoreBtn.performClick();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void listenersBackAndCanCancel() {
		CustomDialogFragment dialog = new CustomDialogFragment();
		// Slots 0 to 2 record the confirm view, the ignore view and the cancelled dialog.
		final Object[] got = new Object[3];
		dialog.setConfirmBtnOnBtnClickListener(v -> got[0] = v);
		dialog.setIgnoreBtnOnBtnClickListener(v -> got[1] = v);
		dialog.setOnCancelListener(d -> got[2] = d);
		// Turning cancel off before show disables the ignore button, and turning it on afterwards
		// enables it again.
		dialog.setCanCancel(false);
		show(dialog);
		assertFalse(dialog.ignoreBtn.isEnabled());
		dialog.setCanCancel(true);
		assertTrue(dialog.ignoreBtn.isEnabled());

		dialog.confirmBtn.performClick();
		dialog.ignoreBtn.performClick();
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertSame(dialog.confirmBtn, got[0]);
		assertSame(dialog.ignoreBtn, got[1]);
		assertSame(dialog, got[2]);
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void aTouchOutsideClosesTheDialogUnlessTurnedOff() {
		CustomDialogFragment fragment = new CustomDialogFragment();
		// Closing is turned off before show, then each pass of the loop sets it to false and then
		// to true.
		fragment.setIfCloseWhenTouchBlank(false);
		Dialog dialog = show(fragment).getDialog();
		for (boolean close : new boolean[] {false, true}) {
			fragment.setIfCloseWhenTouchBlank(close);
			// a touch on the dialog's own blank padding keeps it open
			dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
			dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
			assertTrue(dialog.isShowing());
			// The point (-20, -20) lies outside the dialog window, so it closes the dialog and
			// removes the fragment only when closing is on.
			dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -20, -20, 0));
			dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -20, -20, 0));
			idle();
			assertEquals(!close, dialog.isShowing());
			assertEquals(!close, fragment.isAdded());
		}
	}
}
