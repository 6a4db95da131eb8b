/*
 * Builds and fills list-row views for a chat screen and handles taps on them. A message's fileType
 * and status, plus the current display mode, pick one of six row types. inflateItemView builds a
 * left- or right-side shell with a body for that type and stores a matching view holder as the
 * view's tag. bindView later casts that holder back and fills it from a MessageInfo. Binding also
 * stores the message as the tag of clickable views, so the shared listeners can read it back to
 * play voice, show pictures, or open profile, card and envelope screens. One SpeexPlayerWrapper
 * serves all rows; each row compares the wrapper's message tag with its own to decide whether its
 * animation runs, and player start and stop events go to an optional ChatCallback.
 */
package com.ralnetia.guiren.support.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.media.MediaUIHelper;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.support.GuirenLinkParser;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.pay.envelope.OpenEnvelopeActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.pic.ImageItem;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatMsgUIHelper {
	/**
	 * Shared by every bound row; its getMessageTag identifies the message currently playing, which
	 * binding and the download callback compare against msg.tag.
	 */
	private SpeexPlayerWrapper mPlayerWrapper;
	private BaseActivity mActivity;

	/**
	 * Must match the number of TYPE_ constants: getItemViewType returns values 0 to 5, and an
	 * adapter's view types must be below its view type count.
	 */
	private final static int TYPE_COUNT = 6;

	public final static int TYPE_TEXT = 0;
	public final static int TYPE_VOICE = 1;
	public final static int TYPE_PICTURE = 2;
	public final static int TYPE_CARD = 3;
	public final static int TYPE_VOICE_TEXT = 4;
	public final static int TYPE_RED_ENVELOPE = 5;
	private LayoutInflater mInflater;
	/**
	 * 0表示默认
	 * <p/>
	 * 1 表示语音转文字模式
	 */
	private int mCurrentMode = 0;
	/**
	 * Receives voice start and stop events through PlayCallback; it may stay null, in which case
	 * those events are dropped.
	 */
	private ChatCallback callback;

	public ChatMsgUIHelper(Context context) {
		// The Context must be a BaseActivity, or this cast throws ClassCastException during
		// construction.
		this.mActivity = (BaseActivity) context;

		// When a voice file finishes downloading, downVoiceSuccess starts it only if it is still
		// the wrapper's current message, so a late download does not replace a newer one.
		mPlayerWrapper = new SpeexPlayerWrapper(mActivity,
				new SpeexPlayerWrapper.OnDownLoadCallback() {

					@Override
					public void onSuccess(MessageInfo msg) {
						downVoiceSuccess(msg);
					}
				});
		// Only this constructor registers PlayCallback, so a listener given to setCallback hears
		// player events only for a wrapper created here.
		mPlayerWrapper.setPlayCallback(new PlayCallback());
		mInflater = LayoutInflater.from(mActivity);

	}

	/**
	 * Uses the supplied wrapper as is and registers neither the download callback nor PlayCallback
	 * on it.
	 */
	public ChatMsgUIHelper(Context context, SpeexPlayerWrapper playerWrapper) {
        this.mActivity = (BaseActivity) context;
        mInflater = LayoutInflater.from(mActivity);
        mPlayerWrapper = playerWrapper;
	}

	/**
	 * Mode 1 makes getItemViewType return TYPE_VOICE_TEXT for voice messages. Rows inflated under
	 * the old mode hold the old holder class, and bindView recasts by the new type, so those rows
	 * need rebuilding.
	 */
	public void setCurrentMode(int mode) {
		mCurrentMode = mode;
	}

	private void downVoiceSuccess(MessageInfo msg) {
		if (mPlayerWrapper.getMessageTag().equals(msg.tag)) {
			mPlayerWrapper.start(msg);
		}
	}

	public void setPlayerWrapper(
			SpeexPlayerWrapper speexPlayerWrapper) {
		this.mPlayerWrapper = speexPlayerWrapper;
	}

	/**
	 * Reads the message's voiceTime, in seconds, and delegates to the overload below.
	 */
	public static ViewGroup.LayoutParams getVoiceViewLengthParams(Context ctx,
			ViewGroup.LayoutParams lp, MessageInfo info) {
		return getVoiceViewLengthParams(ctx,lp, info.voiceTime);
	}

	/**
	 * Maps a duration in seconds linearly onto the range between the min and max dimensions. Under
	 * 2 s gives the minimum and over 60 s the maximum. Each second between adds a step of (max -
	 * min) / 58, truncated to whole pixels before multiplying. For min 60 px and max 200 px the
	 * step is 2, so 30 s gives 60 + 2 * 28 = 116 px.
	 */
	public static ViewGroup.LayoutParams getVoiceViewLengthParams(Context ctx,
			ViewGroup.LayoutParams lp, int voiceTime) {
		float maxLength = ctx.getResources().getDimension(
				R.dimen.voice_max_length_comment);
		float minLength = ctx.getResources().getDimension(
				R.dimen.voice_min_length_comment);
		int length = (int) minLength;
		if (voiceTime < 2) {
			length = (int) minLength;
		} else if (voiceTime > 60) {
			length = (int) maxLength;
		} else {
			length += ((int) ((maxLength - minLength) / 58) * (voiceTime - 2));
		}
		// A null lp yields new params with wrap-content height; otherwise the caller's params
		// object is changed in place and returned.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(length, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = length;
		}
		return lp;
	}

	/**
	 * Decodes the whole file to read its size and returns (0, 0) when decoding fails. Both sides
	 * are scaled by one factor so the longer one is at most 200 px; smaller images keep their
	 * size. For 800 x 400, zoom = max(4, 2) = 4, giving 200 x 100.
	 */
	public static Point sizeOfPic(String imgPath) {
		Point p = new Point();
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		if (bitmap == null)
			return p;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float zoom = Math.max(w / 200f, h / 200f);
		if (zoom > 1) {
			w = (int) (w / zoom);
			h = (int) (h / zoom);
		}
		p.x = w;
		p.y = h;
		return p;
	}

	/**
	 * Appends each picture message (fileType 2) to imgs and converts index from a position in list
	 * to the matching position in imgs, counting any items imgs already held. For types [1, 2, 3,
	 * 2], an empty imgs and index 3, two items are added and 1 is returned. An index that is not a
	 * picture comes back unchanged.
	 */
	public static int mapMsgToImageList(List<ImageItem> imgs,
			List<MessageInfo> list, int index) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).fileType == 2) {
				MessageInfo msg = list.get(i);
				imgs.add(new ImageItem(msg.imgUrlS, msg.imgUrlL));
				if (index == i) {
					index = imgs.size() - 1;
				}
			}
		}
		return index;
	}

	public static MessageInfo creatPicMsg(String imgUrlS, String imgUrlL,
			String tag) {
		MessageInfo msg = new MessageInfo();
		creatPicMsg(msg, imgUrlS, imgUrlL, tag);
		return msg;
	}

	/**
	 * Fills the picture fields on msg, creating one when null. fileType 2 is the value
	 * getItemViewType maps to TYPE_PICTURE and mapMsgToImageList collects.
	 */
	public static MessageInfo creatPicMsg(MessageInfo msg, String imgUrlS,
			String imgUrlL, String tag) {
		if (msg == null) {
			msg = new MessageInfo();
		}
		msg.imgUrlS = imgUrlS;
		msg.imgUrlL = imgUrlL;
		msg.fileType = 2;
		msg.tag = tag;
		return msg;
	}

	/**
	 * A sample rate of 0 becomes 8000; fileType is left as MessageInfo sets it.
	 */
	public static MessageInfo creatVoiceMsg(String voiceUrl, String tag,
			int samplerate) {
		MessageInfo msg = new MessageInfo();
		msg.voiceUrl = voiceUrl;
		msg.tag = tag;
		msg.samplerate = samplerate == 0 ? 8000 : samplerate;
		return msg;
	}

	/**
	 * Builds a row for a type from getItemViewType. The shell is inflated only when oldView is
	 * null, and isLeft picks the left or right shell. For voice, picture and voice-text it also
	 * picks the side-specific body, which is then added to layout_msg_content. The holder for the
	 * type is stored as the view tag for bindView to cast back; a type outside the six constants
	 * leaves the tag null.
	 */
	public View inflateItemView(int type, View oldView, boolean isLeft) {
		BaseViewHolder holder = null;
		View view = oldView;
		// header
		if (view == null) {
			if (isLeft) {
				view = mInflater.inflate(R.layout.chat_item_base_left, null);
			} else {
				view = mInflater.inflate(R.layout.chat_item_base_right, null);
			}
		}
		// body
		ViewGroup layoutMsgContent = (ViewGroup) view
				.findViewById(R.id.layout_msg_content);
		switch (type) {
		case TYPE_TEXT:
			layoutMsgContent.addView(mInflater.inflate(
					R.layout.chat_item_base_text, layoutMsgContent, false));
			holder = ChatTextViewHolder.getInstance(view);
			break;
		case TYPE_VOICE:
			if (isLeft) {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_base_voice_left, layoutMsgContent,
						false));
			} else {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_base_voice_right, layoutMsgContent,
						false));
			}
			holder = ChatVoiceViewHolder.getInstance(view);
			break;
		case TYPE_PICTURE:
			if (isLeft) {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_base_pic_left, layoutMsgContent,
						false));
			} else {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_base_pic_right, layoutMsgContent,
						false));
			}
			holder = ChatPicViewHolder.getInstance(view);
			break;
		case TYPE_VOICE_TEXT:
			if (isLeft) {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_voice_text_spec_left,
						layoutMsgContent, false));
			} else {
				layoutMsgContent.addView(mInflater.inflate(
						R.layout.chat_item_voice_text_spec_right,
						layoutMsgContent, false));
			}
			holder = ChatVoiceTextViewHolder.getInstance(view);
			break;
		case TYPE_CARD:
			layoutMsgContent.addView(mInflater.inflate(
					R.layout.chat_item_base_card, layoutMsgContent, false));
			holder = CardViewHolder.getInstance(view);
			break;
		// The envelope body uses one layout for both sides, so only its background differs by
		// side.
		case TYPE_RED_ENVELOPE:
			View redPaper = mInflater.inflate(
					R.layout.chat_item_base_red_envelope, layoutMsgContent,
					false);
			if (isLeft) {
				redPaper.setBackgroundResource(R.drawable.selector_chat_paper_left);
			} else {
				redPaper.setBackgroundResource(R.drawable.selector_chat_paper_right);
			}
			layoutMsgContent.addView(redPaper);
			holder = EnvelopeViewHolder.getInstance(view);
			break;
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Scales the image's longer side to 150 dp while keeping the aspect ratio, then raises each
	 * side to at least 50 dp, writing into the view's existing layout params. At 2 px per dp, a
	 * 300 x 600 (height x width) image gets zoom 300 / 600 = 0.5, giving 150 x 300 px. With both
	 * sizes 0 the zoom is infinite and the products are NaN, which cast to 0, so both sides become
	 * 50 dp.
	 */
	public static void setPicDimen(Context ctx, ImageView piv, int imgHeight,
			int imgWidth) {
		float zoom;
		float imgWEMax = MyUtils.dip2px(ctx, 150);
		int imgWEMin = MyUtils.dip2px(ctx, 50);
		float imgCompare;
		if (imgHeight > imgWidth) {
			imgCompare = imgHeight;
		} else {
			imgCompare = imgWidth;
		}
		zoom = imgWEMax / imgCompare;
		int h = Math.max((int) (imgHeight * zoom), imgWEMin);
		int w = Math.max((int) (imgWidth * zoom), imgWEMin);
		piv.getLayoutParams().height = h;
		piv.getLayoutParams().width = w;
	}

	public static class BaseViewHolder {
		public HeadImageView headView;
		public TextView tvUserName;
		public ViewGroup layoutContent;

		/**
		 * Fills the shared header fields into a holder the caller already created and returns that
		 * same object, so callers can cast the result back to their subclass.
		 */
		public static BaseViewHolder getBaseInstance(View view,
				BaseViewHolder holder) {
			holder.headView = (HeadImageView) view
					.findViewById(R.id.layout_header_mvp);
			holder.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
			holder.layoutContent = (ViewGroup) ViewUtils.findViewById(view,
					R.id.layout_msg_content);
			return holder;
		}

	}

	public static class EnvelopeViewHolder extends BaseViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvInfo;
		public ImageView ivHead;

		public static BaseViewHolder getInstance(View view) {
			EnvelopeViewHolder holder = new EnvelopeViewHolder();
			holder.tvTitle = (TextView) ViewUtils.findViewById(view,
					R.id.tv_envelope_title);
			holder.tvContent = (TextView) ViewUtils.findViewById(view,
					R.id.tv_envelope_content);
			holder.tvInfo = (TextView) ViewUtils.findViewById(view,
					R.id.tv_envelope_info);
			holder = (EnvelopeViewHolder) BaseViewHolder.getBaseInstance(view,
					holder);
			// Clears the bubble background and padding from the content container so the envelope
			// body's own background shows at full size.
			holder.layoutContent.setBackgroundResource(R.drawable.transparent);
			holder.layoutContent.setPadding(0, 0, 0, 0);
			return holder;
		}
	}

	public static class CardViewHolder extends BaseViewHolder {
		public TextView tvCardTitle;
		public TextView tvCardContent;
		public HeadView cardHeadView;
		public View layoutCard;

		public static BaseViewHolder getInstance(View view) {
			CardViewHolder holder = new CardViewHolder();
			holder.tvCardTitle = (TextView) ViewUtils.findViewById(view,
					R.id.tv_card_title);
			holder.tvCardContent = (TextView) ViewUtils.findViewById(view,
					R.id.tv_card_content);
			holder.cardHeadView = (HeadView) ViewUtils.findViewById(view,
					R.id.layout_card_header_mvp);
			holder.layoutCard = ViewUtils.findViewById(view, R.id.layout_card);
			return (CardViewHolder) BaseViewHolder
					.getBaseInstance(view, holder);
		}
	}

	public static class ChatTextViewHolder extends BaseViewHolder {

		public TextView tvChatText;

		public static BaseViewHolder getInstance(View view) {
			ChatTextViewHolder holder = new ChatTextViewHolder();
			holder.tvChatText = (TextView) ViewUtils.findViewById(view,
					R.id.tv_chat_text);
			holder.tvChatText.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
			return BaseViewHolder.getBaseInstance(view, holder);
		}
	}

	public static class ChatPicViewHolder extends BaseViewHolder {

		public ImageView ivPic;

		public static BaseViewHolder getInstance(View view) {
			ChatPicViewHolder holder = new ChatPicViewHolder();
			holder.ivPic = (ImageView) ViewUtils.findViewById(view,
					R.id.iv_chat_photo);
			holder = (ChatPicViewHolder) BaseViewHolder.getBaseInstance(view,
					holder);
			// Same clearing as for envelopes, so the picture is drawn without a bubble around it.
			holder.layoutContent.setBackgroundResource(R.drawable.transparent);
			holder.layoutContent.setPadding(0, 0, 0, 0);
			return holder;
		}
	}

	public static class ChatVoiceViewHolder extends BaseViewHolder {

		public TextView tvVoiceLength;
		public ImageView ivVoice;
		public TextView tvChatVoiceText;

		public static BaseViewHolder getInstance(View view) {
			ChatVoiceViewHolder holder = new ChatVoiceViewHolder();
			holder.ivVoice = (ImageView) ViewUtils.findViewById(view,
					R.id.iv_chat_voice);
			holder.tvVoiceLength = (TextView) ViewUtils.findViewById(view,
					R.id.tv_chat_voice_time_length);
			holder.tvChatVoiceText = (TextView) ViewUtils.findViewById(view,
					R.id.tv_chat_voice_text);
			return BaseViewHolder.getBaseInstance(view, holder);
		}

	}

	public static class ChatVoiceTextViewHolder extends BaseViewHolder {

		public TextView tvVoiceLength;
		public ImageView ivVoice;
		public TextView tvChatVoiceText;
		public ImageView ivVoiceNotRead;
		public View layoutVoice;

		public static BaseViewHolder getInstance(View view) {
			ChatVoiceTextViewHolder holder = new ChatVoiceTextViewHolder();
			holder.ivVoice = (ImageView) ViewUtils.findViewById(view,
					R.id.iv_chat_voice);
			holder.tvVoiceLength = (TextView) ViewUtils.findViewById(view,
					R.id.tv_chat_voice_time_length);
			holder.tvChatVoiceText = (TextView) ViewUtils.findViewById(view,
					R.id.tv_chat_voice_text);
			holder.ivVoiceNotRead = (ImageView) view
					.findViewById(R.id.iv_chat_voice_not_read);
			holder.layoutVoice = view
					.findViewById(R.id.layout_msg_text_voice_holder);
			return BaseViewHolder.getBaseInstance(view, holder);
		}
	}

	/**
	 * Recomputes the type from msg with the current mode, so the holder must be the class
	 * inflateItemView made for that same type; otherwise the cast throws ClassCastException.
	 */
	public void bindView(MessageInfo msg, BaseViewHolder holder) {
		BaseViewHolder baseHolder = null;
		int type = getItemViewType(msg);
		switch (type) {
		case TYPE_TEXT:
			baseHolder = (ChatTextViewHolder) holder;
			bindChatTextView((ChatTextViewHolder) baseHolder, msg);
			break;
		case TYPE_VOICE:
			baseHolder = (ChatVoiceViewHolder) holder;
			bindChatVoiceView((ChatVoiceViewHolder) baseHolder, msg);
			break;
		case TYPE_PICTURE:
			baseHolder = (ChatPicViewHolder) holder;
			holder.layoutContent.setBackgroundDrawable(null);
			holder.layoutContent.setPadding(0, 0, 0, 0);
			bindChatPicView((ChatPicViewHolder) baseHolder, msg);
			break;
		case TYPE_VOICE_TEXT:
			baseHolder = (ChatVoiceTextViewHolder) holder;
			bindVoiceTextView((ChatVoiceTextViewHolder) baseHolder, msg);
			break;
		case TYPE_CARD:
			baseHolder = (CardViewHolder) holder;
			bindCardView((CardViewHolder) baseHolder, msg);
			break;
		case TYPE_RED_ENVELOPE:
			baseHolder = (EnvelopeViewHolder) holder;
			bindEnvelopeView((EnvelopeViewHolder) baseHolder, msg);
			break;
		}
	}

	private void bindVoiceTextView(ChatVoiceTextViewHolder voiceViewHolder,
			MessageInfo msg) {
		bindBaseView(voiceViewHolder, msg);
		// The message tag on layoutVoice is what playVoiceClickListener reads to know which
		// message to play.
		voiceViewHolder.layoutVoice.setTag(msg);
		voiceViewHolder.tvVoiceLength.setText(msg.voiceTime + "''");
		voiceViewHolder.layoutVoice.setOnClickListener(playVoiceClickListener);
		String voiceText;
		// Empty or null content falls back to a placeholder string.
		if (TextUtils.isEmpty(msg.content)) {
			voiceText = mActivity.getString(R.string.voice_scheme);
		} else {
			voiceText = msg.content;
		}
		voiceViewHolder.ivVoice.setLayoutParams(getVoiceViewLengthParams(
				mActivity, voiceViewHolder.ivVoice.getLayoutParams(), msg));
		voiceViewHolder.tvChatVoiceText.setText(voiceText);
		// The voice image's drawable must be an AnimationDrawable. Rows are reused for other
		// messages, so the animation runs only while the wrapper is playing this row's tag.
		// Otherwise it is stopped and reset to its first frame.
		AnimationDrawable animation = (AnimationDrawable) voiceViewHolder.ivVoice
				.getDrawable();
		if (mPlayerWrapper.isPlay()
				&& mPlayerWrapper.getMessageTag().equals(msg.tag)) {
			animation.start();
		} else {
			animation.stop();
			animation.selectDrawable(0);
		}
	}

	private void bindChatPicView(ChatPicViewHolder chatPicViewHolder,
			MessageInfo msg) {
		// imgUrlS must be non-null here.
		String path = msg.imgUrlS.trim();
		// Sizing must come first, because the local-file branch passes the layout width and height
		// set here to Picasso's resize.
		setPicDimen(mActivity, chatPicViewHolder.ivPic, msg.imgHeight,
				msg.imgWidth);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			ImageLoaderUtils.displayImage(path, chatPicViewHolder.ivPic,
					R.drawable.default_pic, true);
		} else {
			ViewGroup.LayoutParams lParams = chatPicViewHolder.ivPic
					.getLayoutParams();
			Picasso.with(mActivity).load("file://" + path)
					.resize(lParams.width, lParams.height)
					.into(chatPicViewHolder.ivPic);
		}
		chatPicViewHolder.ivPic.setTag(msg);
		chatPicViewHolder.ivPic.setOnClickListener(photoClickListener);
		bindBaseView(chatPicViewHolder, msg);
	}
 
	private void bindEnvelopeView(EnvelopeViewHolder envelopeViewHolder,
			MessageInfo msg) {
		// The listener reads the message from layoutContent's tag, which bindBaseView sets at the
		// end of this method; the tag is read only at click time, so this order works.
		envelopeViewHolder.layoutContent.setOnClickListener(envelopeClickListener);
		envelopeViewHolder.tvTitle.setText(msg.paperDesc);
		envelopeViewHolder.tvInfo.setText(mActivity.getString(
				R.string.chat_envelope_from_format, msg.displayname));
		bindBaseView(envelopeViewHolder, msg);
	}

	private void bindCardView(CardViewHolder cardViewHolder, MessageInfo msg) {
		// Privacy is reset first so a reused row does not keep the previous card's state; only
		// types 5 and 6 set it, and only when openType is 2.
		cardViewHolder.cardHeadView.setPrivacy(false);
		// Types other than 4 to 7 leave whatever background the card layout already had.
		switch (msg.fileType) {
		case 4:
			cardViewHolder.layoutCard
					.setBackgroundResource(R.drawable.card_bg_renmai);
			break;
		case 5:
			Logger.d(this, "tribe type = " + msg.openType);
			cardViewHolder.cardHeadView.setPrivacy(msg.openType == 2);
			cardViewHolder.layoutCard
					.setBackgroundResource(R.drawable.card_bg_tribe);
			break;
		case 6:
			cardViewHolder.cardHeadView.setPrivacy(msg.openType == 2);
			cardViewHolder.layoutCard
					.setBackgroundResource(R.drawable.card_bg_meeting);
			break;
		case 7:
			cardViewHolder.layoutCard
					.setBackgroundResource(R.drawable.card_bg_link);
			break;
		}
		cardViewHolder.cardHeadView.setImage(msg.imgUrlS);
		cardViewHolder.tvCardContent.setText(msg.content);
		cardViewHolder.tvCardTitle.setText(msg.title);
		cardViewHolder.layoutContent.setOnClickListener(cardClickListener);
		bindBaseView(cardViewHolder, msg);
	}

	/**
	 * Tags both the head view and the content container with msg; the profile, voice, card and
	 * envelope listeners read the message back from these tags. Anonymous senders (isanonymity not
	 * 0) never show the MVP mark.
	 */
	public void bindBaseView(BaseViewHolder baseViewHolder, MessageInfo msg) {
		baseViewHolder.headView.setTag(msg);
		baseViewHolder.headView.setImage(msg.headImgUrl);
		baseViewHolder.headView.setOnClickListener(profileClickListener);
		if (msg.isanonymity == 0) {
			baseViewHolder.headView.setMVP(msg.bigv);
		} else {
			baseViewHolder.headView.setMVP(false);
		}
		baseViewHolder.tvUserName.setText(msg.displayname);
		baseViewHolder.layoutContent.setTag(msg);
	}

	public View.OnClickListener getProfileClickListener() {
		return profileClickListener;
	}

	private void bindChatTextView(ChatTextViewHolder chatTextViewHolder,
			MessageInfo msg) {
		bindBaseView(chatTextViewHolder, msg);
		// Hidden messages (status 1) show a yellow prompt instead of their content, whatever their
		// type, since getItemViewType sends them all here. Other non-text messages that reach this
		// row, such as unknown fileTypes mapped to TYPE_TEXT, show a yellow not-supported notice.
		// The colour is set in every branch so a reused row does not keep yellow text.
		if (msg.status == 1) {
			chatTextViewHolder.tvChatText.setTextColor(mActivity.getResources()
					.getColor(R.color.yellow));
			chatTextViewHolder.tvChatText.setText(mActivity
					.getString(R.string.shide_msg_prompt));
		} else if (msg.fileType != 1) {
			chatTextViewHolder.tvChatText.setTextColor(mActivity.getResources()
					.getColor(R.color.yellow));
			chatTextViewHolder.tvChatText.setText(mActivity
					.getString(R.string.msg_not_supported));
		} else {
			chatTextViewHolder.tvChatText.setTextColor(mActivity.getResources()
					.getColor(R.color.text_primary_light));
			// Content from sender "1" is parsed as HTML before links are added; other senders'
			// content is used as plain text.
			if (TextUtils.equals(msg.from, "1")) {
				chatTextViewHolder.tvChatText.setText(MyTextUtils
						.addHttpLinks(Html.fromHtml(msg.content)));
			} else {
				chatTextViewHolder.tvChatText.setText(MyTextUtils
						.addHttpLinks(msg.content));
			}
		}

	}

	private void bindChatVoiceView(ChatVoiceViewHolder holder, MessageInfo msg) {
		holder.tvVoiceLength.setText(msg.voiceTime + "''");
		// Unlike the voice-text row, the whole content container is the tap target; it gets its
		// message tag from bindBaseView at the end.
		holder.layoutContent.setOnClickListener(playVoiceClickListener);
		ViewGroup.LayoutParams lp = holder.ivVoice.getLayoutParams();
		holder.ivVoice.setLayoutParams(getVoiceViewLengthParams(mActivity, lp,
				msg));
		AnimationDrawable animation = (AnimationDrawable) holder.ivVoice
				.getDrawable();
		if (mPlayerWrapper.isPlay()
				&& mPlayerWrapper.getMessageTag().equals(msg.tag)) {
			Logger.d(this, "voice is playing");
			animation.start();

		} else {
			animation.stop();
			animation.selectDrawable(0);
		}
		bindBaseView(holder, msg);
	}

	/**
	 * 点击语音的事件
	 */
	private View.OnClickListener playVoiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped view's tag must be the MessageInfo set during binding.
			MessageInfo msg = (MessageInfo) v.getTag();
			mPlayerWrapper.start(msg);
		}
	};

	/**
	 * Binding attaches whatever listener this field holds at that moment, so a replacement only
	 * affects rows bound after the call.
	 */
	public void setVoiceOnClickListener(View.OnClickListener listener) {
		this.playVoiceClickListener = listener;
	}

	/**
	 * 点击图片的事件
	 */
	private View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MessageInfo msg =(MessageInfo) v.getTag();
			// Opens the image viewer with the message's small and large URLs.
			mActivity.startActivity(ShowImagesActivity.getIntent(mActivity,msg.imgUrlS,msg.imgUrlL));
		}
	};

	/**
	 * As with the voice listener, only rows bound after this call use the new listener.
	 */
	public void setPhotoOnClickListener(View.OnClickListener photoClickListener) {
		this.photoClickListener = photoClickListener;
	}

	protected View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// start the profile page
			MessageInfo msgInfo = (MessageInfo) v.getTag();
			// Avatars of anonymous senders do nothing on tap; msg.from is passed as the profile
			// id.
			if (msgInfo != null && msgInfo.isanonymity == 0) {
				mActivity.startActivity(ProfileActivity.getIntent(mActivity,
						msgInfo.from));
			}
		}
	};

    View.OnClickListener cardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageInfo messageInfo = (MessageInfo) v.getTag();
            // Cards without a url do nothing on tap; otherwise the url goes to the screen picked
            // by fileType, using the same 4 to 7 split as bindCardView.
            if (!TextUtils.isEmpty(messageInfo.url)) {
                switch (messageInfo.fileType) {
                    case 4:
                        mActivity.startActivity(ProfileActivity.getIntent(mActivity, messageInfo.url));
                        break;
                    case 5:
                        mActivity.startActivity(TribeDetailActivity.getIntent(mActivity, messageInfo.url));
                        break;
                    case 6:
                        mActivity.startActivity(MeetingDetailActivity.getIntent(mActivity, messageInfo.url));
                        break;
                    case 7:
                        // A link card is first offered to GuirenLinkParser; only when it returns
                        // false is the url opened in WebActivity with the card title.
                        if (!GuirenLinkParser.parseAndDoAction(messageInfo.url, mActivity))
                            mActivity.startActivity(WebActivity.getIntent(mActivity, messageInfo.url, messageInfo.title));
                        break;
                }
            }
        }
    };

	private View.OnClickListener envelopeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageInfo messageInfo = (MessageInfo) v.getTag();
            // Taps on envelopes whose sendState is 2 or 5 are ignored; others open the envelope
            // screen with paperId as a string.
            if (messageInfo.sendState != 2
                    && messageInfo.sendState != 5) {
                mActivity.startActivity(OpenEnvelopeActivity.getIntent(mActivity, String.valueOf(messageInfo.paperId)));
            }
        }
    };

	/**
	 * Status 1 overrides everything and gives TYPE_TEXT. Voice (fileType 3) gives TYPE_VOICE_TEXT
	 * in mode 1 and TYPE_VOICE otherwise, 4 to 7 share TYPE_CARD, and unknown fileTypes fall back
	 * to TYPE_TEXT. Every result lies in 0 to 5.
	 */
	public int getItemViewType(MessageInfo msg) {
		int type;
		 if (msg.status == 1) {
			 type = TYPE_TEXT;
		 }else if(msg.fileType == 3&&mCurrentMode==1){
			 type = TYPE_VOICE_TEXT;
		 }else{
			 switch(msg.fileType){
			 case 1:
				 type = TYPE_TEXT;
				 break;
			 case 3:
				 type = TYPE_VOICE;
				 break;
			 case 2:
				 type = TYPE_PICTURE;
				 break;
			 case 8:
			     type = TYPE_RED_ENVELOPE;
			     break;
			 case 4:
			 case 5:
			 case 6:
			 case 7:
				 type = TYPE_CARD;
				break;
			 default:
				 type = TYPE_TEXT;
			 }
		 }
		 return type;
	}

	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * 停止播放
	 */
	public void stopPlayVoice() {
		// The null check covers a wrapper cleared through setPlayerWrapper; stop is sent only
		// while something is playing.
		if (mPlayerWrapper != null && mPlayerWrapper.isPlay()) {
			mPlayerWrapper.stop();
		}
	}

	/**
	 * Forwards player start and stop to the ChatCallback set at the time of the event; whether
	 * playback completed or was stopped is not passed on.
	 */
	private class PlayCallback extends MediaUIHelper.PlayCallback {
		@Override
		public void onStart() {
			if (callback != null) {
				callback.onVoiceStart();
			}
		}

		@Override
		public void onStop(boolean isCompletion) {
			if (callback != null) {
				callback.onVoiceStop();
			}
		}
	}

	/**
	 * No-op ChatCallback, so callers can override just the method they need.
	 */
	public static class SoftChatCallback implements ChatCallback {
		@Override
		public void onVoiceStart() {
		}

		@Override
		public void onVoiceStop() {
		}
	}

	public void setCallback(ChatCallback callback) {
		this.callback = callback;
	}

	/**
	 * Both events just refresh the adapter, which rebinds visible rows so their voice animations
	 * start or stop to match the player.
	 */
	public static ChatCallback getDefaultCallback(final BaseAdapter mAdapter) {
		return new ChatMsgUIHelper.SoftChatCallback() {
			@Override
			public void onVoiceStart() {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onVoiceStop() {
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public interface ChatCallback {
		void onVoiceStart();

		void onVoiceStop();
	}

}
