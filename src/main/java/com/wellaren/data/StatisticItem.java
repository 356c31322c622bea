package com.wellaren.data;

/**
 * One labelled value of a statistics card.
 */
public final class StatisticItem {
	public String label;
	public String value;
}
