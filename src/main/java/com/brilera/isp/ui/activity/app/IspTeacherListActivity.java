package com.brilera.isp.ui.activity.app;

/**
 * 教师端的应用消息列表（action APPTEACHVIEW，基础模块）：与家长端同样列出该应用收到的消息
 */
public class IspTeacherListActivity extends IspAppListActivity {
}
