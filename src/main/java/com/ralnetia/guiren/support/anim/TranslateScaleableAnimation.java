package com.ralnetia.guiren.support.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A translation to be used with a ScaleAnimation in one AnimationSet. The set scales the
 * translation too, so the deltas are divided by the scale of the same moment (it goes from
 * fromScale to toScale, as the ScaleAnimation's): the view then really moves by the deltas.
 */
public class TranslateScaleableAnimation extends Animation {

	private final float mFromXDelta;
	private final float mToXDelta;
	private final float mFromYDelta;
	private final float mToYDelta;
	private final float mFromScale;
	private final float mToScale;

	public TranslateScaleableAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta, float fromScale, float toScale) {
		mFromXDelta = fromXDelta;
		mToXDelta = toXDelta;
		mFromYDelta = fromYDelta;
		mToYDelta = toYDelta;
		mFromScale = fromScale;
		mToScale = toScale;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scale = mFromScale + (mToScale - mFromScale) * interpolatedTime;
		float dx = mFromXDelta + (mToXDelta - mFromXDelta) * interpolatedTime;
		float dy = mFromYDelta + (mToYDelta - mFromYDelta) * interpolatedTime;
		t.getMatrix().setTranslate(dx / scale, dy / scale);
	}
}
