package com.wellaren.data.forum;

/**
 * The forum's counts; a count the forum did not send stays null.
 */
public final class ForumStatistics {
	/**
	 * Integer rather than int, so an absent count stays null instead of reading as 0.
	 */
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
