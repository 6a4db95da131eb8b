/*
 * Tests the member management screens, the speaker assignment and guest invitation against the
 * test server's store. list() waits until a screen's pull-to-refresh list shows the expected
 * number of data rows. rowOf() finds a member's adapter position by the name shown. longPress()
 * opens that row's action dialog, whose items are chosen through the base class's dialog helpers.
 * ask() calls the app's network layer directly and returns the decoded answer, so server rules can
 * be checked without a screen.
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.meeting.AssignChatActivity;
import com.ralnetia.guiren.ui.meeting.MeetingMemberActivity;
import com.ralnetia.guiren.ui.meeting.detail.InviteGuestActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.MeetingApi;
import server.Store;

public class MeetingMembersTest extends MeetingTestBase {

	/**
	 * Waiting for the exact count also waits out the first load, so callers can read rows right
	 * away.
	 */
	private ListView list(final Activity a, final int rows) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
		await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	/** The row of the member whose name is that. */
	private int rowOf(ListView list, String name) {
		// Scans only the data rows, skipping header and footer views, and returns the adapter
		// position with headers included, ready for the list's click methods.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			if (findByText(list.getAdapter().getView(i, null, list), name) != null)
				return i;
		throw new AssertionError("no row " + name);
	}

	private void longPress(ListView list, String name) {
		int pos = rowOf(list, name);
		// Calls the long-click listener directly, passing the position as the id as well.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private BaseNetBean ask(java.util.function.Consumer<SimpleResponseListener> call) throws Exception {
		// A one-element array lets the anonymous listener pass its answer out of the callback.
		// Only onSuccess fills it, so the wait ends on a successful answer.
		final BaseNetBean[] answer = new BaseNetBean[1];
		call.accept(new SimpleResponseListener(DamiApp.getInstance()) {
			@Override
			public void onSuccess(Object o) {
				answer[0] = (BaseNetBean) o;
			}
		});
		await(() -> answer[0] != null);
		return answer[0];
	}

	/** The creator makes a member a guest (with an introduction) and puts a guest out. */
	@Test
	public void creatorChangesRolesAndKicks() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob"), carol = user("Carol");
		Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		// Memberships in store order are Alice as creator from meeting(), then Bob as member, then
		// Carol as guest, which gives the three rows.
		member(g, bob, MeetingApi.ROLE_MEMBER);
		member(g, carol, MeetingApi.ROLE_GUEST);
		signIn(alice);
		MeetingMemberActivity members = start(MeetingMemberActivity.class,
				MeetingMemberActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice)));
		ListView list = list(members, 3);
		assertEquals(members.getString(R.string.member_manage, 3), members.mTitleBar.titleTextBtn.getText().toString());

		longPress(list, "Bob");
		chooseInDialog(members.getString(R.string.item_improve_guest));
		Dialog intro = ShadowDialog.getLatestDialog();
		((EditText) intro.findViewById(R.id.et_dy_spread)).setText("行业专家");
		click(intro.findViewById(R.id.btn_spread));
		await(() -> roleOf(g, bob) == MeetingApi.ROLE_GUEST);
		// Index 1 is Bob's membership, the one added right after the creator's.
		assertEquals("行业专家", server.store.memberships.get(1).intro);

		longPress(list, "Carol");
		chooseInDialog(members.getString(R.string.item_kick_out));
		confirmDialog();
		final ListView l = list;
		// Kicking Carol drops the list from three rows to two once it reloads.
		await(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 2);
		assertEquals(-1, roleOf(g, carol));

		// the invite action asks the share screen for people to invite
		click(members.findViewById(R.id.ab_share));
		assertEquals(g.id, nextStarted(members).getStringExtra("id"));
	}

	/** A member leaves on his own; a host may not put the creator out. */
	@Test
	public void memberQuitsAndHostLimits() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob"), dan = user("Dan");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		member(g, dan, MeetingApi.ROLE_HOST);
		signIn(bob);
		final MeetingMemberActivity members = start(MeetingMemberActivity.class,
				MeetingMemberActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, bob)));
		longPress(list(members, 3), "Bob");
		chooseInDialog(members.getString(R.string.item_exit_meeting));
		confirmDialog();
		// After Bob confirms leaving, the screen finishes and his membership is gone (-1).
		await(() -> members.isFinishing());
		assertEquals(-1, roleOf(g, bob));

		// Dan holds the host role. Both calls aimed at the creator answer with state code 1, and
		// Alice keeps ROLE_CREATOR.
		signIn(dan);
		assertEquals(1, ask(l -> DamiInfo.removeMeetingUser(alice.uid, g.id, l)).state.code);
		assertEquals(1, ask(l -> DamiInfo.meetingUserOperate(alice.uid, g.id, 0, null, l)).state.code);
		assertEquals(MeetingApi.ROLE_CREATOR, roleOf(g, alice));
	}

	/** The host gives one member the floor; the meeting goes to host mode. */
	@Test
	public void assignSpeaker() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		signIn(alice);
		final AssignChatActivity assign = start(AssignChatActivity.class,
				AssignChatActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice)));
		ListView list = list(assign, 2);
		int pos = rowOf(list, "Bob");
		// Tapping a row only picks the speaker; the complete action sends the pick.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		click(assign.findViewById(R.id.ab_complete));
		await(() -> assign.isFinishing());
		assertEquals(bob.uid, g.speakerUid);
		// meeting() sets meetingMode to 1, so a value of 2 shows that the assignment changed the
		// mode.
		assertEquals(2, g.meetingMode);
		assertEquals(assign.getString(R.string.setting_speaker_success), ShadowToast.getTextOfLatestToast());
	}

	/** The speaker tapped is the one sent, though the list loads again and shows the speaker before. */
	@Test
	public void pickedSpeakerSurvivesRefresh() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob"), carol = user("Carol");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		member(g, carol, MeetingApi.ROLE_MEMBER);
		// Carol starts as speaker, so a reloaded list shows her as the speaker rather than the
		// tapped Bob.
		g.speakerUid = carol.uid;
		signIn(alice);
		final AssignChatActivity assign = start(AssignChatActivity.class,
				AssignChatActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice)));
		ListView list = list(assign, 3);
		int pos = rowOf(list, "Bob");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);

		// a pull-down loads the members again, and their rows are shown anew
		final PullToRefreshListView pull = (PullToRefreshListView) assign.findViewById(R.id.listView);
		// Forces a pull-down reload. Idling lets it start, and waiting for isPullRefreshing to
		// turn false lets the rows be rebuilt.
		pull.doPullRefreshing(false, 0);
		ShadowLooper.idleMainLooper();
		await(() -> !pull.isPullRefreshing());
		// Throws unless Carol's row is shown again after the reload; Bob, picked before the
		// reload, must still be the one sent.
		rowOf(list(assign, 3), "Carol");
		click(assign.findViewById(R.id.ab_complete));
		await(() -> assign.isFinishing());
		assertEquals(bob.uid, g.speakerUid);
	}

	/** Guests are invited to a meeting with their introductions. */
	@Test
	public void inviteGuests() throws Exception {
		Store.User alice = user("Alice"), carol = user("Carol");
		final Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		signIn(alice);
		// The guest list is passed in the intent, and this same User object is reused below.
		User guest = new User();
		guest.uid = carol.uid;
		guest.realname = "Carol";
		ArrayList<User> users = new ArrayList<User>();
		users.add(guest);
		final InviteGuestActivity invite = start(InviteGuestActivity.class,
				InviteGuestActivity.getIntent(RuntimeEnvironment.getApplication(), g.id, users));
		assertEquals("Carol", text(invite.getWindow().getDecorView(), R.id.tv_name));
		((EditText) invite.findViewById(R.id.et_content)).setText("投资人");
		click(invite.findViewById(R.id.ab_more));
		await(() -> invite.isFinishing());
		assertEquals(MeetingApi.ROLE_GUEST, roleOf(g, carol));
		// Index 1 is the membership the invite added after Alice's.
		assertEquals("投资人", server.store.memberships.get(1).intro);

		// a guest taken off the list is not invited
		Store.User dan = user("Dan");
		// Changing the same User before starting the second screen makes Dan its only guest.
		guest.uid = dan.uid;
		final InviteGuestActivity again = start(InviteGuestActivity.class,
				InviteGuestActivity.getIntent(RuntimeEnvironment.getApplication(), g.id, users));
		click(again.findViewById(R.id.iv_delete));
		click(again.findViewById(R.id.ab_more));
		// With the only guest removed, submitting shows a toast instead of finishing; no one is
		// added and no screen is started.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(-1, roleOf(g, dan));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
