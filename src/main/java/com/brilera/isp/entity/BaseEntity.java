package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * 返回体基类
 */
public class BaseEntity implements Serializable {
}
