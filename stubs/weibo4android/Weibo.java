/*
 * Stand-in for the Sina Weibo client (the real service can't be had here). Its sign-in page signs
 * in the Weibo account `account` at once: the authentication URL is the app's own callback URI
 * carrying the token and verifier, as the real page hands them back. showUser answers for that
 * account with a token it issued.
 */
package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/** The Weibo user id that signs in on the stand-in page. */
	public static long account = 1001;

	private String token;

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken("weibo-request-" + account, callbackUrl, account);
	}

	/**
	 * The token secret is ignored here, while the real client keeps it to sign its OAuth requests.
	 */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	public User showUser(String id) throws WeiboException {
		if (token == null || !token.equals(AccessToken.TOKEN_PREFIX + id)) {
			throw new WeiboException("token does not belong to user " + id);
		}
		return new User(Long.parseLong(id), "weibo" + id);
	}
}
