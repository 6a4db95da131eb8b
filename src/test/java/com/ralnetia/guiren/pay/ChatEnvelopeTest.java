/*
 * Walks the red envelope flow from a chat screen end to end, checking the chat's last row and the
 * server's store afterwards. The flow opens the chat box's envelope item, fills in the send screen
 * and pays from the wallet balance with the pay password. Each activity's result is then handed
 * back up the chain of screens. pay() and tapEnvelope() are the shared steps, and lastRow() and
 * rowText() read the row as the adapter binds it now. One test covers a one-to-one chat, including
 * a send the server refuses; the other covers a tribe room where a second member opens a share.
 */
package com.ralnetia.guiren.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.ui.pay.PayNormalActivity;
import com.ralnetia.guiren.ui.pay.envelope.OpenEnvelopeActivity;
import com.ralnetia.guiren.ui.pay.envelope.OpenEnvelopeFragment;
import com.ralnetia.guiren.ui.pay.envelope.SendMutiEnvelopeActivity;
import com.ralnetia.guiren.ui.pay.envelope.SendSingleEnvelopeActivity;
import com.ralnetia.guiren.ui.pay.password.PasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Store;

/** Red envelopes sent from the chat box's grid, paid from the wallet, as envelope rows. */
public class ChatEnvelopeTest extends PayTestBase {

	/** The envelope screen's next step, paid with the balance and the pay password. */
	private void pay(Activity envelope) throws Exception {
		envelope.findViewById(R.id.btn_next_step).performClick();
		final PayNormalActivity pay = follow(envelope, PayNormalActivity.class);
		// The pay screen is used only after the wallet reply has filled in the balance text.
		await(() -> text(pay, R.id.tv_balance).length() > 0);
		pay.findViewById(R.id.layout_pay_by_balance).performClick();
		pay.findViewById(R.id.btn_confirm).performClick();
		final PasswordActivity verify = follow(pay, PasswordActivity.class);
		// The digits must match the pay password that payer() was given for the paying user.
		typeDigits(verify, R.id.view_num_input, "123456");
		await(() -> verify.isFinishing());
		// Results go back innermost first: the password screen's result to the pay screen, then
		// the pay screen's to the envelope screen, which must then be finishing.
		returnResult(pay, verify.getIntent(), verify);
		returnResult(envelope, pay.getIntent(), pay);
		assertTrue(envelope.isFinishing());
	}

	/** The chat box's "+" panel, then its envelope item. */
	private static void tapEnvelope(Activity chat) {
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		// Runs main looper work queued within 100 ms, so the panel is showing before its envelope
		// item is clicked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		chat.findViewById(R.id.chat_box_grid_envelope).performClick();
	}

	/** The room's envelope row, the last one, as it is drawn. */
	private static View lastRow(Activity chat) {
		ListView list = ((ChatListBaseActivity) chat).mListView.getRefreshableView();
		// A null convertView makes the adapter bind a fresh row from its current data, so repeated
		// calls see updates.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String rowText(Activity chat, int id) {
		View v = lastRow(chat).findViewById(id);
		// An id that the row's layout lacks reads as empty text instead of failing.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	private Store.Message envelopeMessage() {
		// Returns the first stored message whose fileType is 8, or null while none has arrived.
		for (Store.Message m : server.store.messages)
			if (m.fileType == 8)
				return m;
		return null;
	}

