/*
 * Robolectric tests that draw RootActionView with native graphics into a bitmap and check single
 * pixels at known radii. They check the default art, the art and ripple colours set by attributes,
 * the colour resources used when no attribute is given, and the setters. They also follow the scan
 * animation through the view's redraw requests and a worker thread whose class name ends in
 * RadarSweep. The animation must keep requesting redraws until a result icon is shown, and that
 * thread must end once the view leaves the screen.
 */
package com.lorsalix.root.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorsalix.root.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Default art, centred in the 200 px view: border ring (r 91-100), back disc (r 90), running ring
 * (a quarter arc near r 96), face (r 65) with two eyes; ic_launcher is a green disc (r 23).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootActionViewTest {
	/**
	 * Fully opaque colours, so under native rendering the pixels away from edges must equal them
	 * exactly.
	 */
	private static final int FACE = 0xfffff3e0, RING = 0xffffc107, BORDER = 0xff37474f, BACK = 0xff1565c0,
			LAUNCHER = 0xff43a047;
	/**
	 * setup drives the activity to resumed, so a content view set later gets measured and laid out
	 * when the main looper is idled.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private RootActionView show(AttributeSet attrs) {
		RootActionView view = new RootActionView(activity, attrs);
		activity.setContentView(view);
		idle();
		return view;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap draw(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A black fill makes any pixel the view leaves unpainted read as black rather than
		// transparent.
		b.eraseColor(Color.BLACK);
		view.draw(new Canvas(b));
		return b;
	}

	private static Bitmap solid(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Whether a redraw was requested, waiting for one up to waitMs. */
	private static boolean redrawRequested(View view, long waitMs) throws InterruptedException {
		// Polls every 20 ms, idling the looper each time. isDirty stays true from an invalidate
		// until the next draw, so a draw followed by a true result means the animation asked for
		// another frame.
		long end = System.currentTimeMillis() + waitMs;
		do {
			Thread.sleep(20);
			idle();
		} while (!view.isDirty() && System.currentTimeMillis() < end);
		return view.isDirty();
	}

	/**
	 * Scans every live thread's stack for a frame of a class ending in RadarSweep, i.e. whether
	 * the scan's worker is still running.
	 */
	private static boolean sweeping() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("RadarSweep"))
					return true;
		return false;
	}

	private static boolean isRed(int pixel) {
		// Thresholds rather than exact values, because the ripple is blended and antialiased.
		return Color.red(pixel) > 0xf0 && Color.green(pixel) < 0x20;
	}

	@Test
	public void scanAnimatesUntilTheResultIconShows() throws Exception {
		RootActionView view = show(Robolectric.buildAttributeSet().build());
		assertEquals(200, view.getWidth());
		assertEquals(200, view.getHeight());
		Bitmap b = draw(view);
		// (100, 50) lies 50 px above the centre, inside the face of radius 65. (168, 32) lies 68
		// px right and 68 px up, about 96 px out, on the top-right quarter of the running ring.
		assertEquals(FACE, b.getPixel(100, 50));
		assertEquals(RING, b.getPixel(168, 32));

		view.setVisibility(View.INVISIBLE);
		view.startScan();
		view.startScan(); // the second scan takes over from the first
		// Starting a scan makes an invisible view visible again.
		assertEquals(View.VISIBLE, view.getVisibility());
		// Each frame clears the dirty flag by drawing, so two rounds show redraws keep being
		// requested.
		for (int frame = 0; frame < 2; frame++) {
			draw(view);
			assertTrue(redrawRequested(view, 2000));
		}

		view.showReslutIcon(R.drawable.ic_launcher);
		Thread.sleep(100);
		idle();
		b = draw(view);
		assertEquals(LAUNCHER, b.getPixel(100, 100));
		// The same point that showed the running ring now shows the border: the ring is gone once
		// the result icon shows.
		assertEquals(BORDER, b.getPixel(168, 32));
		assertFalse(redrawRequested(view, 100));

		view.startScan();
		assertTrue(redrawRequested(view, 2000) && sweeping());
		// Replacing the content detaches the view; the loop waits at most 100 × 20 ms = 2 s for
		// the worker to end.
		activity.setContentView(new View(activity)); // the screen drops the view mid-scan
		for (int wait = 0; wait < 100 && sweeping(); wait++)
			Thread.sleep(20);
		assertFalse(sweeping());
	}

	@Test
	public void attributesSetArtAndRippleColoursWhichDefaultToTheColourResources() {
		RootActionView view = show(Robolectric.buildAttributeSet()
				.addAttribute(R.attr.radar_sweep_degree, "2")
				.addAttribute(R.attr.radar_start_color, "#FFFF0000")
				.addAttribute(R.attr.radar_end_color, "#FFFF0000")
				.addAttribute(R.attr.radar_sweep_radius_margin, "10")
				.addAttribute(R.attr.radar_circle_expand_speed, "50")
				.addAttribute(R.attr.radar_top_src, "@drawable/ic_launcher")
				.addAttribute(R.attr.radar_border_src, "@drawable/root_circle_running")
				.addAttribute(R.attr.radar_back_src, "@drawable/check_root_small_back")
				.build());
		view.setIfShowWater(true);
		Bitmap b = draw(view);
		// 15 px above the centre, inside the 23 px launcher disc used as the top image.
		assertEquals(LAUNCHER, b.getPixel(100, 85));
		assertEquals(RING, b.getPixel(168, 168)); // the border arc, unrotated
		assertEquals(BORDER, b.getPixel(32, 168)); // the back ring
		// Start and end colours are both red, so the ripple reads red.
		assertTrue(isRed(b.getPixel(175, 100))); // the ripple, r 85
		view.showReslutIcon(R.drawable.root_pet_no_eye);
		b = draw(view);
		assertEquals(FACE, b.getPixel(100, 85));
		// With the result icon shown, the point the ripple covered shows the back colour.
		assertEquals(BACK, b.getPixel(175, 100));

		view = show(Robolectric.buildAttributeSet().build());
		view.setIfShowWater(true);
		int ripple = draw(view).getPixel(170, 100); // light blue sweep_start_color, r 75
		assertTrue(Integer.toHexString(ripple), Color.green(ripple) > 0xa0 && Color.red(ripple) > 0x60);
	}

	@Test
	public void settersChangeWhatIsDrawnAndTheSize() {
		RootActionView view = show(Robolectric.buildAttributeSet().build());
		view.setBackground(solid(200, Color.RED));
		view.setTopIcon(solid(40, Color.MAGENTA));
		view.setIfShowWater(true);
		view.setSweepGradientColor(Color.RED, Color.RED);
		// first frame: 10 of 20 steps, so the half opaque ripple is half way from r 85 (half the
		// back, less 15) to r 95 (half the border, less 5)
		view.setSweeepDegree(10);
		view.setCircleExpandReverseSpeed(20);
		view.setSweepRadiusMargin(5);
		Bitmap b = draw(view);
		assertEquals(Color.RED, b.getPixel(2, 2));
		// The 40 px top icon is centred, so a point 16 px above the centre is inside its 20 px
		// half-width.
		assertEquals(Color.MAGENTA, b.getPixel(100, 84));
		int ripple = b.getPixel(13, 100);
		assertTrue(Integer.toHexString(ripple), Color.red(ripple) > 0x70 && Color.red(ripple) > Color.blue(ripple));
		assertEquals(BORDER, b.getPixel(7, 100));

		view.setRadarBorder(solid(120, Color.BLUE));
		// A 0, 0 measure spec is UNSPECIFIED on both axes, so the view reports its own size, which
		// here follows the 120 px border bitmap.
		view.measure(0, 0);
		assertEquals(120, view.getMeasuredWidth());
		assertEquals(120, view.getMeasuredHeight());
	}

	@Test
	public void viewBuiltInCodeDrawsTheDefaultArtAndRipple() {
		// The one-argument constructor, with no attribute set, must give the same defaults as an
		// empty one.
		RootActionView view = new RootActionView(activity);
		activity.setContentView(view);
		idle();
		view.setIfShowWater(true);
		Bitmap b = draw(view);
		assertEquals(200, view.getWidth());
		assertEquals(FACE, b.getPixel(100, 50));
		assertEquals(RING, b.getPixel(168, 32));
		int ripple = b.getPixel(170, 100); // light blue sweep_start_color, r 75
		assertTrue(Integer.toHexString(ripple), Color.green(ripple) > 0xa0 && Color.red(ripple) > 0x60);
	}
}
