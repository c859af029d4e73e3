/*
 * Turns server JSON into app beans and builds lists of bookable times as HH:mm strings. The two
 * json methods copy named fields and fall back to opt defaults when a key is absent. getBookTime
 * picks the start-day arrays or the daily period arrays and hands them to the addBookTime
 * overloads. Those overloads copy fixed entries from JSON arrays and fill the gap between two
 * times in DateUtils.minuteDate steps of 10.
 */
package com.ixreno.util;

import android.util.Log;

import com.ixreno.beans.CartBean;
import com.ixreno.beans.MemberBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
  * @Description: ToBeanUtils类用于解析Json获取数据并封装成相应的Bean类对象 
  */ 
public class ToBeanUtils {
	/**用于测试时输出Log的标记值*/
	private static final String TAG = "ToBeanUtils";
	
	/**
	 * jsonOfMember 将jsonobject 解析成 memberBean
	 * @return MemberBean
	 */
	public static MemberBean jsonOfMember(JSONObject jo){
		MemberBean member = new MemberBean();
		if(null != member){
			member.setId(jo.optInt("id"));
			member.setAccount(jo.optString("account"));
			member.setDetail_addr(jo.optString("detail_addr"));
			member.setLat(jo.optDouble("lat", 0));
			member.setLng(jo.optDouble("lng", 0));
			member.setArealocalId(jo.optInt("arealocalId"));
			member.setArealocal_lat(jo.optDouble("arealocal_lat", 0));
			member.setArealocal_lng(jo.optDouble("arealocal_lng", 0));
			member.setUserId(jo.optInt("userId"));
		}
		return member;
	}

	
	/**
	 * jsonOfCartItemsList 将jsonArray 解析成 ArrayList<CartBean>
	 * @param ja
	 * @return List<CartBean>
	 */
	public static List<CartBean> jsonOfCartItemsList(JSONArray ja){
		List<CartBean> list = new ArrayList<CartBean>();
		if(null != ja){
			JSONObject jo = null;
			CartBean cbean = null;
			for(int i = 0 ; i < ja.length() ; i++){
				jo = ja.optJSONObject(i);
				cbean = new CartBean();
				cbean.setPid(jo.optInt("pid"));
				cbean.setPname(jo.optString("pname"));
				cbean.setNote(jo.optString("note"));
				cbean.setAmount(jo.optInt("amount"));
				cbean.setPrice(jo.optDouble("price", 0));
				cbean.setYh_name(jo.optString("yh_name"));
				cbean.setPyid(jo.optInt("pyid"));
				// Index is the entry's position in the source array, and since every entry is
				// added it also matches the list position.
				cbean.setIndex(i);
				list.add(cbean);
			}
			
		}
		return list;
	}
	
	/***
	 * 	根据jsonobject 生成可预约时间列表
	 * @return List<String> 
	 */
	public static List<String> getBookTime(JSONObject jo,String ckDate){
		List<String> list = new ArrayList<String>();
		if(null != jo){
			// Every time gets the same fixed day prepended, so clock strings parse with a full
			// date pattern and compare on time of day alone.
			String fm = "yyyy-MM-dd HH:mm";
			String he = "2011-01-01 ";
			Log.i(TAG, "jo="+jo);
			JSONArray endTime = jo.optJSONArray("endTime");
			JSONArray periodEnd = jo.optJSONArray("periodEnd");
			JSONArray periodStart = jo.optJSONArray("periodStart");
			JSONArray startTime = jo.optJSONArray("startTime");
			String startDate = jo.optString("startDate");
			// On the start date the startTime/endTime arrays apply; on any other date the
			// periodStart/periodEnd ones do.
			if(StringUtils.equals(ckDate, startDate)){
				// The first entries of the two arrays are compared to choose between a run bounded
				// by endTime and one running on to 23:59.
				if(DateUtils.isDateDiff(fm, he+endTime.opt(0), he+startTime.opt(0))){
					list.addAll(addBookTime(startTime, endTime));
				}else{
					list.addAll(addBookTime(startTime, "23:59"));
				}
			}else{
				if(DateUtils.isDateDiff(fm, he+periodEnd.opt(0), he+periodStart.opt(0))){
					list.addAll(addBookTime(periodStart, periodEnd));
				}else{
					// A shop open past midnight closes before it opens: two runs are listed, from
					// midnight up to periodEnd, then from periodStart to 23:59.
					list.addAll(addBookTime("00:00", periodEnd.opt(0).toString()));
					list.addAll(addBookTime(periodStart.opt(0).toString(), "23:59"));
				}
			}
			ListUtils.size(list);
			
		}
		return list;
	}
	
	/**
	 * 拼接预约时间的空闲时间
	 * @param s
	 * @param e
	 * @return List<String>
	 */
	public static List<String> addBookTime(String s,String e){
		List<String> list = new ArrayList<String>();
		String fm = "yyyy-MM-dd HH:mm";
		String he = "2011-01-01 ";
		list.add(s);
		Date d1 = DateUtils.parse(fm, he + s);
		Date d2 = DateUtils.parse(fm, he + e);
		Log.i(TAG, "d1="+DateUtils.format(fm, d1)+"  s1="+s+"  s2="+e+" d2="+DateUtils.format(fm, d2));
		// Each pass moves d1 on by minuteDate with 10 and adds its HH:mm text while isDateDiff(d2,
		// d1) holds; the first false ends the loop, so e is added only if that check passes for
		// it.
		do {
			d1 = DateUtils.minuteDate(d1,10);
			if (DateUtils.isDateDiff(d2, d1)){
				list.add(DateUtils.format("HH:mm", d1));
			}else{
				break;
			}
		} while (true);
		return list;
	}
	
	public static List<String> addBookTime(JSONArray jo){
		List<String> list = new ArrayList<String>();
		int len = jo.length();
		for(int i = 0 ; i < len ; i++){
			list.add(jo.opt(i).toString());
		}
		return list;
	}
	
	/**
	 * 拼接预约时间的空闲时间
	 * @param jo
	 * @param s
	 * @return List<String>
	 */
	public static List<String> addBookTime(JSONArray jo,String s){
		List<String> list = new ArrayList<String>();
		int len = jo.length();
		String ss = "";
		// All entries but the last are copied; the last stays in ss and starts the generated run,
		// which adds it itself, so it appears once.
		for(int i = 0 ; i < len ; i++){
			ss = jo.opt(i).toString();
			if(i != len-1){
				list.add(ss);
			}
		}
		list.addAll(addBookTime(ss, s));
		return list;
	}
	
	/**
	 * 拼接预约时间的空闲时间
	 * @param jo1
	 * @param jo2
	 * @return List<String>
	 */
	public static List<String> addBookTime(JSONArray jo1,JSONArray jo2){
		List<String> list = new ArrayList<String>();
		int len1 = jo1.length();
		int len2 = jo2.length();
		String s = "";
		// Example: jo1 of 09:00 and 10:00 with jo2 of 12:00 and 13:00 gives 09:00, then the run
		// from 10:00 towards 12:00, then 13:00.
		for(int i = 0 ; i < len1 ; i++){
			s = jo1.opt(i).toString();
			if(i != len1-1){
				list.add(s);
			}
		}
		list.addAll(addBookTime(s, jo2.opt(0).toString()));
		// Starts at 1 because jo2's first entry served above as the run's end bound.
		for(int i = 1 ; i < len2 ; i++){
			list.add(jo2.opt(i).toString());
		}
		return list;
	}
}
