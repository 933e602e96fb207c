package com.brilera.isp.ui.activity;

/**
 * 用户详情
 * 
 */
public class UserDetailActivity extends ContainerActivity {
}
