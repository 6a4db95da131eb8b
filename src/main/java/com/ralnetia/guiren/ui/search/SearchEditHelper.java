package com.ralnetia.guiren.ui.search;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.utils.KeyboardUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * Wires a search edit to an ISearchListener: each change of the text is a doFilter, the IME's
 * search action (or enter) a doSearch with the text, and hides the keyboard.
 */
public class SearchEditHelper {

	public static void setUpSearchEditText(final EditText editText, final ISearchListener listener) {
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.addTextChangedListener(new ViewUtils.SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				listener.doFilter(s);
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					KeyboardUtils.hideKeyboard(editText);
					listener.doSearch(editText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}
}