	@Test
	public void sendAnEnvelopeInAOneToOneChat() throws Exception {
		Store.User me = payer("甲", "50.00", "123456");
		Store.User friend = payer("乙", "0.00", null);
		signIn(me);
		// The Gson round trip copies the server user's fields into the app's User by matching
		// names.
		User other = new Gson().fromJson(new Gson().toJson(friend), User.class);
		final ChatMessageActivity chat = start(ChatMessageActivity.class,
				ChatMessageActivity.getIntent(DamiApp.getInstance(), other, false));
		tapEnvelope(chat);
		SendSingleEnvelopeActivity single = follow(chat, SendSingleEnvelopeActivity.class);
		((EditText) single.findViewById(R.id.et_amount)).setText("20");
		((EditText) single.findViewById(R.id.et_leave_message)).setText("恭喜发财");
		pay(single);
		returnResult(chat, single.getIntent(), single);

		// the row shows at once; the server made the envelope and the row gets its id
		assertEquals("恭喜发财", rowText(chat, R.id.tv_envelope_title));
		// Waits for both the message and the red paper, since the store gets them after the chat
		// row is already drawn.
		await(() -> envelopeMessage() != null && server.store.redPapers.size() == 1);
		Store.RedPaper paper = server.store.redPapers.get(0);
		assertEquals(paper.paperid, envelopeMessage().paperId);
		assertEquals(friend.uid, envelopeMessage().toUid);
		assertEquals(1, paper.papertype);
		assertEquals("20.00", paper.amount);
		assertEquals("恭喜发财", paper.desc);
		// 50.00 less the 20.00 sent leaves 30.00.
		assertEquals("30.00", balance(me));
		// The progress bar going away marks the row's send as done, before its info text and click
		// are checked.
		await(() -> lastRow(chat).findViewById(R.id.pb_chat_progress).getVisibility() == View.GONE);
		assertEquals("甲的红包", rowText(chat, R.id.tv_envelope_info));
		lastRow(chat).findViewById(R.id.layout_msg_content).performClick();
		// Tapping the row starts a screen whose "id" extra is the paper id the server gave.
		assertEquals(paper.paperid, shadowOf(chat).getNextStartedActivity().getStringExtra("id"));

		// the server refuses when the money is gone meanwhile: no envelope, the row can be sent again
		tapEnvelope(chat);
		single = follow(chat, SendSingleEnvelopeActivity.class);
		((EditText) single.findViewById(R.id.et_amount)).setText("5");
		pay(single);
		// Dropped below the 5 just paid for, after the pay screen but before the chat sends, so
		// the server's send finds too little.
		server.store.wallets.get(0).available = "1.00";
		returnResult(chat, single.getIntent(), single);
		await(() -> lastRow(chat).findViewById(R.id.iv_chat_resend_icon).getVisibility() == View.VISIBLE);
		// Still one paper, and the balance stays at 1.00: nothing was taken for the refused send.
		assertEquals(1, server.store.redPapers.size());
		assertEquals("1.00", balance(me));
	}

	@Test
	public void sendEnvelopesInATribeChatThatAnotherMemberOpens() throws Exception {
		Store.User me = payer("甲", "50.00", "123456");
		final Store.User bob = payer("乙", "0.00", null);
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = "tribe";
		g.name = "读书会";
		// The group and both memberships go straight into the store, so the server treats both
		// users as members.
		server.store.groups.add(g);
		for (Store.User u : new Store.User[] { me, bob }) {
			Store.Membership m = new Store.Membership();
			m.groupId = g.id;
			m.uid = u.uid;
			server.store.memberships.add(m);
		}
		Tribe tribe = new Tribe();
		tribe.id = g.id;
		tribe.name = g.name;
		// This count is what the send screen reports as the number of people in the tribe.
		tribe.count = 2;
		signIn(me);
		ChatTribeActivity chat = start(ChatTribeActivity.class,
				ChatTribeActivity.getIntent(DamiApp.getInstance(), tribe, 200, false));
		tapEnvelope(chat);
		SendMutiEnvelopeActivity many = follow(chat, SendMutiEnvelopeActivity.class);
		assertEquals("本群共2人", text(many, R.id.tv_number_of_people_in_tribe));
		((EditText) many.findViewById(R.id.et_envelope_num)).setText("2");
		((EditText) many.findViewById(R.id.et_amount)).setText("3");
		((EditText) many.findViewById(R.id.et_leave_message)).setText("大家好");
		pay(many);
		returnResult(chat, many.getIntent(), many);
		await(() -> envelopeMessage() != null && server.store.redPapers.size() == 1);
		Store.RedPaper paper = server.store.redPapers.get(0);
		assertEquals(paper.paperid, envelopeMessage().paperId);
		assertEquals(g.id, paper.groupOrChat);
		assertEquals(3, paper.papertype);
		assertEquals(2, paper.num);
		assertEquals("3.00", paper.amount);
		// 50.00 less the 3.00 total leaves 47.00.
		assertEquals("47.00", balance(me));

		// bob finds the row in the room and grabs a share
		signIn(bob);
		final ChatTribeActivity his = start(ChatTribeActivity.class,
				ChatTribeActivity.getIntent(DamiApp.getInstance(), tribe, 200, false));
		// Waits until bob's room has loaded the envelope row from the server.
		await(() -> "大家好".equals(rowText(his, R.id.tv_envelope_title)));
		lastRow(his).findViewById(R.id.layout_msg_content).performClick();
		final OpenEnvelopeActivity open = follow(his, OpenEnvelopeActivity.class);
		// The fragment is put in place after the paper's reply, so the test waits for it and for
		// its view.
		await(() -> shown(open) instanceof OpenEnvelopeFragment && shown(open).getView() != null);
		shown(open).getView().findViewById(R.id.tv_open_envelope).performClick();
		await(() -> server.store.paperGrabs.size() == 1);
		assertEquals(bob.uid, server.store.paperGrabs.get(0).uid);
		// Bob started at 0.00, so his balance equals the single share he grabbed.
		assertEquals(server.store.paperGrabs.get(0).amount, balance(bob));
	}

	private static Fragment shown(Activity a) {
		// The fragment currently in the content container, which the envelope screens swap as
		// replies arrive.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}
}
