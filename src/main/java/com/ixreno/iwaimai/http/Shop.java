package com.ixreno.iwaimai.http;

/***
 * 商铺
 * 
 *
 */
public class Shop {
	
}
