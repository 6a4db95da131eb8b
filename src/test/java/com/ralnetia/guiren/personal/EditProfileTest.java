/*
 * Tests profile editing and the finish-profile step after sign-up. The shared helpers picture and
 * pickFromGallery write a JPEG to a temp file and feed it back as the gallery's result; AuthTest
 * uses them as well. The edit test checks that a one-letter name is refused, that saved fields
 * reach the store and the login, and that the new head is uploaded. A verified user must confirm a
 * dialog before a company change is sent. The finish test goes on to the recommended users,
 * follows one, and checks the LOGIN_SUCCESS_ACTION broadcast and the preference that makes a
 * second visit end at once.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.ui.recommend.RecommendActivity;
import com.ralnetia.guiren.utils.SPConst;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Editing my profile (with a new head picture cut by CameraHelper), finishing the profile after
 * signing up, on to the recommended users.
 */
public class EditProfileTest extends PersonalTestBase {

	/** A picture in the phone's storage, as the gallery gives it. */
	static String picture() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		// A 400 x 300 blue bitmap saved as JPEG at quality 90 gives the upload a real, decodable
		// image.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Picks the picture in the gallery that the activity opened. */
	static void pickFromGallery(Activity a, String path) {
		Intent gallery = nextIntent(a, SelectPhotoActivity.class);
		List<PhotoElement> picked = new ArrayList<PhotoElement>();
		// The -1 passed with the path is the second value the gallery element takes; compressPath
		// is set to the path itself, so no compressed copy is needed.
		PhotoElement element = new PhotoElement(path, -1);
		element.compressPath = path; // as the gallery's compressor leaves it
		picked.add(element);
		// The cast makes putExtra take the list as a Serializable extra under the gallery's key.
		Intent data = new Intent().putExtra(SelectPhotoActivity.KEY_SELECT_LIST, (Serializable) picked);
		// The result is delivered against the intent the activity actually started, so the
		// activity's request code matches.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, data);
	}

	@Test
	public void editProfileWithNewHead() throws Exception {
		Store.User me = user("李雷");
		me.industry = "金融";
		me.industryid = "2";
		me.gender = 1;
		signIn(me);
		// The extra 0 opens the screen to edit an existing profile; the one-argument intent in the
		// finish test opens the after-sign-up mode.
		EditProfileActivity a = start(EditProfileActivity.class, EditProfileActivity.getIntent(DamiApp.getInstance(), 0));
		assertEquals("贵人科技", ((EditText) a.findViewById(R.id.et_company)).getText().toString());

		click(a.findViewById(R.id.layout_user_header));
		// Item 1 of the header dialog opens the gallery that pickFromGallery then answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery(a, picture());
		((EditText) a.findViewById(R.id.et_company)).setText("Acme");
		// a name of one letter is refused
		((EditText) a.findViewById(R.id.et_name)).setText("李");
		a.findViewById(R.id.ab_complete).performClick();
		// The one-letter name stops the whole save, so even the changed company is not stored.
		assertEquals("贵人科技", me.company);
		((EditText) a.findViewById(R.id.et_name)).setText("李雷雷");
		a.findViewById(R.id.ab_complete).performClick();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Acme", me.company);
		assertEquals("李雷雷", me.realname);
		assertEquals("金融", me.industry);
		// Fields left untouched, industry and gender, must keep their seeded values after the
		// save.
		assertEquals(1, me.gender);
		// the head went up as a 300 x 300 picture
		assertTrue(me.headsmall.startsWith("http://127.0.0.1:"));
		assertNotNull(server.readFile(me.headsmall));
		assertEquals("Acme", login().company);
		assertEquals(me.headsmall, login().headsmall);
	}

	@Test
	public void verifiedUserIsWarnedBeforeChangingTheCompany() throws Exception {
		Store.User me = user("李雷");
		me.bigv = 1;
		me.industry = "金融";
		signIn(me);
		EditProfileActivity a = start(EditProfileActivity.class, EditProfileActivity.getIntent(DamiApp.getInstance(), 0));
		((EditText) a.findViewById(R.id.et_company)).setText("Acme");
		a.findViewById(R.id.ab_complete).performClick();
		// For a verified user the save first shows a warning, and the store stays unchanged until
		// the positive button is clicked.
		android.app.AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("贵人科技", me.company);
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "Acme".equals(me.company));
	}

	@Test
	public void finishProfileThenRecommendedUsers() throws Exception {
		Store.User me = user("韩梅梅"), peer = user("同行");
		me.industry = peer.industry = "金融";
		me.industryid = peer.industryid = "2";
		signIn(me);
		// back is ignored; save goes on to the recommended users
		EditProfileActivity a = start(EditProfileActivity.class, EditProfileActivity.getIntent(DamiApp.getInstance()));
		// In the finish mode back is ignored, so the screen must not finish.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.ab_complete).performClick();
		await(a::isFinishing);
		RecommendActivity rec = next(a, RecommendActivity.class);
		final ListView list = (ListView) rec.findViewById(R.id.listView);
		await(() -> rowTexts(list).toString().contains("同行"));
		// The recommended list shows the peer of the same industry but not the signed-in user.
		assertFalse(rowTexts(list).toString().contains("韩梅梅"));
		click(list.getChildAt(0).findViewById(R.id.btn_follow));
		await(() -> follows(me, peer));
		// Following changes the first row's button text to has_followed once the server has
		// recorded it.
		await(() -> rowTexts(list).get(0).contains(rec.getString(R.string.has_followed)));
		click(rec.findViewById(R.id.ab_complete));
		assertTrue(rec.isFinishing());
		assertLoginSuccessSent();
		// Completing the recommendation turns the preference under the rec key to false, which
		// makes the next finish-profile visit end at once.
		assertFalse(DamiApp.getPou().getBoolean(SPConst.getRecKey(rec), true));

		// once seen, "jump" ends the sign-in at once
		EditProfileActivity b = start(EditProfileActivity.class, EditProfileActivity.getIntent(DamiApp.getInstance()));
		click(b.findViewById(R.id.ab_cancel));
		assertTrue(b.isFinishing());
		// This time cancel finishes without starting the recommendation screen.
		assertNull(shadowOf(b).getNextStartedActivity());
		assertLoginSuccessSent();
	}

	private static void assertLoginSuccessSent() {
		// Only the most recent broadcast is checked; the list is then cleared.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.guiren.intent.action.LOGIN_SUCCESS_ACTION", sent.get(sent.size() - 1).getAction());
		sent.clear();
	}
}
