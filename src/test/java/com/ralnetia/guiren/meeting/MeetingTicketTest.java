/*
 * Tests ticket checking by a meeting's managers and the viewer's own ticket list, with tickets put
 * straight into the store by ticket(). Checking goes from CheckTicketActivity to a
 * CheckResultActivity intent, which the test starts itself before feeding its result back. The
 * ticket list is reached through the main screen's logo menu, and list() takes each page's list
 * from the fragment at that index.
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.meeting.ticket.CheckResultActivity;
import com.ralnetia.guiren.ui.meeting.ticket.CheckTicketActivity;
import com.ralnetia.guiren.ui.meeting.ticket.CheckedUsersActivity;
import com.ralnetia.guiren.ui.meeting.ticket.TicketListActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MeetingApi;
import server.Store;

public class MeetingTicketTest extends MeetingTestBase {

	/** The host checks a ticket by its number; the number is cleared after; the user is listed as checked in. */
	@Test
	public void checkTicket() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		Store.Group g = meeting(alice, "产品发布会", -HOUR, 2 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		final Store.Ticket t = ticket(g, bob, "12345678");
		signIn(alice);
		CheckTicketActivity check = start(CheckTicketActivity.class,
				CheckTicketActivity.getIntent(RuntimeEnvironment.getApplication(), g.id));
		click(check.findViewById(R.id.tv_check_ticket));
		// An empty number only gets a toast.
		assertEquals(check.getString(R.string.input_can_not_be_empty), ShadowToast.getTextOfLatestToast());

		EditText number = (EditText) check.findViewById(R.id.et_ticket_num);
		number.setText("12345678");
		click(check.findViewById(R.id.tv_check_ticket));
		final CheckTicketActivity c = check;
		// A one-element array lets the waiting lambda keep the intent it finds, since
		// getNextStartedActivity removes it from the record.
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = nextStarted(c)) != null);
		assertEquals(CheckResultActivity.class.getName(), next[0].getComponent().getClassName());

		// Robolectric does not launch started activities, so the result screen is started from the
		// recorded intent.
		final CheckResultActivity result = start(CheckResultActivity.class, next[0]);
		assertEquals("Bob", text(result.getWindow().getDecorView(), R.id.tv_name));
		click(result.findViewById(R.id.btn_confirm));
		await(() -> result.isFinishing());
		// Confirming moves the ticket's status from 0 to 1.
		assertEquals(1, t.status);
		// Hands the result screen's result code back to the check screen, which then clears the
		// number field.
		shadowOf(check).receiveResult(next[0], shadowOf(result).getResultCode(), null);
		assertEquals("", number.getText().toString());

		// used now: a second check shows the invalid ticket screen
		number.setText("12345678");
		click(check.findViewById(R.id.tv_check_ticket));
		await(() -> (next[0] = nextStarted(c)) != null);
		CheckResultActivity invalid = start(CheckResultActivity.class, next[0]);
		// The result screen for a used ticket has no confirm button.
		assertEquals(null, invalid.findViewById(R.id.btn_confirm));

		click(check.findViewById(R.id.tv_checked_users));
		final CheckedUsersActivity checked = start(CheckedUsersActivity.class, nextStarted(check));
		final ListView list = ((PullToRefreshListView) checked.findViewById(R.id.listView)).getRefreshableView();
		await(() -> rowCount(list) == 1);
	}

	/** Only the meeting's creator or hosts check its tickets, and only tickets of that meeting. */
	@Test
	public void checkRules() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob"), carol = user("Carol");
		Store.Group g = meeting(alice, "产品发布会", -HOUR, 2 * HOUR, null);
		Store.Group other = meeting(carol, "另一个会", -HOUR, 2 * HOUR, null);
		member(g, bob, MeetingApi.ROLE_MEMBER);
		Store.Ticket t = ticket(g, bob, "87654321");
		// Bob is only a member of g, and Carol creates another meeting and passes its id. Each
		// confirm must end in a refusal toast, and the reset makes the next round wait for a fresh
		// one.
		for (Store.User who : new Store.User[] { bob, carol }) {
			signIn(who);
			final CheckResultActivity result = start(CheckResultActivity.class, ticketIntent(t, who == bob ? g : other));
			click(result.findViewById(R.id.btn_confirm));
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			ShadowToast.reset();
		}
		// Neither attempt changed the ticket.
		assertEquals(0, t.status);
	}

	private Intent ticketIntent(Store.Ticket t, Store.Group meeting) {
		// Only the code and title are filled; the meeting id goes into the intent separately.
		com.ralnetia.guiren.bean.net.TicketUserInfoResult.TicketUserInfoBean bean = new com.ralnetia.guiren.bean.net.TicketUserInfoResult.TicketUserInfoBean();
		bean.ticket = t.code;
		bean.title = t.title;
		return CheckResultActivity.getIntent(RuntimeEnvironment.getApplication(), bean, meeting.id);
	}

	/** My valid tickets, one's code picture, then the used ones on the second tab. */
	@Test
	public void myTickets() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		Store.Group future = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		Store.Group past = meeting(alice, "年会", -3 * HOUR, -2 * HOUR, null);
		ticket(future, bob, "11111111");
		ticket(past, bob, "22222222");
		signIn(bob);
		// Opens the my_ticket item of the logo menu on the main screen.
		TicketListActivity tickets = start(TicketListActivity.class, fromMainMenu(true, R.string.my_ticket));
		ViewPager pager = (ViewPager) tickets.findViewById(R.id.vp_ticket);
		// Page 0 lists valid tickets, here only the future meeting's and not the ended one's.
		final ListView valid = list(tickets, 0);
		await(() -> rowCount(valid) == 1);
		int first = valid.getHeaderViewsCount();
		valid.performItemClick(valid.getAdapter().getView(first, null, valid), first, first);
		Dialog qr = ShadowDialog.getLatestDialog();
		// The ticket code dialog; its number is read through the dialog's root view.
		assertEquals("11111111", text(qr.findViewById(R.id.tv_ticket_num).getRootView(), R.id.tv_ticket_num));

		click(tickets.findViewById(R.id.tv_invalid));
		// Tapping the invalid tab moves the pager to page 1, where the ended meeting's ticket is
		// listed.
		assertEquals(1, pager.getCurrentItem());
		final ListView invalid = list(tickets, 1);
		await(() -> rowCount(invalid) == 1);
		assertEquals("22222222", text(invalid.getAdapter().getView(invalid.getHeaderViewsCount(), null, invalid), R.id.tv_ticket_num));
	}

	private ListView list(Activity a, int page) {
		// Takes the activity's fragment at the page index, assuming the fragment manager lists the
		// pages in pager order.
		Fragment f = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(page);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}
}
