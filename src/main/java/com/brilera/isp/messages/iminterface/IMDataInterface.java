package com.brilera.isp.messages.iminterface;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 数据库访问接口
 */
public interface IMDataInterface {

    /***
     * 插入单聊文本消息
     */
    boolean insertTextMessage(ContentValues cv);

    /***
     * 插入多聊文本消息
     */
    boolean insertGroupTextMessage(ContentValues cv);

    /***
     * 插入单聊文件消息
     */
    boolean insertFileMessage(ContentValues cv);

    /***
     * 插入多聊文件消息
     */
    boolean insertGroupFileMessage(ContentValues cv);

    /**
     * 删除消息记录
     */
    int deleteMessages(Uri uri, String selection, String[] selectionArgs);

    /***
     * 更新消息记录
     */
    int updateMessage(Uri uri, String where, String[] whereArgs, ContentValues cv);

    /**
     * 获取自定义条件的多条记录
     */
    Cursor queryMessages(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);


}
