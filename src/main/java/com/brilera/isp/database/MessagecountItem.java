package com.brilera.isp.database;

/**
 * One change of a badge count: the count key (msgreadcount or appreadcount), the number, and
 * whether the number is added to the stored count (TYPE_ADD) or replaces it (TYPE_SET).
 */
public class MessagecountItem {
	public static final int TYPE_ADD = 0;
	public static final int TYPE_SET = 1;

	private String id;
	private int count;
	private int type;

	public MessagecountItem(String id, int count, int type) {
		this.id = id;
		this.count = count;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public int getType() {
		return type;
	}
}
