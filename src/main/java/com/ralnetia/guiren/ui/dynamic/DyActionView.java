/*
 * Draws a row of actions and turns taps on them into click callbacks: a delete label at the left,
 * then spread, comment and zan icons with counts placed from right to left. onSizeChanged sets
 * each icon's bounds and each ClickArea's horizontal range from the view width. onDraw draws from
 * those bounds, and onTouchEvent tests the same ranges. Only x is hit-tested, so each area covers
 * the full height of the row. Drawable bounds exist only after the first size change.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;

public class DyActionView extends View {
    private Paint textPaint;
    private float textCenterY = 0f;
    private int textDrawablePadding = 0;
    private int countZan = 0;
    private int countSpread = 0;
    private int countComment = 0;
    private Drawable drawableZanNormal;
    private Drawable drawableZanActive;
    private Drawable drawableComment;
    private Drawable drawableSpread;

    private ClickArea zanClickArea;
    private ClickArea commentClickArea;
    private ClickArea spreadClickArea;
    private ClickArea deleteClickArea;
    /**
     * Hit tests run in this order on both down and up, so where ranges overlap the earlier entry
     * wins: comment, delete, spread, zan.
     */
    ClickArea[] clickAreas = new ClickArea[4];
    /**
     * Both flags start true, so the active zan icon and the delete label show until the setters
     * are called.
     */
    private boolean isZan = true;
    private boolean isDelete = true;

    public DyActionView(Context context) {
        super(context);
        init();
    }

    public DyActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DyActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(MyUtils.sp2px(getContext(), 12));
        textPaint.setColor(getResources().getColor(R.color.dy_action_text));

        textDrawablePadding = MyUtils.dip2px(getContext(), 2);
        drawableZanNormal = getResources().getDrawable(R.drawable.icon_heart_on);
        drawableZanActive = getResources().getDrawable(R.drawable.icon_hear_on);

        drawableSpread = getResources().getDrawable(R.drawable.icon_share_on);
        drawableComment = getResources().getDrawable(R.drawable.icon_comment_on);

        deleteClickArea = new ClickArea();
        commentClickArea = new ClickArea();
        spreadClickArea = new ClickArea();
        zanClickArea = new ClickArea();

        clickAreas[0] = commentClickArea; clickAreas[1] = deleteClickArea;
        clickAreas[2] = spreadClickArea; clickAreas[3] = zanClickArea;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //删除在最左,赞/评论/扩散从右往左排列,每项宽60dp
        int textDrawableWidth = MyUtils.dip2px(getContext(), 60);
        deleteClickArea.left = 0;deleteClickArea.right = textDrawableWidth;

        // The zan area is pinned to the right edge and is as wide as the padding plus the icon
        // plus a measured two-character label. With w = 1080, padding 6, a 48 px icon and 72 px of
        // text, zanWidth = 126 and left = 954.
        int zanWidth = (int) (textDrawablePadding + drawableZanActive.getIntrinsicWidth() + textPaint.measureText("评论"));
        int left = w - zanWidth;
        // Every icon uses this top, which comes from the normal zan icon's height.
        int top = (h - drawableZanNormal.getIntrinsicHeight()) / 2;
        setDrawableBounds(left, top, drawableZanActive);
        setDrawableBounds(left, top, drawableZanNormal);
        zanClickArea.left = left; zanClickArea.right = left + zanWidth;

        // Continuing the example with 60dp = 180 px, comment spans 774 to 954 and spread spans 594
        // to 774.
        left -= textDrawableWidth;
        setDrawableBounds(left, top, drawableComment);
        commentClickArea.left = left; commentClickArea.right =left + textDrawableWidth;
        left -= textDrawableWidth;
        setDrawableBounds(left, top, drawableSpread);
        spreadClickArea.left = left; spreadClickArea.right =left + textDrawableWidth;

        // One baseline serves every label and is recomputed only when the size changes.
        textCenterY = MyTextUtils.getFontCenterAlignY(textPaint, h);
    }

    private void setDrawableBounds(int left, int top, Drawable drawable){
        drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDelete){
            canvas.drawText("删除", 0, 0 + textCenterY, textPaint);
        }
        if (isZan){
            drawableZanActive.draw(canvas);
        }else{
            drawableZanNormal.draw(canvas);
        }
        // Each label starts at its icon's right edge plus the padding, and a zero count shows the
        // word instead of a number. Both zan icons share bounds, so either one gives the position.
        canvas.drawText(countZan == 0 ? "赞" : getCountStr(countZan),
                drawableZanActive.getBounds().right + textDrawablePadding, textCenterY, textPaint);
        canvas.drawText(countSpread == 0 ? "扩散" : getCountStr(countSpread),
                drawableSpread.getBounds().right + textDrawablePadding, textCenterY, textPaint);
        drawableSpread.draw(canvas);
        canvas.drawText(countComment == 0 ? "评论" : getCountStr(countComment),
                drawableComment.getBounds().right + textDrawablePadding, textCenterY, textPaint);
        drawableComment.draw(canvas);
    }

    /**
     * Caps the shown number: 150 gives "99+", 7 gives "7".
     */
    private String getCountStr(int count){
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Only stores the counts; onDraw reads them on its next pass.
     */
    public void setCount(int zan, int spread, int comment){
        countZan = zan;
        countComment = comment;
        countSpread = spread;
    }

    public void setIsZan(boolean isZan){
        this.isZan = isZan;
        invalidate();
    }

    /**
     * A disabled delete area still reports hits, so taps there are consumed, but fireClick skips
     * its listener.
     */
    public void setIsDelete(boolean isDelete){
        this.isDelete = isDelete;
        deleteClickArea.setEnable(isDelete);
        invalidate();
    }

    float downX;
    public void setOnDeleteClickListener(View.OnClickListener clickListener){
        deleteClickArea.setOnClickListener(clickListener);
    }

    public void setOnSpreadClickListener(View.OnClickListener clickListener){
        spreadClickArea.setOnClickListener(clickListener);
    }

    public void setOnZanClickListener(View.OnClickListener clickListener){
        zanClickArea.setOnClickListener(clickListener);
    }

    public void setOnCommentClickListener(View.OnClickListener clickListener){
        commentClickArea.setOnClickListener(clickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()){
            // Returning true on a down inside any area keeps the gesture, so the up event arrives
            // here. Downs elsewhere go to the default View handling.
            case MotionEvent.ACTION_DOWN:{
                downX = event.getX();
                for (int i = 0; i < clickAreas.length; i++) {
                    if (clickAreas[i].containsPoint(downX)) {
                        return result;
                    }
                }
            }break;
            // A click fires only when the down x and the up x fall in the same area. The first
            // matching area ends the search, and true is returned even if that area has no
            // listener.
            case MotionEvent.ACTION_UP:{
                for (int i = 0; i < clickAreas.length; i++) {
                    if (clickAreas[i].fireClick(downX, event.getX(), this)){
                        return result;
                    }
                }
            }break;
        }
        return result = super.onTouchEvent(event);
    }

    /**
     * A horizontal range with exclusive edges: a point exactly on left or right is outside.
     */
    public static class ClickArea{
        int left; int right;
        public boolean isEnable = true;
        public void setEnable(boolean isEnable){
            this.isEnable = isEnable;
        }
        private View.OnClickListener clickListener;

        public void setOnClickListener(View.OnClickListener clickListener){
            this.clickListener = clickListener;
        }

        public boolean fireClick(float downX, float upX, View view){
            if(left < downX && downX < right && left < upX && upX < right){
                if (clickListener != null && isEnable)clickListener.onClick(view);
                return true;
            }
            return false;
        }

        public boolean containsPoint(float x){
            return left < x && x < right;
        }
    }
}
