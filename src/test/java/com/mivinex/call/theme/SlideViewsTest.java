/*
 * Exercises IOSSlideView and AplSlideView on a plain Activity rather than MainActivity. setUp
 * points DrawableManage at src/main so the sliders find their images, and builds an unattached
 * CallShowLayout only for its observable. aplSlider hands that observable to the slider, so the
 * codes it reports reach events through the layout's listener. show places a slider full width in
 * a FrameLayout as the content view and idles the main looper, so the slider is laid out before
 * any touch.
 */
package com.mivinex.call.theme;

import static com.mivinex.call.theme.ThemeTestSupport.blockLeft;
import static com.mivinex.call.theme.ThemeTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mivinex.call.theme.common.DrawableManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 11: AplSlideView given a CallObservable, and the demo slide of both sliders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideViewsTest {

	private Activity activity;
	private CallShowLayout layout;
	private final List<Object> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		ThemeTestSupport.reset();
		activity = Robolectric.setupActivity(Activity.class);
		// reset has dropped the singleton, so this getInstance creates a fresh one and the base
		// path holds for the whole test.
		DrawableManage.getInstance(activity).setResBasePath(new File("src/main").getAbsolutePath());
		// A theme writer's layout hands its observable to the slider.
		layout = new CallShowLayout(activity);
		layout.setOnCallListener((observable, code) -> events.add(code));
	}

	private <T extends View> T show(T slider) {
		FrameLayout screen = new FrameLayout(activity);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the slider's height comes
		// from its own measuring.
		screen.addView(slider, new FrameLayout.LayoutParams(-1, -2));
		activity.setContentView(screen);
		shadowOf(Looper.getMainLooper()).idle();
		return slider;
	}

	private AplSlideView aplSlider() {
		AplSlideView slider = show(new AplSlideView(activity));
		// The observable is wired after show, while the slider is already on screen.
		slider.setOnCallListener(layout.observable);
		return slider;
	}

	@Test
	public void aplSliderAnswersAtTheEndAndRefuses() {
		AplSlideView slider = aplSlider();
		// A press on the track beside the block drags nothing.
		touch(slider, MotionEvent.ACTION_DOWN, 150, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 232, 40);
		touch(slider, MotionEvent.ACTION_UP, 232, 40);
		// These are the same gestures as in the IOSSlideView tests: a drag from x 40 to 232
		// answers with 1, and a tap at x 276 refuses with 2.
		touch(slider, MotionEvent.ACTION_DOWN, 40, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 232, 40);
		touch(slider, MotionEvent.ACTION_UP, 232, 40);
		touch(slider, MotionEvent.ACTION_DOWN, 276, 40);
		touch(slider, MotionEvent.ACTION_UP, 276, 40);
		assertEquals(List.of(1, 2), events);
	}

	@Test
	public void aplSliderAnswersWhenReleasedJustShortOfTheEnd() throws Exception {
		// A block as tall as the track: dragging stops 2 px short of the end, and the release answers.
		File theme = Files.createTempDirectory("theme").toFile();
		// The 90 x 90 blank PNG is written after the other images are copied, so it replaces the
		// theme's slide block image in the temp folder.
		File drawables = new File(theme, "res/drawable");
		ThemeTestSupport.copyImages(drawables);
		try (FileOutputStream out = new FileOutputStream(new File(drawables, ResourcePath.IOS_STYLE_SLIDE_IMG))) {
			Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		DrawableManage.getInstance(activity).setResBasePath(theme.getPath());
		AplSlideView slider = aplSlider();
		touch(slider, MotionEvent.ACTION_DOWN, 40, 40);
		// The drag to x 201 reports nothing while moving; only the release answers.
		touch(slider, MotionEvent.ACTION_MOVE, 201, 40);
		assertTrue(events.isEmpty());
		touch(slider, MotionEvent.ACTION_UP, 201, 40);
		assertEquals(List.of(1), events);
	}

	@Test
	public void demoSlidesTheBlockByItselfAndIgnoresTouches() throws Exception {
		// Runs the same checks for both sliders: pass 0 uses an IOSSlideView, and pass 1 an
		// AplSlideView wired to the observable.
		for (int apl = 0; apl < 2; apl++) {
			View slider = apl == 0 ? show(new IOSSlideView(activity)) : aplSlider();
			int rest = blockLeft(slider);
			if (slider instanceof IOSSlideView) {
				((IOSSlideView) slider).startAutoPlay();
			} else {
				((AplSlideView) slider).startAutoPlay();
			}
			touch(slider, MotionEvent.ACTION_DOWN, 40, 40);
			// During the demo a move returns false and the block keeps its rest edge, so touches
			// do not drag it.
			assertFalse(touch(slider, MotionEvent.ACTION_MOVE, 232, 40));
			assertEquals(rest, blockLeft(slider));
			// Waits 1300 ms of real time and then runs what was posted to the main looper. By then
			// the demo must have moved the block right of its rest edge.
			Thread.sleep(1300);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(blockLeft(slider) > rest);
		}
		// Detached, the demo stops.
		activity.setContentView(new View(activity));
		// The demo reports no code from either slider.
		assertTrue(events.isEmpty());
	}
}
