/*
 * Shows up to six password characters as filled dots in a row of square cells. Callers feed
 * characters through append and delete, and each change redraws; the stored text can run past six
 * characters, but the dot count and delete are clamped to six.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetia.guiren.utils.Logger;

public class PasswordDisplayView extends View {

    private int borderColor;
    private int dividerColor;
    private final int gridNum = 6;
    private Paint paint;
    RectF rectF = new RectF();
    private float radius;
    /**
     * Holds the raw input; append adds whole strings, so it can hold more than gridNum characters.
     */
    private StringBuilder password = new StringBuilder(gridNum);

    public PasswordDisplayView(Context context) {
        super(context);
        init(context);
    }

    public PasswordDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        borderColor = Color.parseColor("#BDBDBD");
        dividerColor = Color.parseColor("#EEEEEE");
        paint = new Paint();
        paint.setStrokeWidth(2);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width / 6 so each cell is square; 600px wide gives 100px cells.
        setMeasuredDimension(width, width / gridNum);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Dot radius is 14% of the cell height, e.g. 14px for 100px cells.
        radius = h * 0.14f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division comes before the float: 605px gives 100px cells, leaving 5px past the
        // last cell.
        final float itemWidth = getWidth() / gridNum;
        Logger.d(this, "width = " + itemWidth);
        // dividers
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dividerColor);
        for (int i = 1; i < gridNum; i++) {
            canvas.drawLine(itemWidth * i, 0, itemWidth * i, getHeight(), paint);
        }
        // border
        paint.setColor(borderColor);
        // Inset by 1px because the 2px stroke is centred on the rect edge; at 0, half of it would
        // fall outside the view.
        rectF.set(1, 1, getWidth() - 1, getHeight() - 1);
        canvas.drawRect(rectF, paint);

        // draw password
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int i = 0; i < getPasswordLen(); i++) {
            // Dot i sits at the centre of cell i.
            canvas.drawCircle((i + 0.5f) * itemWidth, getHeight() / 2, radius, paint);
        }
    }

    private int getPasswordLen() {
        // Clamped so a string longer than six still draws six dots.
        return Math.min(gridNum, password.length());
    }

    public void append(String input) {
        // Only the count before appending is checked: "12345" plus "67" stores seven characters.
        if (getPasswordLen() < gridNum) {
            password.append(input);
            invalidate();
        }
    }

    public void delete() {
        if (getPasswordLen() > 0) {
            // Trims to the clamped length minus one, so seven stored characters drop straight to
            // five.
            password.setLength(getPasswordLen() - 1);
            invalidate();
        }
    }

    public int length() {
        // Unclamped raw length, unlike the dot count.
        return password.length();
    }

    public String getPassword() {
        return password.toString();
    }

    public void clear() {
        password.setLength(0);
        invalidate();
    }
}
