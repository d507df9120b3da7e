package com.mivinex.call.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * Stands in for the host call-show app, which is not part of this project: it installs the
 * theme's images, starts the theme, passes the caller's details from the system properties name,
 * number, location, sign and picture, prints the events the theme reports, and writes a
 * screenshot to target/call-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallShowHostExample {

	@Test
	public void showCall() throws Exception {
		ThemeTestSupport.installTheme(org.robolectric.RuntimeEnvironment.getApplication(), "use");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		CallShowLayout layout = (CallShowLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		layout.setName(System.getProperty("name"), System.getProperty("number"));
		layout.setLocation(System.getProperty("location"));
		layout.setSign(System.getProperty("sign"));
		layout.setPicture(System.getProperty("picture"), null);
		layout.setOnCallListener(new Observer() {
			@Override
			public void update(Observable observable, Object code) {
				System.out.println("theme event: " + code);
			}
		});

		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/call-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/call-screen.png");
	}
}
