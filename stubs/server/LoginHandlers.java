// Server stand-in (not part of the app): login, logout, heartbeat, receipts, the account check, registration and password reset.
package server;

import server.State.User;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The socket's login/logout/heard heads and receipts, checkUser.do, and the HTTP paths of the
 * registration captcha, registration and the two password resets (by company email, by phone).
 */
public class LoginHandlers implements StandInServer.Area {
	private StandInServer server;
	private State state;
	/** mobile/user/deviceInfo.do: the last device report of each user id. */
	final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	/** How many `heard` heads each user id's sessions sent (for tests: the app's heartbeat). */
	public final Map<String, Integer> heards = new HashMap<String, Integer>();
	private static final Map<StandInServer, LoginHandlers> AREAS = new WeakHashMap<StandInServer, LoginHandlers>();

	/** The area of a started server. */
	public static LoginHandlers of(StandInServer server) {
		synchronized (AREAS) {
			return AREAS.get(server);
		}
	}

	@Override
	public void register(StandInServer server) {
		this.server = server;
		this.state = server.state;
		synchronized (AREAS) {
			AREAS.put(server, this);
		}
		server.openHead("login", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				login(session, head);
			}
		});
		server.head("logout", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				logout(session);
			}
		});
		server.openHead("heard", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				Integer count = heards.get(session.userId);
				heards.put(session.userId, count == null ? 1 : count + 1);
				Head reply = new Head("heard");
				reply.id = session.userId;
				session.send(reply);
			}
		});
		StandInServer.HeadHandler receipt = new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				state.ack(session.userId, head.msgid);
			}
		};
		server.head("clientreceive", receipt);
		server.head("offlinemessagereceive", receipt);
		server.head("findnewfriendreceive", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				state.ackType(session.userId, "findnewfriend");
			}
		});
		server.head("contactserverupdate", new StandInServer.HeadHandler() {
			@Override
			public void handle(Session session, Head head) {
				state.ackType(session.userId, "serverupdate");
			}
		});
		server.url("mobile/user/checkUser.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return checkUser(r);
			}
		});
		server.url("mobile/user/sendCaptcha.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return sendCaptcha(r);
			}
		});
		server.url("mobile/user/register.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return registerAccount(r);
			}
		});
		server.url("mobile/user/sendResetEmail.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return sendResetEmail(r);
			}
		});
		server.url("mobile/user/checkPhone.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return checkPhone(r, true);
			}
		});
		server.url("mobile/user/resendCode.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return checkPhone(r, false);
			}
		});
		server.url("mobile/user/setNewPassword.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return setNewPassword(r);
			}
		});
		server.url("mobile/user/deviceInfo.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return deviceInfo(r);
			}
		});
	}

	/**
	 * Reply: type login, result y (id, username = the person's name, device = the device of the
	 * account's previous login, or this one's for a first login, loginpwdstatus) or n (error).
	 * A live session of the same account is displaced: from another device it gets a `logout`
	 * head; from the same device it is a stale link and is closed.
	 */
	void login(Session session, Head head) {
		User user = state.findAccount(head.username);
		Head reply = new Head("login");
		reply.msgid = head.msgid;
		reply.result = "n";
		if (user == null) {
			reply.error = "账号不存在";
		} else if (user.password == null) {
			reply.error = "账号尚未激活，请先完善信息";
		} else if (!user.password.equals(head.password)) {
			reply.error = "密码错误";
		} else {
			Session old = state.sessions.get(user.id);
			if (old != null && old != session) {
				old.userId = null;
				if (head.device != null && !head.device.equals(old.device)) {
					Head out = new Head("logout");
					out.id = user.id;
					out.username = user.username;
					out.device = head.device;
					out.error = "您的账号已在其他设备登录";
					old.send(out);
				} else {
					old.close();
				}
			}
			if (session.userId != null && state.sessions.get(session.userId) == session) {
				state.sessions.remove(session.userId);
			}
			session.userId = user.id;
			session.device = head.device;
			state.sessions.put(user.id, session);
			reply.result = "y";
			reply.id = user.id;
			reply.username = user.username;
			reply.device = user.lastDevice != null ? user.lastDevice : head.device != null ? head.device : "";
			reply.loginpwdstatus = user.pwdstatus;
			user.lastDevice = head.device;
			session.send(reply);
			server.loggedIn(session);
			return;
		}
		session.send(reply);
	}

	/** The user's own logout: the session is no longer the account's; no reply. */
	void logout(Session session) {
		if (state.sessions.get(session.userId) == session) {
			state.sessions.remove(session.userId);
		}
		session.userId = null;
	}

	/**
	 * NormalBean: checkcode 0 known account (imgurl its avatar), 2 new account (no password yet;
	 * its registration code goes by SMS now, as the app's completion page starts its resend
	 * countdown on opening), 1 no such account.
	 */
	Object checkUser(Request r) {
		String account = r.param("username", "account", "phone", "email");
		if (account == null) {
			return Json.fail("请输入手机号/邮箱");
		}
		User user = state.findAccount(account);
		if (user == null) {
			return Json.ok().with("checkcode", 1);
		}
		if (user.password == null) {
			if (user.phone_no != null) {
				state.sendCode(user.phone_no);
			}
			return Json.ok().with("checkcode", 2);
		}
		return Json.ok().with("checkcode", 0).with("imgurl", user.imgUrl);
	}

	/** The registration captcha, sent by SMS to the new account's phone. */
	Object sendCaptcha(Request r) {
		User user = state.findAccount(r.param("username", "phone", "account"));
		if (user == null) {
			return Json.fail("账号不存在");
		}
		if (user.password != null) {
			return Json.fail("该账号已激活，请直接登录");
		}
		if (user.phone_no == null) {
			return Json.fail("该账号未绑定手机号");
		}
		state.sendCode(user.phone_no);
		return Json.ok().with("message", "验证码已发送");
	}

	/** A new account sets its real name and password with the captcha; then it logs in over the socket. */
	Object registerAccount(Request r) {
		User user = state.findAccount(r.param("username", "phone", "account"));
		String realname = r.param("realname", "name");
		String password = r.param("password");
		if (user == null) {
			return Json.fail("账号不存在");
		}
		if (user.password != null) {
			return Json.fail("该账号已激活，请直接登录");
		}
		if (realname == null || realname.trim().length() == 0) {
			return Json.fail("用户姓名不能为空");
		}
		String problem = checkPassword(password);
		if (problem != null) {
			return Json.fail(problem);
		}
		if (!state.useCode(user.phone_no, r.param("captcha", "code", "checkcode"))) {
			return Json.fail("验证码错误");
		}
		user.username = realname.trim();
		user.password = password;
		user.pwdstatus = "1";
		state.pushUserUpdate(user);
		return Json.ok().with("message", "注册成功");
	}

	/** Resets the password of the account with this company email to a temporary one, sent by mail. */
	Object sendResetEmail(Request r) {
		String email = r.param("email", "login_email", "username");
		User user = state.findAccount(email);
		if (user == null || user.login_email == null || !user.login_email.equalsIgnoreCase(email.trim())) {
			return Json.fail("该邮箱未注册");
		}
		StringBuilder temporary = new StringBuilder();
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		for (int i = 0; i < 8; i++) {
			temporary.append(letters.charAt((int) (Math.random() * letters.length())));
		}
		user.password = temporary.toString();
		user.pwdstatus = "0";
		state.sendMail(user.login_email, "您的登录密码已重置为：" + temporary + "，请登录后修改密码。");
		return Json.ok().with("message", "邮件已发送");
	}

	/** checkcode 0: the phone belongs to an account and a code was sent to it; 1: no account has it. */
	Object checkPhone(Request r, boolean first) {
		String phone = r.param("phone", "phoneNum", "phone_no", "mobile");
		User user = phone == null ? null : state.findAccount(phone);
		if (user == null || !phone.trim().equals(user.phone_no)) {
			return first ? Json.ok().with("checkcode", 1).with("error", "该手机号未绑定") : Json.fail("该手机号未绑定");
		}
		state.sendCode(user.phone_no);
		return Json.ok().with("checkcode", 0).with("message", "验证码已发送");
	}

	/** The new password for the phone's account, with the code sent to it. */
	Object setNewPassword(Request r) {
		String phone = r.param("phone", "phoneNum", "phone_no", "mobile");
		String password = r.param("password", "newPassword", "pwd");
		User user = phone == null ? null : state.findAccount(phone);
		if (user == null || !phone.trim().equals(user.phone_no)) {
			return Json.fail("该手机号未绑定");
		}
		String problem = checkPassword(password);
		if (problem != null) {
			return Json.fail(problem);
		}
		if (!state.useCode(user.phone_no, r.param("code", "checkcode", "captcha"))) {
			return Json.fail("验证码错误");
		}
		user.password = password;
		user.pwdstatus = "1";
		return Json.ok().with("message", "密码设置成功");
	}

	/** The logged-in device's report (push id, screen, system, brand...), kept per user id. */
	Object deviceInfo(Request r) {
		String userId = r.userId();
		if (userId == null || state.user(userId) == null) {
			return Json.fail("用户不存在");
		}
		Map<String, String> info = new HashMap<String, String>();
		String[] names = { "username", "pushid", "screensize", "sysversion", "imei", "mac", "brand" };
		for (String name : names) {
			info.put(name, r.param(name));
		}
		devices.put(userId, info);
		return Json.ok();
	}

	static String checkPassword(String password) {
		if (password == null || password.length() < 6) {
			return "密码不能小于6位";
		}
		if (password.length() > 17) {
			return "密码不能大于16位";
		}
		return null;
	}
}
