/*
 * Robolectric tests drive MainActivity through its lifecycle and check its pager, ad calls,
 * wallpaper, store link and rate dialog. Ad calls are seen only through the log lines StartAppAd
 * and StartAppSDK write, so launch() clears the log to keep launch-time calls apart from later
 * ones. Images are compared by their top-left pixel, from the decoded drawable and from the bitmap
 * the page fragment shows. Timer-driven and background work is awaited by polling with 10 ms
 * sleeps, up to 500 rounds.
 */
package walls.photos.phil.ServiceDogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own controller, shared by
	 * launch() and any later lifecycle calls in that test.
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	MainActivity launch() {
		MainActivity a = controller.setup().get();
		ShadowLog.clear();
		return a;
	}

	static boolean adCalled(String call) {
		// The whole message must match exactly, so "showAd" does not match "showSplash".
		return ShadowLog.getLogsForTag("StartAppAd").stream().anyMatch(l -> l.msg.equals(call));
	}

	static ViewPager pager(MainActivity a) {
		return a.findViewById(R.id.Viewpager);
	}

	static int pixel(Bitmap b) {
		return b.getPixel(0, 0);
	}

	static int drawablePixel(Context c, int id) {
		return pixel(BitmapFactory.decodeResource(c.getResources(), id));
	}

	static int shownPixel(MainActivity a, int position) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// which is how the fragment for a position is found.
		ImageFragment f = (ImageFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.Viewpager + ":" + position);
		return pixel(((BitmapDrawable) f.pageImage.getDrawable()).getBitmap());
	}

	@Test
	public void launchStartsAdsShowsPagerAndCountsRun() {
		MainActivity a = controller.setup().get();
		assertFalse(ShadowLog.getLogsForTag("StartAppSDK").isEmpty());
		assertTrue(adCalled("showSplash"));
		assertEquals(13, pager(a).getAdapter().getCount());
		assertEquals(1, a.getPreferences(Context.MODE_PRIVATE).getInt("runscounts", 0));
	}

	@Test
	public void pageShowsItsDrawableAndZeroBasedTitle() {
		MainActivity a = launch();
		pager(a).setCurrentItem(2, false);
		int shown = shownPixel(a, 2);
		// Position 2 shows ii3, not ii2, while its title keeps the zero-based position.
		assertEquals(drawablePixel(a, R.drawable.ii3), shown);
		assertNotEquals(drawablePixel(a, R.drawable.ii2), shown);
		assertEquals("2 (Swipe Image)", pager(a).getAdapter().getPageTitle(2));
		// Restored pages keep their images after the activity is recreated, as on rotation.
		assertEquals(shown, shownPixel(controller.recreate().get(), 2));
	}

	@Test
	public void everyFourthPageRefreshesAd() {
		MainActivity a = launch();
		// Position 3, the fourth page, must show an ad and position 4 must not; clearing the log
		// between them keeps the first call from counting for the second.
		pager(a).setCurrentItem(3, false);
		assertTrue(adCalled("showAd"));
		ShadowLog.clear();
		pager(a).setCurrentItem(4, false);
		assertFalse(adCalled("showAd"));
	}

	@Test
	public void setWpaperSetsShownImageAndRefreshesAd() throws Exception {
		MainActivity a = launch();
		pager(a).setCurrentItem(5, false);
		// The wallpaper shows up only after a delay, so the loop polls the shadow for up to about
		// five seconds.
		a.setWpaper(null);
		assertTrue(adCalled("showAd"));
		WallpaperManager wm = WallpaperManager.getInstance(a);
		Bitmap set = null;
		for (int i = 0; i < 500 && set == null; i++) {
			Thread.sleep(10);
			set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
		}
		assertEquals(drawablePixel(a, R.drawable.ii6), pixel(set));
	}

	@Test
	public void getMoreOpensStorePage() {
		MainActivity a = launch();
		a.getMore(null);
		assertEquals("https://play.google.com/store/apps/developer?id=Sample Studio",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateDialogOnFourthLaunchOpensMarketOrCloses() {
		MainActivity a = null;
		// Preferences survive across activities in one test, so the run counter climbs with each
		// launch; no dialog may appear on runs one to three.
		for (int run = 1; run <= 4; run++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			a = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=walls.photos.phil.ServiceDogs",
				shadowOf(a).getNextStartedActivity().getDataString());
		// Reopening gives a fresh dialog whose negative button must close it without starting
		// anything.
		a.showRateDialog();
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void timedAdShownAtStart() throws Exception {
		controller.setup();
		// Idling the main looper each round lets any work the timer hands to the main thread run.
		for (int i = 0; i < 500 && !adCalled("showAd"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(adCalled("showAd"));
	}

	@Test
	public void noTimedAdWhilePaused() throws Exception {
		controller.create().start().resume().pause();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(adCalled("showAd"));
	}

	@Test
	public void destroyEndsAdTimer() throws Exception {
		// The thread set is taken before setup so the "Timer-" thread that setup starts can be
		// told from older ones.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		controller.setup();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
		controller.pause().stop().destroy();
		// join waits at most five seconds, so the test ends even if the timer never stops.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void backPauseAndResumeAreHandedOnToAds() {
		MainActivity a = launch();
		controller.pause();
		assertTrue(adCalled("onPause"));
		controller.resume();
		assertTrue(adCalled("onResume"));
		a.onBackPressed();
		assertTrue(adCalled("onBackPressed"));
	}
}
