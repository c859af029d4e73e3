/* Stand-in for the Sina Weibo client's error. */
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String msg) {
		super(msg);
	}
}
