/*
 * Lays out a row with child 0 (an image) at the top-left padding corner and children 1 to 3
 * (title, time, location) stacked in a column to its right. It measures the image first, gives the
 * column the leftover width, writes each child's position into its LayoutParams x and y, and takes
 * the taller side plus vertical padding as its height. It needs at least four children in that
 * order.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetia.guiren.ui.dynamic.AbstractDyLayout;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

public class MeetingHomeFutureItemLayout extends AbstractDyLayout {


    public MeetingHomeFutureItemLayout(Context context) {
        super(context);
    }

    public MeetingHomeFutureItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingHomeFutureItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth = MeasureSpec.getSize(widthMeasureSpec);

        View vImage = getChildAt(0);
        View vTitle = getChildAt(1);
        View vTime = getChildAt(2);
        View vLocation = getChildAt(3);

        LayoutParams lpImage = (LayoutParams) vImage.getLayoutParams();
        LayoutParams lpTitle = (LayoutParams) vTitle.getLayoutParams();
        LayoutParams lpTime = (LayoutParams) vTime.getLayoutParams();
        LayoutParams lpLocation = (LayoutParams) vLocation.getLayoutParams();

        measureChild(vImage, widthMeasureSpec, heightMeasureSpec);
        // The column gets exactly the parent width minus the image width and its right margin,
        // e.g. 360 - 120 - 10 = 230px.
        int rightWidthSpec = MeasureSpec.makeMeasureSpec(pWidth - vImage.getMeasuredWidth() - lpImage.rightMargin, MeasureSpec.EXACTLY);
        for (int i = 1; i <= 3; ++i) {
            measureChild(getChildAt(i), rightWidthSpec, heightMeasureSpec);
        }

        lpImage.x = getPaddingLeft();
        lpImage.y = getPaddingTop();
        int marginInTitleTime = MyUtils.dip2px(getContext(), 5);
        // Starts with the 5dp title-to-time gap, so the sum below is the column's full height.
        int totalRightHeight = marginInTitleTime;
        for (int i = 1; i <= 3; ++i) {
            totalRightHeight += getChildAt(i).getMeasuredHeight();
        }

        lpTitle.x = lpImage.x + vImage.getMeasuredWidth() + lpImage.rightMargin;
        lpTitle.y = lpImage.y;
        Logger.d(this, "lpTitle x = %d, y = %d", lpTitle.x, lpTitle.y);

        lpTime.x = lpTitle.x;
        lpLocation.x = lpTitle.x;

        int totalHeight = getPaddingBottom() + getPaddingTop();
        int imageHeight = vImage.getMeasuredHeight();
        // When the column is taller, it sets the height and runs down from the top. E.g. title 60,
        // gap 5, time 20 and location 20 make 105 > image 100, so time.y = top + 65 and location.y
        // = top + 85.
        if (totalRightHeight > imageHeight) {

            lpTime.y = lpTitle.y + vTitle.getMeasuredHeight() + marginInTitleTime;
            lpLocation.y = lpTime.y + vTime.getMeasuredHeight();

            totalHeight += totalRightHeight;
        } else {
            // Otherwise the image sets the height and time and location sit against the image's
            // bottom. With image 100, time 20 and location 20, location.y = top + 80 and time.y =
            // top + 60.
            totalHeight += imageHeight;

            lpLocation.y = lpImage.y + imageHeight - vLocation.getMeasuredHeight();
            lpTime.y = lpLocation.y - vTime.getMeasuredHeight();
        }

        Logger.d(this, "imageHeight = %d, rightHeight = %d, totalHeight = %d", imageHeight, totalRightHeight, totalHeight);

        // Width is the spec size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }
}
