/*
 * Converts the JSON text of each server reply into its bean, using one shared Gson instance
 * through the private parse helper. The public methods differ only in the target class. Gson parse
 * errors are rethrown as org.json's JSONException, so callers catch a single checked type for
 * every kind of reply.
 */
package com.syvero.toon.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.MsgCollectAdd_resBean;
import com.syvero.toon.bean.MsgDetails_resBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RecentFile_resBean;
import com.syvero.toon.bean.SucDetailDataBean;
import com.syvero.toon.bean.SucGroupMessageBean;
import com.syvero.toon.bean.TabMsg_resBean;

import org.json.JSONException;

/**
 * 服务器应答(Head.content里的JSON)转成bean。每个应答的JSON字段与对应bean的字段同名；
 * null或空的应答得到null，不是该形状JSON的应答抛出JSONException。
 */
public class JsonParser {

	/**
	 * One Gson instance serves all calls. Gson instances are thread-safe, so callers on different
	 * threads need no locking.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Gson fills the fields of type by reflection. No naming policy is set, so each JSON key must
	 * match a bean field name exactly.
	 */
	private static <T> T parse(String json, Class<T> type) throws JSONException {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			// Keeps only the message text, not the original cause, and prefixes it with the bean's
			// simple name. For example, a malformed group reply fails with a message that starts
			// with "GroupInfoBean: ".
			throw new JSONException(type.getSimpleName() + ": " + e.getMessage());
		}
	}

	/**
	 * 只带结果的应答：result_code、error，以及各接口附带的usercount、fileurl、list_message(置顶/免打扰状态)等
	 */
	public static NormalBean parseNormalBean(String json) throws JSONException {
		return parse(json, NormalBean.class);
	}

	/**
	 * 群信息(mobile/room/roomInfo.do、mobile/room/createRoom.do)：roominfo、roomusers、orgids
	 */
	public static GroupInfoBean parseGroupInfo(String json) throws JSONException {
		return parse(json, GroupInfoBean.class);
	}

	/**
	 * 用户的群列表(mobile/room/findRoomByUser.do)：roomlist
	 */
	public static SucGroupMessageBean parseGroupMessage(String json) throws JSONException {
		return parse(json, SucGroupMessageBean.class);
	}

	/**
	 * Tab消息栏目(mobile/message/findMessage.do)：messagelist
	 */
	public static TabMsg_resBean parseTabMsg(String json) throws JSONException {
		return parse(json, TabMsg_resBean.class);
	}

	/**
	 * 消息列表的一页(mobile/share/listShare.do、收藏列表mobile/eh/findeh.do)：list_message、top_images、islast
	 */
	public static MsgList_resBean parseMsgList(String json) throws JSONException {
		return parse(json, MsgList_resBean.class);
	}

	/**
	 * 消息详情(mobile/share/Shareinfo.do)：message
	 */
	public static MsgDetails_resBean parseMsgDetails(String json) throws JSONException {
		return parse(json, MsgDetails_resBean.class);
	}

	/**
	 * 添加收藏(mobile/eh/addeh.do)：message.id为收藏记录的id
	 */
	public static MsgCollectAdd_resBean parseMsgCollectAdd(String json) throws JSONException {
		return parse(json, MsgCollectAdd_resBean.class);
	}

	/**
	 * 最近文件(mobile/file/listfile.do)：list_message
	 */
	public static RecentFile_resBean parseRecentFiles(String json) throws JSONException {
		return parse(json, RecentFile_resBean.class);
	}

	/**
	 * 用户详情(mobile/user/getuser.do)：user
	 */
	public static SucDetailDataBean parseUserDetail(String json) throws JSONException {
		return parse(json, SucDetailDataBean.class);
	}
}
