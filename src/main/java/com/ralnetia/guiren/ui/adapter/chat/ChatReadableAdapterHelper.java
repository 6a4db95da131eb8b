/*
 * Turns MessageInfo items into readable rows for lists that are not chat bubbles. getItemViewType
 * maps a message to one of four layouts, and inflateItemView builds that layout with a matching
 * holder subclass. bindView fills the holder. One SpeexPlayerWrapper is shared by every row: a tap
 * on a voice starts it, and its start and stop callbacks ask the owning list, through
 * DataCallback, to redraw, so the playing icon moves to the right row. Rows carry their
 * MessageInfo in view tags, and the click listeners read it from there to open a profile, a
 * picture, a card target or the voice popup.
 */
package com.ralnetia.guiren.ui.adapter.chat;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.media.MediaUIHelper;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.support.GuirenLinkParser;
import com.ralnetia.guiren.support.VoicePlayModeManager;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.chat.ChatVoiceConvertToTextActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * Draws a message as a readable row (not a bubble): head, name and time on top, then the text,
 * voice, picture or card. Used by the past meeting list, favorites, replies and message detail.
 * Each row view carries its BaseViewHolder as tag.
 */
public class ChatReadableAdapterHelper {

	/**
	 * Row types passed to the list adapter; they must stay within 0 to TYPE_COUNT - 1, because
	 * list adapters require types below getViewTypeCount.
	 */
	public final static int TYPE_TEXT = 0;
	public final static int TYPE_VOICE = 1;
	public final static int TYPE_PICTURE = 2;
	public final static int TYPE_CARD = 3;
	private final static int TYPE_COUNT = 4;

	/**
	 * Implemented by the owning adapter so that playback changes can redraw the list.
	 */
	public interface DataCallback {
		void notifyDataSetChanged();
	}

	/**
	 * Receives true when playback now goes through the earpiece, as the popup's switch reports it.
	 */
	public interface OnPlayModeChangedListener {
		void onPlayModeChanged(boolean toEarPhone);
	}

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private DataCallback mDataCallback;
	private OnPlayModeChangedListener mOnPlayModeChangedListener;
	private SpeexPlayerWrapper mPlayerWrapper;
	/** 0 default, 1 voice shown as text */
	private int mVoiceTextMode = 0;
	private PopupWindow mVoicePopup;
	private View mVoicePopupView;

	public ChatReadableAdapterHelper(BaseActivity activity, LayoutInflater inflater, DataCallback callback) {
		mActivity = activity;
		mInflater = inflater;
		mDataCallback = callback;
		// When a voice finishes downloading, it plays only if its tag is still the player's
		// current tag.
		mPlayerWrapper = new SpeexPlayerWrapper(activity, new SpeexPlayerWrapper.OnDownLoadCallback() {
			@Override
			public void onSuccess(MessageInfo messageInfo) {
				// plays only if no other voice was tapped during the download
				if (TextUtils.equals(mPlayerWrapper.getMessageTag(), messageInfo.tag)) {
					mPlayerWrapper.start(messageInfo);
				}
			}
		});
		// Both start and stop redraw the list, so the row's icon is selected only while its voice
		// is actually playing.
		mPlayerWrapper.setPlayCallback(new MediaUIHelper.PlayCallback() {
			@Override
			public void onStart() {
				notifyDataSetChanged();
			}

			@Override
			public void onStop(boolean isCompletion) {
				notifyDataSetChanged();
			}
		});
	}

	private void notifyDataSetChanged() {
		if (mDataCallback != null) {
			mDataCallback.notifyDataSetChanged();
		}
	}

	public void setOnPlayModeChangedListener(OnPlayModeChangedListener listener) {
		mOnPlayModeChangedListener = listener;
	}

	public void setVoiceTextMode(int mode) {
		mVoiceTextMode = mode;
	}

