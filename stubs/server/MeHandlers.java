// Server stand-in (not part of the app): the Me tab's server side: avatar and password, feedback, the version check, share details and collects, recent files, and the wallet.
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import server.State.Org;
import server.State.Room;
import server.State.Share;
import server.State.User;

/**
 * updateHead.do and changePwd.do change the account; addOpinion.do keeps feedback; checkVersion.do
 * answers the latest published version; Shareinfo.do is a share's detail (JSON over a `url` head, the
 * HTML page over HTTP) and marks it read; addeh/findeh/deleh.do keep each user's collects;
 * listfile.do lists the files of the chats a user is in plus the company's documents; the
 * mobile/rongbao paths keep each user's wallet (balance, payment password, transactions), the
 * stand-in's own state and no payment provider.
 */
public class MeHandlers implements StandInServer.Area {
	private static final Map<StandInServer, MeHandlers> AREAS = new WeakHashMap<StandInServer, MeHandlers>();
	static final int PAGE = 10;
	/** Every wallet starts with this balance (one "转入" transaction). */
	static final String OPENING_BALANCE = "1000.00";

	private State state;
	/** Feedback as sent: {userid, content, date}, oldest first. */
	public final List<Json> opinions = new ArrayList<Json>();
	private final List<Collect> collects = new ArrayList<Collect>();
	private final Map<String, Wallet> wallets = new LinkedHashMap<String, Wallet>();
	private final List<Json> companyFiles = new ArrayList<Json>();
	private Json latest;

	/** The area of a started server (for tests: publish a version, read a balance or the feedback). */
	public static MeHandlers of(StandInServer server) {
		synchronized (AREAS) {
			return AREAS.get(server);
		}
	}

