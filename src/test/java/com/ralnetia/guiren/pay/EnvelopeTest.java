/*
 * Tests the envelope screens one at a time against the test server. It covers the send screens'
 * limits and totals, and the payment bean they hand to the pay screen. It also covers opening an
 * envelope as receiver and as sender, opening across a stop and restart of the activity, and the
 * group details list with its thank-you note. Papers are mostly made by calling PayApi.sendPaper
 * on the store directly, so only the screen under test goes through the app.
 */
package com.ralnetia.guiren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.PaymentBean;
import com.ralnetia.guiren.ui.pay.envelope.EnvelopeDetailFragment;
import com.ralnetia.guiren.ui.pay.envelope.MutiEnvelopeDetailActivity;
import com.ralnetia.guiren.ui.pay.envelope.OpenEnvelopeActivity;
import com.ralnetia.guiren.ui.pay.envelope.OpenEnvelopeFragment;
import com.ralnetia.guiren.ui.pay.envelope.SendMutiEnvelopeActivity;
import com.ralnetia.guiren.ui.pay.envelope.SendSingleEnvelopeActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PayApi;
import server.Store;

/** Red envelopes: sending one or many, opening one, its details and the thank-you note. */
public class EnvelopeTest extends PayTestBase {

	private static String text(ListView rows, int position, int id) {
		// Binds a fresh row for the position with no convertView, so the text reflects the
		// adapter's current data.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	private static Fragment shown(Activity a) {
		return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
	}

	@Test
	public void sendOneEnvelopeOrManyAsThePayScreenReturnsIt() throws Exception {
		SendSingleEnvelopeActivity single = start(SendSingleEnvelopeActivity.class, new Intent());
		EditText amount = (EditText) single.findViewById(R.id.et_amount);
		amount.setText("250");
		single.findViewById(R.id.btn_next_step).performClick();
		// 250 is over the single-envelope limit, so the click shows the limit toast and starts no
		// pay screen.
		assertEquals(single.getString(R.string.paper_amount_limit_single), ShadowToast.getTextOfLatestToast());
		amount.setText("20");
		// The amount label follows the field, formatted with two decimals.
		assertEquals("￥20.00", text(single, R.id.tv_amount));
		single.findViewById(R.id.btn_next_step).performClick();
		Intent pay = shadowOf(single).getNextStartedActivity();
		assertEquals(PayNormalActivity.class.getName(), pay.getComponent().getClassName());
		PaymentBean bean = pay.getParcelableExtra("bean");
		// money carries the typed text as is, while detail falls back to the reply hint since no
		// message was typed.
		assertEquals("20", bean.money);
		assertEquals(single.getString(R.string.envelope_reply_hint), bean.detail);
		// the paid bean goes back to the chat as it came
		Intent paid = new Intent().putExtra("bean", bean.setPassword("d"));
		// Fakes the pay screen coming back with RESULT_OK and a bean whose password is set.
		shadowOf(single).receiveResult(pay, Activity.RESULT_OK, paid);
		assertTrue(single.isFinishing());
		// The send screen finishes and passes the same bean, password included, back to whoever
		// started it.
		assertEquals("d", ((PaymentBean) shadowOf(single).getResultIntent().getParcelableExtra("bean")).payPassword);

		// random: the amount is the total, 53 envelopes of 0.53 are one fen each
		SendMutiEnvelopeActivity many = start(SendMutiEnvelopeActivity.class, new Intent());
		((EditText) many.findViewById(R.id.et_envelope_num)).setText("53");
		((EditText) many.findViewById(R.id.et_amount)).setText("0.53");
		many.findViewById(R.id.btn_next_step).performClick();
		bean = shadowOf(many).getNextStartedActivity().getParcelableExtra("bean");
		// In random mode money is the total as typed: 0.53 spread over 53 envelopes.
		assertEquals("0.53", bean.money);
		assertEquals(3, bean.paperType);
		assertEquals(53, bean.paperNum);
		// fixed: the amount is each envelope's
		many.findViewById(R.id.tv_envelope_type).performClick();
		((EditText) many.findViewById(R.id.et_envelope_num)).setText("3");
		((EditText) many.findViewById(R.id.et_amount)).setText("2");
		// In fixed mode 3 envelopes of 2 make 6.00.
		assertEquals("￥6.00", text(many, R.id.tv_amount));
		many.findViewById(R.id.btn_next_step).performClick();
		bean = shadowOf(many).getNextStartedActivity().getParcelableExtra("bean");
		// Here money is the computed total, formatted to two decimals, not the typed text.
		assertEquals("6.00", bean.money);
		assertEquals(2, bean.paperType);
		assertEquals(3, bean.paperNum);
	}

