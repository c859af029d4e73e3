/* Stand-in for the Sina Weibo client's access token. */
package weibo4android.http;

public class AccessToken {
	public static final String TOKEN_PREFIX = "weibo-access-";
	private final String token;
	private final String tokenSecret;
	private final long userId;

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}
}
