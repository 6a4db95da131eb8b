/*
 * Shows up to nine post images as lightweight ImageElement cells drawn on a single View rather
 * than as child views. setImage loads each URL through Picasso into a reused element and requests
 * layout; onMeasure then sizes and positions the elements, onDraw paints them and onTouchEvent
 * forwards touches to them. Tapping any cell opens ShowImagesActivity over the image list at that
 * cell's index. elementList only grows, so cells past the current count stay allocated but are
 * skipped by every loop bounded by getImageCount.
 */
package com.ralnetia.guiren.ui.dynamic.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.PicBean;
import com.ralnetia.guiren.ui.pic.ImageItem;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageGroupView extends View {

	private List<PicBean> picBeans;
	private int picMinSize, picMaxSize, picSmallSize, picGap;
	private List<ImageElement> elementList = new ArrayList<ImageElement>();

	private ImageElement.OnClickListener clickListener = new ImageElement.OnClickListener() {

		@Override
		public void onClick(ImageElement element) {
			// The gallery gets an item for every bean, not only the nine shown, and opens at the
			// tapped element's position.
			if(picBeans != null && picBeans.size() != 0){
				List<ImageItem> itemList = new ArrayList<ImageItem>();
				for(PicBean picBean : picBeans){
					itemList.add(new ImageItem(picBean.imgUrlS, picBean.imgUrlL));
				}
				getContext().startActivity(ShowImagesActivity.getIntent(getContext(), itemList, element.getPosition()));
			}

		}
	};

	public ImageGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageGroupView(Context context) {
		super(context);
		init();
	}

	private void init() {
		picMinSize = MyUtils.dip2px(getContext(), 150);
		picMaxSize = MyUtils.dip2px(getContext(), 300);
		picSmallSize = MyUtils.dip2px(getContext(), 80);
		picGap = MyUtils.dip2px(getContext(), 3);
	}

	public void setImage(List<PicBean> pics) {
		this.picBeans = pics;
		int count = getImageCount();

		// Existing elements are reused and only the shortfall is created, so element i always
		// pairs with pics.get(i).
		allocateAsNeed(count);
		int[] size = getImageSize(count);
		for (int i = 0; i < count; i++) {
			ImageElement element = elementList.get(i);
			PicBean bean = pics.get(i);
			// The element is the Picasso Target, so it receives the placeholder first, then the
			// resized center-cropped bitmap or the error drawable.
			Picasso.with(getContext()).load(pics.get(i).imgUrlS).centerCrop()
					.error(R.drawable.default_pic)
					.placeholder(R.drawable.default_pic).resize(size[0], size[1])
					.into(element);
			element.setTag(bean);
			element.setPosition(i);
			element.setOnClickListener(clickListener);
		}
		requestLayout();
	}

	private void allocateAsNeed(int need) {
		int currentSize = elementList.size();

		if (need > currentSize) {
			int off = need - currentSize;
			for (; off > 0; off--) {
				elementList.add(new ImageElement(this));
			}
		}
	}

	private int getImageCount() {
		int count = (picBeans == null ? 0 : Math.min(picBeans.size(), 9));
		return count;
	}

	private int[] getImageSize(final int count) {
		int[] d = new int[2];
		if (count == 1) {
			PicBean bean = picBeans.get(0);
			d[0] = bean.imgWidth;
			d[1] = bean.imgHeight;

			// Example with picMinSize 150 and picMaxSize 300: a 100x400 image has its width under
			// the minimum, so height becomes 150 / 100 * 400 = 600; constraint below then lifts
			// width to 150 and cuts height to 300, giving 150x300.
			if (d[0] < d[1]) {
				// 竖形图
				if (d[0] < picMinSize) {
					// 拉伸宽到最小宽
					d[1] = (int) (picMinSize / (float) d[0] * d[1]);
				} else if (d[1] > picMaxSize) {
					d[0] = (int) (picMaxSize / (float) d[1] * d[0]);
				}
			} else {
				// 横形图
				if (d[1] < picMinSize) {
					d[0] = (int) (picMinSize / (float) d[1] * d[0]);
				} else if (d[0] > picMaxSize) {
					d[1] = (int) (picMaxSize / (float) d[0] * d[1]);
				}
			}
			// Both sides end clamped to picMinSize..picMaxSize. Example with the same limits: a
			// 400x200 image keeps height 200, its width over 300 scales height to 300 / 400 * 200
			// = 150, then width is cut to 300, giving 300x150.
			d[0] = constraint(d[0]);
			d[1] = constraint(d[1]);
		} else {
			d[0] = picSmallSize;
			d[1] = picSmallSize;
		}

		return d;
	}

	private int constraint(int size) {
		if (size > picMaxSize) {
			size = picMaxSize;
		} else if (size < picMinSize) {
			size = picMinSize;
		}
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getImageCount();
		if (count == 0) {
			setMeasuredDimension(0, 0);
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = this.getPaddingBottom() + this.getPaddingTop();

			int[] picSize = getImageSize(count);

			if (count == 1) {
				ImageElement element = elementList.get(0);
				element.setDimension(picSize[0], picSize[1]);
				height += picSize[1];
			} else {
				int col;
				// Five to nine images use three columns and two to four use two, so four images
				// form a 2x2 grid.
				if (count > 4) {
					col = 3;
				} else {
					col = 2;
				}
				height += newLine(count, col, picSize[1], picGap);
			}

			setMeasuredDimension(width, height);
		}
	}

	private int newLine(final int count, final int maxColCount,
			final int picSize, final int gap) {

		// Rows wrap every maxColCount cells. Example with zero padding, picSize 80, gap 3 and five
		// images in three columns: lefts 0, 83, 166 on top 0, then lefts 0 and 83 on top 83, and
		// the returned content height is 83 + 80 = 163.
		int left = getPaddingLeft();
		int top = getPaddingTop();

		for (int i = 0; i < count; i++) {
			ImageElement element = elementList.get(i);
			element.setDimension(picSize, picSize);
			if (i % maxColCount == 0) {
				if (i > 0) {
					top += (picSize + gap);
				}
				left = getPaddingLeft();
			} else {
				left += (picSize + gap);
			}
			element.layout(left, top);
		}

		return top + picSize - getPaddingTop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = getImageCount();
		for (int i = 0; i < count; i++) {
			elementList.get(i).onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The OR short-circuits: once super or an earlier element returns true, the later elements
		// do not receive this event.
		boolean result = super.onTouchEvent(event);

		int count = getImageCount();
		for (int i = 0; i < count; i++) {

			if (result || elementList.get(i).onTouchEvent(event)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

}
