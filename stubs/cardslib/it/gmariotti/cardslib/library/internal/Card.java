/*
 * Stand-in for the cardslib library's Card, which no package registry serves: written from this
 * app's callers. A card knows its context and whether it is drawn with a shadow.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

	private final Context context;
	boolean shadow = true;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Whether the card is drawn with a shadow. */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public boolean hasShadow() {
		return shadow;
	}
}
