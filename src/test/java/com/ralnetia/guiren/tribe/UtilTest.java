/*
 * Drives the app's screens under Robolectric. Each test builds activities, clicks their views and
 * reads the started intents, results, clipboard and audio mode through Robolectric shadows, then
 * follows a recorded intent into the next screen. Static helpers are called directly and checked
 * against worked values. The inherited server answers the app's requests, storing patches by
 * version code and serving saved files. The inherited await holds a test until a background load
 * meets its condition.
 */
package com.ralnetia.guiren.tribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.patch.PatchHelper;
import com.ralnetia.guiren.support.GuirenLinkParser;
import com.ralnetia.guiren.support.VoicePlayModeManager;
import com.ralnetia.guiren.support.util.ChatBoxUtil;
import com.ralnetia.guiren.ui.activity.CaptureActivity;
import com.ralnetia.guiren.ui.activity.CaptureTextActivity;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter;
import com.ralnetia.guiren.ui.adapter.InviteContactAdapter;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.location.CitySelectActivity;
import com.ralnetia.guiren.ui.location.LocationDataHolder;
import com.ralnetia.guiren.ui.meeting.ticket.CheckTicketActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.HttpUtils;
import com.ralnetia.guiren.utils.KeyboardUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scanning, in-app links, places, and the helpers the screens share: voice mode, keyboard
 * height, files, plain GETs, times, hot-fix patches and the contacts to invite.
 */
public class UtilTest extends AppTestBase {