	public SpeexPlayerWrapper getPlayerWrapper() {
		return mPlayerWrapper;
	}

	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/** Hidden messages (status 1) and unknown kinds show as text. */
	public int getItemViewType(MessageInfo msg) {
		if (msg.status == 1) {
			return TYPE_TEXT;
		}
		// fileType 2 is a picture, 3 is a voice, and 4 to 7 are cards; anything else, including 1,
		// uses the text layout, where bindTextView decides what to show.
		switch (msg.fileType) {
		case 2:
			return TYPE_PICTURE;
		case 3:
			return TYPE_VOICE;
		case 4:
		case 5:
		case 6:
		case 7:
			return TYPE_CARD;
		default:
			return TYPE_TEXT;
		}
	}

	public View inflateItemView(MessageInfo msg) {
		return inflateItemView(getItemViewType(msg));
	}

	/**
	 * Inflated without a parent. Each layout must contain the four shared ids looked up after the
	 * switch, because every holder fills them.
	 */
	public View inflateItemView(int type) {
		View view;
		BaseViewHolder holder;
		switch (type) {
		case TYPE_VOICE:
			view = mInflater.inflate(R.layout.item_meeting_past_chat_voice, null);
			ChatVoiceViewHolder voiceHolder = new ChatVoiceViewHolder();
			voiceHolder.layoutVoice = ViewUtils.findViewById(view, R.id.layout_chat_voice);
			voiceHolder.ivVoice = (ImageView) ViewUtils.findViewById(view, R.id.iv_chat_voice);
			voiceHolder.tvVoiceLength = (TextView) ViewUtils.findViewById(view, R.id.tv_chat_voice_time_length);
			holder = voiceHolder;
			break;
		case TYPE_PICTURE:
			view = mInflater.inflate(R.layout.item_meeting_past_chat_pic, null);
			ChatPicViewHolder picHolder = new ChatPicViewHolder();
			picHolder.ivPic = (ImageView) ViewUtils.findViewById(view, R.id.iv_chat_photo);
			holder = picHolder;
			break;
		case TYPE_CARD:
			view = mInflater.inflate(R.layout.item_meeting_past_chat_share, null);
			ChatCardViewHolder cardHolder = new ChatCardViewHolder();
			cardHolder.layoutCard = ViewUtils.findViewById(view, R.id.layout_card);
			cardHolder.ivCard = (ImageView) ViewUtils.findViewById(view, R.id.iv_card_header);
			cardHolder.tvCardTitle = (TextView) ViewUtils.findViewById(view, R.id.tv_card_title);
			cardHolder.tvCardContent = (TextView) ViewUtils.findViewById(view, R.id.tv_card_content);
			holder = cardHolder;
			break;
		default:
			view = mInflater.inflate(R.layout.item_meeting_past_chat_text, null);
			holder = new ChatTextViewHolder();
			break;
		}
		holder.headView = (HeadImageView) ViewUtils.findViewById(view, R.id.layout_header_mvp);
		holder.tvUserName = (TextView) ViewUtils.findViewById(view, R.id.tv_user_name);
		holder.tvTime = (TextView) ViewUtils.findViewById(view, R.id.tv_time);
		holder.tvMsg = (TextView) ViewUtils.findViewById(view, R.id.tv_msg);
		// The tag is how list adapters get the holder back from a recycled view.
		view.setTag(holder);
		return view;
	}

	/** holder must come from inflateItemView of the message's type. */
	public void bindView(MessageInfo msg, BaseViewHolder holder) {
		// The branch is chosen by the holder's class, not by the message, so the message and the
		// holder must agree on the type.
		bindBaseView(msg, holder);
		if (holder instanceof ChatVoiceViewHolder) {
			bindVoiceView(msg, (ChatVoiceViewHolder) holder);
		} else if (holder instanceof ChatPicViewHolder) {
			bindPicView(msg, (ChatPicViewHolder) holder);
		} else if (holder instanceof ChatCardViewHolder) {
			bindCardView(msg, (ChatCardViewHolder) holder);
		} else {
			bindTextView(msg, holder);
		}
	}

	private void bindBaseView(MessageInfo msg, BaseViewHolder holder) {
		holder.headView.setImage(msg.headImgUrl);
		// An anonymous message always shows level 0, so a hidden sender's bigv mark is not
		// revealed.
		holder.headView.setMVP(msg.isanonymity == 0 ? msg.bigv : 0);
		// profileClickListener reads the message from this tag.
		holder.headView.setTag(msg);
		holder.headView.setOnClickListener(profileClickListener);
		holder.tvUserName.setText(msg.displayname);
		holder.tvTime.setText(TimeUtils.formatSecToReadable(msg.time));
	}

