/*
 * Drives the launch flow under Robolectric. After its delay, the welcome screen starts the guide
 * on a first run, and the main screen once the guide returns OK; later starts go straight to the
 * main screen. A second test checks that leaving the splash early cancels the delayed start. Both
 * move the main looper's clock instead of waiting in real time.
 */
package com.ralnetia.guiren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.ui.activity.GuideActivity;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * setup runs create through resume, and moving the clock three seconds lets the splash's
	 * delayed start fire. The returned intent is null if nothing was started.
	 */
	private Intent startWelcome(ActivityController<WelcomeActivity> welcome) {
		welcome.setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return shadowOf(welcome.get()).getNextStartedActivity();
	}

	/**
	 * A fixed screen size lets the title bar lay out so the width check below has real positions.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void guideOncePerVersionThenMain() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class);
		Intent guideIntent = startWelcome(welcome);
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

		// the last page of the guide closes it with OK
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		// Clicks each attached page that has a click listener; the next assertion needs the guide
		// to have set OK as a result.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());

		// The welcome screen gets the guide's OK as though the guide had returned, and must then
		// start the main screen.
		shadowOf(welcome.get()).receiveResult(guideIntent, Activity.RESULT_OK, null);
		Intent mainIntent = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		assertNotNull(main.getBottomTab());

		// the feed's labels stand between the logo and the icons, and on the feed's tab only
		View labels = (View) main.findViewById(R.id.tv_real_name).getParent();
		View center = (View) labels.getParent();
		// Tabs 1 and 2 hide the labels, and coming back to tab 0 must show them again.
		for (int tab : new int[] { 0, 1, 2, 0 }) {
			((ViewGroup) main.getBottomTab()).getChildAt(tab).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(tab == 0 ? View.VISIBLE : View.GONE, labels.getVisibility());
		}
		// center's left plus labels' right puts the labels' right edge in center's parent's
		// coordinates, which is then compared with the right icon layout's left.
		assertTrue(center.getLeft() + labels.getRight() <= main.mTitleBar.rightLayout.getLeft());

		// the next start of the same version goes straight to the main screen
		Intent next = startWelcome(Robolectric.buildActivity(WelcomeActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashStartsNothingLater() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// back before the three seconds are up closes the splash
		welcome.get().onBackPressed();
		// The screen is destroyed, and four seconds pass, one more than the splash delay, without
		// any start.
		welcome.pause().stop().destroy();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}
}
