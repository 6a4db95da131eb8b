/*
 * Tests the tribe and meeting chat screens end to end against the in-process server that the test
 * base starts. The room and the users me and bob come from setUpRoom. Each screen is built through
 * resume and driven by taps and typed text. Results are read from the server's store, the local
 * MessageTable and the list's adapter. Answers arrive on Volley's threads, so checks poll with
 * waitFor or await. In the local table, a sendState of 1 marks a message the server took and 5
 * marks one that failed.
 */
package com.ralnetia.guiren.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.ConversationBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.db.ConversationTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.media.MediaUIHelper;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.tribe.PicTest;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.PreviewPhotoActivity;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.Store;

/** A tribe chat room against the backend stand-in. */
public class ChatRoomTest extends ChatTestBase {

	@Before
	public void setUp() {
		// The kind "tribe" matches the ChatTribeActivity opened below; the meeting test replaces
		// this room with its own.
		setUpRoom("tribe");
	}

	private ActivityController<ChatTribeActivity> open() {
		// The 200 passed here is the message type that tribe messages carry, as the stuck-sending
		// test stores it; the meeting screen is opened with 300.
		return Robolectric.buildActivity(ChatTribeActivity.class,
				ChatTribeActivity.getIntent(DamiApp.getInstance(), tribe(), 200, false)).setup();
	}

	private static ListView list(Activity a) {
		// mListView is the screen's pull-to-refresh list, and its inner ListView holds the rows.
		return ((ChatListBaseActivity) a).mListView.getRefreshableView();
	}

