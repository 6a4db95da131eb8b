/*
 * Loads the tribe named by the "id" extra from the server, fills the views from it, and then picks
 * the title-bar edit button and the two bottom buttons by the viewer's role. mTribe stays null
 * until the first successful load, so every tap is ignored until then. A successful join, a
 * successful exit or a confirmed edit does not patch the screen; each one calls getTribeDetail
 * again so the server's reply rebuilds the views. A failed load, a timeout or a non-zero code
 * shows an error view whose retry repeats the same request.
 */
package com.ralnetia.guiren.ui.tribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.activity.AddReasonActivity;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.chat.ChatTribeActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.view.FlowLayout;

/**
 * A tribe ("id"): logo, name, creator, industry, privacy, tags, introduction and members. A member
 * enters the tribe's chat or leaves it; anyone else joins a public tribe or applies, with a reason,
 * to a private one. The creator edits the tribe.
 */
public class TribeDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the editor. onActivityResult reloads only when this code comes back with
	 * RESULT_OK.
	 */
	private static final int REQUEST_EDIT = 1;
	/**
	 * Role of a viewer who is not in the tribe. isMember treats every other role value as
	 * membership.
	 */
	public static final int ROLE_NONE = -1;
	/**
	 * Role that shows the edit button and hides the exit button.
	 */
	public static final int ROLE_CREATOR = 1;

	private String mTribeId;
	/**
	 * Null until a load succeeds with code 0 and data. onClick returns early while it is null.
	 */
	private Tribe mTribe;
	/**
	 * Added hidden in onCreate and shown by bindView only when the role is ROLE_CREATOR.
	 */
	private View btnEdit;

	/**
	 * Puts the id under "id", the key that onCreate reads back.
	 */
	public static Intent getIntent(Context context, String tribeId) {
		Intent intent = new Intent(context, TribeDetailActivity.class);
		intent.putExtra("id", tribeId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTribeId = getIntent().getStringExtra("id");
		// Without an id there is nothing to load, so the screen closes before any view is built.
		if (TextUtils.isEmpty(mTribeId)) {
			finish();
			return;
		}
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.tribe_detail);
		btnEdit = mTitleBar.addRightButtonView(R.drawable.titlebar_edit);
		btnEdit.setId(R.id.ab_edit);
		btnEdit.setOnClickListener(this);
		btnEdit.setVisibility(View.GONE);
		setAbContentView(R.layout.activity_tribe_detail_new);
		findViewById(R.id.layout_tribe_member_view).setOnClickListener(this);
		findViewById(R.id.btn_tribe_bottom1).setOnClickListener(this);
		findViewById(R.id.btn_tribe_bottom2).setOnClickListener(this);
		findViewById(R.id.tv_report_tribe).setOnClickListener(this);
		// The loading view stays until the request's callback replaces it with the content or an
		// error view.
		addLoadingView();
		getTribeDetail();
	}

	private void getTribeDetail() {
		DamiInfo.getTribeDetail(mTribeId, new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				TribeResult result = (TribeResult) o;
				// All three checks must pass. For example, code 0 with null data still shows the
				// error view.
				if (result.state != null && result.state.code == 0 && result.data != null) {
					mTribe = result.data;
					bindView();
					showContent();
				} else {
					showErrorView(retryListener);
					// The state passed here may be null, because the first check above fails in
					// that case too.
					otherCondition(result.state, TribeDetailActivity.this);
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				showErrorView(retryListener);
			}

			@Override
			public void onTimeOut() {
				super.onTimeOut();
				showErrorView(retryListener);
			}
		});
	}

	/**
	 * Shows the loading view again, then repeats the same request.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoadingView();
			getTribeDetail();
		}
	};

	private void bindView() {
		ImageLoaderUtils.displayImage(mTribe.logolarge, (ImageView) findViewById(R.id.iv_tribe_logo),
				R.drawable.default_tribe);
		((TextView) findViewById(R.id.tv_tribe_name)).setText(mTribe.name);
		((TextView) findViewById(R.id.tv_tribe_creator)).setText(mTribe.realname);
		TextView tvIndustry = (TextView) findViewById(R.id.tv_industry_tag);
		tvIndustry.setText(mTribe.industry);
		// An empty or null industry hides the tag instead of showing a blank one.
		tvIndustry.setVisibility(TextUtils.isEmpty(mTribe.industry) ? View.GONE : View.VISIBLE);
		findViewById(R.id.tv_privacy_tag).setVisibility(mTribe.isPrivacy() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_tribe_detail)).setText(mTribe.content);
		((TextView) findViewById(R.id.tv_number_of_people_in_tribe)).setText(getString(
				R.string.number_of_people_in_tribe, mTribe.count));

		FlowLayout tags = (FlowLayout) findViewById(R.id.tribe_tags);
		// bindView runs again on every reload, so the old tag views are cleared first to avoid
		// duplicates.
		tags.removeAllViews();
		if (!TextUtils.isEmpty(mTribe.tag)) {
			// Tags are comma-separated. For example, "a,b" gives two tag views.
			for (String tag : mTribe.tag.split(",")) {
				TextView tv = new TextView(mContext);
				tv.setText(tag);
				tv.setBackgroundResource(R.drawable.shape_search_tag_border);
				tags.addView(tv, FlowLayout.getTextLayoutParams(mContext));
			}
		}
		// Hides the whole tag section when no tag view was added, which happens when tag is null
		// or empty.
		findViewById(R.id.layout_tribe_tag_view).setVisibility(tags.getChildCount() > 0 ? View.VISIBLE : View.GONE);

		TextView btnMain = (TextView) findViewById(R.id.btn_tribe_bottom1);
		View btnExit = findViewById(R.id.btn_tribe_bottom2);
		// Set on each bind, so a reload after a role change updates it.
		btnEdit.setVisibility(mTribe.role == ROLE_CREATOR ? View.VISIBLE : View.GONE);
		if (isMember()) {
			btnMain.setText(R.string.enter_tribe_chat);
			// the creator does not leave the tribe
			btnExit.setVisibility(mTribe.role == ROLE_CREATOR ? View.GONE : View.VISIBLE);
		} else {
			// A non-member sees the apply text for a private tribe and the join text for a public
			// one, which matches the branch taken in onClick.
			btnMain.setText(mTribe.isPrivacy() ? R.string.apply_add_tribe : R.string.apply_tribe);
			btnExit.setVisibility(View.GONE);
		}
	}

	private boolean isMember() {
		return mTribe.role != ROLE_NONE;
	}

	@Override
	public void onClick(View v) {
		// Taps before the first successful load have no tribe to act on.
		if (mTribe == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ab_edit:
			startActivityForResult(EditTribeActivity.getIntent(mContext, mTribe), REQUEST_EDIT);
			break;
		case R.id.layout_tribe_member_view:
			startActivity(TribeMemberActivity.getIntent(mContext, mTribe));
			break;
		case R.id.btn_tribe_bottom1:
			if (isMember()) {
				startActivity(ChatTribeActivity.getIntent(mContext, mTribe, ChatMsgTribeHelper.CHAT_TYPE_TRIBE, false));
			} else if (mTribe.isPrivacy()) {
				// A private tribe is joined through the reason page. No reload happens here.
				startActivity(AddReasonActivity.getTribeIntent(mContext, mTribe.id));
			} else {
				joinTribe();
			}
			break;
		case R.id.btn_tribe_bottom2:
			exitTribe();
			break;
		case R.id.tv_report_tribe:
			startActivity(ReportActivity.getIntent(mContext, mTribe.id, 1));
			break;
		default:
			break;
		}
	}

	private void joinTribe() {
		// Used only for public tribes. On code 0 the reload turns the buttons into member buttons.
		DamiInfo.joinTribe(mTribe.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean data = (BaseNetBean) o;
				if (data.state != null && data.state.code == 0) {
					showToast(R.string.join_tribe_success);
					getTribeDetail();
				} else {
					otherCondition(data.state, TribeDetailActivity.this);
				}
			}
		});
	}

	private void exitTribe() {
		// The exit request is sent only from the dialog's listener, so it runs after the user
		// confirms.
		showDialog(getString(R.string.confirm_exit), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DamiInfo.exitTribe(mTribe.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object o) {
						BaseNetBean data = (BaseNetBean) o;
						if (data.state != null && data.state.code == 0) {
							showToast(R.string.exit_tribe_success);
							// The reload switches the buttons back to the non-member ones.
							getTribeDetail();
						} else {
							otherCondition(data.state, TribeDetailActivity.this);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the data already shown.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			getTribeDetail();
		}
	}
}
