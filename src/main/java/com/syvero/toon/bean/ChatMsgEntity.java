/*
 * One chat message with its room, sender, text, voice, picture, invite, shared-file and
 * shared-message data and a send status, mapped to and from a local database row whose columns
 * mostly start with chat_. beanToValues writes the persisted fields, cursorToBean reads the same
 * columns back into this instance, and setBean copies fields from another message. Boolean flags
 * are stored as the strings "0" for true and "1" for false.
 */
package com.syvero.toon.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class ChatMsgEntity extends BaseBean<ChatMsgEntity> {
    private static final long serialVersionUID = 1L;

    /** 群Id */
    public String group_id;

    public String group_name;

    public String group_image;

    /** 发送人ID */
    public String send_user_id;

    public String send_user_name;
    /** 发送人头像 */
    public String send_user_image;

    /** 消息Id */
    public String id;

    /** 在客户端的索引顺序 */
    public int sortid = -1;

    /** 消息日期 */
    public String date;

    /**
     * Numeric send time kept beside the date string; written as a long to chat_longdate and parsed
     * back from the column's text.
     */
    public long msg_send_longdate;

    /** 消息描述 */
    public String type;

    /** 聊天内容 */
    public String text;

    /** 是否是对方来信 为true */
    public boolean  isComMeg = true;

    /** 是否有语音 */
    public boolean  isVoice = false;

    /** 语音长度 */
    public int  voice_time = 0;

    /** 语音是否已播放 */
    public boolean  isPlayedVoice = false;

    /** 语音是否开始播放 */
    public boolean  isVoiceStart = false;

    /** 语音读取地址 */
    public String voiceaddress;

    /** 是否有图片 */
    public boolean  ishasPic = false;

    /** 读取地址 */
    public String imgaddress;

    /** 原图读取地址 */
    public String imgaddressbig;

    /**
     * The four image strings and the two size strings are stored and read as text without
     * conversion.
     */
    public String imgurl_small;

    public String imgurl_big;

    public String img_width;

    public String img_height;

    /** 消息是否为邀请入群 */
    public boolean  isInvite = false;

    /** 消息是否为分享文件 */
    public boolean  isShareFile = false;

    /**
     * The six sharefile fields start null and are written as they are, so a message with no shared
     * file stores null in those columns.
     */
    public String sharefile_id = null;

    public String sharefile_name = null;

    public String sharefile_date = null;

    public String sharefile_url = null;

    public String sharefile_size = null;

    public String sharefile_picpath = null;

    /**
     * Stored like the other flags, "0" when true and "1" when false.
     */
    public boolean  isShareMsg = false;

    public String shareMsg_picpath = null;

    public String sharedMsg_id = null;

    public String chat_user_id;

    /**
     * Starts at 2, is written as an integer to chat_send_status and read back with getInt.
     */
    public int send_status = 2;

    @Override
    public ChatMsgEntity parseJSON(JSONObject jsonObject) {

        return null;
    }

    @Override
    public JSONObject toJSON() {

        return null;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        // Several fields use other column names: type goes to chat_type, id to chat_msgid, the
        // group fields to chat_roomid, chat_roomname and chat_roomimage, and text to c_chat_text;
        // cursorToBean reads the same names, so both methods must change together.
        values.put("chat_type", type);
        values.put("chat_user_id", chat_user_id);
        values.put("chat_msgid", id);
        // Written as the integer it holds, -1 if it was never set.
        values.put("chat_sortid", sortid);

        values.put("chat_roomid", group_id);
        values.put("chat_roomname", group_name);
        values.put("chat_roomimage", group_image);

        values.put("chat_send_user_name", send_user_name);
        values.put("chat_send_user_id", send_user_id);
        values.put("chat_send_user_image", send_user_image);

        values.put("c_chat_text", text);
        values.put("chat_date", date);
        values.put("chat_longdate", msg_send_longdate);

        // Inverted encoding: true writes "0" and false writes "1"; with isComMeg left at its
        // default true the row gets "0", which reads back as true.
        if (isComMeg)
            values.put("chat_isComMeg", "0");
        else
            values.put("chat_isComMeg", "1");

        // isVoice false writes "1", which cursorToBean turns back into false.
        if (isVoice)
            values.put("chat_isVoice", "0");
        else
            values.put("chat_isVoice", "1");

        values.put("chat_voicesite", voiceaddress);
        // Written as an int; cursorToBean reads it back as text and parses it.
        values.put("chat_voicetime", voice_time);

        if (isPlayedVoice)
            values.put("chat_isvoiceplayed", "0");
        else
            values.put("chat_isvoiceplayed", "1");

        if (ishasPic)
            values.put("chat_ishasPic", "0");
        else
            values.put("chat_ishasPic", "1");
        values.put("chat_picsite", imgaddress);
        values.put("chat_picsitebig", imgaddressbig);
        values.put("chat_picurl_small", imgurl_small);
        values.put("chat_picurl_big", imgurl_big);
        values.put("chat_img_width", img_width);
        values.put("chat_img_height", img_height);
        if (isInvite)
            values.put("chat_isInvite", "0");
        else
            values.put("chat_isInvite", "1");
        if (isShareFile)
            values.put("chat_isSharefile", "0");
        else
            values.put("chat_isSharefile", "1");
        values.put("chat_sharefile_id", sharefile_id);
        values.put("chat_sharefile_name", sharefile_name);
        values.put("chat_sharefile_date", sharefile_date);
        values.put("chat_sharefile_url", sharefile_url);
        values.put("chat_sharefile_size", sharefile_size);
        values.put("chat_sharefile_picpath", sharefile_picpath);
        values.put("chat_send_status", send_status);
        if (isShareMsg)
            values.put("chat_isShareMsg", "0");
        else
            values.put("chat_isShareMsg", "1");
        values.put("chat_shareMsg_picpath", shareMsg_picpath);
        values.put("chat_besharedmsg_id", sharedMsg_id);
        // isVoiceStart is not written, and cursorToBean leaves it unchanged.
        return values;
    }

    @Override
    public ChatMsgEntity cursorToBean(Cursor cursor) {
        // Looks each column up by name, so column order in the query does not matter; the cursor
        // must already be on a row.
        int str;

        str = cursor.getColumnIndex("chat_type");
        type = cursor.getString(str);
        str = cursor.getColumnIndex("chat_user_id");
        chat_user_id = cursor.getString(str);
        str = cursor.getColumnIndex("chat_msgid");
        id = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sortid");
        sortid = cursor.getInt(str);
        str = cursor.getColumnIndex("chat_roomid");
        group_id = cursor.getString(str);
        str = cursor.getColumnIndex("chat_roomname");
        group_name = cursor.getString(str);
        str = cursor.getColumnIndex("chat_roomimage");
        group_image = cursor.getString(str);
        str = cursor.getColumnIndex("chat_send_user_name");
        send_user_name = cursor.getString(str);
        str = cursor.getColumnIndex("chat_send_user_id");
        send_user_id = cursor.getString(str);
        str = cursor.getColumnIndex("chat_send_user_image");
        send_user_image = cursor.getString(str);
        str = cursor.getColumnIndex("c_chat_text");
        text = cursor.getString(str);
        str = cursor.getColumnIndex("chat_date");
        date = cursor.getString(str);
        str = cursor.getColumnIndex("chat_longdate");
        // Long.parseLong throws NumberFormatException on null or non-numeric text, so a row needs
        // a numeric chat_longdate; rows written by beanToValues have one from the long field, for
        // example "0" parses to 0.
        msg_send_longdate = Long.parseLong(cursor.getString(str));
        str = cursor.getColumnIndex("chat_isComMeg");
        String cb = cursor.getString(str);
        // Only the exact string "0" gives true; null, "1" or any other text gives false, so a null
        // column yields false even though the field's default is true.
        if ((cb != null) && ("0".equals(cb)))
            isComMeg = true;
        else
            isComMeg = false;

        str = cursor.getColumnIndex("chat_isVoice");
        String isVoice_str = cursor.getString(str);
        if ((isVoice_str != null) && ("0".equals(isVoice_str)))
            isVoice = true;
        else
            isVoice = false;
        str = cursor.getColumnIndex("chat_voicesite");
        voiceaddress = cursor.getString(str);
        str = cursor.getColumnIndex("chat_voicetime");
        // Like chat_longdate, Integer.parseInt needs a numeric chat_voicetime, which beanToValues
        // supplies from the int field.
        voice_time = Integer.parseInt(cursor.getString(str));
        str = cursor.getColumnIndex("chat_isvoiceplayed");
        String isvoiceplayed_str = cursor.getString(str);
        if ((isvoiceplayed_str != null) && ("0".equals(isvoiceplayed_str)))
            isPlayedVoice = true;
        else
            isPlayedVoice = false;
        str = cursor.getColumnIndex("chat_ishasPic");
        String isPic_str = cursor.getString(str);
        if ((isPic_str != null) && ("0".equals(isPic_str)))
            ishasPic = true;
        else
            ishasPic = false;
        str = cursor.getColumnIndex("chat_picsite");
        imgaddress = cursor.getString(str);
        str = cursor.getColumnIndex("chat_picsitebig");
        imgaddressbig = cursor.getString(str);
        str = cursor.getColumnIndex("chat_picurl_small");
        imgurl_small = cursor.getString(str);
        str = cursor.getColumnIndex("chat_picurl_big");
        imgurl_big = cursor.getString(str);
        str = cursor.getColumnIndex("chat_img_width");
        img_width = cursor.getString(str);
        str = cursor.getColumnIndex("chat_img_height");
        img_height = cursor.getString(str);

        str = cursor.getColumnIndex("chat_isInvite");
        String isInvite_str = cursor.getString(str);
        if ((isInvite_str != null) && ("0".equals(isInvite_str)))
            isInvite = true;
        else
            isInvite = false;
        str = cursor.getColumnIndex("chat_isSharefile");
        String isShareFile_str = cursor.getString(str);
        if ((isShareFile_str != null) && ("0".equals(isShareFile_str)))
            isShareFile = true;
        else
            isShareFile = false;
        str = cursor.getColumnIndex("chat_sharefile_id");
        sharefile_id = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sharefile_name");
        sharefile_name = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sharefile_date");
        sharefile_date = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sharefile_url");
        sharefile_url = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sharefile_size");
        sharefile_size = cursor.getString(str);
        str = cursor.getColumnIndex("chat_sharefile_picpath");
        sharefile_picpath = cursor.getString(str);
        str = cursor.getColumnIndex("chat_send_status");
        // Read with getInt, matching the integer beanToValues writes.
        send_status = cursor.getInt(str);
        str = cursor.getColumnIndex("chat_isShareMsg");
        String isShareMsg_str = cursor.getString(str);
        if ((isShareMsg_str != null) && ("0".equals(isShareMsg_str)))
            isShareMsg = true;
        else
            isShareMsg = false;
        str = cursor.getColumnIndex("chat_shareMsg_picpath");
        shareMsg_picpath = cursor.getString(str);
        str = cursor.getColumnIndex("chat_besharedmsg_id");
        sharedMsg_id = cursor.getString(str);
        // Returns this instance, filled in place.
        return this;
    }

    /**
     * Copies every field of cm onto this one except isVoiceStart, which keeps its own value; the
     * strings are shared, not duplicated, and cm must not be null since its fields are read
     * directly.
     */
    public void setBean(ChatMsgEntity cm) {
        this.chat_user_id = cm.chat_user_id;
        this.date = cm.date;
        this.group_id = cm.group_id;
        this.group_image = cm.group_image;
        this.group_name = cm.group_name;
        this.id = cm.id;
        this.sortid = cm.sortid;

        this.imgaddress = cm.imgaddress;
        this.imgaddressbig = cm.imgaddressbig;
        this.imgurl_small = cm.imgurl_small;
        this.imgurl_big = cm.imgurl_big;
        this.img_width = cm.img_width;
        this.img_height = cm.img_height;

        this.isComMeg = cm.isComMeg;
        this.ishasPic = cm.ishasPic;
        this.isInvite = cm.isInvite;
        this.isPlayedVoice = cm.isPlayedVoice;
        this.isShareFile = cm.isShareFile;
        this.isShareMsg = cm.isShareMsg;
        this.isVoice = cm.isVoice;
        this.msg_send_longdate = cm.msg_send_longdate;
        this.send_user_id = cm.send_user_id;
        this.send_user_image = cm.send_user_image;
        this.send_user_name = cm.send_user_name;
        this.sharedMsg_id = cm.sharedMsg_id;
        this.sharefile_date = cm.sharefile_date;
        this.sharefile_id = cm.sharefile_id;
        this.sharefile_name = cm.sharefile_name;
        this.sharefile_picpath = cm.sharefile_picpath;
        this.sharefile_size = cm.sharefile_size;
        this.sharefile_url = cm.sharefile_url;
        this.shareMsg_picpath = cm.shareMsg_picpath;
        this.text = cm.text;
        this.type = cm.type;
        this.voice_time = cm.voice_time;
        this.voiceaddress = cm.voiceaddress;

        send_status = cm.send_status;
    }

}
