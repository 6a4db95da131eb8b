/*
 * Builds an emoji keyboard: a ViewPager of grid pages above a dot indicator, all filled once in
 * init from a fixed range of code points. Each page holds PAGE_SIZE emoji, padded with blank cells
 * if needed, and ends with a delete cell. Clicks edit the EditText given to setEditText: an emoji
 * replaces the selection or goes in at the cursor, delete sends a DEL key press, and blank cells
 * do nothing. show sizes the picker to the keyboard height before making it visible.
 */
package com.ralnetia.guiren.view.emotion;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.support.util.ChatBoxUtil;
import com.ralnetia.guiren.support.view.SimpleCircleIndicator;
import com.ralnetia.guiren.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of emoji under the chat box, with a dot indicator. A picked emoji goes into the EditText
 * at the cursor; the last cell of each page deletes the character before the cursor.
 */
public class EmotionPicker extends LinearLayout {

	private static final int COLUMNS = 7;
	/** 3 rows of 7, the last cell being delete. */
	private static final int PAGE_SIZE = 3 * COLUMNS - 1;
	/**
	 * The range is inclusive, so 0x1F64F - 0x1F600 + 1 = 80 code points, which fill exactly 4
	 * pages of 20; with these bounds no blank padding is added.
	 */
	private static final int FIRST_EMOJI = 0x1F600;
	private static final int LAST_EMOJI = 0x1F64F;
	private static final String DELETE = "\u232B";

	private EditText mEditText;
	private View.OnClickListener mOnEmotionClickListener;
	private ViewPager mViewPager;
	private SimpleCircleIndicator mIndicator;
	private final List<View> mPages = new ArrayList<View>();

	public EmotionPicker(Context context) {
		super(context);
		init();
	}

	public EmotionPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmotionPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mViewPager = new ViewPager(getContext());
		// A height of 0 with weight 1 gives the pager whatever height is left after the 20dp
		// indicator.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mIndicator = new SimpleCircleIndicator(getContext());
		addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));

		List<String> emotions = new ArrayList<String>();
		for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
			// Character.toChars yields a surrogate pair for code points above 0xFFFF, so each
			// emoji is a two-char String.
			emotions.add(new String(Character.toChars(codePoint)));
		}
		for (int i = 0; i < emotions.size(); i += PAGE_SIZE) {
			// Copied out of subList so that adding padding and the delete cell does not write
			// through to emotions.
			List<String> page = new ArrayList<String>(emotions.subList(i, Math.min(i + PAGE_SIZE, emotions.size())));
			while (page.size() < PAGE_SIZE) {
				page.add("");
			}
			page.add(DELETE);
			mPages.add(buildPage(page));
		}

		mIndicator.setViewPager(mViewPager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and kept in mPages, and the adapter only attaches and
				// detaches the same views, so each grid keeps its adapter across swipes.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mPages.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mPages.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		});
	}

	private View buildPage(final List<String> items) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public String getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are already styled, so only new TextViews get gravity, size and
				// padding; the text is set on every call.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(parent.getContext());
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					tv.setPadding(0, dp(6), 0, dp(6));
				}
				tv.setText(getItem(position));
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = items.get(position);
				if (DELETE.equals(item)) {
					deleteBeforeCursor();
				} else if (item.length() > 0) {
					insertEmotion(item);
					if (mOnEmotionClickListener != null) {
						mOnEmotionClickListener.onClick(view);
					}
				}
			}
		});
		return grid;
	}

	/**
	 * @param listener told after each emotion put in; may be null
	 * @param editText where emotions go
	 */
	public void setEditText(Activity activity, View.OnClickListener listener, EditText editText) {
		mOnEmotionClickListener = listener;
		mEditText = editText;
	}

	private void insertEmotion(String emotion) {
		if (mEditText == null) {
			return;
		}
		// Selection is -1 when the EditText has none, hence the clamp to 0. Taking min and max
		// handles a selection made backwards, so replace overwrites the selection, or inserts at
		// the cursor when start equals end.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		int end = Math.max(mEditText.getSelectionEnd(), 0);
		mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emotion);
	}

	private void deleteBeforeCursor() {
		if (mEditText != null) {
			// A DEL key press lets the EditText's own key handling remove the text before the
			// cursor, or the selection, instead of computing ranges here.
			mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
	}

	/**
	 * Shows the picker at the soft keyboard's height, so it takes the keyboard's place. The
	 * picker must already be in a layout.
	 */
	public void show(Activity activity) {
		// The activity is cast to BaseActivity, so callers must pass one; getLayoutParams is null
		// until the picker is in a layout.
		getLayoutParams().height = ChatBoxUtil.getKeyboardHeight((BaseActivity) activity);
		setVisibility(View.VISIBLE);
	}

	public void hide(Activity activity) {
		setVisibility(View.GONE);
	}

	private int dp(float dp) {
		// Rounds to the nearest pixel: at density 1.5, dp(20) is 20 * 1.5 + 0.5 = 30.5, truncated
		// to 30.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
