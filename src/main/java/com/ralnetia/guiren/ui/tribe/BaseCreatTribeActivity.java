/*
 * Collects the tribe form into fields and hands the checked values to a subclass. onCreate finds
 * the views and routes their clicks to onClick; the logo, industry and invite pickers come back
 * through onActivityResult, which updates mPicPath, mIndustryId and mInviteUsers, while tags live
 * in mTags and their views are rebuilt from it. Subclasses can show existing values through the
 * protected setters and bindTags. confirm validates name, introduction and industry, then passes
 * every value to btnConfirm, with tags and uids joined by commas.
 */
package com.ralnetia.guiren.ui.tribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tribe form (activity_creat_tribe_base): logo, name, introduction, industry, privacy
 * (1 public, 2 private), anonymous speaking (1 allowed, 0 not; a switch), tags and friends to
 * invite. Confirm checks
 * the form and hands it to btnConfirm; subclasses fill it in bindView.
 */
public abstract class BaseCreatTribeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tell apart the picker results in onActivityResult.
	 */
	private static final int REQUEST_PIC = 1;
	private static final int REQUEST_INDUSTRY = 2;
	private static final int REQUEST_INVITE = 3;

	/**
	 * Checked in confirm against the trimmed text's character count.
	 */
	public static final int MAX_NAME_LENGTH = 20;
	public static final int MAX_INFO_LENGTH = 500;

	protected ImageView btnUploadPic;
	protected EditText tvTitle;
	protected EditText tvTribeInfo;
	private TextView tvIndustry;
	private TextView tvPrivacy;
	private TextView tvAnony;
	private TextView tvInviteNum;
	private FlowLayout flowTags;

	/**
	 * Defaults are public and anonymous speaking allowed; a subclass that changes them calls
	 * setPrivacyText or setAnonyText to show it.
	 */
	protected int mPrivacy = 1;
	protected int mAllowAnony = 1;
	/**
	 * Required: confirm refuses an empty id.
	 */
	private String mIndustryId;
	/** a newly chosen logo (local file); null keeps the present one */
	private String mPicPath;
	/**
	 * Both the display order and the order of the joined tag text; the add dialog refuses a tag
	 * already present.
	 */
	private List<String> mTags = new ArrayList<String>();
	/**
	 * Replaced wholesale by each invite picker result and handed back to that picker as its
	 * preselection.
	 */
	private List<User> mInviteUsers = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		setAbContentView(R.layout.activity_creat_tribe_base);
		btnUploadPic = (ImageView) findViewById(R.id.btn_upload_pic);
		tvTitle = (EditText) findViewById(R.id.tv_tribe_edit_title);
		tvTribeInfo = (EditText) findViewById(R.id.tv_tribe_info);
		tvIndustry = (TextView) findViewById(R.id.tv_tribe_trade);
		tvPrivacy = (TextView) findViewById(R.id.tv_privacy_setting);
		tvAnony = (TextView) findViewById(R.id.tv_allow_anony);
		tvInviteNum = (TextView) findViewById(R.id.tv_invite_num);
		flowTags = (FlowLayout) findViewById(R.id.flow_tags);
		btnUploadPic.setOnClickListener(this);
		findViewById(R.id.layout_edit_trade).setOnClickListener(this);
		findViewById(R.id.layout_privacy_setting).setOnClickListener(this);
		findViewById(R.id.layout_allow_anony).setOnClickListener(this);
		findViewById(R.id.tv_add_tags).setOnClickListener(this);
		findViewById(R.id.layout_invite_friends).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	/**
	 * Fills the form.
	 */
	protected abstract void bindView();

	/**
	 * pic is null when no new logo was chosen; tag and inviteUserIds are comma-joined and empty
	 * when there are none.
	 */
	protected abstract void btnConfirm(String title, String content, String pic, int privacy,
			int allowAnony, String tag, String inviteUserIds, String industryId);

	protected void setPrivacyText() {
		// Any value other than 1 shows as private.
		tvPrivacy.setText(mPrivacy == 1 ? R.string.privacy_setting_open : R.string.privacy_setting_close);
	}

	/**
	 * The switch of anonymous speaking: on while allowed.
	 */
	protected void setAnonyText() {
		tvAnony.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				mAllowAnony == 1 ? R.drawable.icon_switch_active : R.drawable.icon_switch_normal, 0);
	}

	protected void setIndustryContent(String name, String id) {
		tvIndustry.setText(name);
		mIndustryId = id;
	}

	/**
	 * Shows the tags of a comma-separated text.
	 */
	protected void bindTags(String tags) {
		// Replaces all tags, e.g. "art, ,music " gives art and music; blank pieces are dropped and
		// each piece is trimmed.
		mTags.clear();
		if (!TextUtils.isEmpty(tags)) {
			for (String tag : tags.split(",")) {
				if (tag.trim().length() > 0) {
					mTags.add(tag.trim());
				}
			}
		}
		updateTagViews();
	}

	private void updateTagViews() {
		// Rebuilds every tag view from mTags; each view removes its own tag by value when tapped.
		flowTags.removeAllViews();
		for (final String tag : mTags) {
			TextView tv = new TextView(mContext);
			tv.setText(tag);
			tv.setBackgroundResource(R.drawable.selector_btn_tag);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tag_delete, 0);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTags.remove(tag);
					updateTagViews();
				}
			});
			flowTags.addView(tv, FlowLayout.getTextLayoutParams(mContext));
		}
	}

	private void showAddTagDialog() {
		final EditText et = new EditText(mContext);
		et.setSingleLine(true);
		et.setHint(R.string.input_tag);
		new AlertDialog.Builder(mContext).setTitle(R.string.add_tags).setView(et)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Commas are stripped so the tag cannot split when the tags are joined,
						// e.g. "a,b" becomes "ab"; a tag left empty is ignored.
						String tag = et.getText().toString().replace(",", "").trim();
						if (tag.length() == 0) {
							return;
						}
						// An exact, case-sensitive match counts as a duplicate.
						if (mTags.contains(tag)) {
							showToast(R.string.tag_exist);
						} else {
							mTags.add(tag);
							updateTagViews();
						}
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload_pic:
			// The chosen photo comes back under REQUEST_PIC.
			startActivityForResult(SelectPhotoActivity.getIntent(mContext, null, false, false, 1), REQUEST_PIC);
			break;
		case R.id.layout_edit_trade:
			startActivityForResult(TradeActivity.getIntent(mContext, 1), REQUEST_INDUSTRY);
			break;
		case R.id.layout_privacy_setting:
			showMutiDialog(getString(R.string.privacy_setting), new String[] {
					getString(R.string.privacy_setting_open), getString(R.string.privacy_setting_close) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The first choice is public (1), the second private (2).
							mPrivacy = which == 0 ? 1 : 2;
							setPrivacyText();
						}
					});
			break;
		case R.id.layout_allow_anony:
			// Flips between 1 and 0 each tap.
			mAllowAnony = mAllowAnony == 1 ? 0 : 1;
			setAnonyText();
			break;
		case R.id.tv_add_tags:
			showAddTagDialog();
			break;
		case R.id.layout_invite_friends:
			// Type 5 is ShareActivity.TYPE_SELECT_USERS; the present invitees are the preselection
			// and the final list returns as "userlist".
			startActivityForResult(ShareActivity.getIntent(mContext, 5, mInviteUsers), REQUEST_INVITE);
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows one toast and stops; e.g. a 21-character
	 * name is refused even when the industry is also missing.
	 */
	private void confirm() {
		String title = tvTitle.getText().toString().trim();
		String content = tvTribeInfo.getText().toString().trim();
		if (title.length() == 0) {
			showToast(R.string.name_can_not_be_empty);
		} else if (title.length() > MAX_NAME_LENGTH) {
			showToast(R.string.tribe_name_too_long);
		} else if (content.length() == 0) {
			showToast(R.string.please_edit_tribe_info);
		} else if (content.length() > MAX_INFO_LENGTH) {
			showToast(R.string.tribe_info_too_long);
		} else if (TextUtils.isEmpty(mIndustryId)) {
			showToast(R.string.please_chose_industry);
		} else {
			List<String> uids = new ArrayList<String>();
			for (User user : mInviteUsers) {
				uids.add(user.uid);
			}
			btnConfirm(title, content, mPicPath, mPrivacy, mAllowAnony, TextUtils.join(",", mTags),
					TextUtils.join(",", uids), mIndustryId);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker keeps the previous values.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PIC: {
			List<PhotoElement> list = (List<PhotoElement>) data.getSerializableExtra(SelectPhotoActivity.KEY_SELECT_LIST);
			if (list != null && list.size() > 0) {
				// Only the first selected photo is used as the logo.
				mPicPath = list.get(0).getPath(false);
				ImageLoaderUtils.displayImage("file://" + mPicPath, btnUploadPic, R.drawable.default_tribe);
			}
			break;
		}
		case REQUEST_INDUSTRY: {
			Industry industry = (Industry) data.getSerializableExtra("industry");
			if (industry != null) {
				setIndustryContent(industry.name, industry.id);
			}
			break;
		}
		case REQUEST_INVITE: {
			// A missing list empties the invitations, so the count shows 0.
			List<User> users = (List<User>) data.getSerializableExtra("userlist");
			mInviteUsers.clear();
			if (users != null) {
				mInviteUsers.addAll(users);
			}
			tvInviteNum.setText(String.valueOf(mInviteUsers.size()));
			break;
		}
		default:
			break;
		}
	}
}
