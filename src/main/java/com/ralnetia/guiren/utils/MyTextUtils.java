package com.ralnetia.guiren.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuirenLinkParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextUtils {

	/** 6 to 16 letters or digits. */
	public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** A web address, with or without its scheme. */
	public static final Pattern URL_PATTERN = Patterns.WEB_URL;

	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	private static final int NAME_MIN_LENGTH = 2;
	private static final int NAME_MAX_LENGTH = 10;

	/**
	 * TextWatcher with empty bodies; override only what is needed.
	 */
	public static abstract class SoftTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Span of an in-app link: a tap goes through GuirenLinkParser (profiles, meetings, tribes,
	 * or the web page). A null link is only coloured.
	 */
	private static class LinkSpan extends ClickableSpan {
		private String link;

		LinkSpan(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			if (link != null) {
				GuirenLinkParser.parseAndDoAction(link, widget.getContext());
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(DamiApp.getInstance().getResources().getColor(R.color.general_linkfy));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * For a TextView whose links must be tappable while taps elsewhere still reach its parent
	 * (a list row): only a touch on a ClickableSpan is consumed.
	 */
	public static final View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText();
			Layout layout = tv.getLayout();
			int action = event.getAction();
			if (!(text instanceof Spanned) || layout == null
					|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
				return false;
			}
			int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
			int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
			int line = layout.getLineForVertical(y);
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				return false;
			}
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(tv);
			}
			return true;
		}
	};

	/**
	 * Joins the parts, keeping their spans.
	 */
	public static CharSequence getSpannableString(CharSequence... parts) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (CharSequence part : parts) {
			if (part != null) {
				builder.append(part);
			}
		}
		return builder;
	}

	/**
	 * The whole text carries the span.
	 */
	public static CharSequence setSpan(CharSequence text, Object span) {
		if (text == null) {
			text = "";
		}
		SpannableString s = new SpannableString(text);
		s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public static CharSequence setTextColor(CharSequence text, int color) {
		return setSpan(text, new ForegroundColorSpan(color));
	}

	/**
	 * Size in sp.
	 */
	public static CharSequence setTextSize(CharSequence text, int size) {
		return setSpan(text, new AbsoluteSizeSpan(size, true));
	}

	/**
	 * The name opens the user's profile. An anonymous user (uid "-1" or empty) has none, so the
	 * name is only coloured.
	 */
	public static CharSequence addSingleUserSpan(String name, String uid) {
		String link = TextUtils.isEmpty(uid) || "-1".equals(uid) ? null
				: getInAppLink(uid, "100");
		return setLinkSpan(name, link);
	}

	public static CharSequence addSingleTribeSpan(String name, String tribeId) {
		return setLinkSpan(name, getInAppLink(tribeId, "200"));
	}

	public static CharSequence addSingleMeetingSpan(String name, String meetingId) {
		return setLinkSpan(name, getInAppLink(meetingId, "300"));
	}

	private static String getInAppLink(String id, String type) {
		return "guiren://link?type=" + type + "&id=" + id;
	}

	private static CharSequence setLinkSpan(String name, String link) {
		return setSpan(name, new LinkSpan(link));
	}

	public static CharSequence addHttpLinks(String text) {
		return addHttpLinks(new SpannableString(text == null ? "" : text));
	}

	/**
	 * Web addresses in the text become in-app links; the text's own link spans (from html) are
	 * turned into in-app links too.
	 */
	public static CharSequence addHttpLinks(Spanned text) {
		SpannableString s = new SpannableString(text);
		for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			s.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		linkWebUrls(s);
		return s;
	}

	/**
	 * Links the parts of the text that the Linkify mask names (e.g. WEB_URLS | PHONE_NUMBERS =
	 * 5); web addresses open in the app.
	 */
	public static CharSequence parseRichText(String text, int linkifyMask) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		int otherMask = linkifyMask & ~Linkify.WEB_URLS;
		if (otherMask != 0) {
			Linkify.addLinks(s, otherMask);
		}
		if ((linkifyMask & Linkify.WEB_URLS) != 0) {
			linkWebUrls(s);
		}
		return s;
	}

	/**
	 * Web addresses not yet linked open in the in-app web page; one without a scheme gets
	 * "http://".
	 */
	private static void linkWebUrls(Spannable s) {
		Matcher m = URL_PATTERN.matcher(s);
		while (m.find()) {
			if (s.getSpans(m.start(), m.end(), ClickableSpan.class).length > 0) {
				continue;
			}
			String url = m.group();
			if (!url.toLowerCase().startsWith("http")) {
				url = "http://" + url;
			}
			s.setSpan(new LinkSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static boolean checkIsPhone(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * Each confirm check shows why it failed as a toast and returns false.
	 */
	public static boolean confirmName(String name, Context context) {
		int length = name == null ? 0 : name.trim().length();
		if (length < NAME_MIN_LENGTH || length > NAME_MAX_LENGTH) {
			Toast.makeText(context, R.string.intput_name_length_not_correct, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean confirmIndustry(String industry, Context context) {
		if (TextUtils.isEmpty(industry)) {
			Toast.makeText(context, R.string.please_chose_industry, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean confirmPassword(String password, Context context) {
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, R.string.please_input_password, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!PASSWORD_PATTERN.matcher(password).matches()) {
			Toast.makeText(context, R.string.password_pattern, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean confirmVerifyCode(String code, Context context) {
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(context, R.string.veryficaion_can_not_be_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static void copyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static InputFilter[] createLengthFilter(int maxLength) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
	}

	/**
	 * Baseline that centres the text vertically in a box of the given height.
	 */
	public static float getFontCenterAlignY(Paint paint, int height) {
		return getFontCenterAlignY(paint.getFontMetrics(), height);
	}

	public static float getFontCenterAlignY(Paint.FontMetrics fm, int height) {
		return height / 2f - (fm.ascent + fm.descent) / 2f;
	}

	/**
	 * Baseline that puts the top of the text at top.
	 */
	public static float getFontTopAlignY(Paint paint, int top) {
		return top - paint.getFontMetrics().ascent;
	}
}
