// Server stand-in (not part of the app): the shared in-memory state, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in knows. Handlers run one at a time under this object's lock (the server
 * takes it around every handler), so they read and change the fields directly; the public methods
 * are synchronized as well for callers outside a handler (tests, the HTTP file server).
 */
public class State {
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Chat heads an offline user gets at login bundled into one `offline` head. */
	static final int OFFLINE_HISTORY = 20;
	static final long CODE_LIFETIME = 30 * 60 * 1000L;

	private final StandInServer server;
	/** http://127.0.0.1:port/ of the HTTP side; every URL the stand-in hands out starts with it. */
	public String baseUrl;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
	public final List<UserOrg> userorgs = new ArrayList<UserOrg>();
	/** Directed: an entry puts friendid into userid's friend list. */
	public final List<Friend> friends = new ArrayList<Friend>();
	public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	/** Every chat head as relayed (single and group, with sortid and date), oldest first. */
	public final List<Head> chatLog = new ArrayList<Head>();
	/** Message categories of findMessage.do; a share's typeid names its category. */
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Share> shares = new ArrayList<Share>();
	/** The logged-in session of each user id. */
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	/** userId + "|" + chatKey: the last sortid that user cleared from the chat (ChatHandlers); his history starts after it. */
	public final Map<String, Integer> cleared = new HashMap<String, Integer>();

	private final Map<String, LinkedHashMap<String, Head>> outbox = new HashMap<String, LinkedHashMap<String, Head>>();
	private final Map<String, List<String>> batches = new HashMap<String, List<String>>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, String> mails = new HashMap<String, String>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, Integer> sortIds = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10000;