	/**
	 * Sets the text in one go, which runs the box's text watchers but presses no key.
	 */
	private void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.chat_box_edit_keyword)).setText(text);
	}

	private void send(Activity a, String text) {
		type(a, text);
		// Nothing idles the looper here, so callers wait for the outcome themselves.
		a.findViewById(R.id.send_text_btn).performClick();
	}

	private List<MessageInfo> local() {
		// Callers treat the last element as the newest message.
		return new MessageTable(DBHelper.getDatabase(DamiApp.getInstance())).query(room.id, -1, 200);
	}

	@Test
	public void historySendResendAndDraft() throws Exception {
		// The message is put on the server before the screen opens, so the first page fetched
		// contains it.
		serverMessage(bob, "早上好", "0");
		ActivityController<ChatTribeActivity> controller = open();
		final ChatTribeActivity a = controller.get();
		// the server's newest page fills the empty room
		waitFor(() -> joined(rows(list(a))).contains("早上好"));
		// 李四 is the name the member picker below gives bob, so the row shows the sender.
		assertTrue(joined(rows(list(a))).contains("李四"));

		send(a, "你好");
		// shown at once, sending, then the server's copy
		assertTrue(joined(rows(list(a))).contains("你好"));
		// Waits for both sides: the server's last message and the local row marked 1.
		waitFor(() -> lastServerMessage().content.equals("你好") && local().get(local().size() - 1).sendState == 1);
		Store.Message sent = lastServerMessage();
		assertEquals(me.uid, sent.fromUid);
		assertEquals(room.id, sent.groupId);
		// The local row now carries the id the server gave.
		assertEquals(sent.id, local().get(local().size() - 1).id);
		assertEquals("", ((EditText) a.findViewById(R.id.chat_box_edit_keyword)).getText().toString());
		// The conversation row is updated with the last message text.
		ConversationBean row = new ConversationTable(DBHelper.getDatabase(a)).queryByID(room.id, null);
		assertEquals("你好", row.lastmsgcontent);

		// refused while not a member: failed, then resent in place once a member again
		Store.Membership mine = server.store.memberships.get(0);
		// Without my membership the server refuses the send, and the local row goes to 5.
		server.store.memberships.remove(mine);
		send(a, "再试");
		waitFor(() -> local().get(local().size() - 1).sendState == 5);
		// The row count before the resend, used to show that the resend reuses the failed row.
		int count = rows(list(a)).size();
		server.store.memberships.add(mine);
		// Gets a fresh view for the last row from the adapter; its resend icon shows because the
		// message failed.
		View resend = list(a).getAdapter().getView(list(a).getAdapter().getCount() - 1, null, list(a))
				.findViewById(R.id.iv_chat_resend_icon);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		waitFor(() -> "再试".equals(lastServerMessage().content) && local().get(local().size() - 1).sendState == 1);
		assertEquals(count, rows(list(a)).size());

		// a draft is kept when leaving and put back when coming again; history comes from the table
		type(a, "没写完");
		controller.pause().stop().destroy();
		// Destroying the screen stores the unsent text in the conversation row.
		assertEquals("没写完", new ConversationTable(DBHelper.getDatabase(a)).queryByID(room.id, null).unfinishinput);
		final ChatTribeActivity again = open().get();
		assertEquals("没写完", ((EditText) again.findViewById(R.id.chat_box_edit_keyword)).getText().toString());
		String shown = joined(rows(list(again)));
		assertTrue(shown.contains("早上好") && shown.contains("你好") && shown.contains("再试"));
	}

	@Test
	public void sendingStuckInSendingShowsFailedOnReopen() {
		MessageInfo msg = new MessageInfo();
		msg.tag = "t1";
		msg.from = me.uid;
		msg.to = room.id;
		msg.type = 200;
		msg.parentid = "0";
		msg.fileType = 1;
		msg.content = "断网时发的";
		msg.time = 100;
		// 2 is a message left sending, as if the app stopped mid-send; opening the screen must
		// turn it into a failure (5) with a resend icon.
		msg.sendState = 2;
		new MessageTable(DBHelper.getDatabase(DamiApp.getInstance())).insert(msg);
		ChatTribeActivity a = open().get();
		// This is the row inserted above, now marked failed.
		assertEquals(5, local().get(0).sendState);
		View row = list(a).getAdapter().getView(list(a).getAdapter().getCount() - 1, null, list(a));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_resend_icon).getVisibility());
	}

	@Test
	public void anonymousForwardMentionAndLongPress() throws Exception {
		Store.Message hello = serverMessage(bob, "大家好", "0");
		final ChatTribeActivity a = open().get();
		waitFor(() -> joined(rows(list(a))).contains("大家好"));
		waitForAnswers(); // the room's state (anonymity allowed) comes after the tribe's page

		// anonymous: the server gives a fake name, the room says so and the next message is anonymous
		a.findViewById(R.id.chat_box_btn_add).performClick();
		// Idling 100 ms lets the panel opened by the add button settle before its grid items are
		// tapped.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		a.findViewById(R.id.chat_box_grid_anony).performClick();
		waitFor(() -> joined(rows(list(a))).contains("你已切换为匿名发言"));
		send(a, "悄悄话");
		waitFor(() -> "悄悄话".equals(lastServerMessage().content));
		assertEquals(1, lastServerMessage().isanonymity);
		a.findViewById(R.id.chat_box_btn_add).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A second tap switches back to the real name.
		a.findViewById(R.id.chat_box_grid_anony).performClick();
		assertTrue(joined(rows(list(a))).contains("你已切换为实名发言"));

		// a card picked from the favorites goes into the room
		a.findViewById(R.id.chat_box_btn_add).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		a.findViewById(R.id.chat_box_grid_favorite).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The favorites picker is started for a result, and the test answers it with a card
		// message whose url is bob's id.
		assertEquals(ChatListBaseActivity.REQUEST_GET_OUTER_MSG, pick.requestCode);
		MessageInfo card = new MessageInfo();
		card.fileType = 4;
		card.title = "王五";
		card.url = bob.uid;
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				ChatListBaseActivity.getResultIntent(new Intent(), card));
		waitFor(() -> lastServerMessage().fileType == 4);
		assertEquals("王五", lastServerMessage().title);
		// Anonymity was switched off above, so the card goes out under the real name.
		assertEquals(0, lastServerMessage().isanonymity);

		// '@' opens the member picker; the picked member is sent with the text
		EditText et = (EditText) a.findViewById(R.id.chat_box_edit_keyword);
		et.setText("请看 ");
		// With the caret at the end, appending '@' is enough to start the member picker.
		et.setSelection(et.length());
		et.getText().append("@");
		ShadowActivity.IntentForResult at = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(at);
		TribeMember member = new TribeMember();
		member.uid = bob.uid;
		member.realname = "李四";
		shadowOf(a).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("member", member));
		// The picked name is put after the '@' with a trailing space.
		assertEquals("请看 @李四 ", et.getText().toString());
		a.findViewById(R.id.send_text_btn).performClick();
		waitFor(() -> "请看 @李四 ".equals(lastServerMessage().content));
		assertEquals(bob.uid, lastServerMessage().atUids);

		// long press on bob's message: favorite, then zan
		View body = rowBody(a, hello.id);
		// The long-press menu lists report and favorite; favorite is picked by its text, not by
		// its position.
		body.performLongClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<CharSequence> items = java.util.Arrays.asList(dialog.getItems());
		assertTrue(items.contains(a.getString(R.string.report)));
		dialog.clickOnItem(items.indexOf(a.getString(R.string.favorite)));
		// The row's item object gets isfavorite 1, and the server stores a favorite for this
		// message.
		waitFor(() -> row(a, hello.id).isfavorite == 1);
		assertEquals(hello.id, server.store.favorites.get(0).targetId);
		rowBody(a, hello.id).performLongClick();
		dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		items = java.util.Arrays.asList(dialog.getItems());
		// Once the message is favorited, the menu offers cancel_favorite.
		assertTrue(items.contains(a.getString(R.string.cancel_favorite)));
		dialog.clickOnItem(items.indexOf(a.getString(R.string.zan)));
		waitFor(() -> row(a, hello.id).isAgree == 1);
		assertEquals(me.uid, server.store.messageAgrees.get(0).uid);
	}

	/**
	 * Finds an adapter item by message id and skips items that are not MessageInfo. It throws
	 * instead of returning null, and waitFor lets that error through at once. So the row must
	 * already be in the list when a wait on it starts.
	 */
	private MessageInfo row(ChatTribeActivity a, String id) {
		ListView lv = list(a);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof MessageInfo && id.equals(((MessageInfo) item).id)) {
				return (MessageInfo) item;
			}
		}
		throw new AssertionError("no row " + id);
	}

	@Test
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		final ChatTribeActivity a = open().get();
		// Switches the input to voice, which makes the hold-to-talk button visible.
		a.findViewById(R.id.chat_box_btn_switch_voice_text).performClick();
		View voice = a.findViewById(R.id.chat_box_btn_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Simulates a hold of 1200 ms: the down event at t, a short real pause, the looper clock
		// moved 1200 ms, then the up event stamped t+1200. The server then records voiceTime 1.
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> !local().isEmpty() && local().get(0).fileType == 3 && local().get(0).sendState == 1);
		Store.Message sent = lastServerMessage();
		assertEquals(3, sent.fileType);
		assertEquals(1, sent.voiceTime);
		assertTrue(server.readFile(sent.voiceUrl).length > 0);

		// another copy of the voice is fetched, decoded and played to its end
		MessageInfo msg = new MessageInfo();
		msg.tag = "v1";
		msg.voiceUrl = sent.voiceUrl;
		final SpeexPlayerWrapper[] player = new SpeexPlayerWrapper[1];
		final boolean[] state = new boolean[2];
		// The download callback starts playback once the file is fetched. state[0] records the
		// start, and state[1] records a play that ran to completion.
		player[0] = new SpeexPlayerWrapper(a, new SpeexPlayerWrapper.OnDownLoadCallback() {
			@Override
			public void onSuccess(MessageInfo m) {
				player[0].start(m);
			}
		});
		player[0].setPlayCallback(new MediaUIHelper.PlayCallback() {
			@Override
			public void onStart() {
				state[0] = true;
			}

			@Override
			public void onStop(boolean isCompletion) {
				state[1] = isCompletion;
			}
		});
		// Deleting the cached copy makes start download the file again.
		assertTrue(player[0].getLocalFile(sent.voiceUrl).delete());
		player[0].start(msg);
		waitFor(() -> state[1]);
		assertTrue(state[0]);
		assertFalse(player[0].isPlay());
		// The download left a local file behind.
		assertTrue(player[0].getLocalFile(sent.voiceUrl).isFile());

		// a second tap on the voice stops it while it plays, and leaves the screen's thread free to
		// wait again (as the next recording does)
		player[0].start(msg);
		player[0].start(msg);
		// Thread.interrupted also clears the flag; the test fails if stopping playback left this
		// thread interrupted.
		assertFalse(Thread.interrupted());
	}

	@Test
	public void meetingRoomSwitchesModeForItsHost() throws Exception {
		// Replaces the tribe from setUp with a meeting room in mode 2, and gives me and bob
		// memberships with roles 1 and 0.
		server.store.groups.clear();
		server.store.memberships.clear();
		room = new Store.Group();
		room.id = server.store.nextId();
		room.kind = "meeting";
		room.name = "年会";
		room.meetingMode = 2;
		server.store.groups.add(room);
		member(me, 1);
		member(bob, 0);
		// Opened with message type 300, the type the notice below carries.
		final ChatMeetingActivity a = Robolectric.buildActivity(ChatMeetingActivity.class,
				ChatMeetingActivity.getIntent(DamiApp.getInstance(), tribe(), 300, false)).setup().get();
		final View mode = a.findViewById(R.id.iv_meeting_mode);
		// the room init tells the host mode and the role
		waitFor(() -> shadowOf(mode.getBackground()).getCreatedFromResId() == R.drawable.icon_chat_meeting_mode_host_static);
		mode.performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.meeting_mode_free).performClick();
		waitFor(() -> shadowOf(mode.getBackground()).getCreatedFromResId() == R.drawable.icon_chat_meeting_mode_free_static);
		// Picking free sets the server's room object itself to mode 1, and the icon follows.
		assertEquals(1, room.meetingMode);

		// a mode notice pushed to the open room
		MessageInfo notice = new MessageInfo();
		notice.id = "n1";
		notice.from = bob.uid;
		notice.to = room.id;
		notice.type = 300;
		notice.parentid = "0";
		// A notice of file type 100 with mode 2 in its extra data, sent as the new-message
		// broadcast that the open room receives.
		notice.fileType = 100;
		notice.other = new MessageInfo.ExtraData();
		notice.other.mode = 2;
		a.sendBroadcast(new Intent(ChatTribeActivity.ACTION_NEW_CHAT_MESSAGE).putExtra("message", notice));
		ShadowLooper.idleMainLooper();
		// Mode 2 from the notice brings the host icon back after one pass of the looper.
		assertEquals(R.drawable.icon_chat_meeting_mode_host_static, shadowOf(mode.getBackground()).getCreatedFromResId());
	}

	/**
	 * Native graphics make the JPEG files really encoded and decoded, so their widths can be read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureSentAsOriginalIsOfferedInFull() throws Exception {
		// Marks external storage as mounted before the picture picker runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String photo = PicTest.jpeg("G", "big.jpg", 2000, 1500, 0xff3366cc);
		// One gallery row for a 2000 by 1500 JPEG, which FixedRows serves for any query on the
		// media store authority.
		FixedRows.rows = Collections.singletonList(new Object[] { "1", photo, new File(photo).length(), "G" });
		Robolectric.setupContentProvider(FixedRows.class, MediaStore.AUTHORITY);
		final ChatTribeActivity a = open().get();
		a.findViewById(R.id.chat_box_btn_add).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		a.findViewById(R.id.chat_box_grid_pic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		SelectPhotoActivity select = start(SelectPhotoActivity.class, pick.intent);
		GridView grid = (GridView) select.findViewById(R.id.gv_pic);
		await(() -> grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_select).performClick();
		select.findViewById(R.id.tv_preview).performClick();
		Intent toPreview = nextIntent(select, PreviewPhotoActivity.class);
		PreviewPhotoActivity preview = start(PreviewPhotoActivity.class, toPreview);
		// the chat's pick offers "send original"
		View originSwitch = preview.findViewById(R.id.layout_origin_switch);
		assertEquals(View.VISIBLE, originSwitch.getVisibility());
		click(originSwitch);
		preview.findViewById(R.id.ab_complete).performClick();
		await(preview::isFinishing);
		// Results are passed back by hand: from preview to picker, then from picker to chat.
		returnResult(select, toPreview, preview);
		returnResult(a, pick.intent, select);

		// the server keeps the original and serves a small and a large copy made from it
		waitFor(() -> lastServerMessage() != null && lastServerMessage().fileType == 2);
		Store.Message sent = lastServerMessage();
		assertTrue(sent.imgUrlL, sent.imgUrlL.endsWith("hasoriginal_l"));
		// From the 2000-wide original the server made copies 240 and 1280 wide, and the large
		// address ends in hasoriginal_l.
		assertEquals(240, ImageIO.read(new ByteArrayInputStream(server.readFile(sent.imgUrlS))).getWidth());
		assertEquals(1280, ImageIO.read(new ByteArrayInputStream(server.readFile(sent.imgUrlL))).getWidth());
		byte[] original = Files.readAllBytes(new File(photo).toPath());

		// the viewer offers "load original" for it, loads that and saves it
		waitFor(() -> sent.id.equals(local().get(local().size() - 1).id));
		rowBody(a, sent.id).findViewById(R.id.iv_chat_photo).performClick();
		ShowImagesActivity viewer = next(a, ShowImagesActivity.class);
		View origin = viewer.findViewById(R.id.tv_get_origin_pic);
		View wait = viewer.findViewById(R.id.wait);
		// Waits until the load-original button shows and the spinner is gone.
		await(() -> origin.getVisibility() == View.VISIBLE && wait.getVisibility() != View.VISIBLE);
		origin.performClick();
		await(() -> wait.getVisibility() != View.VISIBLE);
		assertNotEquals(View.VISIBLE, viewer.findViewById(R.id.error).getVisibility());
		// Saving from the viewer yields exactly the original bytes.
		assertArrayEquals(original, PicTest.save(viewer));

		// a picture sent compressed keeps its one address
		String small = PicTest.jpeg("G", "small.jpg", 1280, 960, 0xff3366cc);
		PhotoElement element = new PhotoElement(photo, 0L);
		element.compressPath = small;
		// Hands back a picked element that already has a compressed file, skipping the picker
		// screens.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(
				SelectPhotoActivity.KEY_SELECT_LIST, new ArrayList<PhotoElement>(Collections.singletonList(element))));
		waitFor(() -> !sent.id.equals(lastServerMessage().id));
		// The small and large addresses are then equal, and both serve the compressed file's
		// bytes.
		assertEquals(lastServerMessage().imgUrlS, lastServerMessage().imgUrlL);
		assertArrayEquals(Files.readAllBytes(new File(small).toPath()), server.readFile(lastServerMessage().imgUrlL));
	}
}