	@Test
	public void scanTextIsShownAndCopiedATicketLinkGoesBack() throws Exception {
		// setup() takes the activity through resume, so the action-bar views exist before they are
		// looked up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the scan button is the one after search
		View search = main.findViewById(R.id.ab_search);
		// The scan button is found by its index in the parent it shares with search, so putting
		// another view between them sends the click elsewhere.
		ViewGroup right = (ViewGroup) search.getParent();
		right.getChildAt(right.indexOfChild(search) + 1).performClick();
		// Each call takes the next recorded start from the shadow, so a second call would not see
		// this intent again.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Building from the recorded intent gives CaptureActivity the extras MainActivity put in.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		((EditText) capture.findViewById(R.id.et_content)).setText("abc");
		capture.findViewById(R.id.btn_confirm).performClick();
		// Typed text that is not a link, here "abc", goes to CaptureTextActivity.
		Intent text = shadowOf(capture).getNextStartedActivity();
		assertEquals(CaptureTextActivity.class.getName(), text.getComponent().getClassName());
		CaptureTextActivity shown = Robolectric.buildActivity(CaptureTextActivity.class, text).setup().get();
		TextView tv = (TextView) shown.findViewById(R.id.tv_scan_result);
		assertEquals("abc", tv.getText().toString());
		// Clicking the result copies it, and the check below reads item 0 of the primary clip.
		tv.performClick();
		ClipboardManager cm = (ClipboardManager) shown.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// checking tickets: the scanned ticket link gives its ticket id
		CheckTicketActivity check = Robolectric.buildActivity(CheckTicketActivity.class,
				CheckTicketActivity.getIntent(DamiApp.getInstance(), "1")).setup().get();
		check.findViewById(R.id.tv_scan_check).performClick();
		// The check screen starts capture for a result, so the intent is read from the for-result
		// record.
		Intent forTicket = shadowOf(check).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> ctrl = Robolectric.buildActivity(CaptureActivity.class,
				forTicket.putExtra("result", "http://127.0.0.1/t?id=T42&type=1000"));
		// The caller is set before create() because the result is already in place once create()
		// returns: the link with id=T42 and type=1000 gives ticketid "T42".
		shadowOf(ctrl.get()).setCallingActivity(check.getComponentName());
		CaptureActivity c2 = ctrl.create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(c2).getResultCode());
		assertEquals("T42", shadowOf(c2).getResultIntent().getStringExtra("ticketid"));
	}

	@Test
	public void appLinksOpenTheirScreensOthersAWebPage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// type=500 opens the dynamic detail screen with sid "5" and returns true.
		assertTrue(GuirenLinkParser.parseAndDoAction("http://127.0.0.1/?id=5&type=500", a));
		Intent dy = shadowOf(a).getNextStartedActivity();
		assertEquals(DyDetailActivity.class.getName(), dy.getComponent().getClassName());
		assertEquals("5", dy.getStringExtra("sid"));
		// type=600 is not handled: the call returns false and nothing starts, as the null below
		// shows.
		assertFalse(GuirenLinkParser.parseAndDoAction("http://127.0.0.1/?id=5&type=600", a));
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// A link with a port and path but no id/type query opens WebActivity; the return value is
		// not checked here.
		GuirenLinkParser.parseAndDoAction("http://127.0.0.1:1/page", a);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView wv = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:1/page", shadowOf(wv).getLastLoadedUrl());
		// a tribe link in the page opens the tribe
		ShadowWebView sw = shadowOf(wv);
		// Inside the page, a type=200 link is taken over (true) and opens TribeDetailActivity with
		// id "7".
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/?id=7&type=200"));
		Intent tribe = shadowOf(page).getNextStartedActivity();
		assertEquals(TribeDetailActivity.class.getName(), tribe.getComponent().getClassName());
		assertEquals("7", tribe.getStringExtra("id"));
		// Any other URL returns false, so the WebView loads it itself.
		assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1:1/other"));
	}

	@Test
	public void cityIsTheOnePickedNotTheProvinceBrowsed() throws Exception {
		CitySelectActivity a = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		ListView provinces = (ListView) a.findViewById(R.id.lv_province);
		ListView cities = (ListView) a.findViewById(R.id.lv_city);
		// The province list fills only after setup, so clicks by position wait until it holds more
		// than 30 rows.
		await(() -> provinces.getAdapter().getCount() > 30);
		// 河北省, 唐山 (the 2nd), then browse 北京市 and confirm
		shadowOf(provinces).performItemClick(4);
		shadowOf(cities).performItemClick(1);
		// Browsing another province reloads the city list but must leave the chosen city as it is.
		shadowOf(provinces).performItemClick(0);
		// The ab_more button confirms the choice and sets the result intent read below.
		a.findViewById(R.id.ab_more).performClick();
		LocationDataHolder holder = shadowOf(a).getResultIntent().getParcelableExtra(LocationDataHolder.KEY_LOCATION_HOLDER);
		assertEquals("唐山", holder.city);
		assertEquals("河北省", holder.province);
		assertEquals("0315", holder.cityCode);
	}

	@Test
	public void voiceModeKeyboardHeightTimesAndSizes() throws Exception {
		VoicePlayModeManager voice = new VoicePlayModeManager(DamiApp.getInstance());
		AudioManager am = (AudioManager) DamiApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		// One toggle moves from normal mode to in-communication with the speaker off.
		voice.togglePlayMode();
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
		assertFalse(am.isSpeakerphoneOn());
		// A fresh manager also reports in-call, so the mode is not held only by the first
		// instance.
		assertTrue(new VoicePlayModeManager(DamiApp.getInstance()).isModeInCall());

		// no keyboard measured yet: 270dp, marked unmeasured; a measured one counts
		int dp270 = MyUtils.dip2px(DamiApp.getInstance(), 270);
		// Masking off bit 31 compares only the height, so this holds whether or not the unmeasured
		// mark is set.
		assertEquals(dp270, ChatBoxUtil.getDefaultSoftKeyBoardHeight() & 0x7fffffff);
		assertFalse(ChatBoxUtil.isKeyboardHeightBeenSet(null));
		ChatBoxUtil.setDefaultSoftKeyBoardHeight(500);
		// After an explicit 500 the height counts as set.
		assertTrue(ChatBoxUtil.isKeyboardHeightBeenSet(null));
		// the chat panel keeps between 220 and 380 dp
		KeyboardUtils.saveKeyboardHeight(10000);
		// 10000 is above the range and clamps to the maximum; 1 below clamps to the minimum.
		assertEquals(KeyboardUtils.getMaxPanelHeight(), KeyboardUtils.getValidPanelHeight());
		KeyboardUtils.saveKeyboardHeight(1);
		assertEquals(KeyboardUtils.getMinPanelHeight(), KeyboardUtils.getValidPanelHeight());

		long now = System.currentTimeMillis() / 1000;
		Context c = DamiApp.getInstance();
		// 5 seconds ago reads as "just now"; 150 s is 2 whole minutes (150/60 truncated); 3*3600+5
		// s is 3 hours.
		assertEquals(c.getString(R.string.just_now), TimeUtils.formatSecToReadable(now - 5));
		assertEquals("2" + c.getString(R.string.minutes) + c.getString(R.string.before),
				TimeUtils.formatSecToReadable(now - 150));
		assertEquals("3" + c.getString(R.string.hour) + c.getString(R.string.before),
				TimeUtils.formatSecToReadable(now - 3 * 3600 - 5));

		// 1572864 is 1.5 × 1048576, shown with two decimals; 1500 bytes is 1.46 KB, shown without
		// decimals as "1K".
		assertEquals("1.50M", FileUtils.formatSize(1572864));
		assertEquals("1K", FileUtils.formatSize(1500));
		// Marking storage mounted lets the external cache be used; the path falls back to the
		// internal cache when it is null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(c.getExternalCacheDir() == null ? c.getCacheDir() : c.getExternalCacheDir(), "x/y.bin");
		FileUtils.writeBytesToFile(cache, new byte[2048]);
		// The size is taken over the whole cache folder, so it is at least the 2048 bytes written.
		assertTrue(FileUtils.getFolderSize(cache.getParentFile().getParent()) >= 2048);
		FileUtils.clearCache(c);
		assertFalse(cache.exists());
	}

	@Test
	public void patchOfThisVersionIsDownloadedOverTheOldOneAndGetsReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int version = MyUtils.getVersionCode(DamiApp.getInstance());
		File patch = new File(PatchHelper.getPatchFilePath(DamiApp.getInstance()));
		// no patch held: nothing is written
		PatchHelper.fetchPatchIfExist(DamiApp.getInstance());
		// With no patch held there is no file to wait for, so a fixed pause gives the fetch time
		// to finish before checking.
		Thread.sleep(300);
		assertFalse(patch.exists());

		// Patches are stored under the app's version code, so only this version's patch is
		// fetched.
		server.store.patches.put(version, server.saveFile("patch.jar", new byte[] { 1, 2, 3, 4 }));
		PatchHelper.fetchPatchIfExist(DamiApp.getInstance());
		await(() -> patch.length() == 4);
		server.store.patches.put(version, server.saveFile("patch.jar", new byte[] { 9, 9 }));
		PatchHelper.fetchPatchIfExist(DamiApp.getInstance());
		// The new patch is 2 bytes, so a length other than 4 means the download finished; an
		// appended file would be 6 bytes and fail the byte check below.
		await(() -> patch.length() != 4);
		assertArrayEquals(new byte[] { 9, 9 }, FileUtils.readBytesFromFile(patch));

		// a plain GET by tag, as the link preview uses it
		final String[] got = new String[1];
		String url = server.saveFile("page.html", "<title>标题</title>".getBytes("UTF-8"));
		// The one-element array lets the lambda hand the response back to the test thread.
		HttpUtils.getMethod(url, response -> got[0] = response, "t");
		await(() -> got[0] != null);
		// Finding 标题 shows the body was decoded as UTF-8.
		assertTrue(got[0].contains("标题"));
	}

	@Test
	public void invitedContactsAreTheChosenPhones() {
		InviteContactAdapter adapter = new InviteContactAdapter();
		List<CountryCodeAdapter.Row> rows = new ArrayList<CountryCodeAdapter.Row>();
		rows.add(new CountryCodeAdapter.Section("A"));
		CountryCodeAdapter.Item a = new CountryCodeAdapter.Item("A", "138 0000");
		CountryCodeAdapter.Item b = new CountryCodeAdapter.Item("B", "139 1111");
		rows.addAll(Arrays.asList(a, b));
		adapter.addAll(rows);
		adapter.toggleItem(a);
		// The space in "138 0000" is dropped and the name follows the number.
		assertEquals("1380000,A", adapter.getPhones());
		adapter.toggleItem(a);
		// Toggling a chosen contact again removes it.
		assertEquals("", adapter.getPhones());
		adapter.selectAll();
		// With a and b both chosen the string holds 4 parts, number and name each, so 2 contacts;
		// the section row "A" is not counted.
		assertEquals(2, adapter.getPhones().split(",").length / 2);
	}
}
