/*
 * Builds the title bar from Robolectric attribute sets, or from code alone, and checks the texts,
 * icons, title size and visibility of its views. The left button finishes the activity unless a
 * listener replaces that default. Visibility attributes take View visibility numbers: "0" is
 * VISIBLE and "4" is INVISIBLE. Title size is checked at the default density and at xhdpi.
 */
package com.altevia.wmui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The bar becomes the whole content view, so finishing can be observed on this activity.
	 */
	private TitleBar show(AttributeSet attrs) {
		TitleBar bar = new TitleBar(activity, attrs);
		activity.setContentView(bar);
		return bar;
	}

	private TextView text(TitleBar bar, int id) {
		return (TextView) bar.findViewById(id);
	}

	@Test
	public void attributesSetTextsIconsAndVisibilityAndLeftButtonFinishes() {
		TitleBar bar = show(Robolectric.buildAttributeSet()
				.addAttribute(R.attr.common_title_name, "Settings")
				.addAttribute(R.attr.common_title_text_size, "20sp")
				.addAttribute(R.attr.common_left_icon_src, "@drawable/btn_back_press")
				.addAttribute(R.attr.common_right_icon_src, "@drawable/ic_launcher")
				.addAttribute(R.attr.common_right_btn_visible, "0")
				.addAttribute(R.attr.common_left_text, "Back")
				.addAttribute(R.attr.common_left_text_visible, "0")
				.addAttribute(R.attr.common_right_text, "Done")
				.addAttribute(R.attr.common_right_text_visible, "4")
				.addAttribute(R.attr.common_right_btn_flag_text, "3")
				.addAttribute(R.attr.common_right_btn_flag_visible, "0")
				.build());
		assertEquals("Settings", bar.titleView.getText().toString());
		// At the default mdpi density, 20sp is 20 pixels.
		assertEquals(20f, bar.titleView.getTextSize(), 0.01f);
		// The left icon from the attribute is a decoded bitmap 64 pixels wide, not the default
		// state list.
		assertEquals(64, ((BitmapDrawable) bar.leftBtn.getDrawable()).getBitmap().getWidth());
		ImageButton right = (ImageButton) bar.findViewById(R.id.right_btn);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(right.getDrawable() instanceof BitmapDrawable);
		assertEquals("Back", text(bar, R.id.left_text).getText().toString());
		assertEquals(View.VISIBLE, text(bar, R.id.left_text).getVisibility());
		assertEquals("Done", text(bar, R.id.right_text).getText().toString());
		assertEquals(View.INVISIBLE, text(bar, R.id.right_text).getVisibility());
		assertEquals("3", text(bar, R.id.right_btn_flag).getText().toString());
		assertEquals(View.VISIBLE, text(bar, R.id.right_btn_flag).getVisibility());

		assertFalse(activity.isFinishing());
		// performClick returns true only when a click listener is set; here it is the default one,
		// which finishes the activity.
		assertTrue(bar.leftBtn.performClick());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAttributesOnlyTheBackButtonShows() {
		TitleBar bar = show(Robolectric.buildAttributeSet().build());
		assertEquals(View.VISIBLE, bar.leftBtn.getVisibility());
		assertTrue(bar.leftBtn.getDrawable() instanceof StateListDrawable);
		assertEquals("", bar.titleView.getText().toString());
		// Without attributes the title is empty at 16 pixels, and every optional view is GONE.
		assertEquals(16f, bar.titleView.getTextSize(), 0.01f);
		for (int id : new int[] {R.id.right_btn, R.id.left_text, R.id.right_text, R.id.right_btn_flag}) {
			assertEquals(View.GONE, bar.findViewById(id).getVisibility());
		}
	}

	@Test
	public void listenersReplaceTheDefaultsAndTheFlagTextStaysHidden() {
		TitleBar bar = show(Robolectric.buildAttributeSet()
				.addAttribute(R.attr.common_right_btn_visible, "0").build());
		final View[] clicked = new View[2];
		bar.setLeftClickListener(v -> clicked[0] = v);
		bar.setRightClickListener(v -> clicked[1] = v);
		bar.leftBtn.performClick();
		bar.findViewById(R.id.right_btn).performClick();
		assertSame(bar.leftBtn, clicked[0]);
		assertSame(bar.findViewById(R.id.right_btn), clicked[1]);
		assertFalse(activity.isFinishing());

		// Only the flag text changes; the flag stays GONE because its visibility attribute was
		// never set.
		bar.updateRightFlag("9+");
		assertEquals("9+", text(bar, R.id.right_btn_flag).getText().toString());
		assertEquals(View.GONE, text(bar, R.id.right_btn_flag).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void titleSizeIsScaledOnlyOnceAboveMdpi() {
		TitleBar bar = show(Robolectric.buildAttributeSet()
				.addAttribute(R.attr.common_title_text_size, "20sp").build());
		// xhdpi has density 2, so 20sp becomes 40 pixels and the default 16 becomes 32. Each is
		// scaled once, not twice.
		assertEquals(40f, bar.titleView.getTextSize(), 0.01f);
		assertEquals(32f, show(Robolectric.buildAttributeSet().build()).titleView.getTextSize(), 0.01f);
	}

	@Test
	public void barBuiltInCodeHasTheDefaultBackButtonAndWorkingSetters() {
		// The code-only constructor must also give the default back button, its finishing click
		// and a working flag setter.
		TitleBar bar = new TitleBar(activity);
		activity.setContentView(bar);
		bar.updateRightFlag("2");
		assertEquals("2", text(bar, R.id.right_btn_flag).getText().toString());
		assertTrue(bar.leftBtn.getDrawable() instanceof StateListDrawable);
		assertTrue(bar.leftBtn.performClick());
		assertTrue(activity.isFinishing());
	}
}
