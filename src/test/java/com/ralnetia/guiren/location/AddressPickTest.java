/*
 * Checks the map address picker reached from the first step of creating a meeting: a long press on
 * the map is looked up into an address in the search field, and Complete hands that address back
 * to the meeting form. Map network access is switched off first. The long press is built from two
 * raw touch events with the main looper advanced between them, and the picker's result is handed
 * back to the creating activity by the test.
 */
package com.ralnetia.guiren.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.MapsInitializer;
import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.location.SelectAddressActivity;
import com.ralnetia.guiren.ui.meeting.create.CreateMeetingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class AddressPickTest extends AppTestBase {

	/** From a meeting's first step, a long press on the map is looked up, and Complete hands it back. */
	@Test
	public void longPressedPlaceIsTheMeetingsAddress() throws Exception {
		// the served map SDK would otherwise fetch AMap's tiles and check its key over the network
		MapsInitializer.setNetworkEnable(false);
		signIn(addUser("Alice", "13900001000", "pw"));
		CreateMeetingActivity create = start(CreateMeetingActivity.class, null);
		click(create.findViewById(R.id.btn_chose_address));
		Intent pick = nextIntent(create, SelectAddressActivity.class);
		final SelectAddressActivity map = start(SelectAddressActivity.class, pick);
		View tip = map.findViewById(R.id.iv_long_click_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		click(map.findViewById(R.id.ab_complete));
		// Complete does nothing until a place is picked, so the picker stays open.
		assertTrue("nothing picked yet", !map.isFinishing());

		View mapView = map.findViewById(R.id.map);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Running 1500 ms of looper time between down and up, at the same point, passes the long
		// press timeout before the finger lifts.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 100, 0));
		// The search field fills once the long pressed point has been looked up.
		await(() -> text(map, R.id.et_search).length() > 0);
		assertEquals(View.GONE, tip.getVisibility());
		// The first long press hides the tip and sets the has_show_loc_cover flag in preferences.
		assertTrue(DamiApp.getPou().getBoolean("has_show_loc_cover", false));

		click(map.findViewById(R.id.ab_complete));
		assertTrue(map.isFinishing());
		// Delivers the picker's result to the creating activity for the pick request.
		returnResult(create, pick, map);
		assertEquals(text(map, R.id.et_search), text(create, R.id.et_meeting_address));
	}
}
