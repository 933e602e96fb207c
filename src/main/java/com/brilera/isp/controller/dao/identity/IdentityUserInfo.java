/*
 * Personal details of one user, with the ID type kept both as a name and as a numeric code in
 * string form. The Context-taking accessors pick one of three pairs of parallel resource arrays by
 * the selector i. They then translate code to name when reading and name to code when writing. The
 * overloads without a Context store the raw value and leave the other side as it was.
 */
package com.brilera.isp.controller.dao.identity;

import android.content.Context;

import com.brilera.isp.R;

public class IdentityUserInfo {
	private String username;
	private String idno;
	private String idNoTypeName;
	private String idNoTypeCode;
	private String workrelation;
	private String sex;
	private String birthday;
	private String linkmobile;
	private String email;
	private String firstpasstime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public void setLinkmobile(String linkmobile) {
		this.linkmobile = linkmobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Selector i is 1 for the cardType arrays, 2 for the guardercardType arrays, and any other
	 * value for the teachercardType arrays. The name returned is the one at the first index whose
	 * code equals idNoTypeCode.
	 */
	public String getIdNoTypeName(Context context, int i) {
		String[] cardType;
		int[] cardNo;
		if (i == 1) {
			cardType = context.getResources().getStringArray(R.array.cardTypeName);
			cardNo = context.getResources().getIntArray(R.array.cardTypeNo);
		} else if (i == 2) {
			cardType = context.getResources().getStringArray(R.array.guardercardTypeName);
			cardNo = context.getResources().getIntArray(R.array.guardercardTypeNo);
		} else {
			cardType = context.getResources().getStringArray(R.array.teachercardTypeName);
			cardNo = context.getResources().getIntArray(R.array.teachercardTypeNo);
		}
		// idNoTypeCode must parse as an int. When it is empty, null or unmatched, the stored
		// idNoTypeName comes back. For example, codes {1, 2, 3} with code "3" return the name at
		// index 2.
		if (!"".equals(idNoTypeCode) && idNoTypeCode != null){
			for (int j=0;j<cardNo.length;j++){
				if (cardNo[j] == Integer.parseInt(idNoTypeCode))
					return cardType[j];
			}
		}

		return idNoTypeName;
	}

	/**
	 * Stores the name first, then looks up its code using the same array choice as the getter. If
	 * no name matches, idNoTypeCode keeps its old value.
	 */
	public void setIdNoTypeName(Context context, String idNoTypeName, int i) {
		this.idNoTypeName = idNoTypeName;
		String[] cardType;
		int[] cardNo;
		if (i == 1) {
			cardType = context.getResources().getStringArray(R.array.cardTypeName);
			cardNo = context.getResources().getIntArray(R.array.cardTypeNo);
		} else if (i == 2) {
			cardType = context.getResources().getStringArray(R.array.guardercardTypeName);
			cardNo = context.getResources().getIntArray(R.array.guardercardTypeNo);
		} else {
			cardType = context.getResources().getStringArray(R.array.teachercardTypeName);
			cardNo = context.getResources().getIntArray(R.array.teachercardTypeNo);
		}
		if (!"".equals(idNoTypeName) && idNoTypeName != null){
			// The loop does not stop at a match, so if a name appears twice the code of the last
			// occurrence wins.
			for (int j=0;j<cardNo.length;j++){
				if (cardType[j].equals(idNoTypeName))
					idNoTypeCode = String.valueOf(cardNo[j]);
			}

		}
	}

	/**
	 * Sets only the name and leaves idNoTypeCode unchanged. The pair can disagree until a code
	 * setter or the Context overload runs.
	 */
	public void setIdNoTypeName(String idNoTypeName) {
		this.idNoTypeName = idNoTypeName;
	}

	public String getIdNoTypeCode() {
		return idNoTypeCode;
	}

	public void setIdNoTypeCode(String idNoTypeCode) {
		this.idNoTypeCode = idNoTypeCode;
	}

	public String getWorkrelation() {
		return workrelation;
	}

	public void setWorkrelation(String workrelation) {
		this.workrelation = workrelation;
	}

	public String getFirstpasstime() {
		return firstpasstime;
	}

	public void setFirstpasstime(String firstpasstime) {
		this.firstpasstime = firstpasstime;
	}

}
