/*
 * Holds one static method, setHeader, which takes no arguments and has an empty body.
 */
package com.ixreno.http;

public class Header {

	public static void setHeader() {
	}
}
