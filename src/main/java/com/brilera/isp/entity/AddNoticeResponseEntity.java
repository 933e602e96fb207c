package com.brilera.isp.entity;

/**
 * 发布公告返回体: 只有是否成功、错误码和错误信息
 */
public class AddNoticeResponseEntity extends BaseResponseEntity {
}
