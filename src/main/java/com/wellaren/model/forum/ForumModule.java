/*
 * Per-module state shared by the store and the screens: ForumStore loads replace config and user
 * as whole objects, and the boolean helpers read the string flags, giving false whenever config
 * has not been loaded.
 */
package com.wellaren.model.forum;

/** One forum module: its config and signed-in user, both null until loaded. */
public class ForumModule {
	public final long id;
	public Config config;
	public User user;

	public ForumModule(long id) {
		this.id = id;
	}

	public boolean isSignedIn() {
		// Signed in means a user object has been loaded; the session in ForumStore is not
		// consulted.
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only the exact string "1" counts, so "0", "true" and null all give false.
		return config != null && "1".equals(config.guestSearch);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.message);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversation);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}

	/** The forum's flags; "1" means on. */
	public static class Config {
		public String signUp;
		public String guestPeople;
		public String guestSearch;
		public String message;
		public String conversation;
		public String restricted;
	}

	public static class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}
}
