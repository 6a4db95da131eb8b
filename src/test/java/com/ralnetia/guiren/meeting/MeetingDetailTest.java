/*
 * Drives the meeting detail screen against the test server's store, with one scenario per viewer
 * role or meeting state. Each test seeds users and a meeting through the base helpers and signs a
 * viewer in. It then opens the screen with open() and compares the bottom bar's ids, in order,
 * with ids(). Taps go through click(), which returns the next started intent, so the test checks
 * the target screen and its extras without launching it. Effects are read back from server.store
 * and roleOf().
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingPastActivity;
import com.ralnetia.guiren.ui.meeting.MeetingState;
import com.ralnetia.guiren.ui.meeting.create.EditMeetingActivity;
import com.ralnetia.guiren.ui.meeting.detail.InviteGuestActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.meeting.ticket.CheckTicketActivity;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.utils.MyUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.MeetingApi;
import server.Store;

public class MeetingDetailTest extends MeetingTestBase {

	/**
	 * The bottom bar fills only after the meeting has loaded. Returning before its first child
	 * appears would hand callers an empty bar.
	 */
	private MeetingDetailActivity open(final Store.Group g) throws Exception {
		final MeetingDetailActivity detail = start(MeetingDetailActivity.class,
				MeetingDetailActivity.getIntent(RuntimeEnvironment.getApplication(), g.id));
		await(() -> ((ViewGroup) detail.findViewById(R.id.layout_bottom_btns)).getChildCount() > 0);
		return detail;
	}

	/**
	 * Keeps the children's ids in layout order, so the equality checks below pin the buttons'
	 * order as well as their presence.
	 */
	private List<Integer> buttons(Activity detail) {
		ViewGroup bar = (ViewGroup) detail.findViewById(R.id.layout_bottom_btns);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < bar.getChildCount(); i++)
			ids.add(bar.getChildAt(i).getId());
		return ids;
	}

	/**
	 * Robolectric records started activities instead of launching them. getNextStartedActivity
	 * removes the intent it returns, so each click sees its own intent, and a click that starts
	 * nothing yields null.
	 */
	private Intent click(Activity detail, int id) {
		detail.findViewById(id).performClick();
		return nextStarted(detail);
	}

	private List<Integer> ids(int... ids) {
		List<Integer> list = new ArrayList<Integer>();
		for (int id : ids)
			list.add(id);
		return list;
	}

	/** An outsider registers for a free meeting, gets a ticket and the start alarm, then enters the room. */
	@Test
	public void outsiderRegistersThenEnters() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		signIn(bob);
		final MeetingDetailActivity detail = open(g);
		assertEquals("产品发布会", text(detail.getWindow().getDecorView(), R.id.tv_meeting_title));
		assertEquals(ids(R.id.arc_register, R.id.arc_onlook, R.id.arc_favorite), buttons(detail));
		Intent onlook = click(detail, R.id.arc_onlook);
		assertEquals(ChatMeetingActivity.class.getName(), onlook.getComponent().getClassName());
		// Looking on hands the chat screen a Tribe with role -1, the same value roleOf uses for no
		// membership.
		assertEquals(-1, ((Tribe) onlook.getSerializableExtra("tribe")).role);

		detail.findViewById(R.id.arc_register).performClick();
		await(() -> buttons(detail).contains(R.id.arc_enter));
		assertEquals(0, roleOf(g, bob));
		assertEquals(1, server.store.tickets.size());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Meeting times are kept in seconds and the alarm in milliseconds: with start = now +
		// 7200, the alarm must fire at (now + 7200) * 1000.
		assertEquals(g.start * 1000, alarm.getTriggerAtMs());
		// at the start the alarm tells the user, and the notice opens the meeting
		alarm.operation.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper delivers it,
		// so the notification exists before it is counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		Intent enter = click(detail, R.id.arc_enter);
		assertEquals(ChatMeetingActivity.class.getName(), enter.getComponent().getClassName());
		// Entering opens the same chat screen as looking on, but with type 300 and Bob's member
		// role 0 instead of -1.
		assertEquals(300, enter.getIntExtra("type", 0));
		assertEquals(0, ((Tribe) enter.getSerializableExtra("tribe")).role);

		detail.findViewById(R.id.arc_favorite).performClick();
		await(() -> detail.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, server.store.favorites.get(0).type);
	}

	/** The creator's hub starts the edit, invite and check screens and cancels the meeting. */
	@Test
	public void creatorManagesAndCancels() throws Exception {
		Store.User alice = user("Alice");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		signIn(alice);
		final MeetingDetailActivity detail = open(g);
		assertEquals(ids(R.id.arc_enter, R.id.arc_edit, R.id.arc_invite, R.id.arc_check_card, R.id.arc_dismiss,
				R.id.arc_favorite), buttons(detail));
		Intent edit = click(detail, R.id.arc_edit);
		assertEquals(EditMeetingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(g.id, ((Tribe) edit.getSerializableExtra(EditMeetingActivity.KEY_MEETING)).id);
		Intent invite = click(detail, R.id.arc_invite);
		assertEquals(InviteGuestActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(g.id, invite.getStringExtra("id"));
		Intent check = click(detail, R.id.arc_check_card);
		assertEquals(CheckTicketActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(g.id, check.getStringExtra("meetingId"));

		detail.findViewById(R.id.arc_dismiss).performClick();
		// Cancelling needs confirmation; after the positive button the screen finishes and the
		// server returns no meeting for the id.
		confirmDialog();
		await(() -> detail.isFinishing());
		assertNull(MeetingApi.meeting(server.store, g.id));
	}

	/** A paid meeting goes through the wallet's checkout: a wrong password changes nothing, the right one pays and joins. */
	@Test
	public void paidMeetingThroughCheckout() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		final Store.Group g = meeting(alice, "付费沙龙", 2 * HOUR, 3 * HOUR, "20.00");
		// The server compares digests, so the pay password is stored as MyUtils.getMessageDigest
		// of the plain text, and the returned bean carries a digest too.
		bob.payPassword = MyUtils.getMessageDigest("123456");
		Store.Wallet w = new Store.Wallet();
		w.uid = bob.uid;
		// Bob's wallet holds 50.00 against a 20.00 fee, so a successful payment leaves 50.00 -
		// 20.00 = 30.00 available.
		w.amount = w.available = "50.00";
		server.store.wallets.add(w);
		signIn(bob);
		final MeetingDetailActivity detail = open(g);
		assertEquals(ids(R.id.arc_pay, R.id.arc_onlook, R.id.arc_favorite), buttons(detail));
		Intent pay = click(detail, R.id.arc_pay);
		assertEquals(PayNormalActivity.class.getName(), pay.getComponent().getClassName());
		PaymentBean bean = pay.getParcelableExtra("bean");
		assertEquals("20.00", bean.money);

		bean.setPassword(MyUtils.getMessageDigest("654321"));
		// Simulates PayNormalActivity finishing with RESULT_OK and the bean, which makes the
		// detail screen submit the payment with the bean's password.
		shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("bean", bean));
		await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, roleOf(g, bob));

		bean.setPassword(MyUtils.getMessageDigest("123456"));
		shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("bean", bean));
		await(() -> buttons(detail).contains(R.id.arc_enter));
		assertEquals("30.00", w.available);
		assertEquals(0, roleOf(g, bob));
	}

	/** An ended meeting offers its past chat; a cancelled one says so. */
	@Test
	public void endedAndCancelledMeetings() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		// Ran from 3 hours ago to 2 hours ago, so it has ended, and only the past chat and
		// favourite remain.
		Store.Group g = meeting(alice, "年会", -3 * HOUR, -2 * HOUR, null);
		signIn(bob);
		MeetingDetailActivity detail = open(g);
		assertEquals(ids(R.id.arc_view_past, R.id.arc_favorite), buttons(detail));
		assertEquals(ChatMeetingPastActivity.class.getName(),
				click(detail, R.id.arc_view_past).getComponent().getClassName());

		// The id "404" is expected to match no meeting, so the screen must show the cancelled text
		// instead of the detail.
		final MeetingDetailActivity gone = start(MeetingDetailActivity.class,
				MeetingDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "404"));
		await(() -> findByText(gone.getWindow().getDecorView(), gone.getString(R.string.meeting_has_been_cancel)) != null);
	}

	@Test
	public void meetingStateRule() {
		// Status 1 means ongoing and 2 means ended. A null meeting or any other status, such as 7,
		// counts as not begun.
		Tribe t = new Tribe();
		assertEquals(MeetingState.StateNotBegin, MeetingState.getMeetingState(null));
		t.status = 1;
		assertEquals(MeetingState.StateOngoing, MeetingState.getMeetingState(t));
		t.status = 2;
		assertEquals(MeetingState.StateEnd, MeetingState.getMeetingState(t));
		t.status = 7;
		assertEquals(MeetingState.StateNotBegin, MeetingState.getMeetingState(t));
	}
}
