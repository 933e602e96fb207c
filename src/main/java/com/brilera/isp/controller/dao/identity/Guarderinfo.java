/*
 * Guardian details: ID number and type, name, mobile, home address and relation. The relation is
 * kept both as a label and as a code from "1" to "5", and the two code accessors translate between
 * them. The ID type name can be resolved from its code through a pair of parallel resource arrays.
 */
package com.brilera.isp.controller.dao.identity;

import android.content.Context;

import com.brilera.isp.R;

public class Guarderinfo {
	private String idno;/*证件号*/
	private String guardername;/*家长名字*/
	private String idnoType;/*证件类型*/
	private String idnoTypeCode;/*证件类型码*/
	private String mobile;/*手机号*/
	private HomeaddressInfo homeaddress;/*住址*/
	private String relation;/*关系*/
	private String relationCode;
	
	/**
	 * Returns the stored type name as is. The Context overload below tries the code lookup first.
	 */
	public String getIdnoType() {
		return idnoType;
	}
	public String getGuardername() {
		return guardername;
	}

	public void setGuardername(String guardername) {
		this.guardername = guardername;
	}


	public HomeaddressInfo getHomeaddress() {
		return homeaddress;
	}

	public void setHomeaddress(HomeaddressInfo homeaddress) {
		this.homeaddress = homeaddress;
	}



	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	// 获取relationCode
	public String getRelationCode() {
		// Recomputes the code from relation on each call and requires relation to be non-null. A
		// label outside the five known ones leaves the previously stored code in place and returns
		// it.
		if (getRelation().equals("爸爸"))
			relationCode = "1";
		else if (getRelation().equals("妈妈"))
			relationCode = "2";
		else if (getRelation().equals("爷爷"))
			relationCode = "3";
		else if (getRelation().equals("奶奶"))
			relationCode = "4";
		else if (getRelation().equals("其它"))
			relationCode = "5";

		return relationCode;
	}

	// 设置relationCode
	public void setRelationCode(String relationCode) {
		// Maps the code back to its label before storing it, and requires relationCode to be
		// non-null. An unknown code is still stored while relation keeps its old value.
		if (relationCode.equals("1"))
			setRelation("爸爸");
		else if (relationCode.equals("2"))
			setRelation("妈妈");
		else if (relationCode.equals("3"))
			setRelation("爷爷");
		else if (relationCode.equals("4"))
			setRelation("奶奶");
		else if (relationCode.equals("5"))
			setRelation("其它");
		this.relationCode = relationCode;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getIdnoType(Context context) {
		// cardTypeName and cardTypeNo are parallel arrays: the name at index i belongs to the code
		// at index i.
		String[] cardType = context.getResources().getStringArray(R.array.cardTypeName);
		int[] cardNo = context.getResources().getIntArray(R.array.cardTypeNo);
		// The code must parse as an int. With an empty or null code, or no matching entry, the
		// stored idnoType is returned instead. For example, codes {1, 2} and idnoTypeCode "2"
		// return the name at index 1.
		if (!"".equals(idnoTypeCode) && idnoTypeCode != null){
			for (int i=0;i<cardNo.length;i++){
				if (cardNo[i] == Integer.parseInt(idnoTypeCode))
					return cardType[i];
			}
		}

		return idnoType;
	}
	public void setIdnoType(String idnoType) {
		this.idnoType = idnoType;
	}
	public String getIdnoTypeCode() {
		return idnoTypeCode;
	}
	public void setIdnoTypeCode(String idnoTypeCode) {
		this.idnoTypeCode = idnoTypeCode;
	}
}
