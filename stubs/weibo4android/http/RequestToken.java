/*
 * Stand-in for the Sina Weibo client's request token. Its authentication URL is the callback URI
 * with the token and the verifier (the signed-in user's id), as the sign-in page hands them back.
 */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String callbackUrl;
	private final long userId;

	public RequestToken(String token, String callbackUrl, long userId) {
		this.token = token;
		this.callbackUrl = callbackUrl;
		this.userId = userId;
	}

	public String getAuthenticationURL() {
		return callbackUrl + (callbackUrl.contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + userId;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (!String.valueOf(userId).equals(verifier)) {
			throw new WeiboException("wrong oauth_verifier");
		}
		// Built locally from the user id, whereas the real client fetches the access token from
		// the Weibo server.
		return new AccessToken(AccessToken.TOKEN_PREFIX + userId, "secret-" + userId, userId);
	}
}
