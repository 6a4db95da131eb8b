/*
 * Draws a numeric keypad as one custom view and turns touches into digit, delete and collapse
 * callbacks. The view is four and a half rows tall: a half-height strip on top acts as the
 * collapse button, and below it a 3x4 grid holds 1-9, a blank cell, 0 and delete. onMeasure fixes
 * the row height, onSizeChanged derives the column width and places the two icons, and onDraw and
 * calculateIndex share one index scheme where 0 is the strip and 1-12 are grid cells read left to
 * right. setEditText wires the pad to an EditText and slides it in and out with that field's
 * focus.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;

public class NumInputView extends View {
    /**
     * Grid cell n (1-11) takes its label from numArray[n - 1]; the array has no entry for cell 12,
     * whose label is the delete icon instead.
     */
    private static final String[] numArray = {
            "1", "2", "3", //
            "4", "5", "6", //
            "7", "8", "9", //
            "", "0"}; // the blank entry has no action; delete is index 12

    private Paint bgPaint;
    private int bgColor;
    /**
     * Row height in pixels; starts at 60dp and is overwritten by onMeasure, and the collapse strip
     * on top is half of it.
     */
    private int itemHeight;
    /**
     * One third of the view width, set in onSizeChanged.
     */
    private float itemWidth;
    /**
     * Scratch rect reused for every fill in onDraw.
     */
    private RectF itemRect = new RectF();

    private OnItemClickListener itemClickListener;
    private Drawable drawableDelete;
    private Drawable drawableCollapse;

    private int btnNumBgColor;
    /**
     * Fill for the two bottom corner cells, the blank one and delete.
     */
    private int btnDeleteBgColor;
    /**
     * touch down 的点
     */
    private int onTouchedIndex = -1;

    public NumInputView(Context context) {
        super(context);
        init(context);
    }

    public NumInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        bgPaint = new Paint();
        bgPaint.setStrokeWidth(1);

        bgColor = Color.parseColor("#BFBFBF");
        btnDeleteBgColor = Color.parseColor("#E0E0E0");
        btnNumBgColor = Color.parseColor("#F5F5F5");

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Default row height; onMeasure keeps it under UNSPECIFIED and may shrink it under
        // AT_MOST.
        itemHeight = MyUtils.dip2px(getContext(), 60);
        bgPaint.setTextSize(MyUtils.sp2px(context, 28));
        bgPaint.setTextAlign(Paint.Align.CENTER);

        // Both icons are positioned in onSizeChanged and drawn last in onDraw, above the grid.
        drawableDelete = getResources().getDrawable(R.drawable.del_btn_nor);
        drawableCollapse = getResources().getDrawable(R.drawable.icon_num_input_down);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills and grid lines are drawn without anti-aliasing; it is turned back on just before
        // the labels.
        bgPaint.setAntiAlias(false);
        final float collapseHeight = itemHeight / 2f;
        // background
        canvas.drawColor(btnNumBgColor);
        // 0 line
        bgPaint.setColor(btnDeleteBgColor);
        {
            // Bottom-left cell, the blank one.
            itemRect.set(0, getHeight() - itemHeight, itemWidth, getHeight());
            canvas.drawRect(itemRect, bgPaint);
        }
        // delete
        {
            // Bottom-right cell, behind the delete icon.
            itemRect.set(getWidth() - itemWidth, getHeight() - itemHeight, getWidth(), getHeight());
            canvas.drawRect(itemRect, bgPaint);
        }
        // clicked act
        if (onTouchedIndex >= 0 && onTouchedIndex <= 12 && onTouchedIndex != 10) {
            bgPaint.setColor(bgColor);
            if (onTouchedIndex == 0) {
                // Pressing the collapse strip highlights its full width.
                itemRect.set(0, 0, getWidth(), collapseHeight);
            } else {
                // Cell n sits at column (n-1)%3 and row (n-1)/3 under the strip; e.g. n=5 with
                // 100x120 cells gives left 100 and top 60+120=180.
                float left = ((onTouchedIndex - 1) % 3) * itemWidth;
                float top = ((onTouchedIndex - 1) / 3) * itemHeight + collapseHeight;
                itemRect.set(left, top, left + itemWidth, top + itemHeight);
            }
            canvas.drawRect(itemRect, bgPaint);
        }

        bgPaint.setColor(bgColor);
        // Top edge line at y=0.5 so the one-pixel stroke lands inside the view.
        canvas.drawLine(0, 0.5f, getWidth(), 0.5f, bgPaint);
        // 4 horizontal lines
        for (int i = 0; i < 4; i++) {
            // Lines at 0.5, 1.5, 2.5 and 3.5 row heights: under the strip and between the four
            // grid rows.
            float y = itemHeight * (0.5f + i);
            canvas.drawLine(0, y, getWidth(), y, bgPaint);
        }
        // 2 vertical lines
        for (int i = 1; i <= 2; i++) {
            float x = itemWidth * i;
            // Vertical lines start under the strip, which stays one undivided cell.
            canvas.drawLine(x, collapseHeight, x, getHeight(), bgPaint);
        }

        bgPaint.setColor(Color.BLACK);
        bgPaint.setAntiAlias(true);
        // Offset from a row's top to the text baseline, taken from
        // MyTextUtils.getFontCenterAlignY.
        float centerTextOffset = MyTextUtils.getFontCenterAlignY(bgPaint, itemHeight);
        // btn text 1 ~ 9, 0
        for (int i = 0; i < numArray.length; i++) {
            // Label i belongs to cell i + 1 and uses the same column and row formula as the
            // highlight; the blank label at i = 9 draws nothing.
            float left = (i % 3) * itemWidth;
            float top = (i / 3) * itemHeight + collapseHeight;
            canvas.drawText(numArray[i], left + itemWidth / 2f, top + centerTextOffset, bgPaint);
        }
        // Icons go on top of the fills and lines; their bounds come from onSizeChanged.
        drawableCollapse.draw(canvas);
        drawableDelete.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs after onMeasure, so itemHeight already holds this pass's row height.
        itemWidth = w / 3f;
        // compute delete drawable pos;
        int width = drawableDelete.getIntrinsicWidth();
        int height = drawableDelete.getIntrinsicHeight();

        // Centres the delete icon in the bottom-right cell: with w=300 (itemWidth 100) and a 40px
        // icon, right = 300 - 30 = 270 and left = 230.
        int right = (int) (w - (itemWidth - width) / 2f);
        // Same centring vertically within the bottom row.
        int bottom = h - ((int) itemHeight - height) / 2;

        int left = right - width;
        int top = bottom - height;
        drawableDelete.setBounds(left, top, right, bottom);

        // compute collapse drawable pos
        width = drawableCollapse.getIntrinsicWidth();
        height = drawableCollapse.getIntrinsicHeight();
        // The collapse icon is centred across the full width and vertically inside the half-row
        // strip.
        left = (w - width) / 2;
        // E.g. itemHeight 120 and a 24px icon give top (60 - 24) / 2 = 18.
        top = (int) (itemHeight / 2 - height) / 2;
        right = left + width;
        bottom = top + height;
        drawableCollapse.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height, width;
        {
            // Width is taken from the spec as-is in every mode.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // calculate height
        {
            height = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                // Total height is 4.5 rows (half-row strip plus four rows); e.g. an exact 540px
                // gives rows of 120px.
                itemHeight = (int) (height / 4.5f);
            } else if (heightMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the rows shrink to fit the limit, otherwise the view asks for 4.5
                // current rows. itemHeight keeps the value left by the last pass, so a later,
                // larger limit does not bring back the 60dp default.
                if (itemHeight * 4.5 > height) {
                    itemHeight = (int) (height / 4.5f);
                } else {
                    height = (int) (itemHeight * 4.5);
                }
            } else {
                // UNSPECIFIED: height follows the current row height, e.g. 180px rows give 810.
                height = (int) (itemHeight * 4.5f);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL are handled; moves leave the highlight on the cell first
        // pressed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            int index = calculateIndex(event.getX(), event.getY());
            // A click needs press and release on the same cell and fires only on UP; CANCEL just
            // clears the highlight.
            if (event.getAction() == MotionEvent.ACTION_UP && onTouchedIndex == index && index != 10) { // 10 is last_blank, not fire click
                fireClick(onTouchedIndex);
            }
            Logger.d(this, "action up = " + onTouchedIndex);
            onTouchedIndex = -1;
            invalidate();
        }
        break;
        case MotionEvent.ACTION_DOWN: {
            onTouchedIndex = calculateIndex(event.getX(), event.getY());
            Logger.d(this, "index = " + onTouchedIndex);
            invalidate();
        }
        break;
        }
        // Returning true for every event keeps DOWN consumed, so UP and CANCEL are delivered to
        // this view.
        return true;
    }

    private void fireClick(int index) {
        // Without a listener taps only change the highlight.
        if (itemClickListener == null) return;

        if (index == 0) {
            Logger.d(this, "collapse");
            itemClickListener.onCollapseClick();
        } else if (index < 12) {
            itemClickListener.onNumClick(numArray[index - 1]);
            Logger.d(this, "onClick = " + numArray[index - 1]);
        } else if (index == 12) {
            itemClickListener.onDeleteClick();
            Logger.d(this, "delete");
        }
    }

    private int calculateIndex(float x, float y) {
        int index = 0;
        // Everything within the top half row, including y below 0 from a release above the view,
        // is the collapse strip.
        if (y <= itemHeight / 2) {
            index = 0;
        } else {
            // Example with 100x120 cells: touch (250, 200) gives row (200-60)/120 = 1, col 2,
            // index 1*3+2+1 = 6, label "6". A y below the grid yields 13 or more, which nothing
            // handles.
            int row = (int) ((y - itemHeight / 2) / itemHeight);
            int col = (int) (x / itemWidth);
            index = row * 3 + col + 1;
        }
        return index;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void hide() {
        // The offset is the view height plus 10px, the value animateGone and its guard use, so the
        // view moves fully past its bottom edge; posting reads the height when the runnable runs
        // rather than now.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(getHeight() + 10);
            }
        });
    }

    public void show() {
        // Posted like hide(), so the two apply in call order.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslationY(0);
            }
        });
    }

    public void animateGone() {
        // Translation at or past the hidden offset means the pad is already hidden.
        if (getTranslationY() >= getHeight() + 10) return;
        // Slides down over 300ms to the same hidden offset hide() uses.
        animate().translationY(getHeight() + 10).setDuration(300).start();
    }

    public void animateVisible() {
        // Already at rest position: no new animation is started.
        if (getTranslationY() == 0) return;
        animate().translationY(0).setDuration(300).start();
    }

    /**
     * @param view It should be EditText
     */
    public void bindDisplayView(final View view) {
        // Touches are fed to the field's own onTouchEvent first so cursor placement still works,
        // then the system keyboard is hidden and this pad is shown; returning true keeps the
        // field's default touch path from running a second time.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                v.onTouchEvent(ev);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Called on every event of the gesture, not only on DOWN.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                view.requestFocus();
                animateVisible();
                return true;
            }
        });
        // Focus drives visibility: losing it slides the pad away, gaining it slides it back.
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    animateGone();
                } else {
                    animateVisible();
                }
            }
        });
    }

    public void setEditText(final EditText editText) {
        bindDisplayView(editText);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onNumClick(String num) {
                // Digits go in at the selection start; a selected range is not replaced.
                editText.getText().insert(editText.getSelectionStart(), num);
            }

            @Override
            public void onDeleteClick() {
                int pos = editText.getSelectionStart();
                // At the start of the text there is nothing before the cursor to delete.
                if (pos == 0) return;
                // Removes the one character before the cursor.
                editText.getText().delete(pos - 1, pos);
            }

            @Override
            public void onCollapseClick() {
                // Collapse hides only the pad; the field keeps focus.
                animateGone();
            }
        });
    }

    /**
     * Callbacks from fireClick; setEditText supplies one that edits an EditText, or callers set
     * their own with setOnItemClickListener.
     */
    public interface OnItemClickListener {

        void onNumClick(String num);

        void onDeleteClick();

        void onCollapseClick();
    }
}
