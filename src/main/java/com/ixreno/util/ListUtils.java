/*
 * Null-tolerant size helpers: each returns 0 for a null collection and otherwise the collection's
 * own size, so callers can skip a separate null check.
 */
package com.ixreno.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
  * @Description: ListUtils类似于StringUtils提供了简化和实用的List操作方法 
  */
public class ListUtils {
	@SuppressWarnings("rawtypes")
	public static int size(List list){
		return null == list ? 0 : list.size();
	}
	
	@SuppressWarnings("rawtypes")
	public static int hashMapSize(HashMap hashMap){
		return null == hashMap ? 0 : hashMap.size();
	}
	
	@SuppressWarnings("rawtypes")
	public static int arrayListsize(ArrayList list){
		return null == list ? 0 : list.size();
	}
}
