package com.brilera.isp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证信息工具类
 * 
 */
public class IDNumberUtil {
	/**
	 * 身份证号获取性别
	 * @param Id
	 * @return
	 */
	public static String getSex(String Id) {
		IdcardInfoExtractor ie=new IdcardInfoExtractor(Id);
		//用身份证号构建身份证对象
		return ie.getGender();
		//获得性别
	}
	/**
	 * 身份证号获取生日
	 * @param Id
	 * @return
	 */
	public static String getBirth(String Id) {
		//身份证对象
		String time="";
		// Only 15- and 18-character numbers are parsed; any other length returns an empty string.
		if(Id.length()==15 || Id.length()==18){
			IdcardInfoExtractor ie=new IdcardInfoExtractor(Id);
			Date birthdayDate=ie.getBirthday();
			//出生日期
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// Output is in the same pattern as DateFormatUtils.NEWS_FORMAT.
			time=sdf.format(birthdayDate);
		}
		return time;		
	}
	/**
	 * 验证身份证
	 * @param IDStr
	 * @return
	 */
	public static boolean IDCardValidate(String IDStr ){
		IdcardValidator iv=new IdcardValidator();
		return iv.isValidatedAllIdcard(IDStr);
	}
}
