package com.ralnetia.guiren.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;

/**
 * The app's title bar, built in code: a back area on the left (leftLayout, holding the logo),
 * more left views after it, the title in centerLayout, and buttons on the right. A tap on
 * leftLayout closes the Activity unless a caller sets its own listener.
 */
public class TitleBar extends RelativeLayout {

	/** Back area: the logo and the views added with addLeftTextView. */
	public LinearLayout leftLayout;
	/** Holds leftLayout and the views added after it (title at left, icons). */
	private LinearLayout leftContainer;
	public LinearLayout centerLayout;
	public TextView titleTextBtn;
	public LinearLayout rightLayout;
	private ImageView ivLogo;
	private View divider;

	/** Params of a right-side button: as high as the bar, as wide as its content. */
	public LinearLayout.LayoutParams layoutParamsBtnDefault;

	private boolean isTitleAlwaysCentered = true;
	private boolean hasSearchEdit;
	private int titleBarHeight;
	private int btnPadding;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar);
		btnPadding = getResources().getDimensionPixelSize(R.dimen.general_padding);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
		setBackgroundColor(getResources().getColor(R.color.titlebar_background));

		layoutParamsBtnDefault = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		leftContainer = new LinearLayout(context);
		leftContainer.setId(View.generateViewId());
		leftContainer.setOrientation(LinearLayout.HORIZONTAL);
		leftContainer.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftContainer, lp);

		leftLayout = new LinearLayout(context);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setBackgroundResource(R.drawable.selector_titlebar_btn);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		leftContainer.addView(leftLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		ivLogo = new ImageView(context);
		ivLogo.setId(R.id.ab_logo);
		ivLogo.setScaleType(ImageView.ScaleType.CENTER);
		ivLogo.setVisibility(View.GONE);
		leftLayout.addView(ivLogo, new LinearLayout.LayoutParams(titleBarHeight,
				LinearLayout.LayoutParams.MATCH_PARENT));

		rightLayout = new LinearLayout(context);
		rightLayout.setId(View.generateViewId());
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightLayout, lp);

		centerLayout = new LinearLayout(context);
		centerLayout.setOrientation(LinearLayout.HORIZONTAL);
		centerLayout.setGravity(Gravity.CENTER);
		addView(centerLayout);

		titleTextBtn = new TextView(context);
		titleTextBtn.setId(R.id.ab_title);
		titleTextBtn.setSingleLine(true);
		titleTextBtn.setEllipsize(TextUtils.TruncateAt.END);
		titleTextBtn.setGravity(Gravity.CENTER);
		titleTextBtn.setTextColor(getResources().getColor(R.color.text_primary_light));
		titleTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.text_size_large));
		centerLayout.addView(titleTextBtn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		divider = new View(context);
		divider.setBackgroundColor(getResources().getColor(R.color.titlebar_divider));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(divider, lp);

		updateCenterLayoutParams(false);
	}

	/**
	 * Centred: the title sits in the middle of the bar. Otherwise (or with a search edit) the
	 * center takes the room between the left and right views.
	 */
	private void updateCenterLayoutParams(boolean fill) {
		RelativeLayout.LayoutParams lp;
		if (isTitleAlwaysCentered && !fill) {
			lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(CENTER_IN_PARENT);
			centerLayout.setGravity(Gravity.CENTER);
		} else {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RIGHT_OF, leftContainer.getId());
			lp.addRule(LEFT_OF, rightLayout.getId());
			centerLayout.setGravity(Gravity.CENTER_VERTICAL | (fill ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));
		}
		centerLayout.setLayoutParams(lp);
	}

	public void setIsTitleAlwaysCentered(boolean isTitleAlwaysCentered) {
		this.isTitleAlwaysCentered = isTitleAlwaysCentered;
		updateCenterLayoutParams(hasSearchEdit);
	}

	public int getTitleBarHeight() {
		return titleBarHeight;
	}

	public LinearLayout getLeftLayout() {
		return leftLayout;
	}

	public void setTitleText(int resId) {
		titleTextBtn.setText(resId);
	}

	public void setTitleText(CharSequence text) {
		titleTextBtn.setText(text);
	}

	/**
	 * Shows the logo (usually the back arrow) in the back area and returns that area, so a caller
	 * can give it its own click.
	 */
	public View setLogo(int resId) {
		ivLogo.setImageResource(resId);
		ivLogo.setVisibility(View.VISIBLE);
		return leftLayout;
	}

	/**
	 * A text button at the left, after the back area.
	 */
	public View addLeftTextView(int resId) {
		TextView tv = createTextButton(resId);
		leftContainer.addView(tv, new LinearLayout.LayoutParams(layoutParamsBtnDefault));
		return tv;
	}

	/**
	 * A title at the left, after the back area, e.g. beside the back arrow.
	 */
	public View addLeftTitleTextView(CharSequence text) {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(getResources().getColor(R.color.text_primary_light));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
		leftContainer.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(text);
		return tv;
	}

	/**
	 * An icon at the left, after the other left views, at the drawable's own size.
	 */
	public View addLeftImageViewWithDefaultSize(int resId) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(resId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = btnPadding / 2;
		leftContainer.addView(iv, lp);
		return iv;
	}

	public View addRightTextView(int resId) {
		return addRightTextView(resId, new LinearLayout.LayoutParams(layoutParamsBtnDefault));
	}

	public View addRightTextView(int resId, LinearLayout.LayoutParams params) {
		TextView tv = createTextButton(resId);
		rightLayout.addView(tv, params);
		return tv;
	}

	public View addRightActionTextView(int resId, int id, View.OnClickListener listener) {
		View view = addRightTextView(resId);
		view.setId(id);
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * A square icon button at the right.
	 */
	public View addRightButtonView(int resId) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setBackgroundResource(R.drawable.selector_titlebar_btn);
		rightLayout.addView(iv, new LinearLayout.LayoutParams(titleBarHeight,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return iv;
	}

	/**
	 * A search edit in the center, filling the room between left and right views; the caller
	 * shows it in place of the title.
	 */
	public AutoCompleteTextView addSearchEditText() {
		AutoCompleteTextView et = new AutoCompleteTextView(getContext());
		et.setSingleLine(true);
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
		et.setCompoundDrawablePadding(btnPadding / 2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = btnPadding;
		lp.rightMargin = btnPadding;
		centerLayout.addView(et, lp);
		hasSearchEdit = true;
		updateCenterLayoutParams(true);
		return et;
	}

	/**
	 * The search edit of the contact lists; suggestions start from the first letter.
	 */
	public AutoCompleteTextView addContactSearchEditText() {
		AutoCompleteTextView et = addSearchEditText();
		et.setThreshold(1);
		return et;
	}

	private TextView createTextButton(int resId) {
		TextView tv = new TextView(getContext());
		tv.setText(resId);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(btnPadding, 0, btnPadding, 0);
		tv.setTextColor(getResources().getColor(R.color.general_text_blue));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
		tv.setBackgroundResource(R.drawable.selector_titlebar_btn);
		return tv;
	}
}
