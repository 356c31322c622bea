/*
 * Stand-in for the cardslib library's CardViewNative, which no package registry serves: written
 * from this app's callers. Shows a card's header, then one row per child; tapping a row calls the
 * child's OnItemClickListener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Extends LinearLayout here; cardslib's CardViewNative extends the support library's CardView.
 */
public class CardViewNative extends LinearLayout {

	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		setElevation(card.hasShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CardHeader header = card.getCardHeader();
		View headerView = inflater.inflate(header.getInnerLayout(), this, false);
		header.setupInnerViewElements(headerView);
		addView(headerView);
		for (final CardWithList.ListObject child : card.getChildren()) {
			View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (child.getOnItemClickListener() != null)
						child.getOnItemClickListener().onItemClick(child);
				}
			});
			addView(row);
		}
	}

	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
