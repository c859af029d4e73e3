/* Stand-in for the Sina Weibo client's user. */
package weibo4android;

public class User {
	private final long id;
	private final String name;

	public User(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each count is always 0 in this stub, unlike the real User, which gives the account's own
	 * numbers.
	 */
	public int getFollowersCount() {
		return 0;
	}

	public int getFriendsCount() {
		return 0;
	}

	public int getStatusesCount() {
		return 0;
	}
}
