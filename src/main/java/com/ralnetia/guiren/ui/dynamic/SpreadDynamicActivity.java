/*
 * Reads the card's type and fields from the intent that one of the four factories built, shows
 * them with bindCard, and posts them with the user's words through DamiInfo.spreadDynamic. Only a
 * web card sends its own title, image, address and description; the other types send empty strings
 * for them. When the server reports success, the screen shows a toast, broadcasts a feed refresh
 * and closes; otherwise otherCondition handles the state. It shares the switch-label wiring with
 * SendDynamicMsgActivity.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.DynamicSwitcher;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

/**
 * Spreads a card to the feed: a meeting, a tribe, a user or a web link, with a short text of the
 * user's own, real-name or anonymous.
 */
public class SpreadDynamicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These codes go to the server unchanged as the first argument of spreadDynamic.
	 */
	public static final int TYPE_MEETING = 3;
	public static final int TYPE_TRIBE = 4;
	public static final int TYPE_USER = 5;
	public static final int TYPE_WEB = 6;

	private int type;
	private String sid, title, image, url, content;
	private EditText etContent;
	private boolean isAnony = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// An intent without a type is taken as a web card.
		type = intent.getIntExtra("type", TYPE_WEB);
		sid = intent.getStringExtra("sid");
		title = intent.getStringExtra("title");
		image = intent.getStringExtra("image");
		url = intent.getStringExtra("url");
		content = intent.getStringExtra("content");

		initTitleBar();
		mTitleBar.setTitleText(R.string.spread_dynamic_title);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		View send = mTitleBar.addRightTextView(R.string.send_text_btn);
		send.setId(R.id.ab_complete);
		send.setOnClickListener(this);
		setAbContentView(R.layout.activity_spread_dynamic);

		etContent = (EditText) findViewById(R.id.et_dynamic_msg);
		final DynamicSwitcher switcher = (DynamicSwitcher) findViewById(R.id.dy_switcher);
		SendDynamicMsgActivity.bindSwitchLabels(this, switcher);
		switcher.setOnSwitchChangedListener(new DynamicSwitcher.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(boolean isLeft) {
				// left is the real name
				isAnony = !isLeft;
			}
		});
		bindCard();
	}

	private void bindCard() {
		// Meeting and web keep the plain default picture; web also keeps the smart-link label.
		int defaultPic = R.drawable.default_pic;
		int label = R.string.send_smart_link;
		if (type == TYPE_MEETING) {
			label = R.string.meeting;
		} else if (type == TYPE_TRIBE) {
			defaultPic = R.drawable.default_tribe;
			label = R.string.tribe;
		} else if (type == TYPE_USER) {
			defaultPic = R.drawable.default_header;
			label = R.string.business_card;
		}
		ImageLoaderUtils.displayImage(image, (ImageView) findViewById(R.id.iv_card_header), defaultPic);
		((TextView) findViewById(R.id.tv_card_title)).setText(title);
		((TextView) findViewById(R.id.tv_card_content)).setText(content);
		((TextView) findViewById(R.id.tv_card_label)).setText(label);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_complete) {
			spread();
		}
	}

	/**
	 * The server fills meeting, tribe and user cards from sid; a link goes with its title,
	 * picture, address and description.
	 */
	private void spread() {
		String words = etContent.getText().toString().trim();
		// For a web card, sid is the address too (see getWebIntent), so sid is sent for every
		// type.
		boolean isWeb = type == TYPE_WEB;
		// Empty strings, not nulls, stand for the fields a non-web card does not send.
		DamiInfo.spreadDynamic(type, isAnony ? 1 : 0, sid, isWeb ? title : "", isWeb ? image : "",
				isWeb ? url : "", isWeb ? content : "", words,
				new SimpleResponseListener(mContext, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object o) {
						BaseNetBean result = (BaseNetBean) o;
						// Success needs a state with code 0; a missing state also goes to
						// otherCondition.
						if (result.state != null && result.state.code == 0) {
							showToast(R.string.spread_success);
							// Announces the change with this action so listeners can reload the
							// feed.
							sendBroadcast(new Intent("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC"));
							finish();
						} else {
							otherCondition(result.state, mContext);
						}
					}
				});
	}

	/**
	 * Private: callers use the typed factories below. Note that image comes before title here.
	 */
	private static Intent getIntent(Context context, int type, String sid, String image, String title,
			String content, String url) {
		Intent intent = new Intent(context, SpreadDynamicActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("sid", sid);
		intent.putExtra("image", image);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("url", url);
		return intent;
	}

	public static Intent getWebIntent(Context context, String image, String title, String content, String url) {
		// The address is passed twice, as sid and as url.
		return getIntent(context, TYPE_WEB, url, image, title, content, url);
	}

	public static Intent getUserIntent(Context context, User user) {
		// A user card has no address; the head picture and the user's info fill the card.
		return getIntent(context, TYPE_USER, user.uid, user.headsmall, User.getUserName(user),
				User.getUserInfo(user), null);
	}

	public static Intent getTribeIntent(Context context, Tribe tribe) {
		return getIntent(context, TYPE_TRIBE, tribe.id, tribe.logosmall, tribe.name, tribe.content, null);
	}

	public static Intent getMeetingIntent(Context context, Tribe meeting) {
		// A meeting travels in a Tribe bean, like a tribe card.
		return getIntent(context, TYPE_MEETING, meeting.id, meeting.logosmall, meeting.name, meeting.content, null);
	}
}
