package com.mivinex.call.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

import com.mivinex.call.theme.common.DrawableManage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the theme's images where the host app installs them and clears the statics tests share. */
public final class ThemeTestSupport {

	public static final File DRAWABLES = new File("src/main/res/drawable");

	private ThemeTestSupport() {
	}

	/** Resets DrawableManage's singleton and the image source, which outlive a test. */
	public static void reset() throws Exception {
		Field instance = DrawableManage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		CallShowLayout.RES_FROM = CallShowLayout.RES_FILE;
	}

	/** Copies the theme's images into the app's style/use (or style/preview) folder, as the host app installs a theme. */
	public static void installTheme(Context context, String folder) throws Exception {
		copyImages(new File(context.getFilesDir().getParent(), "style/" + folder + "/res/drawable"));
	}

	/** Copies the theme's images into a drawable folder. */
	public static void copyImages(File target) throws Exception {
		target.mkdirs();
		for (File image : DRAWABLES.listFiles()) {
			Files.copy(image.toPath(), new File(target, image.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Writes a width x height JPEG, tagged with an EXIF orientation unless it is null. */
	public static File writeJpeg(File file, int width, int height, String orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return file;
	}

	/** Sends one touch at view-local x, y and returns whether the view took it. */
	public static boolean touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean taken = view.dispatchTouchEvent(event);
		event.recycle();
		return taken;
	}

	/** The left edge of a slider's block, which the sliders keep to themselves. */
	public static int blockLeft(View slider) throws Exception {
		Field rect = slider.getClass().getDeclaredField("mSlideBarRect");
		rect.setAccessible(true);
		return ((Rect) rect.get(slider)).left;
	}
}
