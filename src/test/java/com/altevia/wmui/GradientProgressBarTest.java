/*
 * Draws the progress bar into a bitmap with native graphics and checks pixels at the knob, the
 * track and the fill. It also checks whether the bar has queued its next animation frame on its
 * handler. The layOut step sets the bar as an activity's content at 240 by 80 and idles the looper
 * before each test. One test sets progress from a worker thread and checks that the redraw reaches
 * the main thread only after the looper runs.
 */
package com.altevia.wmui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * At 240 x 80 the track runs from x 20 to 220 between y 10 and 30; the knob (green ring of radius
 * 15 round a white dot of radius 7) is centred at y 20 and x 20 + 2 * progress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientProgressBarTest {
	/**
	 * The colour of the knob's outer ring.
	 */
	private static final int GREEN = 0xff88d533;
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final GradientProgressBar bar = new GradientProgressBar(activity);

	@Before
	public void layOut() {
		// Idling runs layout, without which getWidth and getHeight would be 0 and createBitmap
		// would fail.
		activity.setContentView(bar, new ViewGroup.LayoutParams(240, 80));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		// A black background keeps unpainted pixels apart from the white track and the green knob.
		b.eraseColor(Color.BLACK);
		bar.draw(new Canvas(b));
		return b;
	}

	private boolean nextFrameScheduled() {
		// A frame counts as scheduled while runSecondaryProgress is still posted on the bar's
		// handler.
		return bar.handler.hasCallbacks(bar.runSecondaryProgress);
	}

	private static boolean filled(Bitmap b, int x) {
		// At y 25, the white track has blue 0xff, so a low blue value means the gradient fill
		// covers that point.
		return Color.blue(b.getPixel(x, 25)) < 0x60; // the gradient, not the white track
	}

	@Test
	public void drawsTheKnobAtHalfAndSchedulesTheNextFrame() {
		bar.setProgress(50);
		Bitmap b = draw();
		// At progress 50 the knob centre is x 20 + 2 * 50 = 120. y 8 lies 12 from the centre,
		// inside the ring of radius 15 but outside the dot of radius 7.
		assertEquals(GREEN, b.getPixel(120, 8));
		assertEquals(Color.WHITE, b.getPixel(120, 20));
		assertTrue(filled(b, 60));
		assertFalse(filled(b, 180));
		assertTrue(nextFrameScheduled());
	}

	@Test
	public void completeIconAndNoFurtherFrameAt100ButFramesAt0() {
		bar.setProgress(100);
		Bitmap b = draw();
		// At 100 the centre is x 220. y 14 is 6 from the centre, where the dot would be, so green
		// there shows the dot is gone.
		assertEquals(GREEN, b.getPixel(220, 14)); // no white dot
		assertEquals(Color.WHITE, b.getPixel(220, 24)); // the tick of ic_progress_complete
		assertTrue(filled(b, 200));
		// At 100 no frame is queued, but going back to 0 queues one again.
		assertFalse(nextFrameScheduled());

		bar.setProgress(0);
		b = draw();
		assertEquals(GREEN, b.getPixel(20, 8));
		assertEquals(Color.WHITE, b.getPixel(20, 20));
		assertFalse(filled(b, 60));
		assertTrue(nextFrameScheduled());
	}

	@Test
	public void setProgressFromAnotherThreadRedrawsOnTheMainThread() throws Exception {
		bar.setProgress(100);
		draw();
		// After a draw, the bar is no longer dirty, which gives a known start point.
		assertFalse(bar.isDirty());
		Thread worker = new Thread(() -> bar.setProgress(70));
		worker.start();
		worker.join();
		assertEquals(70, bar.getProgress());
		// The value changes at once on the worker thread, but the invalidate is posted to the main
		// looper, so the bar is dirty only after idling.
		assertFalse(bar.isDirty());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isDirty());
		// At 70 the knob's ring is at x 20 + 2 * 70 = 160.
		assertEquals(GREEN, draw().getPixel(160, 8));
	}
}
