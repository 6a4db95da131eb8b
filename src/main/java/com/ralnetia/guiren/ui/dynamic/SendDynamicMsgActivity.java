/*
 * Builds a new dynamic from trimmed text, the photos list, an optional tag and an anonymity flag,
 * and hands it to SendDynamicService in an intent. The photos list is the shared state:
 * resolveResend seeds it, the picker result replaces it, bindPictures draws it, and send and
 * onBackPressed test it. resolveResend and getResendIntent use the same extra keys and encoding as
 * send, so a post that failed can come back with everything filled in.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.net.MorePicture;
import com.ralnetia.guiren.service.SendDynamicService;
import com.ralnetia.guiren.support.view.DynamicSwitcher;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new dynamic: text, up to nine pictures and a tag, real-name or anonymous. SendDynamicService
 * posts it in the background. A web address typed alone offers to spread the page as a card.
 */
public class SendDynamicMsgActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matched in onActivityResult to tell the picker's result apart.
	 */
	public static final int REQUEST_SELECT_PHOTO = 1;
	/**
	 * The same limit hides the add cell and is passed to the picker.
	 */
	private static final int PICTURE_LIMIT = 9;

	private EditText etContent;
	private ViewGroup layoutPics;
	private FlowLayout layoutTags;
	private WebContentParser webContentParser;

	/**
	 * Replaced whole by each picker result, never edited in place.
	 */
	private List<PhotoElement> photos = new ArrayList<PhotoElement>();
	/**
	 * Null or empty means no tag; bindTag then shows nothing.
	 */
	private String tag;
	private boolean isAnony = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setTitleText(R.string.send_dynamic);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.addRightActionTextView(R.string.send_text_btn, R.id.ab_complete, this);
		setAbContentView(R.layout.activity_send_dynamic);

		etContent = (EditText) findViewById(R.id.et_dynamic_msg);
		layoutPics = (ViewGroup) findViewById(R.id.gl_pic);
		layoutTags = (FlowLayout) findViewById(R.id.flow_tags);
		findViewById(R.id.tv_add_tags).setOnClickListener(this);
		final DynamicSwitcher switcher = (DynamicSwitcher) findViewById(R.id.dy_switcher);
		bindSwitchLabels(this, switcher);
		switcher.setOnSwitchChangedListener(new DynamicSwitcher.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(boolean isLeft) {
				// left is the real name
				isAnony = !isLeft;
			}
		});

		// The stub is inflated now, so the parser gets its tip view before the first keystroke.
		View smartTip = ((ViewStub) findViewById(R.id.vs_smart_tip)).inflate();
		webContentParser = new WebContentParser(this, smartTip);
		etContent.addTextChangedListener(webContentParser.getTextWatcher(null));

		// Resend data must be in photos and tag before the two bind calls draw them, or a resend
		// would open with an empty grid and no tag.
		resolveResend(getIntent(), switcher);
		bindPictures();
		bindTag();
	}

	/** The real-name and nickname labels beside the switcher move it (this screen's and the spread screen's). */
	static void bindSwitchLabels(Activity a, final DynamicSwitcher switcher) {
		a.findViewById(R.id.tv_send_dy_realname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switcher.switchToLeft();
			}
		});
		a.findViewById(R.id.tv_send_dy_nickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switcher.switchToRight();
			}
		});
	}

	/** A resend starts with what was sent before. */
	private void resolveResend(Intent intent, DynamicSwitcher switcher) {
		// On a normal start the extras are absent; a null string leaves the field empty.
		etContent.setText(intent.getStringExtra("content"));
		tag = intent.getStringExtra("tag");
		List<MorePicture> pics = (List<MorePicture>) intent.getSerializableExtra("pics");
		if (pics != null) {
			for (MorePicture pic : pics) {
				// The path sent before, compressed or not, now counts as the origin path.
				photos.add(new PhotoElement(pic.filePath, -1));
			}
		}
		// Only 1 means anonymous. isAnony is set here as well as moving the switcher, so it does
		// not depend on the switch listener firing.
		if (intent.getIntExtra("isanony", 0) == 1) {
			isAnony = true;
			switcher.setSwitch(false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parser sees every touch first; its result is ignored and normal dispatch always
		// follows.
		webContentParser.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_complete:
			send();
			break;
		case R.id.tv_add_tags:
			inputTag();
			break;
		}
	}

	/**
	 * Text or a picture is needed; the service posts it and this screen closes.
	 */
	private void send() {
		// Whitespace-only text counts as empty, so spaces alone with no picture are refused.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content) && photos.isEmpty()) {
			showToast(R.string.please_input_dy_content);
			return;
		}
		ArrayList<MorePicture> pics = new ArrayList<MorePicture>();
		for (PhotoElement photo : photos) {
			// The compressed file is sent when there is one; otherwise the original.
			String path = TextUtils.isEmpty(photo.compressPath) ? photo.originPath : photo.compressPath;
			pics.add(new MorePicture("pics", path));
		}
		Intent intent = new Intent(this, SendDynamicService.class);
		intent.putExtra("content", content);
		intent.putExtra("tag", tag);
		intent.putExtra("pics", pics);
		// 1 for anonymous, 0 for real name, as resolveResend reads it back.
		intent.putExtra("isanony", isAnony ? 1 : 0);
		startService(intent);
		// The screen does not wait for the upload; the service carries on alone.
		finish();
	}

	private void inputTag() {
		final ShareContentToDynamic dialog = new ShareContentToDynamic(this);
		dialog.setTitle(R.string.add_tags);
		dialog.setEditHint(R.string.input_tag);
		dialog.setConfirmBtnText(R.string.confirm);
		dialog.setCallback(new ShareContentToDynamic.Callback() {
			@Override
			public void spread(String content) {
				// Null or blank input leaves the current tag unchanged, but the dialog still
				// closes.
				content = content == null ? "" : content.trim();
				if (content.length() > 0) {
					tag = content;
					bindTag();
				}
				dialog.hideWindow();
			}

			@Override
			public void spread(String content, boolean isAnony) {
				// The anonymity choice of this overload means nothing for a tag and is dropped.
				spread(content);
			}
		});
		dialog.showWindow();
	}

	/** The tag as a button; a tap takes it off again. */
	private void bindTag() {
		// Clearing first keeps at most one tag view; with no tag the area stays empty.
		layoutTags.removeAllViews();
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		TextView tvTag = (TextView) mInflater.inflate(R.layout.btn_send_dynamic_tag, layoutTags, false);
		tvTag.setText(tag);
		tvTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rebind then finds no tag and leaves the area empty.
				tag = null;
				bindTag();
			}
		});
		layoutTags.addView(tvTag);
	}

	/** The thumbnails, then an add cell while fewer than nine are chosen. */
	private void bindPictures() {
		// Rebuilt from scratch on each call, so it always matches photos.
		layoutPics.removeAllViews();
		int size = MyUtils.dip2px(this, 70);
		for (PhotoElement photo : photos) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The original file is shown, not the compressed one.
			ImageLoaderUtils.displayImage("file://" + photo.originPath, iv, R.drawable.default_pic);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A thumbnail opens the same picker as the add cell, starting from the current
					// choice.
					selectPhotos();
				}
			});
			layoutPics.addView(iv, new ViewGroup.LayoutParams(size, size));
		}
		// For example, 8 photos give 8 thumbnails and an add cell; 9 give no add cell.
		if (photos.size() < PICTURE_LIMIT) {
			ImageView add = new ImageView(this);
			add.setId(R.id.btn_upload_pic);
			add.setImageResource(R.drawable.selector_btn_upload_pic);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhotos();
				}
			});
			layoutPics.addView(add, new ViewGroup.LayoutParams(size, size));
		}
	}

	private void selectPhotos() {
		// The current photos go in, so the picker starts from what is already chosen.
		startActivityForResult(SelectPhotoActivity.getIntent(this, photos, false, false, PICTURE_LIMIT),
				REQUEST_SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling, or a result without data, keeps the old choice.
		if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			List<PhotoElement> list = (List<PhotoElement>) data.getSerializableExtra(SelectPhotoActivity.KEY_SELECT_LIST);
			// The result replaces the list, so a photo deselected in the picker is dropped; a null
			// list empties it.
			photos.clear();
			if (list != null) {
				photos.addAll(list);
			}
			bindPictures();
		}
	}

	/** Leaving with something written asks first. */
	@Override
	public void onBackPressed() {
		// The same emptiness test as send: nothing to lose means no question.
		if (etContent.getText().toString().trim().length() == 0 && photos.isEmpty()) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.confirm_cancel_send_dynamic)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish directly, since the dialog has already confirmed.
						finish();
					}
				}).show();
	}

	/**
	 * Opens this screen again with a post that could not be sent.
	 */
	public static Intent getResendIntent(Context context, String content, String tag, List<MorePicture> pics,
			int isanony) {
		Intent intent = new Intent(context, SendDynamicMsgActivity.class);
		// The caller's context may not be an activity, and starting an activity from such a
		// context needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("content", content);
		intent.putExtra("tag", tag);
		// The cast picks the Serializable overload, which resolveResend reads back with
		// getSerializableExtra.
		intent.putExtra("pics", (Serializable) pics);
		intent.putExtra("isanony", isanony);
		return intent;
	}
}
