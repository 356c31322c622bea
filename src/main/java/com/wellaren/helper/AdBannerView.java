package com.wellaren.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.saban.power.rangers.bakar.R;

/**
 * Stand-in for the ad network's banner, which is not rebuilt here: a plain placeholder strip that
 * fills the ad container.
 */
public final class AdBannerView extends TextView {

	public AdBannerView(Context context) {
		super(context);
		setText(R.string.ad);
		setGravity(Gravity.CENTER);
		// 50 dp in pixels: 50 × density, for example 150 px at density 3.
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void attach(ViewGroup container) {
		// The container is cleared first, so attaching again still leaves a single banner.
		container.removeAllViews();
		container.addView(this);
	}
}
