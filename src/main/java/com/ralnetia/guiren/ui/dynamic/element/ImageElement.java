/*
 * Draws one image cell inside a host View without being a View itself: the host forwards draw and
 * touch calls to it, and it invalidates the host when its look changes. As a Picasso Target it
 * receives the placeholder, then the loaded bitmap or the error drawable, each routed through
 * setImageDrawable. The host must call setDimension to size the drawable and layout to place the
 * cell. A pressed state set by touches draws an overlay and fires the click listener on release.
 */
package com.ralnetia.guiren.ui.dynamic.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageElement implements Target {
	private Drawable drawable;
	private int left, top, width, height;
	private OnClickListener clickListener;
	private View parent;
	/**
	 * Set by ACTION_DOWN inside the cell and cleared on release, cancel or any event outside it;
	 * onDraw fills the cell with the overlay color while it is true.
	 */
	protected boolean pressed = false;
	private Object tag;
	private int position;

	public interface OnClickListener {
		public void onClick(ImageElement element);
	}

	public ImageElement(View parent) {
		super();
		this.parent = parent;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		Log.d("ele", String.format("w = %d, h = %d", bitmap.getWidth(),
				bitmap.getHeight()));
		setImageDrawable(new BitmapDrawable(parent.getResources(), bitmap));
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		setImageDrawable(errorDrawable);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		setImageDrawable(placeHolderDrawable);
	}

	public void setImageDrawable(Drawable drawable) {
		if (this.drawable != drawable) {
			this.drawable = drawable;
			configureBounds();
		}
	}

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		configureBounds();
	}

	private void configureBounds() {
		// Bounds are set only once a drawable exists and at least one of width or height is
		// nonzero, so a Picasso callback that arrives before setDimension only stores the drawable
		// until sizing happens.
		if (drawable != null && ((width | height) != 0)) {
			drawable.setBounds(0, 0, width, height);
			parent.invalidate();
		}
	}

	public void layout(int left, int top) {
		this.left = left;
		this.top = top;
	}

	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(left, top);
		// Clipping after the translate keeps both the drawable and the pressed fill inside the
		// cell; restore undoes both for whatever the host draws next.
		canvas.clipRect(0, 0, width, height);
		if (drawable != null) {
			drawable.draw(canvas);
		}
		if (pressed) {
			int color = 0x88000000;
			canvas.drawColor(color);
		}
		canvas.restore();
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		boolean c = contains(event.getX(), event.getY());
		// An event outside the cell clears pressed and returns false, so a finger that slides off
		// and lifts elsewhere never fires a click.
		if (!c) {
			if (pressed) {
				pressed = false;
				invalidate();
			}
			return result;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (pressed && clickListener != null) {
				clickListener.onClick(this);
			}
			// falls through to reset the pressed state
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			invalidate();
			break;
		}
		result = true;
		return result;
	}

	public boolean contains(float x, float y) {
		return x >= left && x <= (left + width) && y >= top
				&& y <= (top + height);
	}

	public void invalidate() {
		parent.invalidate();
	}

}
