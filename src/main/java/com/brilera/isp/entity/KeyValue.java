package com.brilera.isp.entity;

/**
 * 键值对，用于下拉选择
 */
public class KeyValue {

    private int id;
    private String value;

    public KeyValue(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
