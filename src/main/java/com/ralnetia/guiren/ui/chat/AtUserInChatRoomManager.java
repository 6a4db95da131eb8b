/*
 * Manages @-mentions in a chat input EditText. It reports when a single '@' is typed, inserts a
 * picked user's name as a colored span that carries the uid, and makes deleting a mention's last
 * character remove the whole mention. The wrapping TextWatcher passes every callback on to an
 * optional caller watcher. Between those calls, beforeTextChanged marks a mention with a
 * DeleteSpan, and afterTextChanged then cuts that range out. The isAtSymbolActive flag is shared
 * state that keeps programmatic setText from firing the '@' listener.
 */
package com.ralnetia.guiren.ui.chat;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;

public class AtUserInChatRoomManager {

	private EditText editText;
	private boolean isAtSymbolActive = true;

	public AtUserInChatRoomManager(EditText et) {
		this.editText = et;
	}

	public void setAtSymbolActive(boolean active) {
		isAtSymbolActive = active;
	}

	/**
	 * Turns the '@' trigger off around setText, so a text consisting of just "@" set this way does
	 * not fire the listener.
	 */
	public void setSafeText(String text) {
		isAtSymbolActive = false;
		editText.setText(text);
		isAtSymbolActive = true;
	}

	public void setUpAtWatcher(final TextWatcher watcher, final OnAtFireListener listener) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int cout) {

				// Fires only when exactly one character arrives and it is '@'. Pasting "@bob" sets
				// cout to 4 and does not fire.
				if (isAtSymbolActive && cout == 1 && s.charAt(start) == '@') {
					listener.onAtFire();
				}
				if (watcher != null) {
					watcher.onTextChanged(s, start, before, cout);
				}
				Logger.d(this, "onTextChanged s = %s, start = %d, before = %d, cout = %d", s, start, before, cout);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (watcher != null) {
					watcher.beforeTextChanged(s, start, count, after);
				}
				if (count == 1 && s instanceof Spannable) {
					Spannable spannable = (Spannable) s;
					AtUserSpan[] spans = spannable.getSpans(0, spannable.length(), AtUserSpan.class);
					for (AtUserSpan span : spans) {
						int spanStart = spannable.getSpanStart(span);
						int spanEnd = spannable.getSpanEnd(span);
						// Matches when the character being removed or replaced is the mention's
						// trailing space. For "hi @bob " the span is 3..8, so backspace at 7 marks
						// 3..7 with a DeleteSpan.
						if (start == spanEnd - 1) {
							spannable.removeSpan(span);
							spannable.setSpan(new DeleteSpan(), spanStart, spanEnd - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							return;
						}
					}
					Logger.d(this, "beforeTextChanged s = %s, start = %d, after = %d, count = %d", s, start, after, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (watcher != null) {
					watcher.afterTextChanged(s);
				}
				if (s instanceof Spannable) {
					Spannable spannable = (Spannable) s;
					DeleteSpan[] spans = spannable.getSpans(0, spannable.length(), DeleteSpan.class);
					for (DeleteSpan deleteSpan : spans) {
						int spanStart = spannable.getSpanStart(deleteSpan);
						int spanEnd = spannable.getSpanEnd(deleteSpan);
						spannable.removeSpan(deleteSpan);
						// The DeleteSpan is removed before this call. setText runs this watcher
						// again, and the re-entrant call must then find no DeleteSpan. Continuing
						// the example, "hi @bob" becomes "hi " with the cursor at 3.
						editText.setText(editText.getText().delete(spanStart, spanEnd));
						editText.setSelection(spanStart);
						return;
					}
					Logger.d(this, "afterTextChanged s = %s", s);
				}
			}
		});
	}

	/**
	 * A marker type only. Its position records the range that afterTextChanged must delete.
	 */
	private static class DeleteSpan {

	}

	public static interface OnAtFireListener {
		public void onAtFire();
	}

	public void onAtUserBack(final String username, final String uid) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(uid)) {
			return;
		}
		int start = editText.getSelectionStart();
		if (start == 0) {
			return;
		}

		String name = username + " ";
		CharSequence sequence = editText.getText();
		SpannableStringBuilder spbuilder = new SpannableStringBuilder(sequence, 0, start).append(name).append(
				sequence.subSequence(start, sequence.length()));
		spbuilder.setSpan(new AtUserSpan(editText.getResources().getColor(R.color.blue), uid, name), start - 1, start
				+ name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setText(spbuilder);
		editText.setSelection(start + name.length());
	}

	public void onAtUserBack(final String username, final String uid, final boolean fireByAt) {
		Logger.d(this, "name = %s, uid = %s", username, uid);
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(uid)) {
			return;
		}
		int start = editText.getSelectionStart();
		Logger.d(this, "start", start);
		if (fireByAt && start == 0) {
			return;
		}

		String name = username + " ";
		CharSequence sequence = editText.getText();
		SpannableStringBuilder spbuilder = new SpannableStringBuilder(sequence, 0, start).append(
				fireByAt ? "" : "@").append(name).append(
				sequence.subSequence(start, sequence.length()));
		Logger.d(this, "spbuilder", spbuilder.toString());
		// When the '@' was not typed by the user, this method inserts it. Shifting start makes
		// start-1 point at that inserted '@'. Given "hi " with the cursor at 3, the text becomes
		// "hi @bob ", start becomes 4, and the span covers 3..8.
		if (!fireByAt) {
			start++;
		}
		Logger.d(this, "start", start);

		spbuilder.setSpan(new AtUserSpan(editText.getResources().getColor(R.color.blue), uid, name), start - 1, start
				+ name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setText(spbuilder);

		editText.setSelection(start + name.length());
	}

	/**
	 * Joins the uid of every remaining mention span with commas. Returns an empty string when the
	 * text has no mentions, and null when the text is not Spannable.
	 */
	public String getAtUserUids() {
		CharSequence sequence = editText.getText();
		if (sequence instanceof Spannable) {
			Spannable spannable = (Spannable) sequence;
			AtUserSpan[] spans = spannable.getSpans(0, spannable.length(), AtUserSpan.class);
			StringBuilder sb = new StringBuilder(spans.length * 5);
			for (AtUserSpan span : spans) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append(span.getUid());
			}
			return sb.toString();
		}
		return null;
	}

	private static final class AtUserSpan extends ForegroundColorSpan {

		private String uid;
		private String name;

		public AtUserSpan(int color, String uid, String name) {
			super(color);
			this.uid = uid;
			this.name = name;
		}

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}
	}
}
