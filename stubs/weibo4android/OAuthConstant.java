/* Stand-in for the Sina Weibo client's holder of the request and access tokens. */
package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthConstant {
	private static final OAuthConstant instance = new OAuthConstant();
	private RequestToken requestToken;
	private AccessToken accessToken;

	public static OAuthConstant getInstance() {
		return instance;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
