package com.ralnetia.guiren.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView with ScaleType.MATRIX. The base matrix fits the image into the
 * view (centered); the supp matrix holds the user's zoom (min 1, mid, max) and pan on top of it.
 * Double tap steps min, mid, max; a single tap is told to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		/**
		 * @param view the tapped view
		 * @param x where the view was tapped
		 * @param y where the view was tapped
		 */
		void onViewTap(View view, float x, float y);
	}

	private static final float DEFAULT_MIN_SCALE = 1.0f;
	private static final float DEFAULT_MID_SCALE = 1.75f;
	private static final float DEFAULT_MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMidScale = DEFAULT_MID_SCALE;
	private float mMaxScale = DEFAULT_MAX_SCALE;
	private boolean mKeepState = false;
	private OnViewTapListener mViewTapListener;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// Pinching may go past min and max a little; releasing goes back.
						if ((scale < mMaxScale * 1.5f || factor < 1f) && (scale > mMinScale / 2f || factor > 1f)) {
							mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						mSuppMatrix.postTranslate(-distanceX, -distanceY);
						checkAndDisplayMatrix();
						// The parent (a ViewPager) gets the drag once the image's edge is reached.
						RectF rect = getDisplayRect();
						ViewParent parent = mImageView.getParent();
						if (parent != null && rect != null) {
							boolean atEdge = (distanceX < 0 && rect.left >= 0)
									|| (distanceX > 0 && rect.right <= mImageView.getWidth());
							parent.requestDisallowInterceptTouchEvent(!atEdge);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
							return true;
						}
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						if (scale < mMidScale) {
							setScale(mMidScale, e.getX(), e.getY());
						} else if (scale < mMaxScale) {
							setScale(mMaxScale, e.getX(), e.getY());
						} else {
							setScale(mMinScale, e.getX(), e.getY());
						}
						return true;
					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			// Taps still close the viewer while nothing is shown.
			mGestureDetector.onTouchEvent(ev);
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			float scale = getScale();
			if (scale < mMinScale) {
				setScale(mMinScale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
			} else if (scale > mMaxScale) {
				setScale(mMaxScale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
			}
		}
		return true;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setKeepStateWhenLoadImage(boolean keepState) {
		mKeepState = keepState;
	}

	public void setMinScale(float minScale) {
		checkZoomLevels(minScale, mMidScale, mMaxScale);
		mMinScale = minScale;
	}

	public void setMidScale(float midScale) {
		checkZoomLevels(mMinScale, midScale, mMaxScale);
		mMidScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		checkZoomLevels(mMinScale, mMidScale, maxScale);
		mMaxScale = maxScale;
	}

	private static void checkZoomLevels(float minZoom, float midZoom, float maxZoom) {
		if (minZoom >= midZoom) {
			throw new IllegalArgumentException("MinZoom should be less than MidZoom");
		} else if (midZoom >= maxZoom) {
			throw new IllegalArgumentException("MidZoom should be less than MaxZoom");
		}
	}

	/** The user's zoom, 1 when the image just fits. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		float scaleX = mMatrixValues[Matrix.MSCALE_X];
		float skewY = mMatrixValues[Matrix.MSKEW_Y];
		return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
	}

	/** The scale of the drawable that fits it into the view. */
	public float getBaseScale() {
		mBaseMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void setScale(float scale, float focalX, float focalY) {
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkAndDisplayMatrix();
	}

	/**
	 * Called when the drawable or the view's size changes: fits the image again, and unless the
	 * state is to be kept, drops the zoom.
	 */
	public void update() {
		if (!mKeepState) {
			mSuppMatrix.reset();
		}
		updateBaseMatrix(mImageView.getDrawable());
		checkAndDisplayMatrix();
	}

	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		if (d == null) {
			return;
		}
		float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Keeps the image on screen: centered along an axis where it is smaller than the view, its
	 * edges at or outside the view's where it is larger.
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = mImageView.getHeight();
		int viewWidth = mImageView.getWidth();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}
}
