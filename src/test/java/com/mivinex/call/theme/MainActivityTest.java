/*
 * Starts each of the two activities under Robolectric and checks what it puts in its content view.
 * The launcher MainActivity is expected to show a CallShowLayout built from the installed theme
 * images, with the view of id 10002 hidden and the slider shown. The MainActivity in the common
 * package is expected to show only the activity_main layout. setUp copies the images into
 * style/use before any activity starts.
 */
package com.mivinex.call.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		ThemeTestSupport.reset();
		ThemeTestSupport.installTheme(RuntimeEnvironment.getApplication(), "use");
	}

	@Test
	public void launcherShowsTheIncomingCallScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof CallShowLayout);
		CallShowLayout layout = (CallShowLayout) content;

		// The wallpaper and the in-call bar's background are the theme's images, not the cyan fallback.
		assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		// Its background is a BitmapDrawable loaded from the theme, even though the bar stays GONE
		// until a call is answered.
		View inCallBar = layout.findViewById(10002);
		assertTrue(inCallBar.getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, inCallBar.getVisibility());

		IOSSlideView slider = (IOSSlideView) layout.getChildAt(3);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// The slide bar wraps its background image, 120 px at 240 dpi drawn at the screen's 160 dpi.
		assertEquals(80, slider.getHeight());
	}

	@Test
	public void plainActivityShowsActivityMain() {
		com.mivinex.call.theme.common.MainActivity activity =
				Robolectric.setupActivity(com.mivinex.call.theme.common.MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		View expected = activity.getLayoutInflater().inflate(R.layout.activity_main, null);
		assertEquals(1, content.getChildCount());
		// Requires exactly one child and compares only its class with the root of a freshly
		// inflated activity_main, not the children inside it.
		assertEquals(expected.getClass(), content.getChildAt(0).getClass());
	}
}
