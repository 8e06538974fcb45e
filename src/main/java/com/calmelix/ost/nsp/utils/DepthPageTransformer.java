package com.calmelix.ost.nsp.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides as usual. The page coming in from the right stays in place,
 * fades in and grows from MIN_SCALE to full size. Pages further off are hidden.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// Cancel the slide, so the page stays where it is while it fades and grows.
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
