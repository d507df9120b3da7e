/*
 * Tests the static helpers in BitmapManage, DimensioningUtil, AnimationUtil and ShapeUtil, and the
 * DrawableManage singleton, on the 320 x 470, 160 dpi screen asserted below. setUp clears the
 * shared statics and points DrawableManage at src/main, so names such as hand.png resolve to theme
 * images. The thumbnail tests write their own JPEGs into the cache folder with writeJpeg.
 */
package com.mivinex.call.theme.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivinex.call.theme.ThemeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Job 12: the helpers that theme writers call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ThemeTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		DrawableManage.getInstance(app).setResBasePath(new File("src/main").getAbsolutePath());
	}

	private static void assertSize(int width, int height, Bitmap bitmap) {
		// Joins width and height into one "WxH" string, so a failure message shows both sides
		// together.
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void thumbnailsFitTheirKind() throws Exception {
		String big = ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "big.jpg"), 1000, 1000, null).getPath();
		// MINI_KIND brings 1000 x 1000 down to 240 x 240. SELF_KIND takes its target from the last
		// two arguments, here 100 x 50.
		assertSize(240, 240, BitmapManage.getThumbnailBitmapNotFromSoft(app, big, BitmapManage.MINI_KIND, 0, 0));
		// One side reaches the target and the other stays at or above it.
		assertSize(100, 100, BitmapManage.getThumbnailBitmapNotFromSoft(app, big, BitmapManage.SELF_KIND, 100, 50));
		// MICRO_KIND keeps the 1000:640 ratio: 1000 / 5 = 200 and 640 / 5 = 128.
		String wide = ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "wide.jpg"), 1000, 640, null).getPath();
		assertSize(200, 128, BitmapManage.getThumbnailBitmapNotFromSoft(app, wide, BitmapManage.MICRO_KIND, 0, 0));

		// An image within the target is kept, only turned by its EXIF orientation.
		String small = ThemeTestSupport.writeJpeg(new File(app.getCacheDir(), "small.jpg"), 100, 50, "8").getPath();
		// EXIF orientation "8" is read back as 270 degrees. The 100 x 50 image is then only turned
		// to 50 x 100, with no scaling.
		assertEquals(270, BitmapManage.getExifOrientation(small));
		assertSize(50, 100, BitmapManage.getThumbnailBitmapNotFromSoft(app, small, BitmapManage.MINI_KIND, 0, 0));
	}

	@Test
	public void streamIsReadWholeAndClosed() throws Exception {
		// The byte cast wraps every 256, so the 3000 bytes are not uniform and a lost or reordered
		// chunk would change the array.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		final boolean[] closed = {false};
		// close is overridden only to record that readStream2Byte calls it.
		InputStream in = new ByteArrayInputStream(data) {
			@Override
			public void close() throws IOException {
				closed[0] = true;
			}
		};
		assertArrayEquals(data, BitmapManage.readStream2Byte(in));
		assertTrue(closed[0]);
	}

	@Test
	public void bitmapGoesOntoImageViewsAndViewGroups() {
		Bitmap bitmap = BitmapManage.getBitmap(app, "hand.png");
		ImageView image = new ImageView(app);
		// An ImageView receives the bitmap as its image and a ViewGroup receives it as its
		// background, in both cases the same Bitmap instance. A plain View or a null bitmap
		// returns false.
		assertTrue(BitmapManage.setBitmapToView(bitmap, image));
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		FrameLayout group = new FrameLayout(app);
		assertTrue(BitmapManage.setBitmapToView(bitmap, group));
		assertSame(bitmap, ((BitmapDrawable) group.getBackground()).getBitmap());
		assertFalse(BitmapManage.setBitmapToView(bitmap, new View(app)));
		assertFalse(BitmapManage.setBitmapToView(null, image));
	}

	@Test
	public void drawablesFromFilesColoursAndAssets() {
		DrawableManage manage = DrawableManage.getInstance(app);
		assertTrue(manage.getDrawable("hand.png") instanceof BitmapDrawable);
		// A string starting with # is parsed as a colour. An unparsable colour, a missing file, a
		// missing asset and an undecodable stream all fall back to the cyan ColorDrawable.
		assertEquals(Color.RED, ((ColorDrawable) manage.getDrawable("#ff0000")).getColor());
		assertEquals(Color.CYAN, ((ColorDrawable) manage.getDrawable("#nothex")).getColor());
		assertEquals(Color.CYAN, ((ColorDrawable) manage.getDrawable("missing.png")).getColor());
		assertEquals(Color.CYAN, ((ColorDrawable) manage.getDrawableFromAssets("missing.png")).getColor());
		assertEquals(Color.CYAN, ((ColorDrawable) manage.getDrawable(new ByteArrayInputStream(new byte[1]))).getColor());
	}

	@Test
	public void stateDrawableShowsPressedOverNormal() {
		Drawable states = DrawableManage.getInstance(app).getStateDrawable("refuse_bn.png", "bcg_hf_ip_select.png", "refuse_no.png");
		// Setting the pressed and normal states picks different bitmaps, which the test tells
		// apart by the pixel at 100, 45.
		states.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
		Bitmap pressed = ((BitmapDrawable) states.getCurrent()).getBitmap();
		states.setState(new int[] {android.R.attr.state_enabled});
		Bitmap normal = ((BitmapDrawable) states.getCurrent()).getBitmap();
		assertEquals(0xff7f0000, pressed.getPixel(100, 45));
		assertEquals(0xffd32f2f, normal.getPixel(100, 45));
	}

	@Test
	public void dimensionsFollowTheDensity() {
		// At 160 dpi the density is 1, so 10 dp is 10 px and the ratio is 470 / 320 ≈ 1.469.
		assertEquals(10, DimensioningUtil.dip2px(app, 10));
		assertEquals(320, DimensioningUtil.getDeviceWidth(app));
		assertEquals(470, DimensioningUtil.getDeviceHeight(app));
		assertEquals(470f / 320f, DimensioningUtil.getDeviceRatio(app), 0.0001f);
		assertTrue(DimensioningUtil.getStatusBarHeight(app) > 0);
		// Theme images are drawn for 240 dpi: at 160 dpi they shrink to two thirds.
		assertSize(40, 40, DimensioningUtil.getZoomBitmap(app, "hand.png"));

		// Each pair is a dpi bucket and the expected DimensionZoom of 10. setQualifiers changes
		// the density before each call.
		int[][] bucketDpiAndZoomOf10 = {{120, 3}, {160, 5}, {240, 15}};
		for (int[] bucket : bucketDpiAndZoomOf10) {
			RuntimeEnvironment.setQualifiers(bucket[0] + "dpi");
			assertEquals(bucket[1], DimensioningUtil.DimensionZoom(app, 10));
		}
		// At xhdpi (320 dpi) the density is 2, so 10 dp becomes 20 px and 10 px becomes 5 dp.
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(20, DimensioningUtil.dip2px(app, 10));
		assertEquals(5, DimensioningUtil.px2dip(app, 10));
	}

	@Test
	public void animationsAndGradientsAsDescribed() {
		// Both durations are in milliseconds.
		assertEquals(400, AnimationUtil.getTAofRBtoLT().getDuration());
		assertEquals(1000, AnimationUtil.getAlpha().getDuration());
		AnimationDrawable frames = AnimationUtil.getFrameAnimation(app,
				new Drawable[] {new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)}, new int[] {100, 200});
		assertEquals(2, frames.getNumberOfFrames());
		assertEquals(200, frames.getDuration(1));
		// isOneShot is false, so the frame animation loops.
		assertFalse(frames.isOneShot());

		GradientDrawable top = (GradientDrawable) ShapeUtil.TopToBottomGradient();
		assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, top.getOrientation());
		assertEquals(0xaa000000, top.getColors()[0]);
		GradientDrawable bottom = (GradientDrawable) ShapeUtil.BottomToTopGradient();
		assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, bottom.getOrientation());
		// BottomToTopGradient with no argument uses seven colour stops, while the overload keeps
		// the given colours in order.
		assertEquals(7, bottom.getColors().length);
		GradientDrawable centre = (GradientDrawable) ShapeUtil.CentreGradient();
		assertEquals(0x66000000, centre.getColors()[4]);
		int[] colours = {Color.RED, Color.BLUE};
		assertArrayEquals(colours, ((GradientDrawable) ShapeUtil.BottomToTopGradient(colours)).getColors());
	}
}