	private void bindTextView(MessageInfo msg, BaseViewHolder holder) {
		holder.tvMsg.setVisibility(View.VISIBLE);
		// Checked in order: hidden first, then any non-text kind, then system HTML, then plain
		// text. For example, a hidden picture shows the hidden prompt, not the unsupported one.
		if (msg.status == 1) {
			holder.tvMsg.setText(R.string.shide_msg_prompt);
		} else if (msg.fileType != 1) {
			holder.tvMsg.setText(R.string.msg_not_supported);
		} else if (TextUtils.equals(msg.from, "1")) {
			holder.tvMsg.setText(MyTextUtils.addHttpLinks(Html.fromHtml(msg.content)));
		} else {
			holder.tvMsg.setText(MyTextUtils.addHttpLinks(msg.content));
		}
	}

	private void bindVoiceView(MessageInfo msg, ChatVoiceViewHolder holder) {
		// A voiceTime of 5 shows as 5''.
		holder.tvVoiceLength.setText(msg.voiceTime + "''");
		holder.layoutVoice.setTag(msg);
		holder.layoutVoice.setOnClickListener(playVoiceClickListener);
		holder.layoutVoice.setOnLongClickListener(voiceLongClickListener);
		// Matching by tag means that only the row of the voice being played shows the selected
		// icon, even when rows are recycled.
		boolean playing = mPlayerWrapper.isPlay() && TextUtils.equals(mPlayerWrapper.getMessageTag(), msg.tag);
		holder.ivVoice.setSelected(playing);
		// in voice-as-text mode the text of the voice shows below it
		if (mVoiceTextMode == 1 && !TextUtils.isEmpty(msg.content)) {
			holder.tvMsg.setVisibility(View.VISIBLE);
			holder.tvMsg.setText(msg.content);
		} else {
			holder.tvMsg.setVisibility(View.GONE);
		}
	}

	private void bindPicView(MessageInfo msg, ChatPicViewHolder holder) {
		holder.tvMsg.setVisibility(View.GONE);
		// The small image is preferred; the large URL is used when no small one is given.
		String url = TextUtils.isEmpty(msg.imgUrlS) ? msg.imgUrlL : msg.imgUrlS;
		ImageLoaderUtils.displayImage(url, holder.ivPic, R.drawable.default_pic);
		holder.ivPic.setTag(msg);
		holder.ivPic.setOnClickListener(photoClickListener);
	}

	private void bindCardView(MessageInfo msg, ChatCardViewHolder holder) {
		holder.tvMsg.setVisibility(View.GONE);
		holder.tvCardTitle.setText(msg.title);
		holder.tvCardContent.setText(msg.content);
		ImageLoaderUtils.displayImage(msg.imgUrlS, holder.ivCard, R.drawable.default_pic);
		holder.layoutCard.setTag(msg);
		holder.layoutCard.setOnClickListener(cardClickListener);
	}

	public void stopPlayVoice() {
		// Stops only when something is playing, so it is a no-op before the first play.
		if (mPlayerWrapper != null && mPlayerWrapper.isPlay()) {
			mPlayerWrapper.stop();
		}
	}

	/**
	 * Shows content as a drop-down of anchor, making the window the first time (pass back the one
	 * returned). focusable: the window takes the keys.
	 */
	public PopupWindow showWindow(PopupWindow window, View anchor, View content, boolean focusable) {
		// The window is made only on the first call; later calls must pass back the returned
		// window, or a new one is made each time.
		if (window == null) {
			window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
			// A background drawable together with outside-touchable lets a touch outside the
			// window close it.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setOutsideTouchable(true);
		}
		// A second call on a window that is showing closes it, so the same gesture opens and
		// closes it.
		if (window.isShowing()) {
			window.dismiss();
		} else {
			window.showAsDropDown(anchor);
		}
		return window;
	}

