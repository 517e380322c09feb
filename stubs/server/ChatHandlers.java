// Server stand-in (not part of the app): single and group chat, forwarding to several chats, chat history pages and clearing a chat's history.
package server;

import java.util.ArrayList;
import java.util.List;

import server.State.Room;

/**
 * A chat head is stored (State.chatLog, with its chat's next sortid and the server's date), pushed
 * to every recipient (kept for the offline ones until they acknowledge it) and acknowledged to the
 * sender with `serverreceive` {msgid, result "0" stored / "1" refused, sortid, date}. The content is
 * relayed as sent (Base64 of UTF-8, util.ContentCodec). A resent msgid that is stored already is
 * acknowledged again, not relayed twice.
 */
public class ChatHandlers implements StandInServer.Area {
	/** Heads in one page of find*message. */
	static final int PAGE = 10;

	private State state;

	@Override
	public void register(StandInServer server) {
		state = server.state;
		server.head("single", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session s, Head h) {
				Head stored = single(s.userId, h);
				state.sendTo(s.userId, receipt(s.userId, h, stored));
			}
		});
		server.head("group", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session s, Head h) {
				Head stored = group(s.userId, h, h.groupid != 0 ? String.valueOf(h.groupid) : h.to);
				state.sendTo(s.userId, receipt(s.userId, h, stored));
			}
		});
		server.head("share", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session s, Head h) {
				share(s.userId, h);
			}
		});
		StandInServer.HeadHandler find = new StandInServer.HeadHandler() {
			@Override
			public void handle(Session s, Head h) {
				state.sendTo(s.userId, history(s.userId, h));
			}
		};
		server.head("findsinglemessage", find);
		server.head("findgroupmessage", find);
		StandInServer.HeadHandler clear = new StandInServer.HeadHandler() {
			@Override
			public void handle(Session s, Head h) {
				clear(s.userId, h);
			}
		};
		server.head("delsingleallmsg", clear);
		server.head("delgroupallmsg", clear);
	}

	/** A single-chat head from sender to h.to: the stored head, or null when refused (no such user, or the sender). */
	Head single(String sender, Head h) {
		Head known = stored(sender, h.msgid, h.to);
		if (known != null) {
			return known;
		}
		if (h.to == null || state.user(h.to) == null || h.to.equals(sender) || h.msgtype == null) {
			return null;
		}
		Head relay = relay(h, "single", sender);
		relay.to = h.to;
		relay.groupid = 0;
		relay.sortid = state.nextSortId(State.chatKey(relay));
		state.chatLog.add(relay);
		state.push(h.to, relay.copy());
		return relay;
	}

	/** A group head from sender to the room: the stored head, or null when refused (no such room, closed, or not a member). */
	Head group(String sender, Head h, String roomId) {
		Head known = stored(sender, h.msgid, roomId);
		if (known != null) {
			return known;
		}
		Room room = roomId == null ? null : state.rooms.get(roomId);
		if (room == null || room.closed || !state.members(room).contains(sender) || h.msgtype == null) {
			return null;
		}
		Head relay = relay(h, "group", sender);
		relay.to = room.roomid;
		relay.groupid = Integer.parseInt(room.roomid);
		relay.sortid = state.nextSortId(State.chatKey(relay));
		state.chatLog.add(relay);
		for (String member : state.members(room)) {
			if (!member.equals(sender)) {
				state.push(member, relay.copy());
			}
		}
		return relay;
	}

	/**
	 * A forward (TitleActivity.sendChatMessage): one head for the people in userids and the rooms in
	 * groupids, each relayed as a single or group head. The receipt's content lists a node per chat
	 * reached {userid = the peer or room id, type single/group, sortid}; none reached = result "1".
	 */
	void share(String sender, Head h) {
		List<Json> nodes = new ArrayList<Json>();
		String date = null;
		for (String id : ids(h.userids)) {
			Head one = h.copy();
			one.to = id;
			Head stored = single(sender, one);
			if (stored != null) {
				nodes.add(new Json().with("userid", id).with("type", "single").with("sortid", stored.sortid));
				date = stored.date;
			}
		}
		for (String id : ids(h.groupids)) {
			Head stored = group(sender, h.copy(), id);
			if (stored != null) {
				nodes.add(new Json().with("userid", id).with("type", "group").with("sortid", stored.sortid));
				date = stored.date;
			}
		}
		Head receipt = new Head("serverreceive");
		receipt.id = sender;
		receipt.msgid = h.msgid;
		receipt.result = nodes.isEmpty() ? "1" : "0";
		receipt.date = date != null ? date : State.now();
		receipt.content = nodes.isEmpty() ? null : State.GSON.toJson(nodes);
		state.sendTo(sender, receipt);
	}

	/**
	 * find*message {to = the peer or room id (groupid for a room), sortid = the oldest the app
	 * shows, -1 for none}: up to PAGE heads of that chat before that sortid, oldest first, as the
	 * content of a head of the same type (an empty array when none are left).
	 */
	Head history(String userId, Head h) {
		Head probe = new Head();
		boolean group = "findgroupmessage".equals(h.type);
		probe.type = group ? "group" : "single";
		probe.from = userId;
		probe.to = h.to;
		probe.groupid = group && h.groupid == 0 && h.to != null ? Integer.parseInt(h.to) : h.groupid;
		List<Head> older = new ArrayList<Head>();
		Room room = group ? state.rooms.get(String.valueOf(probe.groupid)) : null;
		if (!group || (room != null && state.members(room).contains(userId))) {
			for (Head one : state.chatHistory(userId, probe, Integer.MAX_VALUE)) {
				if (h.sortid <= 0 || one.sortid < h.sortid) {
					older.add(one);
				}
			}
		}
		Head reply = new Head(h.type);
		reply.msgid = h.msgid;
		reply.id = group ? userId : h.to;
		reply.from = group ? userId : h.to;
		reply.to = userId;
		reply.groupid = group ? probe.groupid : 0;
		reply.content = State.GSON.toJson(older.subList(Math.max(0, older.size() - PAGE), older.size()));
		return reply;
	}

	/**
	 * del*allmsg {to = the peer or room id}: the chat's history so far is gone for this user (later
	 * pages and offline bundles leave it out) and its unread heads are dropped from his outbox.
	 */
	void clear(String userId, Head h) {
		Head probe = new Head();
		boolean group = "delgroupallmsg".equals(h.type);
		probe.type = group ? "group" : "single";
		probe.from = userId;
		probe.to = h.to;
		probe.groupid = group ? (h.groupid != 0 ? h.groupid : Integer.parseInt(h.to)) : 0;
		String key = State.chatKey(probe);
		int last = 0;
		for (Head one : state.chatHistory(userId, probe, Integer.MAX_VALUE)) {
			last = Math.max(last, one.sortid);
			state.ack(userId, one.msgid);
		}
		state.cleared.put(userId + "|" + key, last);
	}

	/** The head the sender stored already under this msgid for this peer or room (a resend), or null. */
	private Head stored(String sender, String msgid, String to) {
		if (msgid == null || to == null) {
			return null;
		}
		for (Head one : state.chatLog) {
			if (msgid.equals(one.msgid) && sender.equals(one.from) && to.equals(one.to)) {
				return one;
			}
		}
		return null;
	}

	private static Head relay(Head h, String type, String sender) {
		Head relay = h.copy();
		relay.type = type;
		relay.id = sender;
		relay.from = sender;
		relay.username = null;
		relay.password = null;
		relay.result = null;
		relay.userids = null;
		relay.groupids = null;
		relay.date = State.now();
		if (relay.msgid == null) {
			relay.msgid = State.uuid();
		}
		return relay;
	}

	/** serverreceive for one single or group head: result "0" with the stored sortid and date, or "1". */
	private static Head receipt(String sender, Head h, Head stored) {
		Head receipt = new Head("serverreceive");
		receipt.id = sender;
		receipt.msgid = h.msgid;
		receipt.to = h.to;
		if (stored != null) {
			receipt.result = "0";
			receipt.sortid = stored.sortid;
			receipt.date = stored.date;
		} else {
			receipt.result = "1";
		}
		return receipt;
	}

	private static List<String> ids(String list) {
		List<String> found = new ArrayList<String>();
		if (list != null) {
			for (String id : list.split(",")) {
				if (id.trim().length() > 0) {
					found.add(id.trim());
				}
			}
		}
		return found;
	}
}
