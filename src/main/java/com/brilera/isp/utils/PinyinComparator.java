/*
 * Orders users ascending by the upper-cased pinyin of their nick names, compared
 * lexicographically. Names that convert to equal text compare as equal.
 */
package com.brilera.isp.utils;

import com.brilera.isp.db.entity.UserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserInfo> {
	
	/**
	 *升序排列
	 *@param userInfo1
	 *@param userInfo2
	 */  
	@Override  
	public int compare(UserInfo userInfo1, UserInfo userInfo2) {  
	        
	        String str1 = CharacterParser.getInstance().getSelling(userInfo1.getNickName()).toUpperCase();  
	        String str2 = CharacterParser.getInstance().getSelling(userInfo2.getNickName()).toUpperCase();  
	  
	        return str1.compareTo(str2);  
	} 

}