	private View.OnClickListener playVoiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starting a voice replaces whatever was playing, and the tag check in the download
			// callback relies on this.
			mPlayerWrapper.start((MessageInfo) v.getTag());
			notifyDataSetChanged();
		}
	};

	/** Long press on a voice: switch earphone/speaker, or read the voice as text. */
	private View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final MessageInfo msg = (MessageInfo) v.getTag();
			// The popup view is inflated once and reused; its listeners are set again on every
			// press, so they act on the message pressed now.
			if (mVoicePopupView == null) {
				mVoicePopupView = mInflater.inflate(R.layout.popup_past_chat_voice, null);
			}
			final VoicePlayModeManager modeManager = new VoicePlayModeManager(mActivity);
			TextView tvEarphone = (TextView) mVoicePopupView.findViewById(R.id.tv_change_earphone);
			// The label names the mode that a tap switches to: in call mode it offers the speaker.
			tvEarphone.setText(modeManager.isModeInCall() ? R.string.mode_in_speaker : R.string.mode_in_call);
			tvEarphone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					modeManager.togglePlayMode();
					if (mOnPlayModeChangedListener != null) {
						// Reports the mode after the toggle, so the listener gets the new state.
						mOnPlayModeChangedListener.onPlayModeChanged(modeManager.isModeInCall());
					}
					mVoicePopup.dismiss();
				}
			});
			mVoicePopupView.findViewById(R.id.tv_change_voice_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.startActivity(ChatVoiceConvertToTextActivity.getIntent(mActivity, msg));
					mVoicePopup.dismiss();
				}
			});
			// Both the popup and the window are kept in fields, so later presses reuse them and
			// the inner listeners can dismiss them.
			mVoicePopup = showWindow(mVoicePopup, v, mVoicePopupView, true);
			// Returning true consumes the press, so releasing it does not also trigger the play
			// click.
			return true;
		}
	};

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageInfo msg = (MessageInfo) v.getTag();
			// Both sizes are passed, so the viewer can show the small image first.
			mActivity.startActivity(ShowImagesActivity.getIntent(mActivity, msg.imgUrlS, msg.imgUrlL));
		}
	};

	private View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageInfo msg = (MessageInfo) v.getTag();
			// Anonymous senders, and messages without a sender uid, open nothing.
			if (msg != null && msg.isanonymity == 0 && !TextUtils.isEmpty(msg.from)) {
				mActivity.startActivity(ProfileActivity.getIntent(mActivity, msg.from));
			}
		}
	};

	private View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageInfo msg = (MessageInfo) v.getTag();
			// The meaning of url depends on fileType. For 4 it is a uid, for 5 a tribe id, for 6 a
			// meeting id, and for 7 a link.
			if (TextUtils.isEmpty(msg.url)) {
				return;
			}
			switch (msg.fileType) {
			case 4:
				mActivity.startActivity(ProfileActivity.getIntent(mActivity, msg.url));
				break;
			case 5:
				mActivity.startActivity(TribeDetailActivity.getIntent(mActivity, msg.url));
				break;
			case 6:
				mActivity.startActivity(MeetingDetailActivity.getIntent(mActivity, msg.url));
				break;
			case 7:
				// The app's link parser gets the first chance; only a link it does not handle
				// opens in the web page screen.
				if (!GuirenLinkParser.parseAndDoAction(msg.url, mActivity))
					mActivity.startActivity(WebActivity.getIntent(mActivity, msg.url, msg.title));
				break;
			}
		}
	};

	/**
	 * Fields shared by all row types; inflateItemView fills them after the type-specific ones.
	 */
	public static class BaseViewHolder {
		public HeadImageView headView;
		public TextView tvUserName;
		public TextView tvTime;
		/** the text of a text row; under other rows, a line such as a reply prefix */
		public TextView tvMsg;
	}

	public static class ChatTextViewHolder extends BaseViewHolder {
	}

	public static class ChatVoiceViewHolder extends BaseViewHolder {
		public View layoutVoice;
		public ImageView ivVoice;
		public TextView tvVoiceLength;
	}

	public static class ChatPicViewHolder extends BaseViewHolder {
		public ImageView ivPic;
	}

	public static class ChatCardViewHolder extends BaseViewHolder {
		public View layoutCard;
		public ImageView ivCard;
		public TextView tvCardTitle;
		public TextView tvCardContent;
	}
}
