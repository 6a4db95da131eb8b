/*
 * A ListView that declines touches landing above its first visible row, so views behind it can
 * take them, and that estimates how far the list has scrolled.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 触摸点在第一个子View上方时不处理触摸事件的ListView
 */
public class DispatchTouchListView extends ListView {

    public DispatchTouchListView(Context context) {
        super(context);
    }

    public DispatchTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener l) {

        super.setOnScrollListener(l);
      
     }
    
    /**
     * 在第一个子View上方的区域触摸属于无效
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no rows, every touch goes to ListView; returning false here leaves the event
        // unconsumed.
        if (getChildCount() > 0 && getChildAt(0).getTop() > ev.getY()) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 获取列表的滚动距离
     * @return
     */
    public int getListScrollY() {
        int offsetHeight = 0;
        int itemCount = this.getChildCount();
        if (itemCount != 0) { // 等于 0 时没有item
            int firstPosition = this.getFirstVisiblePosition();
            View view = this.getChildAt(0);
            // Assumes every row is as tall as the first visible one: position 3, height 100, top
            // -40 and padding 10 give 300 + 40 + 10 = 350.
            int pos = firstPosition * view.getHeight();
            int top = -view.getTop();
            offsetHeight = pos + top + this.getPaddingTop();

        }

        return offsetHeight;
    }

}
