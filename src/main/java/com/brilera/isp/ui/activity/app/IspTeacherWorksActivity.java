package com.brilera.isp.ui.activity.app;

/**
 * 教师端的作业消息列表（action APPTEACHVIEW，晒作业）：与家长端同样列出该应用收到的消息
 */
public class IspTeacherWorksActivity extends IspAppListActivity {
}
