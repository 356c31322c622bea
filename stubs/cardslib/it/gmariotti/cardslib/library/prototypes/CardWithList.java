/*
 * Stand-in for the cardslib library's CardWithList, which no package registry serves: written from
 * this app's callers. init() builds the header, the card and the rows; setupChildView(ListObject, View) fills a
 * row's view inflated from getChildLayoutId().
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject item);
	}

	public static class DefaultListObject implements ListObject {
		protected final Card parentCard;
		private OnItemClickListener onItemClickListener;

		public DefaultListObject(Card parentCard) {
			this.parentCard = parentCard;
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return onItemClickListener;
		}
	}

	private CardHeader header;
	private List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	/**
	 * Only stores the header and children. The library's init also attaches the header and builds
	 * the list adapter that draws the rows.
	 */
	public void init() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	public CardHeader getCardHeader() {
		return header;
	}

	public List<ListObject> getChildren() {
		return children;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(ListObject object, View convertView);

	public abstract int getChildLayoutId();
}
