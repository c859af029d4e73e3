/*
 * Serializable type whose single field is a private HTTP status.
 */
package com.ixreno.iwaimai.http;

import java.io.Serializable;

public class IwaimaiResponse implements Serializable{
	
	private int httpStatus;
	
}
