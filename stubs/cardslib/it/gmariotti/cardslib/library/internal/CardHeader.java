/*
 * Stand-in for the cardslib library's CardHeader, which no package registry serves: written from
 * this app's callers. A header has a title and a layout, and binds the layout's views in setupInnerViewElements(View).
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {

	protected final Context mContext;
	protected final int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		this.mContext = context;
		this.mInnerLayout = innerLayout;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	/** Fills the header's inflated layout. */
	public abstract void setupInnerViewElements(View view);
}