	@Test
	public void openAnEnvelopeSentToMe() throws Exception {
		Store.User sender = payer("甲", "5.00", "123456");
		final Store.User me = payer("乙", "0.00", null);
		// The password argument is the digest of the sender's pay password, in the form the app
		// would send it.
		Store.RedPaper paper = (Store.RedPaper) PayApi.sendPaper(server.store, sender.uid, 100, me.uid, 0, 0, "2.00",
				"恭喜发财", null, MyUtils.getMessageDigest("123456")).data;
		signIn(me);
		final OpenEnvelopeActivity open = start(OpenEnvelopeActivity.class,
				OpenEnvelopeActivity.getIntent(DamiApp.getInstance(), paper.paperid));
		await(() -> shown(open) instanceof OpenEnvelopeFragment && shown(open).getView() != null);
		View page = shown(open).getView();
		// Before opening, the page shows the sender's name and message.
		assertEquals("甲", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("恭喜发财", ((TextView) page.findViewById(R.id.tv_leave_message)).getText().toString());
		page.findViewById(R.id.tv_open_envelope).performClick();
		await(() -> shown(open) instanceof EnvelopeDetailFragment && shown(open).getView() != null);
		assertEquals("￥2.00", ((TextView) shown(open).getView().findViewById(R.id.tv_amount)).getText().toString());
		// The receiver started at 0.00, so the whole 2.00 landed in the balance.
		assertEquals("2.00", balance(me));

		// the sender sees it taken
		signIn(sender);
		final OpenEnvelopeActivity mine = start(OpenEnvelopeActivity.class,
				OpenEnvelopeActivity.getIntent(DamiApp.getInstance(), paper.paperid));
		// For the sender the screen goes straight to the detail fragment, which shows the received
		// status.
		await(() -> shown(mine) instanceof EnvelopeDetailFragment && shown(mine).getView() != null);
		assertEquals(mine.getString(R.string.envelope_status_received),
				((TextView) shown(mine).getView().findViewById(R.id.tv_paper_state)).getText().toString());
	}

	@Test
	public void anEnvelopeOpenedJustBeforeTheAppWentToTheBackgroundShowsOnReturn() throws Exception {
		Store.User sender = payer("甲", "5.00", "123456");
		final Store.User me = payer("乙", "0.00", null);
		Store.RedPaper paper = (Store.RedPaper) PayApi.sendPaper(server.store, sender.uid, 100, me.uid, 0, 0, "2.00",
				"恭喜发财", null, MyUtils.getMessageDigest("123456")).data;
		signIn(me);
		// the app goes to the background before the envelope's reply arrives
		ActivityController<OpenEnvelopeActivity> controller = Robolectric.buildActivity(OpenEnvelopeActivity.class,
				OpenEnvelopeActivity.getIntent(DamiApp.getInstance(), paper.paperid));
		// Stopped, with its state saved, before the paper's reply can be handled.
		controller.create().start().postCreate(null).resume().pause().saveInstanceState(new Bundle()).stop();
		final OpenEnvelopeActivity open = controller.get();
		// Lets the pending reply arrive while the activity is stopped.
		waitForAnswers();
		controller.restart().start().resume().visible();
		// The open fragment must still appear after the restart, so the reply handled while
		// stopped was not lost.
		await(() -> shown(open) instanceof OpenEnvelopeFragment && shown(open).getView() != null);

		// the same when it goes to the background right after the tap on "open"
		shown(open).getView().findViewById(R.id.tv_open_envelope).performClick();
		// Stopped straight after the tap, before the open reply is handled.
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The balance shows the server has already paid out the 2.00 before the activity comes
		// back.
		await(() -> "2.00".equals(balance(me)));
		waitForAnswers();
		controller.restart().start().resume();
		// The detail fragment must appear after the restart, showing the amount the server paid.
		await(() -> shown(open) instanceof EnvelopeDetailFragment && shown(open).getView() != null);
		assertEquals("￥2.00", ((TextView) shown(open).getView().findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void aGroupEnvelopesDetailsAndMyThanks() throws Exception {
		Store.User sender = payer("甲", "5.00", "123456");
		Store.User other = payer("乙", "0.00", null);
		final Store.User me = payer("丙", "0.00", null);
		for (Store.User u : new Store.User[] { sender, other, me }) {
			Store.Membership m = new Store.Membership();
			// The group id only has to match between the memberships and the paper.
			m.groupId = "g1";
			m.uid = u.uid;
			server.store.memberships.add(m);
		}
		// Three shares, 3.00 in total.
		final Store.RedPaper paper = (Store.RedPaper) PayApi.sendPaper(server.store, sender.uid, 200, "g1", 3, 3,
				"3.00", "大家好", null, MyUtils.getMessageDigest("123456")).data;
		signIn(other);
		// Another member takes a share first, so the list later holds two grabs and paperGrabs
		// index 1 is mine.
		ask(l -> DamiInfo.openPaper(paper.paperid, 2, l));
		signIn(me);
		final OpenEnvelopeActivity open = start(OpenEnvelopeActivity.class,
				OpenEnvelopeActivity.getIntent(DamiApp.getInstance(), paper.paperid));
		await(() -> shown(open) instanceof OpenEnvelopeFragment && shown(open).getView() != null);
		shown(open).getView().findViewById(R.id.tv_open_envelope).performClick();
		// After the tap this screen finishes and starts the details screen.
		await(() -> open.isFinishing());
		final MutiEnvelopeDetailActivity detail = follow(open, MutiEnvelopeDetailActivity.class);
		final ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
		final int first = rows.getHeaderViewsCount();
		// Header and footer views count in the adapter, so two grab rows means headers + 2 +
		// footers.
		await(() -> rows.getAdapter().getCount() == first + 2 + rows.getFooterViewsCount());
		assertEquals("3个红包共3.00元，已领取2个", text(detail, R.id.tv_envelope_status));

		// my own row offers the thank-you note
		final int mine = text(rows, first, R.id.tv_name).equals("丙") ? first : first + 1;
		// My row shows the leave-message prompt in place of a note.
		assertEquals(detail.getString(R.string.leave_message), text(rows, mine, R.id.tv_leave_message));
		rows.getAdapter().getView(mine, null, rows).findViewById(R.id.tv_leave_message).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText("谢谢老板");
		dialog.findViewById(R.id.btn_spread).performClick();
		// The note first reaches the server on my grab, then shows in the rebound row.
		await(() -> "谢谢老板".equals(server.store.paperGrabs.get(1).message));
		await(() -> "谢谢老板".equals(text(rows, mine, R.id.tv_leave_message)));
	}
}
