/*
 * Checks where CallShowLayout loads its images from, and how it shows the caller's details and
 * picture. Each test builds a layout on the application context; show calls inflate with a base
 * path when one is given and then calls initView(true). The wallpaper, child 0, tells the source:
 * a BitmapDrawable means an image was found, and a cyan ColorDrawable means the fallback was used.
 */
package com.mivinex.call.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 3 and 4: the host points the layout at the theme's images and passes the caller's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallShowLayoutTest {

	/**
	 * The project's own src/main folder serves as a base path, because its res/drawable holds the
	 * theme images that ThemeTestSupport also copies.
	 */
	private static final String THEME = new File("src/main").getAbsolutePath();

	private Application app;

	@Before
	public void setUp() throws Exception {
		ThemeTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static Drawable wallpaper(CallShowLayout layout) {
		return ((ImageView) layout.getChildAt(0)).getDrawable();
	}

	private static void assertCyan(Drawable drawable) {
		assertEquals(Color.CYAN, ((ColorDrawable) drawable).getColor());
	}

	private CallShowLayout show(String basePath) {
		CallShowLayout layout = new CallShowLayout(app);
		if (basePath != null) {
			layout.inflate(basePath);
		}
		// initView runs after inflate, so the base path is already set when the images are read.
		layout.initView(true);
		return layout;
	}

	@Test
	public void imagesComeFromTheBasePath() {
		assertTrue(wallpaper(show(THEME)) instanceof BitmapDrawable);
	}

	@Test
	public void blankBasePathIsRefused() {
		// Both the empty string and null must throw NullPointerException; any other exception type
		// escapes the catch and fails the test as well.
		for (String blank : new String[] {"", null}) {
			try {
				new CallShowLayout(app).inflate(blank);
				fail("inflate(" + blank + ") accepted");
			} catch (NullPointerException expected) {
			}
		}
	}

	@Test
	public void previewFolderIsReadUnlessABasePathIsSet() throws Exception {
		ThemeTestSupport.installTheme(app, "preview");
		CallShowLayout preview = new CallShowLayout(app);
		// inflate(true) with no base path reads from the style/preview folder installed just
		// above.
		preview.inflate(true);
		preview.initView(true);
		assertTrue(wallpaper(preview) instanceof BitmapDrawable);

		// A base path that does not exist yields the cyan fallback rather than an exception.
		assertCyan(wallpaper(show(new File("no-such-theme").getAbsolutePath())));
	}

	@Test
	public void packagedDrawablesAreUsedWithResRes() {
		// RES_FROM is static and outlives the test; reset in setUp sets it back to RES_FILE.
		CallShowLayout.RES_FROM = CallShowLayout.RES_RES;
		assertTrue(wallpaper(show(null)) instanceof BitmapDrawable);
	}

	@Test
	public void missingImageFallsBackToCyan() {
		// Nothing is installed in the app's style/use folder.
		assertCyan(wallpaper(show(null)));
	}

	@Test
	public void callerDetailsAreShown() {
		CallShowLayout layout = show(THEME);
		ViewGroup header = (ViewGroup) layout.getChildAt(1);
		TextView name = (TextView) header.getChildAt(0);
		TextView location = (TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(0);
		TextView sign = (TextView) layout.getChildAt(2);

		// The name is shown when it is non-empty, and the number when the name is empty. With a
		// null name and an empty number, the text from the previous call stays.
		layout.setName("张三", "13800000000");
		assertEquals("张三", name.getText().toString());
		layout.setName("", "13800000000");
		assertEquals("13800000000", name.getText().toString());
		layout.setName(null, "");
		assertEquals("13800000000", name.getText().toString());

		// An empty location and a null sign do not overwrite what was shown before.
		layout.setLocation("北京");
		layout.setLocation("");
		assertEquals("北京", location.getText().toString());
		layout.setSign("你好");
		layout.setSign(null);
		assertEquals("你好", sign.getText().toString());
	}

	@Test
	public void pictureIsScaledToTheScreenAndTurnedByItsExif() throws Exception {
		CallShowLayout layout = show(THEME);
		// The picture is fitted to the 320 x 470 screen by height. For example, 630 x 920 becomes
		// 470 high and 630 × 470 / 920 ≈ 321.8, rounded to 322 wide.
		File plain = ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "plain.jpg"), 630, 920, null);
		layout.setPicture(plain.getPath(), "1");
		Bitmap shown = ((BitmapDrawable) wallpaper(layout)).getBitmap();
		assertEquals(322, shown.getWidth());
		assertEquals(470, shown.getHeight());

		// With ROTATE_90 the result is 470 x 322, which is the same 322 x 470 scaled bitmap
		// turned. Scaling therefore uses the stored pixel size, and the turn comes afterwards.
		File turned = ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "turned.jpg"), 630, 920,
				String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
		layout.setPicture(turned.getPath(), "1");
		shown = ((BitmapDrawable) wallpaper(layout)).getBitmap();
		assertEquals(470, shown.getWidth());
		assertEquals(322, shown.getHeight());
	}

	@Test
	public void unreadablePictureIsDeletedAndTheOldOneStays() throws Exception {
		CallShowLayout layout = show(THEME);
		layout.setPicture(ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "a.jpg"), 100, 100, null).getPath(), "1");
		Drawable before = wallpaper(layout);

		// Text bytes under a .jpg name cannot be decoded. setPicture is expected to delete the
		// file and keep the very same wallpaper Drawable.
		File broken = new File(app.getCacheDir(), "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not an image".getBytes());
		}
		layout.setPicture(broken.getPath(), "1");
		assertFalse(broken.exists());
		assertSame(before, wallpaper(layout));
	}
}
