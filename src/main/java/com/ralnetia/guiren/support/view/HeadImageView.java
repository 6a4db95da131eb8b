/*
 * Avatar image view that reserves room at its bottom-right corner for an optional badge drawn over
 * the image corner. The constructor reads centering flags, a required image size and an optional
 * badge scale from attributes. init then precomputes a matrix and the size of the badge part that
 * sticks out past the image. Measuring grows the right and bottom padding to at least that size,
 * onDraw paints the badge when setMVP turns it on, and setImage loads a URL with Picasso at the
 * image size or falls back to a resource.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyUtils;
import com.squareup.picasso.Picasso;

public class HeadImageView extends CoverImageView {

	private int exposedWidth;
	private int exposedHeight;
	private int imageSize;
	private float mvpScale;
	private Drawable mvpDrawable;
	private boolean isMvp = false;

	private Matrix drawMatrix = new Matrix();
	private boolean horizontalCenter, verticalCenter;

	public HeadImageView(Context context) {
		this(context, null);
	}

	public HeadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		{
			// indices into R.styleable.HeadView
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeadView, defStyle, 0);
			horizontalCenter = a.getBoolean(2, false);
			verticalCenter = a.getBoolean(3, false);
			// A zero size is rejected here because measuring and the Picasso resize both depend on
			// imageSize.
			imageSize = a.getDimensionPixelSize(5, 0);
			if (imageSize == 0) {
				throw new IllegalStateException("image size must be greater than 0");
			}
			mvpScale = a.getFloat(4, 0);
			a.recycle();
		}
		init();
	}

	protected void init() {
		setScaleType(ScaleType.FIT_XY);

		mvpDrawable = getResources().getDrawable(R.drawable.icon_mvp_head);
		int dw = mvpDrawable.getIntrinsicWidth();
		int dh = mvpDrawable.getIntrinsicHeight();
		mvpDrawable.setBounds(0, 0, dw, dh);

		// The badge is shifted up and left by these fractions of its own size. Only the remaining
		// (dw - transX) by (dh - transY) part, once scaled, sticks out past the image corner, and
		// that part is what exposedWidth and exposedHeight hold.
		int transX = (int) (dw * 0.74509805f);
		int transY = (int) (dh * 0.5714286f);
		drawMatrix.reset();
		drawMatrix.preTranslate(-transX, -transY);
		float scale = calculateScale();
		drawMatrix.postScale(scale, scale);

		exposedWidth = (int) ((dw - transX) * scale);
		exposedHeight = (int) ((dh - transY) * scale);
	}

	private float calculateScale() {
		// 未设置时，以60dp的头像为基准计算mvp缩放比例
		if (mvpScale == 0) {
			int contentDip = 60;
			int contentPx = MyUtils.dip2px(getContext(), contentDip);
			// For example, if imageSize is 120 px and dip2px returns 120 for 60, the scale is 120
			// * 0.8 / 120 = 0.8.
			mvpScale = imageSize * 0.8f / contentPx;
		}
		return mvpScale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(configureWidth(widthSpecMode, widthSize), configureHeight(heightSpecMode, heightSize));
	}

	protected int configureWidth(int widthSpecMode, int widthSize) {
		int result = 0;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();

		// margin 用于显示mvp的区域
		if (paddingRight < exposedWidth) {
			paddingRight = exposedWidth;
		}

		// 是否横向居中
		if (horizontalCenter) {
			paddingLeft = paddingRight;
		}

		// For example, exposedWidth 20, imageSize 100, zero padding and no centering give 0 + 20 +
		// 100 = 120. With horizontalCenter the left side also gets 20, which gives 140.
		result = paddingLeft + paddingRight + imageSize;

		switch (widthSpecMode) {
		case MeasureSpec.EXACTLY:
			// An exact size overrides the reserved padding. When centered, a 150 px width with a
			// 100 px image gives 25 px on each side; otherwise all the spare width goes to the
			// right. AT_MOST only clamps the result and leaves the padding as computed.
			if (horizontalCenter) {
				paddingLeft = (widthSize - imageSize) / 2;
				paddingRight = paddingLeft;
			} else {
				paddingRight = widthSize - imageSize;
			}
			result = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(result, widthSize);
			break;
		}

		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
		return result;
	}

	protected int configureHeight(int heightSpecMode, int heightSize) {
		int result = 0;
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		// margin 用于显示mvp的区域
		if (paddingBottom < exposedHeight) {
			paddingBottom = exposedHeight;
		}

		// 是否纵向居中
		if (verticalCenter) {
			paddingTop = paddingBottom;
		}

		result = paddingTop + paddingBottom + imageSize;

		switch (heightSpecMode) {
		case MeasureSpec.EXACTLY:
			if (verticalCenter) {
				paddingTop = (heightSize - imageSize) / 2;
				paddingBottom = paddingTop;
			} else {
				paddingBottom = heightSize - imageSize;
			}
			result = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(result, heightSize);
			break;
		}

		// This keeps the left and right padding that configureWidth just set, which works because
		// onMeasure evaluates configureWidth before configureHeight.
		setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isMvp) {
			int saveCount = canvas.save();
			// The origin moves to the image's bottom-right corner, so the badge overlaps the image
			// and its exposed part falls inside the reserved padding.
			canvas.translate(getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.concat(drawMatrix);
			mvpDrawable.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	public void setImage(String url) {
		setImage(url, R.drawable.default_header);
	}
	
	public void setImage(int resId) {
		setImage(null, resId);
	}
	
	public void setImage(String url, int defaultPic) {
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(DamiApp.getInstance())
			.load(url)
			.error(defaultPic)
			.placeholder(defaultPic)
			.resize(imageSize, imageSize)
			.centerCrop()
			.into(this);
		} else {
			// Cancelling first stops an earlier request for this view from later replacing the
			// default picture.
			Picasso.with(DamiApp.getInstance()).cancelRequest(this);
			setImageResource(defaultPic);
		}
	}

	public void setMVP(boolean isMvp) {
		this.isMvp = isMvp;
		invalidate();
	}

	/**
	 * Only the value 1 turns the badge on.
	 */
	public void setMVP(int bigv) {
		setMVP(bigv == 1);
	}
}
