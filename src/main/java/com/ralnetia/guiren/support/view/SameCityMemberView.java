/*
 * Lays out a centre view with up to ten other children scattered around it in a shuffled set of
 * slots. The first child, captured after inflation, is centred; the view is split into a 3-column,
 * 4-row grid whose left and right columns give eight slots and whose middle column gives one slot
 * above and one below the centre view. A shuffled order array assigns each further child a
 * distinct slot, and removeAllViewsExceptFirstOne reshuffles it. New children pop in through a
 * scaling layout transition.
 */
package com.ralnetia.guiren.support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class SameCityMemberView extends ViewGroup {
    private static final int MAX_COUNT = 10;
    private View centerView;
    Paint wavePaint;
    /**
     * Slot number for child i + 1; a permutation of 0..9 after setRandomPositionOrder.
     */
    private int[] order = new int[MAX_COUNT];

    Random random = new Random(new Random().nextLong());

    public SameCityMemberView(Context context) {
        super(context);
        init();
    }

    public SameCityMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SameCityMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child is the centre view; onLayout and slots 8 and 9 read it, so the
        // view must be inflated with at least one child.
        centerView = getChildAt(0);
    }

    private void init() {
        setChildTransition(getContext());
        setRandomPositionOrder();
    }

    private void setRandomPositionOrder() {

        // Start from the identity order, then swap each position with a random one; swaps only
        // move values, so every slot still appears exactly once.
        for (int i = 0; i < MAX_COUNT; i++) {
            order[i] = i;
        }
        for (int i = 0; i < MAX_COUNT; i++) {
            int randomIndex = random.nextInt(MAX_COUNT);
            int temp = order[i];
            order[i] = order[randomIndex];
            order[randomIndex] = temp;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because onLayout sizes slots and centres children from their
        // measured sizes; this view's own size comes from super.onMeasure.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = (getMeasuredHeight() - centerView.getMeasuredHeight()) / 2;
        int left = (getMeasuredWidth() - centerView.getMeasuredWidth()) / 2;
        centerView.layout(left, top, left + centerView.getMeasuredWidth(), top + centerView.getMeasuredHeight());
        // Child i uses order[i - 1], so at most MAX_COUNT children may follow the centre view; an
        // eleventh would index past the array.
        for (int i = getChildCount() - 1; i > 0; i--) {
            setRectByIndex(order[i - 1]);
            // setRectByIndex fills itemRect with the slot, then setViewPosRect shrinks it in place
            // to the child's centred bounds, so the two calls must run in this order for each
            // child.
            setViewPosRect(itemRect, getChildAt(i), order[i - 1]);
            getChildAt(i).layout(itemRect.left, itemRect.top, itemRect.right, itemRect.bottom);
        }
    }

    private void reSetLayoutParam(LayoutParams layoutParams, int index) {

    }

    /**
     * Shared scratch rect for onLayout; each call overwrites it.
     */
    private Rect itemRect = new Rect();

    private void setRectByIndex(int index) {
        // Example for 300x400: colW 100, rowH 100; slot 5 gives (200, 100, 300, 200).
        int rowH = getMeasuredHeight() / 4;
        int colW = getMeasuredWidth() / 3;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                itemRect.set(0, index * rowH, colW, (index + 1) * rowH);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                itemRect.set(colW * 2, (index - 4) * rowH, getMeasuredWidth(), (index - 4 + 1) * rowH);
                break;
            case 8: {
                // Slot 8 fills the middle column from the top to the centre view's top edge: with
                // height 400 and a 160px centre view, (100, 0, 200, 120).
                int top = (getMeasuredHeight() - centerView.getMeasuredHeight()) / 2;
                itemRect.set(colW, 0, colW * 2, top);
            }
            break;
            case 9: {
                // Slot 9 mirrors it below the centre view: bottom edge (400+160)/2 = 280, giving
                // (100, 280, 200, 400).
                int bottom = (getMeasuredHeight() + centerView.getMeasuredHeight()) / 2;
                itemRect.set(colW, bottom, colW * 2, getMeasuredHeight());
            }
            break;
        }
    }

    private void setViewPosRect(Rect rect, View view, int index) {
        // Centres the view's measured size in the slot; a child larger than the slot overflows it
        // equally on both sides.
        int left = rect.left + (rect.width() - view.getMeasuredWidth()) / 2;
        int top = rect.top + (rect.height() - view.getMeasuredHeight()) / 2;
        rect.set(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    public void removeAllViewsExceptFirstOne() {
        // Removes from the end so lower indices stay valid and child 0, the centre view, is kept;
        // the order is then reshuffled so later children get fresh slots.
        for (int i = getChildCount() - 1; i >= 1; i--) {
            removeViewAt(i);
        }
        setRandomPositionOrder();
    }

    private void setChildTransition(Context context) {
        // Only APPEARING is customised; other change types keep LayoutTransition defaults.
        LayoutTransition transition = new LayoutTransition();
        setupCustomAnimations(transition, context);
        setLayoutTransition(transition);
    }

    private static void setupCustomAnimations(LayoutTransition mTransitioner, Context context) {
        // Appearing: scale up with a slight overshoot
        PropertyValuesHolder pvhScale1X = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f);
        PropertyValuesHolder pvhScale1Y = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f);

        PropertyValuesHolder pvhScale2X = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1f);
        PropertyValuesHolder pvhScale2Y = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1f);

        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(context, pvhScale1X, pvhScale1Y).setDuration(200);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(context, pvhScale2X, pvhScale2Y).setDuration(100);
        AnimatorSet set = new AnimatorSet();
        // Plays 0 to 1.1 over 200ms, then 1.1 to 1 over 100ms, so an added child overshoots before
        // settling.
        set.play(anim1).before(anim2);
        mTransitioner.setAnimator(LayoutTransition.APPEARING, set);
        // At the end of the second step the child's scaleX is set to exactly 1; scaleY is left as
        // the animator ended it.
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((View) ((ObjectAnimator) animation).getTarget()).setScaleX(1f);
            }
        });
    }

}
