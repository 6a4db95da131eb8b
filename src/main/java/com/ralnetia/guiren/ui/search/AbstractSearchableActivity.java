/*
 * Adds a collapsible search box to the title bar of a BaseActivity. onCreate puts a hidden cancel
 * text, a search button and a hidden AutoCompleteTextView into mTitleBar, then hands the edit to
 * SearchEditHelper with this activity as the ISearchListener. Clicking search hides the title and
 * slides the edit in; cancel slides it out, clears it and brings the title back. isOpenSearch
 * gates both clicks, and the public show, enable and disable methods set the views and that flag
 * directly, without animation. Subclasses supply the ISearchListener callbacks and may override
 * the edit and its hint.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

/**
 * <p>
 * implement simple edit-search function for {@link BaseActivity}
 * </p>
 * 
 */
public abstract class AbstractSearchableActivity extends BaseActivity implements
		View.OnClickListener, ISearchListener {

	private TextView btnCancel;
	private View btnSearch;

	protected boolean isSearchMode = false;// 是否打开搜索
	/**
	 * Changed by the search and cancel clicks. It is what keeps repeated taps from opening or
	 * closing twice. showSearchEdit, enableEtSearch and disableEtSearch set it to match the edit.
	 */
	private boolean isOpenSearch = false;

	protected AutoCompleteTextView etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitleBar must run first because mTitleBar is used right after it.
		initTitleBar();
		btnCancel = (TextView) mTitleBar.addRightTextView(R.string.cancel,
				mTitleBar.layoutParamsBtnDefault);
		// These ids are what onClick switches on to tell the two title-bar views apart.
		btnCancel.setId(R.id.ab_cancel);
		btnCancel.setPadding(0, 0, 0, 0);
		btnCancel.setOnClickListener(this);
		btnCancel.setVisibility(View.GONE);

		btnSearch = mTitleBar.addRightButtonView(R.drawable.titlebar_search);
		btnSearch.setId(R.id.ab_search);
		btnSearch.setOnClickListener(this);

		etSearch = createSearchEditText();

		etSearch.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.titlebar_search_blue, 0, 0, 0);
		etSearch.setHint(getHint());
		etSearch.setVisibility(View.GONE);

		SearchEditHelper.setUpSearchEditText(etSearch, this);

	}

	/**
	 * Override point for the search edit; by default the title bar's contact search edit is used.
	 */
	protected AutoCompleteTextView createSearchEditText() {
		return (AutoCompleteTextView) mTitleBar.addContactSearchEditText();
	}

	protected int getHint() {
		return R.string.input_search_content;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_search:
			// 只有搜索未打开时，搜索按钮才能够生效
			if (!isOpenSearch) {
				mTitleBar.titleTextBtn.setVisibility(View.GONE);
				etSearch.setVisibility(View.VISIBLE);
				openSearchEdit();
				isOpenSearch = !isOpenSearch;
			}
			break;
		case R.id.ab_cancel:
			if (isOpenSearch) {
				closeSearchEdit();
				isOpenSearch = !isOpenSearch;
			}
			break;
		}

	}


	/**
	 * 隐藏搜索
	 */
	public void disableEtSearch() {
		// Also hides the search button, so search cannot be opened by a click until enableEtSearch
		// or showSearchEdit runs.
		isOpenSearch = false;
		btnSearch.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		etSearch.setVisibility(View.GONE);
		mTitleBar.titleTextBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示搜索
	 */
	public void enableEtSearch() {
		isOpenSearch = false;
		btnSearch.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		etSearch.setVisibility(View.GONE);
		mTitleBar.titleTextBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开搜索
	 */
	public void showSearchEdit() {
		// Shows the open state at once, without the slide animation that openSearchEdit uses.
		isOpenSearch = true;
		btnCancel.setVisibility(View.VISIBLE);
		etSearch.setVisibility(View.VISIBLE);
		mTitleBar.titleTextBtn.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
	}

	/**
	 * 展示搜索
	 */
	public void openSearchEdit() {

		// Waits 200 ms, then slides for 300 ms. The cancel and search buttons swap and the edit
		// takes focus at the start; the icon and hint are set again at the end.
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.popup_right_in);
		anim.setDuration(300);
		anim.setStartOffset(200);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				btnCancel.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.GONE);
				etSearch.requestFocus();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				etSearch.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.titlebar_search_blue, 0, 0, 0);
				etSearch.setHint(getHint());
			}
		});
		etSearch.startAnimation(anim);
	}

	/**
	 * 关闭搜索
	 */
	private void closeSearchEdit() {
		// Mirrors openSearchEdit: at the start the icon, hint and text are cleared and the buttons
		// swap back, but the edit is hidden and the title shown only at the end, so the edit stays
		// visible while it slides out.
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.popup_right_out);
		anim.setDuration(300);
		anim.setStartOffset(200);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				etSearch.setHint("");
				etSearch.setText("");

				btnCancel.setVisibility(View.GONE);
				btnSearch.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				etSearch.setVisibility(View.GONE);
				mTitleBar.titleTextBtn.setVisibility(View.VISIBLE);
			}
		});
		etSearch.startAnimation(anim);
	}
}
