// Server stand-in (not part of the app): group rooms (create, info, members, names, header, settings, my rooms) and the single-chat top/mute switches.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.State.Room;

/**
 * The rooms live in State.rooms (the official groups of the org tree are seeded there, type "2";
 * rooms people make get type "1"). Changes the other members must see go to them as a
 * `serverroom` push whose content is a JSON array of the app's RoomUpdateBean {type roomadd /
 * roomdel / roomupdatename / roomupdateimage / roomclose, groupid, roomname, imageurl, usercount,
 * userid, userids}. A closed (dissolved) room answers no request.
 */
public class RoomHandlers implements StandInServer.Area {
	static final String[] SETTING_KEYS = { "isup", "ispush", "iskeep" };

	/** Single-chat switches by "from|to": top_state, push_state. */
	private final Map<String, Map<String, String>> personSwitches = new HashMap<String, Map<String, String>>();

	@Override
	public void register(StandInServer server) {
		final State state = server.state;
		server.url("mobile/room/roomInfo.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Room room = openRoom(state, r.param("roomId", "roomid"));
				if (room == null) {
					return Json.fail("该群组不存在或已解散");
				}
				return groupInfo(state, room, r.userId(), false);
			}
		});
		server.url("mobile/room/createRoom.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return createRoom(state, r);
			}
		});
		server.url("mobile/room/addUserToRoom.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return addUsers(state, r);
			}
		});
		server.url("mobile/room/delUser.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return delUser(state, r);
			}
		});
		server.url("mobile/room/groupsetiing.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Room room = openRoom(state, r.param("roomid", "roomId"));
				String key = "up".equals(r.param("type")) ? "isup" : "push".equals(r.param("type")) ? "ispush"
						: "keep".equals(r.param("type")) ? "iskeep" : null;
				String value = r.param("is");
				if (room == null || key == null || !("0".equals(value) || "1".equals(value))) {
					return Json.fail("设置失败");
				}
				settings(room, r.userId()).put(key, value);
				return Json.ok();
			}
		});
		server.url("mobile/room/updateRoomByRoomNameAndRoomType.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return rename(state, r);
			}
		});
		server.url("mobile/room/updateRoomImage.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Room room = openRoom(state, r.param("roomId", "roomid"));
				String image = r.param("imgurl", "roomImageUrl");
				if (room == null || Room.OFFICIAL.equals(room.type)) {
					return Json.fail("官方群组不能修改");
				}
				if (image == null) {
					return Json.fail("没有群头像");
				}
				room.roomImageUrl = image;
				tellMembers(state, room, r.userId(), update("roomupdateimage", room).with("imageurl", image));
				return Json.ok().with("imgurl", image);
			}
		});
		server.url("mobile/room/findRoomByUser.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				String userId = r.userId();
				List<Json> list = new ArrayList<Json>();
				for (Room room : state.rooms.values()) {
					if (!room.closed && state.members(room).contains(userId)) {
						list.add(roomListItem(state, room, userId));
					}
				}
				return Json.ok().with("roomlist", list);
			}
		});
		server.url("mobile/getRongxinMessageTopPush.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return Json.ok().with("list_message", personSwitch(r.param("from_user_id"), r.param("to_user_id")));
			}
		});
		server.url("mobile/editRongxinMessageTopPush.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				String top = r.param("top_state");
				String push = r.param("push_state");
				if (r.param("from_user_id") == null || r.param("to_user_id") == null) {
					return Json.fail("缺少用户");
				}
				Map<String, String> one = personSwitch(r.param("from_user_id"), r.param("to_user_id"));
				if ("0".equals(top) || "1".equals(top)) {
					one.put("top_state", top);
				}
				if ("0".equals(push) || "1".equals(push)) {
					one.put("push_state", push);
				}
				return Json.ok().with("list_message", one);
			}
		});
	}

	static Room openRoom(State state, String roomId) {
		Room room = roomId == null ? null : state.rooms.get(roomId);
		return room == null || room.closed ? null : room;
	}

	/** A member's isup/ispush/iskeep: "0", "1", and "1" for keep in an official group (it is the member's own department). */
	static Map<String, String> settings(Room room, String userId) {
		Map<String, String> one = room.settings.get(userId);
		if (one == null) {
			one = new HashMap<String, String>();
			one.put("isup", "0");
			one.put("ispush", "1");
			one.put("iskeep", Room.OFFICIAL.equals(room.type) ? "1" : "0");
			room.settings.put(userId, one);
		}
		return one;
	}

	/** GroupInfoBean: roominfo (RoomInfoBean with the caller's switches), roomusers, orgids. */
	static Json groupInfo(State state, Room room, String userId, boolean idTexts) {
		Set<String> members = state.members(room);
		Map<String, String> mine = settings(room, userId);
		Json info = new Json().with("roomid", room.roomid).with("name", room.name)
				.with("roomImageUrl", room.roomImageUrl).with("adminUserId", room.adminUserId)
				.with("description", room.description).with("orgId", room.orgId).with("type", room.type)
				.with("usercount", members.size()).with("isup", mine.get("isup")).with("ispush", mine.get("ispush"))
				.with("iskeep", mine.get("iskeep"));
		if (idTexts) {
			info.with("usersids", join(room.userids)).with("orgsids", join(room.orgids));
		}
		return Json.ok().with("roominfo", info).with("roomusers", new ArrayList<String>(room.userids))
				.with("orgids", new ArrayList<String>(room.orgids));
	}

	/** GroupMessageBean of findRoomByUser.do; userIds/orgIds as lists, usercount as text. */
	static Json roomListItem(State state, Room room, String userId) {
		Map<String, String> mine = settings(room, userId);
		return new Json().with("roomid", room.roomid).with("name", room.name).with("adminUserId", room.adminUserId)
				.with("orgId", room.orgId).with("usercount", String.valueOf(state.members(room).size()))
				.with("userIds", new ArrayList<String>(room.userids)).with("orgIds", new ArrayList<String>(room.orgids))
				.with("type", room.type).with("roomImageUrl", room.roomImageUrl).with("isup", mine.get("isup"))
				.with("ispush", mine.get("ispush")).with("iskeep", mine.get("iskeep"));
	}

	/** createRoom.do: the admin and the picked people and departments; the reply's roominfo carries usersids/orgsids as "a,b". */
	static Object createRoom(State state, Request r) {
		String admin = r.param("adminUserId", "userId", "userid");
		if (state.user(admin) == null) {
			return Json.fail("创建人不存在");
		}
		Room room = new Room();
		room.roomid = state.newId();
		room.adminUserId = admin;
		room.type = Room.NORMAL;
		room.createdate = State.now();
		room.description = r.param("description");
		room.userids.add(admin);
		for (String id : split(r.param("userIds", "userids"))) {
			if (state.user(id) != null && !room.userids.contains(id)) {
				room.userids.add(id);
			}
		}
		for (String id : split(r.param("orgid", "orgids"))) {
			if (state.orgs.containsKey(id) && !room.orgids.contains(id)) {
				room.orgids.add(id);
			}
		}
		if (state.members(room).size() < 2) {
			return Json.fail("群组至少需要两个人");
		}
		String name = r.param("name");
		room.name = name == null || name.trim().length() == 0 ? "未命名" : name.trim();
		Map<String, String> mine = settings(room, admin);
		for (String key : SETTING_KEYS) {
			String value = r.param(key);
			if ("0".equals(value) || "1".equals(value)) {
				mine.put(key, value);
			}
		}
		state.rooms.put(room.roomid, room);
		return groupInfo(state, room, admin, true);
	}

	/** addUserToRoom.do: userIds and/or orgids join; NormalBean usercount; the members get roomadd. */
	static Object addUsers(State state, Request r) {
		Room room = openRoom(state, r.param("roomId", "roomid"));
		if (room == null) {
			return Json.fail("该群组不存在或已解散");
		}
		if (Room.OFFICIAL.equals(room.type)) {
			return Json.fail("官方群组不能修改");
		}
		List<String> added = new ArrayList<String>();
		for (String id : split(r.param("userIds", "userids"))) {
			if (state.user(id) != null && !room.userids.contains(id)) {
				room.userids.add(id);
				added.add(id);
			}
		}
		for (String id : split(r.param("orgids", "orgid"))) {
			if (state.orgs.containsKey(id) && !room.orgids.contains(id)) {
				room.orgids.add(id);
				added.add(id);
			}
		}
		int count = state.members(room).size();
		if (!added.isEmpty()) {
			tellMembers(state, room, caller(r), update("roomadd", room).with("userids", added));
		}
		return Json.ok().with("usercount", count);
	}

	/**
	 * delUser.do: type 1 takes a person (userId), type 2 a department (orgid). The caller (the
	 * socket's user; over HTTP the person named) taking himself out leaves the room, or dissolves
	 * it when he is its admin (roomclose to the members); only the admin takes out others.
	 */
	static Object delUser(State state, Request r) {
		Room room = openRoom(state, r.param("roomId", "roomid"));
		if (room == null) {
			return Json.fail("该群组不存在或已解散");
		}
		if (Room.OFFICIAL.equals(room.type)) {
			return Json.fail("官方群组不能修改");
		}
		String type = r.param("type");
		String target = "2".equals(type) ? r.param("orgid", "orgId") : r.param("userId", "userid", "user_id");
		String caller = r.session != null && r.session.userId != null ? r.session.userId : target;
		if (target == null) {
			return Json.fail("没有要删除的成员");
		}
		if (!"2".equals(type) && target.equals(caller)) {
			if (caller.equals(room.adminUserId)) {
				Set<String> members = state.members(room);
				room.closed = true;
				for (String id : members) {
					if (!id.equals(caller)) {
						pushUpdate(state, id, update("roomclose", room).with("usercount", "0"));
					}
				}
				return Json.ok().with("usercount", 0);
			}
			if (!room.userids.remove(caller)) {
				return Json.fail("不能退出部门所在的群组");
			}
			room.settings.remove(caller);
			tellMembers(state, room, caller, update("roomdel", room).with("userid", caller));
			return Json.ok().with("usercount", state.members(room).size());
		}
		if (!caller.equals(room.adminUserId)) {
			return Json.fail("只有群主可以删除成员");
		}
		if (target.equals(room.adminUserId) || !("2".equals(type) ? room.orgids.remove(target) : room.userids.remove(target))) {
			return Json.fail("删除群成员失败");
		}
		Json gone = update("roomdel", room).with("userid", target);
		tellMembers(state, room, caller, gone);
		if (!"2".equals(type)) {
			room.settings.remove(target);
			pushUpdate(state, target, gone);
		}
		return Json.ok().with("usercount", state.members(room).size());
	}

	/** updateRoomByRoomNameAndRoomType.do: roomName and description (type 0 name, 1 description); a new name goes to the members. */
	static Object rename(State state, Request r) {
		Room room = openRoom(state, r.param("roomId", "roomid"));
		if (room == null) {
			return Json.fail("该群组不存在或已解散");
		}
		if (Room.OFFICIAL.equals(room.type)) {
			return Json.fail("官方群组不能修改");
		}
		String name = r.param("roomName");
		String description = r.params.get("description");
		if ("0".equals(r.param("type")) && (name == null || name.trim().length() == 0)) {
			return Json.fail("群名称不能为空");
		}
		if (description != null) {
			room.description = description;
		}
		if (name != null && name.trim().length() > 0 && !name.trim().equals(room.name)) {
			room.name = name.trim();
			tellMembers(state, room, r.userId(), update("roomupdatename", room).with("roomname", room.name));
		}
		return Json.ok();
	}

	private Map<String, String> personSwitch(String from, String to) {
		String key = from + "|" + to;
		Map<String, String> one = personSwitches.get(key);
		if (one == null) {
			one = new HashMap<String, String>();
			one.put("id", key);
			one.put("from_user_id", from);
			one.put("to_user_id", to);
			one.put("top_state", "0");
			one.put("push_state", "1");
			personSwitches.put(key, one);
		}
		return one;
	}

	/** A RoomUpdateBean of the room; tellMembers adds the member count. */
	static Json update(String type, Room room) {
		return new Json().with("type", type).with("roomtype", room.type).with("groupid", room.roomid)
				.with("roomname", room.name);
	}

	/** The update to every member but the one who made the change (his app changes itself). */
	static void tellMembers(State state, Room room, String except, Json update) {
		update.put("usercount", String.valueOf(state.members(room).size()));
		for (String id : state.members(room)) {
			if (!id.equals(except)) {
				pushUpdate(state, id, update);
			}
		}
	}

	static void pushUpdate(State state, String userId, Json update) {
		Head head = new Head("serverroom");
		head.to = userId;
		head.content = State.GSON.toJson(Collections.singletonList(update));
		state.push(userId, head);
	}

	/** The user the request acts for: the socket's user, else the userId parameter. */
	static String caller(Request r) {
		return r.session != null && r.session.userId != null ? r.session.userId : r.userId();
	}

	static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : new LinkedHashSet<String>(Arrays.asList(ids.split(",")))) {
				if (id.trim().length() > 0) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	static String join(List<String> ids) {
		StringBuilder text = new StringBuilder();
		for (String id : ids) {
			if (text.length() > 0) {
				text.append(",");
			}
			text.append(id);
		}
		return text.toString();
	}
}
