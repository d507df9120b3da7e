/*
 * Drives the incoming-call screen that MainActivity shows, feeding it touches, key events and
 * phone-state changes under Robolectric, and checks the codes reported to the listener along with
 * audio and view state. setUp clears the shared statics and copies the theme images into the app's
 * style/use folder before the activity starts, so the layout finds them. It then takes the layout
 * as the content root's first child and the slider as the layout's fourth child. Every reported
 * code is appended to events, so each test asserts the exact sequence of codes in order.
 */
package com.mivinex.call.theme;

import static com.mivinex.call.theme.ThemeTestSupport.blockLeft;
import static com.mivinex.call.theme.ThemeTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5 to 9: what the person being called does on the screen MainActivity starts, and what the phone tells it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest {

	private MainActivity activity;
	private CallShowLayout layout;
	private IOSSlideView slider;
	/**
	 * Holds each code passed to the call listener, in arrival order. JUnit makes a new instance
	 * for each test method, so every test starts with an empty list.
	 */
	private final List<Object> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Must run before the activity is created: reset drops the DrawableManage singleton and
		// sets RES_FROM back to RES_FILE, either of which an earlier test may have changed.
		ThemeTestSupport.reset();
		ThemeTestSupport.installTheme(RuntimeEnvironment.getApplication(), "use");
		activity = Robolectric.setupActivity(MainActivity.class);
		// Child indices follow the layout's build order: index 3 is the slider, and the tests
		// below rely on index 1 for the header and on the last index for the volume panel.
		layout = (CallShowLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		slider = (IOSSlideView) layout.getChildAt(3);
		// The listener is registered after setupActivity, so any code reported while the activity
		// starts is not recorded.
		layout.setOnCallListener((observable, code) -> events.add(code));
	}

	private AudioManager audio() {
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Times, repeat count, meta state, device and scan code are all zero, so only the action, key
	 * code and flags vary between calls, as with FLAG_LONG_PRESS below.
	 */
	private void key(int action, int code, int flags) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, 0, 0, flags));
	}

	@Test
	public void slidingToTheEndAnswersOnceAndShowsTheInCallBar() {
		// Coordinates are view-local. The press at x 40 lands on the block at rest, and the moves
		// carry it to x 232. One answer code, 1, is expected; after it the slider is gone and the
		// view with id 10002 is shown.
		touch(slider, MotionEvent.ACTION_DOWN, 40, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 150, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 230, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 232, 40);
		touch(slider, MotionEvent.ACTION_UP, 232, 40);
		// The test compares the whole list rather than checking that it contains 1, so a second
		// report from the extra move or from the release would fail here.
		assertEquals(List.of(1), events);
		assertEquals(View.GONE, slider.getVisibility());
		assertEquals(View.VISIBLE, layout.findViewById(10002).getVisibility());
	}

	@Test
	public void shortDragSnapsBackWithoutAnswering() throws Exception {
		// blockLeft reads the private mSlideBarRect by reflection, so this is the block's left
		// edge before any touch.
		int rest = blockLeft(slider);
		touch(slider, MotionEvent.ACTION_DOWN, 40, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 180, 40);
		assertTrue(blockLeft(slider) > rest);
		touch(slider, MotionEvent.ACTION_UP, 180, 40);
		// Released short of the end, the block returns exactly to its starting edge rather than
		// staying where it stopped.
		assertEquals(rest, blockLeft(slider));
		// A press on the track beside the block drags nothing.
		touch(slider, MotionEvent.ACTION_DOWN, 150, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 232, 40);
		touch(slider, MotionEvent.ACTION_UP, 232, 40);
		assertTrue(events.isEmpty());
		assertEquals(View.VISIBLE, slider.getVisibility());
	}

	@Test
	public void refuseCountsOnlyForAPressThatStaysOnTheButton() {
		// The test takes x 276 as the refuse button. The move to x 200 leaves it, so the later
		// release back on it must not count.
		touch(slider, MotionEvent.ACTION_DOWN, 276, 40);
		touch(slider, MotionEvent.ACTION_MOVE, 200, 40);
		touch(slider, MotionEvent.ACTION_UP, 276, 40);
		assertTrue(events.isEmpty());

		// A plain press and release on the same spot reports code 2 exactly once.
		touch(slider, MotionEvent.ACTION_DOWN, 276, 40);
		touch(slider, MotionEvent.ACTION_UP, 276, 40);
		assertEquals(List.of(2), events);
	}

	@Test
	public void inCallBarEndsCallsOpensTheKeypadAndTogglesTheSpeaker() {
		View speaker = layout.findViewById(10005);
		speaker.performClick();
		// Still incoming: the speaker does nothing.
		assertFalse(audio().isSpeakerphoneOn());

		// A second layout built with initView(false) stands for an answered call. It is never
		// attached to a window, yet its clicks still report 2 and then 3 into the same events
		// list.
		CallShowLayout answered = new CallShowLayout(activity);
		answered.initView(false);
		answered.setOnCallListener((observable, code) -> events.add(code));
		answered.findViewById(10003).performClick();
		answered.findViewById(10004).performClick();
		assertEquals(List.of(2, 3), events);

		speaker = answered.findViewById(10005);
		// On the answered layout the first click turns speakerphone on and the second turns it
		// off. The pixel at 30, 30 shows which of the two background bitmaps is drawn after each
		// click.
		speaker.performClick();
		assertTrue(audio().isSpeakerphoneOn());
		// The selected background is the blue one.
		assertEquals(0xff1565c0, ((BitmapDrawable) speaker.getBackground()).getBitmap().getPixel(30, 30));
		speaker.performClick();
		assertFalse(audio().isSpeakerphoneOn());
		assertEquals(0xff37474f, ((BitmapDrawable) speaker.getBackground()).getBitmap().getPixel(30, 30));
	}

	@Test
	public void headsetAndBackKeysNotifyTheHost() {
		// Four key events are expected to yield the codes 5, 4, 5, 3 in that order. The third
		// repeats the headset key with FLAG_LONG_PRESS, and the fourth is a back press.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.FLAG_LONG_PRESS);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		assertEquals(List.of(5, 4, 5, 3), events);
	}

	@Test
	public void volumeKeysChangeTheCallVolumeAndThePanelHidesAfterAboutThreeSeconds() throws Exception {
		View panel = layout.getChildAt(layout.getChildCount() - 1);
		// The voice-call stream is read, not the music stream. The +1 check needs the stream to
		// start below its maximum.
		int volume = audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(volume + 1, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(volume, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Polls in 50 ms wall-clock sleeps and idles the main looper on each pass, because the
		// hide is counted down on a separate thread. It gives up after 6000 ms, so a panel that
		// never hides fails the assert instead of hanging.
		long pressed = System.currentTimeMillis();
		while (panel.getVisibility() == View.VISIBLE && System.currentTimeMillis() - pressed < 6000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long waited = System.currentTimeMillis() - pressed;
		assertEquals(View.GONE, panel.getVisibility());
		// The 1500 ms lower bound catches a panel that hides at once; the message carries the
		// measured wait.
		assertTrue("hid after " + waited + " ms", waited > 1500);

		// Closing the screen ends the thread that counts down to the hide.
		Thread counter = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> Arrays.toString(thread.getStackTrace()).contains("CallVolumeView")).findFirst().get();
		// Replacing the content view detaches the layout. The counter thread, found by scanning
		// every live thread's stack for a CallVolumeView frame, must then end within 5 s.
		activity.setContentView(new View(activity));
		counter.join(5000);
		assertFalse(counter.isAlive());
	}

	@Test
	public void callTimerFollowsThePhoneState() {
		// The timer is the second child of the header's second child, and the header is layout
		// child 1.
		TextView timer = (TextView) ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(1)).getChildAt(1);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Time passes before the call goes off-hook; the count still starts at 00:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals("00:00", timer.getText().toString());
		// idleFor advances Robolectric's looper clock rather than wall time, so 5500 ms of it
		// ticks the timer from 00:00 to 00:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertEquals("00:05", timer.getText().toString());

		// Going idle puts the display back to 00:00, and 5 more seconds do not move it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:00", timer.getText().toString());

		// Once detached the layout no longer hears the phone: back on screen, its timer stays still.
		ViewGroup content = (ViewGroup) layout.getParent();
		// The off-hook state is set while the layout is off screen. Re-adding the layout and
		// idling 5 s must still leave 00:00.
		content.removeView(layout);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		content.addView(layout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:00", timer.getText().toString());
	}
}