	State(StandInServer server) {
		this.server = server;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String uuid() {
		return UUID.randomUUID().toString();
	}

	/** A fresh numeric id (rooms travel as int groupid, so every id the stand-in makes is a number). */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** The key of the chat a single or group head belongs to: "1:" + the two user ids sorted, or "2:" + room id. */
	public static String chatKey(Head head) {
		if ("group".equals(head.type)) {
			return "2:" + head.groupid;
		}
		String a = String.valueOf(head.from);
		String b = String.valueOf(head.to);
		return a.compareTo(b) <= 0 ? "1:" + a + "," + b : "1:" + b + "," + a;
	}

	/** The next sortid of one chat ("1:" + the two user ids sorted, or "2:" + room id), from 1. */
	public synchronized int nextSortId(String chatKey) {
		Integer last = sortIds.get(chatKey);
		int next = last == null ? 1 : last + 1;
		sortIds.put(chatKey, next);
		return next;
	}

	// ---- seed ----

	synchronized void load(Reader reader) {
		Seed seed = GSON.fromJson(reader, Seed.class);
		for (Org org : seed.orgs) {
			orgs.put(org.id, org);
		}
		for (User user : seed.users) {
			if (user.imgUrl != null && !user.imgUrl.startsWith("http")) {
				user.imgUrl = picture(user.imgUrl, 96, 96, user.id, true);
			}
			users.put(user.id, user);
		}
		userorgs.addAll(seed.userorg);
		friends.addAll(seed.friends);
		for (Category category : seed.categories) {
			if (category.icon != null && !category.icon.startsWith("http")) {
				category.icon = picture(category.icon, 64, 64, category.id, false);
			}
			categories.add(category);
		}
		for (Share share : seed.shares) {
			if (share.imgUrl != null && !share.imgUrl.startsWith("http")) {
				share.imgUrl = picture(share.imgUrl, 320, 180, share.id, false);
			}
			shares.add(share);
		}
		// Each department with a roomid has its official group, whose members are its people.
		for (Org org : orgs.values()) {
			if (org.roomid != null && org.roomid.length() > 0) {
				Room room = new Room();
				room.roomid = org.roomid;
				room.name = org.name;
				room.orgId = org.id;
				room.type = Room.OFFICIAL;
				room.orgids.add(org.id);
				room.createdate = now();
				rooms.put(room.roomid, room);
			}
		}
	}

	/** Draws a plain picture (an avatar outline or a coloured card) and stores it under key. */
	private String picture(String key, int width, int height, String seed, boolean avatar) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((Math.abs(seed.hashCode()) % 360) / 360f, 0.45f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		if (avatar) {
			g.fillOval(width * 3 / 10, height / 6, width * 2 / 5, height * 2 / 5);
			g.fillOval(width / 6, height * 3 / 5, width * 2 / 3, height * 2 / 3);
		} else {
			g.fillRoundRect(width / 6, height / 3, width * 2 / 3, height / 3, 12, 12);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return putFile(key, "image/png", out.toByteArray());
	}

	// ---- users and the org tree ----

	public synchronized User user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The user whose phone number, email (any case) or id is the account text, or null. */
	public synchronized User findAccount(String account) {
		if (account == null || account.trim().length() == 0) {
			return null;
		}
		String a = account.trim();
		for (User user : users.values()) {
			if (a.equals(user.phone_no) || a.equalsIgnoreCase(user.login_email) || a.equals(user.id)) {
				return user;
			}
		}
		return null;
	}

	/** A user as the app's UserBean reads one. */
	public Json userBean(User u) {
		return new Json().with("id", u.id).with("userId", u.id).with("username", u.username)
				.with("imgUrl", u.imgUrl).with("login_email", u.login_email).with("phone_no", u.phone_no);
	}

	/**
	 * Tells every user's app that a person changed (name, avatar, phone...): a `serverupdate` push
	 * whose content is [AddressUpdateBean {type "userupdate", userinfo, userorg}].
	 */
	public synchronized void pushUserUpdate(User u) {
		List<Json> links = new ArrayList<Json>();
		for (UserOrg link : userorgs) {
			if (u.id.equals(link.userid)) {
				links.add(new Json().with("id", link.id).with("userid", link.userid).with("orgid", link.orgid)
						.with("postname", link.postname));
			}
		}
		Json update = new Json().with("type", "userupdate")
				.with("userinfo", new Json().with("id", u.id).with("username", u.username).with("phone_no", u.phone_no)
						.with("login_email", u.login_email).with("imgUrl", u.imgUrl))
				.with("userorg", links);
		for (String id : users.keySet()) {
			Head head = new Head("serverupdate");
			head.content = GSON.toJson(Collections.singletonList(update));
			push(id, head);
		}
	}

	/** The org and every org below it. */
	public synchronized Set<String> orgsUnder(String orgId) {
		Set<String> found = new LinkedHashSet<String>();
		if (orgId != null && orgs.containsKey(orgId)) {
			found.add(orgId);
			boolean grown = true;
			while (grown) {
				grown = false;
				for (Org org : orgs.values()) {
					if (found.contains(org.pid) && found.add(org.id)) {
						grown = true;
					}
				}
			}
		}
		return found;
	}

	/** The ids of the people in the org or below it. */
	public synchronized Set<String> usersUnder(String orgId) {
		Set<String> under = orgsUnder(orgId);
		Set<String> found = new LinkedHashSet<String>();
		for (UserOrg link : userorgs) {
			if (under.contains(link.orgid) && users.containsKey(link.userid)) {
				found.add(link.userid);
			}
		}
		return found;
	}

	/** A room's members: its own user ids plus the people of its orgs. */
	public synchronized Set<String> members(Room room) {
		Set<String> found = new LinkedHashSet<String>(room.userids);
		for (String orgId : room.orgids) {
			found.addAll(usersUnder(orgId));
		}
		return found;
	}

	// ---- delivery ----

	/** Sends to the user's session if logged in; nothing is kept. For replies the app never acknowledges. */
	public synchronized boolean sendTo(String userId, Head head) {
		Session session = userId == null ? null : sessions.get(userId);
		return session != null && session.send(head);
	}

	/**
	 * A push the app acknowledges (clientreceive with its msgid, or the typed receipts): kept in the
	 * user's outbox until acknowledged, sent now when the user is logged in, and sent again at each
	 * login until then (single and group heads bundled into one `offline` head).
	 */
	public synchronized void push(String userId, Head head) {
		if (head.msgid == null) {
			head.msgid = uuid();
		}
		if (head.date == null) {
			head.date = now();
		}
		box(userId).put(head.msgid, head);
		sendTo(userId, head);
	}

	/** The receipt for one push (or for an `offline` bundle, which acknowledges what it carried). */
	public synchronized void ack(String userId, String msgid) {
		LinkedHashMap<String, Head> box = outbox.get(userId);
		if (box == null || msgid == null) {
			return;
		}
		List<String> carried = batches.remove(msgid);
		if (carried != null) {
			for (String id : carried) {
				box.remove(id);
			}
		}
		box.remove(msgid);
	}

	/** The receipts without a msgid (findnewfriendreceive, contactserverupdate) clear a whole type. */
	public synchronized void ackType(String userId, String type) {
		LinkedHashMap<String, Head> box = outbox.get(userId);
		if (box == null) {
			return;
		}
		for (Iterator<Head> it = box.values().iterator(); it.hasNext();) {
			if (type.equals(it.next().type)) {
				it.remove();
			}
		}
	}

	/** The heads waiting in a user's outbox, oldest first. */
	public synchronized List<Head> pending(String userId) {
		return new ArrayList<Head>(box(userId).values());
	}

	private LinkedHashMap<String, Head> box(String userId) {
		LinkedHashMap<String, Head> box = outbox.get(userId);
		if (box == null) {
			box = new LinkedHashMap<String, Head>();
			outbox.put(userId, box);
		}
		return box;
	}

	/**
	 * At login: the unacknowledged chat heads go out as one `offline` head whose content is a
	 * JSON array of HeadOffLine {from (peer id, or room id for a group), to, type, content (the
	 * chat's latest heads, newest first, the unread ones among them), offlinecount (unread)}; the
	 * other pushes are sent again one by one.
	 */
	synchronized void flushOutbox(Session session) {
		String userId = session.userId;
		Map<String, List<Head>> unread = new LinkedHashMap<String, List<Head>>();
		List<Head> others = new ArrayList<Head>();
		for (Head head : box(userId).values()) {
			if ("single".equals(head.type) || "group".equals(head.type)) {
				String key = "single".equals(head.type) ? "1:" + head.from : "2:" + head.groupid;
				if (!unread.containsKey(key)) {
					unread.put(key, new ArrayList<Head>());
				}
				unread.get(key).add(head);
			} else {
				others.add(head);
			}
		}
		if (!unread.isEmpty()) {
			List<Json> bundle = new ArrayList<Json>();
			List<String> carried = new ArrayList<String>();
			for (List<Head> heads : unread.values()) {
				Head first = heads.get(0);
				List<Head> history = chatHistory(userId, first, Math.max(OFFLINE_HISTORY, heads.size()));
				Set<String> shown = new HashSet<String>();
				for (Head h : history) {
					shown.add(h.msgid);
				}
				for (Head h : heads) {
					carried.add(h.msgid);
					if (!shown.contains(h.msgid)) {
						history.add(h);
					}
				}
				Collections.reverse(history);
				bundle.add(new Json().with("from", "single".equals(first.type) ? first.from : String.valueOf(first.groupid))
						.with("to", userId).with("type", first.type).with("content", history)
						.with("offlinecount", heads.size()));
			}
			Head offline = new Head("offline");
			offline.msgid = uuid();
			offline.to = userId;
			offline.content = GSON.toJson(bundle);
			offline.offlinecount = carried.size();
			batches.put(offline.msgid, carried);
			session.send(offline);
		}
		for (Head head : others) {
			session.send(head);
		}
	}

	/** The last max heads of the chat that head belongs to, as seen by userId, oldest first. */
	public synchronized List<Head> chatHistory(String userId, Head head, int max) {
		List<Head> found = new ArrayList<Head>();
		String peer = userId.equals(head.from) ? head.to : head.from;
		Integer clearedUpTo = cleared.get(userId + "|" + chatKey(head));
		for (Head h : chatLog) {
			boolean same = "group".equals(head.type) ? "group".equals(h.type) && h.groupid == head.groupid
					: "single".equals(h.type) && ((userId.equals(h.from) && peer != null && peer.equals(h.to))
							|| (userId.equals(h.to) && peer != null && peer.equals(h.from)));
			if (same && (clearedUpTo == null || h.sortid > clearedUpTo)) {
				found.add(h);
			}
		}
		return new ArrayList<Head>(found.subList(Math.max(0, found.size() - max), found.size()));
	}

	// ---- the phone-side SMS gateway and the mail box ----

	/** Makes a 6-digit code, "sends" it to the phone (kept here), and returns it. */
	public synchronized String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code));
		server.log("SMS to " + phone + ": 您的验证码是" + code);
		return code;
	}

	/** The last code sent to the phone, used or not (what the phone's inbox shows), or null. */
	public synchronized String lastCode(String phone) {
		Code code = codes.get(phone);
		return code == null ? null : code.code;
	}

	/** True once for the last code sent to the phone, within its lifetime. */
	public synchronized boolean useCode(String phone, String code) {
		Code last = phone == null ? null : codes.get(phone);
		if (last == null || last.used || code == null || !last.code.equals(code.trim())
				|| System.currentTimeMillis() - last.time > CODE_LIFETIME) {
			return false;
		}
		last.used = true;
		return true;
	}

	public synchronized void sendMail(String email, String text) {
		mails.put(email.toLowerCase(), text);
		server.log("mail to " + email + ": " + text);
	}

	public synchronized String lastMail(String email) {
		return email == null ? null : mails.get(email.toLowerCase());
	}

	// ---- files, served by GET baseUrl + "files/" + key ----

	public synchronized String putFile(String key, String contentType, byte[] data) {
		files.put(key, new StoredFile(contentType, data));
		return fileUrl(key);
	}

	public synchronized StoredFile file(String key) {
		return files.get(key);
	}

	public String fileUrl(String key) {
		return baseUrl + "files/" + key;
	}

	/**
	 * Keeps an upload and returns {original, thumbnail} URLs; a picture gets a thumbnail at most
	 * 200 pixels wide or high, anything else has the original as its thumbnail.
	 */
	public synchronized String[] storeUpload(Request.Upload upload) {
		String name = upload.fileName == null || upload.fileName.trim().length() == 0 ? "file"
				: upload.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String type = upload.contentType;
		if (type == null || type.length() == 0 || type.equals("application/octet-stream")) {
			type = URLConnection.guessContentTypeFromName(name);
		}
		String dir = "up/" + newId() + "/";
		String original = putFile(dir + name, type, upload.data);
		String thumbnail = original;
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.data));
			if (image != null) {
				double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
				int w = Math.max(1, (int) (image.getWidth() * scale));
				int h = Math.max(1, (int) (image.getHeight() * scale));
				BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(small, "jpg", out);
				thumbnail = putFile(dir + "thumb_" + name.replaceAll("\\.[^.]*$", "") + ".jpg", "image/jpeg",
						out.toByteArray());
			}
		} catch (IOException e) {
			server.log("no thumbnail for " + name + ": " + e);
		}
		return new String[] { original, thumbnail };
	}

	// ---- the model ----

	public static class User {
		public String id;
		public String username;
		public String phone_no;
		public String login_email;
		public String imgUrl;
		/** null for a new account, which registers before its first login. */
		public String password;
		/** login reply's loginpwdstatus: "0" while the password is one the user did not choose. */
		public String pwdstatus = "1";
		/** The device of the last login. */
		public String lastDevice;
		/** Further profile fields, kept by the areas that edit them (jobs, hobbies, signature, ...). */
		public Map<String, String> profile = new LinkedHashMap<String, String>();
	}

	/** Written as the app's AddressBean: type "true" for an org with orgs below it, else "false". */
	public static class Org {
		public String id;
		public String pid;
		public String no;
		public String name;
		public String type;
		public String roomid;
		public String roomImageUrl;
	}

	/** Written as the app's AddressAndUserBean. */
	public static class UserOrg {
		public String id;
		public String userid;
		public String orgid;
		public String postname;
	}

	public static class Friend {
		public String userid;
		public String friendid;
		/** "0" accepted, "1" asked and waiting. */
		public String status;
		public String invitetime;
		public String uuid;
	}

	public static class Room {
		/** type of a department's official group, whose members come from the org tree (AppConfig.officialGroupType). */
		public static final String OFFICIAL = "2";
		/** type of a group people made (AppConfig.defaultGroupType). */
		public static final String NORMAL = "1";
		public String roomid;
		public String name;
		public String description;
		public String roomImageUrl;
		public String adminUserId;
		public String orgId;
		public String type = NORMAL;
		public String createdate;
		public boolean closed;
		public List<String> userids = new ArrayList<String>();
		public List<String> orgids = new ArrayList<String>();
		/** Per member: isup, ispush, iskeep. */
		public Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
	}

	public static class Category {
		public String id;
		public String messageName;
		public String no;
		public String icon;
	}

	/** An announcement (typeid "0") or a shared article of another category. */
	public static class Share {
		public String id;
		public String typeid;
		public String title;
		public String synopsis;
		public String imgUrl;
		public String createdate;
		public String html;
		public Set<String> readBy = new HashSet<String>();
	}

	public static class StoredFile {
		public final String contentType;
		public final byte[] data;

		StoredFile(String contentType, byte[] data) {
			this.contentType = contentType == null ? "application/octet-stream" : contentType;
			this.data = data;
		}
	}

	static class Code {
		final String code;
		final long time = System.currentTimeMillis();
		boolean used;

		Code(String code) {
			this.code = code;
		}
	}

	static class Seed {
		List<Org> orgs = new ArrayList<Org>();
		List<User> users = new ArrayList<User>();
		List<UserOrg> userorg = new ArrayList<UserOrg>();
		List<Friend> friends = new ArrayList<Friend>();
		List<Category> categories = new ArrayList<Category>();
		List<Share> shares = new ArrayList<Share>();
	}
}
