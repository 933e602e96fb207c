package com.brilera.isp.utils;

import com.brilera.isp.db.entity.UserInfo;

import java.util.Comparator;

/** 
 * 按拼音首字母排序联系人的比较器
 *  
 */  
public class ContactPinyinComparator implements Comparator<UserInfo> {  
  
    /**
     * Any entry with sort letter "#" is placed after all others; getSortLetters() must not return
     * null on either side.
     */
    public int compare(UserInfo o1, UserInfo o2) {  
        // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序  
    	          if (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#")) {
    	              // Two "#" entries fall through to compareTo and compare as equal, which
    	              // keeps the Comparator symmetric for that pair.
    	              return -1;
    	          }else if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
    	              return 1;
    	          } else {
    	              return o1.getSortLetters().compareTo(o2.getSortLetters());
    	          }
    }  
  
}
