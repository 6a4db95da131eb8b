/*
 * Popup content that stacks its children downward from a main button's top edge, right-aligned to
 * that button's right edge, with a 20dp gap between them. setMainBtnPos stores the anchor and
 * requests a layout, and setPopupWindow supplies the window that is dismissed by any touch the
 * children leave unhandled.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ralnetia.guiren.utils.MyUtils;

/**
 * 子View以mainButton的位置为基准，右对齐、自上而下依次排列
 */
public class ChatMeetingControlPopupLayout extends FrameLayout {
    
    private PopupWindow mPopupWindow;
    
    private int mainBtnRight;
    private int mainBtnTop;
    
    private int childGap;
    
    public ChatMeetingControlPopupLayout(Context context) {
        this(context, null);
    }
    
    public void setPopupWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }
    
    /**
     * 根据mainButton的位置（右边界、上边界）布局子View
     * 
     * @param mainBtnPos
     */
    public void setMainBtnPos(int[] mainBtnPos) {
        // Expects at least two entries, right then top, in this layout's own coordinates, because
        // onLayout uses them unchanged; until this is called both are 0.
        mainBtnRight = mainBtnPos[0];
        mainBtnTop = mainBtnPos[1];
        
        // 将在onLayout中稍后处理
        requestLayout();
    }
    
    public ChatMeetingControlPopupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatMeetingControlPopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setWillNotDraw(false);
        
        childGap = MyUtils.dip2px(context, 20);
    }
    
    /**
     * 子View未处理的触摸（比如点击空白区域）会dismiss()掉PopupWindow，事件总是被消费
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super returns false when neither a child nor this frame took the event, as with a tap on
        // empty space; returning true in every case keeps the event from going elsewhere.
        if (!super.dispatchTouchEvent(ev)) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
        
    }
    
    
    public void setOnClickListener(final OnClickListener clickListener, final View targetView) {
        targetView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickListener.onClick(targetView);
            }
        });
    }
    
    public void addView(View v, OnClickListener onClickListener) {
        addView(v);
        // setOnClickListener also makes the child clickable, so taps on it are consumed and do not
        // dismiss the popup.
        v.setOnClickListener(onClickListener);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop = mainBtnTop;
        
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // The right edge works out to mainBtnRight. With right 600, top 100 and a 200x80
            // child, the child spans x 400 to 600 and y 100 to 180, and the next child starts at
            // 180 plus the gap.
            childView.layout(
                    mainBtnRight - childView.getMeasuredWidth(),
                    childTop, 
                    childView.getMeasuredWidth() + mainBtnRight - childView.getMeasuredWidth(), 
                    childTop + childView.getMeasuredHeight()
                    ); 
            
            
            childTop += childView.getMeasuredHeight() + childGap; 
        }
        
    }
    
}
