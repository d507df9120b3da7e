package com.mivinex.call.theme;

import android.content.Context;

import com.mivinex.call.theme.common.DrawableManage;

import java.io.File;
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
		Field instance = DrawableManage.class.getDeclaredField("drawableState");
		instance.setAccessible(true);
		instance.set(null, null);
		CallShowLayout.RES_FROM = CallShowLayout.RES_FILE;
	}

	/** Copies the theme's images into the app's style/use folder, as the host app installs a theme. */
	public static void installTheme(Context context) throws Exception {
		File target = new File(context.getFilesDir().getParent(), "style/use/res/drawable");
		target.mkdirs();
		for (File image : DRAWABLES.listFiles()) {
			Files.copy(image.toPath(), new File(target, image.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
