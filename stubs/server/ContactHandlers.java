// Server stand-in (not part of the app): profiles (getuser.do, updateuser.do) and friends (invite, accept, their pushes).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.State.Friend;
import server.State.Org;
import server.State.User;
import server.State.UserOrg;

/**
 * getuser.do answers a profile as SucDetailDataBean; updateuser.do changes the profile fields.
 * Friends: invite.do (an SMS invite) makes a friend request when the number is a user's, which
 * reaches that user as `findnewfriend` (status "2": waiting for their answer) and the inviter as
 * `addfriend` (status "1"); agreeFriend.do accepts it, both sides become "0", and the inviter gets
 * `agreeAddFriend`.
 */
public class ContactHandlers implements StandInServer.Area {
	/** The fields updateuser.do keeps in User.profile; getuser.do reads them back. */
	static final String[] PROFILE_FIELDS = { "skill", "interest", "signature", "tel_no" };

	private State state;

	@Override
	public void register(StandInServer server) {
		state = server.state;
		server.url("mobile/user/getuser.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return getUser(r);
			}
		});
		server.url("mobile/user/updateuser.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return updateUser(r);
			}
		});
		server.url("mobile/friend/invite.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return invite(r);
			}
		});
		server.url("mobile/friend/agreeFriend.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return agreeFriend(r);
			}
		});
	}

	/** {userId, toUserId "-1"} is the caller's own profile; {userId "-1", toUserId} another's. */
	Object getUser(Request r) {
		String toUserId = r.param("toUserId", "touserid");
		User u = state.user(toUserId == null || toUserId.equals("-1") ? r.userId() : toUserId);
		if (u == null) {
			return Json.fail("用户不存在");
		}
		List<String> companies = new ArrayList<String>();
		List<String> departments = new ArrayList<String>();
		List<String> posts = new ArrayList<String>();
		for (UserOrg link : state.userorgs) {
			Org org = state.orgs.get(link.orgid);
			if (!u.id.equals(link.userid) || org == null) {
				continue;
			}
			departments.add(org.name);
			if (link.postname != null && link.postname.length() > 0) {
				posts.add(link.postname);
			}
			Org root = org;
			while (root.pid != null && state.orgs.containsKey(root.pid)) {
				root = state.orgs.get(root.pid);
			}
			if (!companies.contains(root.name)) {
				companies.add(root.name);
			}
		}
		String payStatus = u.profile.get("rongbao_pwd_status");
		Json user = new Json().with("id", u.id).with("username", u.username).with("login_email", u.login_email)
				.with("phone_no", u.phone_no).with("tel_no", field(u, "tel_no")).with("skill", field(u, "skill"))
				.with("interest", field(u, "interest")).with("signature", field(u, "signature"))
				.with("imgUrl", u.imgUrl).with("rongbao_pwd_status", payStatus == null ? "0" : payStatus)
				.with("gsname", join(companies)).with("bmname", join(departments)).with("postname", join(posts))
				.with("gsnames", companies).with("bmnames", departments).with("postnames", posts);
		return Json.ok().with("user", user);
	}

	/** Each of skill, interest, signature, tel_no that is sent replaces the stored one ("" clears it); phone_no too. */
	Object updateUser(Request r) {
		User u = state.user(r.userId());
		if (u == null) {
			return Json.fail("用户不存在");
		}
		for (String name : PROFILE_FIELDS) {
			if (r.params.containsKey(name)) {
				u.profile.put(name, r.params.get(name).trim());
			}
		}
		String phone = r.param("phone_no");
		if (phone != null && !phone.equals(u.phone_no)) {
			u.phone_no = phone.trim();
			state.pushUserUpdate(u);
		}
		return Json.ok();
	}

	/** An SMS invite to a number; when the number is another user's, it is a friend request to them. */
	Object invite(Request r) {
		User from = state.user(r.userId());
		String phone = r.param("phone", "phone_no", "phoneNum");
		if (from == null) {
			return Json.fail("用户不存在");
		}
		if (phone == null || !phone.trim().matches("1\\d{10}")) {
			return Json.fail("手机号码不正确");
		}
		if (phone.trim().equals(from.phone_no)) {
			return Json.fail("不能邀请自己");
		}
		User to = null;
		for (User user : state.users.values()) {
			if (phone.trim().equals(user.phone_no)) {
				to = user;
			}
		}
		if (to != null && friend(from.id, to.id) == null) {
			String time = State.now();
			String uuid = State.uuid();
			Friend asked = newFriend(from.id, to.id, "1", time, uuid);
			Friend asking = newFriend(to.id, from.id, "2", time, uuid);
			Head request = new Head("findnewfriend");
			request.to = to.id;
			request.content = State.GSON.toJson(Collections.singletonList(friendBean(from, asking)));
			state.push(to.id, request);
			Head sent = new Head("addfriend");
			sent.to = from.id;
			sent.content = State.GSON.toJson(Collections.singletonList(friendBean(to, asked)));
			state.sendTo(from.id, sent);
		}
		return Json.ok().with("message", "邀请已发送");
	}

	/** The caller (userid) accepts the request of friendid (the row's oppositeid). */
	Object agreeFriend(Request r) {
		User me = state.user(r.userId());
		User other = state.user(r.param("friendid", "oppositeid"));
		Friend mine = me == null || other == null ? null : friend(me.id, other.id);
		Friend theirs = mine == null ? null : friend(other.id, me.id);
		if (mine == null || theirs == null || !"2".equals(mine.status)) {
			return Json.fail("好友请求不存在");
		}
		mine.status = "0";
		theirs.status = "0";
		Head agreed = new Head("agreeAddFriend");
		agreed.to = other.id;
		agreed.content = State.GSON.toJson(friendBean(me, theirs));
		state.push(other.id, agreed);
		return Json.ok();
	}

	private Friend friend(String userId, String friendId) {
		for (Friend f : state.friends) {
			if (f.userid.equals(userId) && f.friendid.equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	private Friend newFriend(String userId, String friendId, String status, String time, String uuid) {
		Friend f = new Friend();
		f.userid = userId;
		f.friendid = friendId;
		f.status = status;
		f.invitetime = time;
		f.uuid = uuid;
		state.friends.add(f);
		return f;
	}

	/** The other person as a row of the owner's friend list (the shape of orglist1.do's myfriend). */
	private Json friendBean(User other, Friend entry) {
		return state.userBean(other).with("oppositeid", other.id).with("userid", other.id)
				.with("name", other.username).with("status", entry.status).with("invitetime", entry.invitetime)
				.with("uuid", entry.uuid);
	}

	private static String field(User u, String name) {
		String value = u.profile.get(name);
		return value == null ? "" : value;
	}

	private static String join(List<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(sb.length() == 0 ? "" : ",").append(name);
		}
		return sb.toString();
	}
}