	@Override
	public void register(StandInServer server) {
		state = server.state;
		synchronized (AREAS) {
			AREAS.put(server, this);
		}
		synchronized (state) {
			publishVersion("1.0", "首个版本");
			byte[] handbook = ("星河科技有限公司员工手册\n\n一、考勤：工作日9:00-18:00。\n二、请假：提前在OA中提交申请。\n")
					.getBytes(StandardCharsets.UTF_8);
			companyFiles.add(new Json().with("id", "900").with("filename", "员工手册.txt")
					.with("date", "2015-03-01 09:00:00").with("size", megabytes(handbook.length))
					.with("url", state.putFile("doc/handbook.txt", "text/plain; charset=utf-8", handbook)));
		}
		server.url("mobile/user/updateHead.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return updateHead(r);
			}
		});
		server.url("mobile/user/changePwd.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return changePwd(r);
			}
		});
		server.url("mobile/opinion/addOpinion.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				String content = r.param("content");
				if (content == null || content.trim().length() == 0) {
					return Json.fail("意见不能为空");
				}
				opinions.add(new Json().with("userid", r.userId()).with("content", content.trim())
						.with("date", State.now()));
				return Json.ok().with("message", "提交成功");
			}
		});
		server.url("mobile/version/checkVersion.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return Json.ok().with("varsion", latest);
			}
		});
		server.url("mobile/share/Shareinfo.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return shareInfo(r);
			}
		});
		server.url("mobile/eh/addeh.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return addCollect(r);
			}
		});
		server.url("mobile/eh/findeh.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return findCollects(r);
			}
		});
		server.url("mobile/eh/deleh.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return deleteCollects(r);
			}
		});
		server.url("mobile/file/listfile.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return listFiles(r);
			}
		});
		server.url("mobile/rongbao/userInfo.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Wallet w = wallet(r.userId());
				if (w == null) {
					return walletFail("用户不存在");
				}
				return walletOk().with("userinfo", new Json().with("user_name", state.user(w.userId).username)
						.with("identity_id", w.identity).with("bank_card", w.bankCard).with("bank_name", w.bankName)
						.with("amount", w.balance.toPlainString()).with("reapal_pro_time", w.opened));
			}
		});
		server.url("mobile/rongbao/changePayPwd.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return changePayPwd(r);
			}
		});
		server.url("mobile/rongbao/withdraw.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return withdraw(r);
			}
		});
		server.url("mobile/rongbao/tradeList.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Wallet w = wallet(r.userId());
				if (w == null) {
					return walletFail("用户不存在");
				}
				List<Json> details = new ArrayList<Json>(w.trades);
				Collections.reverse(details);
				return walletOk().with("details", details);
			}
		});
	}

	/** Makes version the one checkVersion.do answers, with a package to download (a placeholder file). */
	public void publishVersion(String version, String explain) {
		synchronized (state) {
			byte[] apk = ("stand-in package " + version).getBytes(StandardCharsets.UTF_8);
			latest = new Json().with("id", state.newId()).with("version", version)
					.with("url", state.putFile("app/toon-" + version + ".apk", "application/vnd.android.package-archive", apk))
					.with("version_xplain", explain).with("update_time", State.now()).with("device", "android");
		}
	}

	/** A user's wallet balance ("1000.00"), or null for no such user. */
	public String balance(String userId) {
		synchronized (state) {
			Wallet w = wallet(userId);
			return w == null ? null : w.balance.toPlainString();
		}
	}

	// ---- the account ----

	/** The new avatar: imgUrl (an uploaded file's URL) or a file part of the request; everyone gets a userupdate. */
	Object updateHead(Request r) {
		User u = state.user(r.userId());
		if (u == null) {
			return Json.fail("用户不存在");
		}
		String url = r.param("imgUrl", "imgurl");
		if (r.file() != null) {
			url = state.storeUpload(r.file())[0];
		}
		if (url == null || url.trim().length() == 0) {
			return Json.fail("没有头像");
		}
		u.imgUrl = url.trim();
		state.pushUserUpdate(u);
		return Json.ok().with("imgurl", u.imgUrl);
	}

	/** The login password: the old one must match; the new one 6-16 letters or digits, not the old one. */
	Object changePwd(Request r) {
		User u = state.user(r.userId());
		String oldPwd = r.param("oldpwd", "oldPwd");
		String newPwd = r.param("newpwd", "newPwd", "password");
		if (u == null || u.password == null) {
			return Json.fail("用户不存在");
		}
		if (oldPwd == null || !oldPwd.equals(u.password)) {
			return Json.fail("原密码错误");
		}
		if (newPwd == null || !newPwd.matches("[A-Za-z0-9]{6,16}")) {
			return Json.fail("新密码必须为6~16位数字或字母");
		}
		if (newPwd.equals(oldPwd)) {
			return Json.fail("新密码不能和旧密码相同");
		}
		u.password = newPwd;
		u.pwdstatus = "1";
		return Json.ok().with("message", "密码修改成功");
	}

	// ---- shares and collects ----

	/** MsgDetails_resBean {message: id, title, imgUrl, content (the HTML), createdate, typeId, synopsis, url, isShare "1" when collected, enId}; over HTTP the page itself. */
	Object shareInfo(Request r) {
		Share share = share(r.param("id", "share_id"));
		if (share == null) {
			return Json.fail("消息不存在");
		}
		String userId = r.userId();
		if (userId != null) {
			share.readBy.add(userId);
		}
		if (r.session == null) {
			return new Request.Upload("share-" + share.id + ".html", "text/html; charset=utf-8",
					share.html.getBytes(StandardCharsets.UTF_8));
		}
		Collect c = collect(userId, share.id);
		return Json.ok().with("message", new Json().with("id", share.id).with("title", share.title)
				.with("imgUrl", share.imgUrl).with("content", share.html).with("createdate", share.createdate)
				.with("typeId", share.typeid).with("synopsis", share.synopsis).with("url", shareUrl(share))
				.with("isShare", c == null ? "0" : "1").with("isRead", "1").with("enId", c == null ? null : c.id));
	}

	/** MsgCollectAdd_resBean {message {id}}: the collect's id (the same one when already collected). */
	Object addCollect(Request r) {
		String userId = r.userId();
		Share share = share(r.param("share_id", "shareId", "id"));
		if (state.user(userId) == null) {
			return Json.fail("用户不存在");
		}
		if (share == null) {
			return Json.fail("消息不存在");
		}
		Collect c = collect(userId, share.id);
		if (c == null) {
			c = new Collect();
			c.id = state.newId();
			c.userId = userId;
			c.shareId = share.id;
			collects.add(c);
		}
		return Json.ok().with("message", new Json().with("id", c.id));
	}

	/** MsgList_resBean of the caller's collects, newest first, 10 a page; each item's enId is the collect's id. */
	Object findCollects(Request r) {
		String userId = r.userId();
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(r.param("page")));
		} catch (NumberFormatException e) {
			// first page
		}
		List<Collect> mine = new ArrayList<Collect>();
		for (Collect c : collects) {
			if (c.userId.equals(userId) && share(c.shareId) != null) {
				mine.add(0, c);
			}
		}
		List<Json> items = new ArrayList<Json>();
		for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
			Collect c = mine.get(i);
			items.add(ShareHandlers.item(state, share(c.shareId), userId).with("enId", c.id));
		}
		return Json.ok().with("islast", page * PAGE >= mine.size() ? "0" : "1").with("list_message", items)
				.with("top_images", new ArrayList<Json>());
	}

	/** ids: collect ids, comma-separated; only the caller's own go (every named one when the caller is unknown). */
	Object deleteCollects(Request r) {
		String ids = r.param("ids", "id");
		String userId = r.userId();
		Set<String> wanted = new LinkedHashSet<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) {
					wanted.add(id.trim());
				}
			}
		}
		int removed = 0;
		for (int i = collects.size() - 1; i >= 0; i--) {
			Collect c = collects.get(i);
			if (wanted.contains(c.id) && (userId == null || c.userId.equals(userId))) {
				collects.remove(i);
				removed++;
			}
		}
		if (removed == 0) {
			return Json.fail("收藏不存在");
		}
		return Json.ok();
	}

	// ---- files ----

	/**
	 * RecentFile_resBean {list_message [id, filename, date, url, size (MB)]}: the files sent in the
	 * user's chats (file heads of state.chatLog, content "picpath,url,name,id,size,date"), newest
	 * first, each once; then the company's documents for the people of the company.
	 */
	Object listFiles(Request r) {
		String userId = r.userId();
		if (state.user(userId) == null) {
			return Json.fail("用户不存在");
		}
		List<Json> files = new ArrayList<Json>();
		Set<String> seen = new LinkedHashSet<String>();
		for (int i = state.chatLog.size() - 1; i >= 0; i--) {
			Head h = state.chatLog.get(i);
			if (!"file".equals(h.msgtype) || !reaches(h, userId)) {
				continue;
			}
			String[] parts;
			try {
				parts = new String(Base64.getDecoder().decode(h.content.trim()), StandardCharsets.UTF_8).split(",");
			} catch (RuntimeException e) {
				continue;
			}
			if (parts.length < 6) {
				continue;
			}
			String id = parts[3].length() > 0 && !parts[3].equals("null") ? parts[3] : h.msgid;
			if (seen.add(id + "|" + parts[1])) {
				files.add(new Json().with("id", id).with("filename", parts[2]).with("date", parts[5])
						.with("url", parts[1]).with("size", parts[4]));
			}
		}
		if (inCompany(userId)) {
			files.addAll(companyFiles);
		}
		return Json.ok().with("list_message", files);
	}

	private boolean reaches(Head h, String userId) {
		if ("group".equals(h.type)) {
			Room room = state.rooms.get(String.valueOf(h.groupid));
			return room != null && state.members(room).contains(userId);
		}
		return userId.equals(h.from) || userId.equals(h.to);
	}

	private boolean inCompany(String userId) {
		for (Org org : state.orgs.values()) {
			if ("0".equals(org.pid) && state.usersUnder(org.id).contains(userId)) {
				return true;
			}
		}
		return false;
	}

	// ---- the wallet ----

	/** Sets the payment password (the current one is the login password while none is set) or changes it; 6 digits. */
	Object changePayPwd(Request r) {
		Wallet w = wallet(r.userId());
		if (w == null) {
			return walletFail("用户不存在");
		}
		User u = state.user(w.userId);
		String oldPwd = r.param("oldpwd", "oldPwd");
		String newPwd = r.param("newpwd", "newPwd");
		String current = w.payPwd != null ? w.payPwd : u.password;
		if (oldPwd == null || current == null || !oldPwd.equals(current)) {
			return walletFail("当前密码错误");
		}
		if (newPwd == null || !newPwd.matches("\\d{6}")) {
			return walletFail("支付密码必须为6位数字");
		}
		if (newPwd.equals(w.payPwd)) {
			return walletFail("新密码不能和当前密码相同");
		}
		w.payPwd = newPwd;
		u.profile.put("rongbao_pwd_status", "1");
		return walletOk().with("message", "密码修改成功");
	}

	/** amount (at most 2 decimals, above 0, not above the balance) leaves the balance for the card, with paypwd; data = the new balance. */
	Object withdraw(Request r) {
		Wallet w = wallet(r.userId());
		if (w == null) {
			return walletFail("用户不存在");
		}
		if (w.payPwd == null) {
			return walletFail("请先设置支付密码");
		}
		String pwd = r.param("paypwd", "pwd", "password");
		if (pwd == null || !pwd.equals(w.payPwd)) {
			return walletFail("支付密码错误");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.param("amount", "money").trim());
		} catch (RuntimeException e) {
			return walletFail("金额格式不正确");
		}
		if (amount.scale() > 2 || amount.signum() <= 0) {
			return walletFail("金额格式不正确");
		}
		if (amount.compareTo(w.balance) > 0) {
			return walletFail("转出金额不能大于余额");
		}
		String card = r.param("card");
		if (card != null && !card.replace(" ", "").equals(w.bankCard.replace(" ", ""))) {
			return walletFail("银行卡不正确");
		}
		w.balance = w.balance.subtract(amount).setScale(2);
		String digits = w.bankCard.replace(" ", "");
		w.trades.add(trade(amount.setScale(2).toPlainString(), "转出",
				"转出到" + w.bankName + "(尾号" + digits.substring(digits.length() - 4) + ")"));
		return walletOk().with("data", w.balance.toPlainString()).with("message", "转出成功");
	}

	/** The user's wallet, opened at first use (balance OPENING_BALANCE, no payment password), or null for no such user. */
	private Wallet wallet(String userId) {
		User u = state.user(userId);
		if (u == null) {
			return null;
		}
		Wallet w = wallets.get(u.id);
		if (w == null) {
			w = new Wallet();
			w.userId = u.id;
			String tail = ("0000" + u.id).substring(("0000" + u.id).length() - 4);
			w.identity = "11010519900307" + tail;
			w.bankName = "中国工商银行";
			w.bankCard = "6222 0202 0000 " + tail;
			w.balance = new BigDecimal(OPENING_BALANCE);
			w.opened = State.now();
			w.trades.add(trade(OPENING_BALANCE, "转入", "账户开通"));
			wallets.put(u.id, w);
		}
		return w;
	}

	private Json trade(String amount, String type, String infos) {
		return new Json().with("amount", amount).with("partner_bill_no", "TX" + state.newId())
				.with("reapal_pro_time", State.now()).with("trade_infos", infos).with("trade_status", "成功")
				.with("trade_type", type);
	}

	/** Wallet replies carry result_msg_code (SucRongBaoMessageBean, SucDallDetailBean, SucGeneralBean) next to result_code. */
	private static Json walletOk() {
		return Json.ok().with("result_msg_code", 0);
	}

	private static Json walletFail(String message) {
		return Json.fail(message).with("result_msg_code", 1);
	}

	// ---- helpers ----

	private Share share(String id) {
		for (Share share : state.shares) {
			if (share.id.equals(id)) {
				return share;
			}
		}
		return null;
	}

	private Collect collect(String userId, String shareId) {
		for (Collect c : collects) {
			if (c.userId.equals(userId) && c.shareId.equals(shareId)) {
				return c;
			}
		}
		return null;
	}

	private String shareUrl(Share share) {
		return state.baseUrl + "mobile/share/Shareinfo.do?id=" + share.id;
	}

	/** "0.01" at least, as the file screens show sizes in MB. */
	static String megabytes(long bytes) {
		return String.format(Locale.ROOT, "%.2f", Math.max(0.01, bytes / 1024.0 / 1024.0));
	}

	static class Collect {
		String id;
		String userId;
		String shareId;
	}

	static class Wallet {
		String userId;
		String identity;
		String bankName;
		String bankCard;
		BigDecimal balance;
		String opened;
		String payPwd;
		final List<Json> trades = new ArrayList<Json>();
	}
}
