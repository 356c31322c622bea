package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: the forum's config, the signed-in user and the open
 * session. A config flag is on when it is "1".
 */
public final class ForumAccountState {

	public final long moduleId;
	public ForumConfig forumConfig;
	public ForumUser user;
	public String session;

	public ForumAccountState(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		// Signed in means signIn returned a user. An open session alone does not count.
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Every flag is off until a config has loaded, and any value other than "1" is off.
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isPeopleHidden() {
		return forumConfig != null && "1".equals(forumConfig.peopleHidden);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	/**
	 * The fields are Strings because call() fills non-Integer fields with the reply's text.
	 */
	public static final class ForumConfig {
		public String guestMemberListEnabled;
		public String signUpEnabled;
		public String guestSearchEnabled;
		public String peopleHidden;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class ForumUser {
		public String userId;
		public String userName;
		public String avatarUrl;
	}
}
