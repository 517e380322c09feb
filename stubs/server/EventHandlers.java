// Server stand-in (not part of the app): events and votes (list, publish and edit, detail, join, vote, praise, cancel, invite, comments, mentions, results, participants, pictures).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import server.State.User;

/**
 * Events (type "0") and votes (type "1") kept in memory. One is seen by its creator and its members
 * (the people picked when it was published, and those invited later). Times are
 * "yyyy-MM-dd HH:mm:ss": an event's events_time and its sign-up deadline, a vote's deadline
 * (register_deadline). date_status: "0" open, "1" sign-up closed (event not yet held), "2" over
 * (or cancelled). A user votes once, before the deadline; the counts and vote_scale (a percentage of
 * all votes, rounded) are computed from the votes. Mentions in comments are kept per user
 * (mentionsOf) for whoever reads them, like the SMS codes and mails of State.
 */
public class EventHandlers implements StandInServer.Area {
	static final String EVENT = "0";
	static final String VOTE = "1";
	static final int DETAIL_COMMENTS = 3;

	private static final Map<StandInServer, EventHandlers> AREAS = new WeakHashMap<StandInServer, EventHandlers>();

	/** One event or vote. */
	public static class Event {
		public String id;
		public String type;
		public String name;
		public String content;
		public String createrId;
		public String createTime;
		public String updateTime;
		public String eventsTime;
		public String deadline;
		public String pictureUrls = "";
		/** "0" normal, "1" cancelled */
		public String status = "0";
		public String anonymous = "0";
		public String seeResults = "1";
		public final Set<String> members = new LinkedHashSet<String>();
		/** user id -> when joined */
		public final Map<String, String> joined = new LinkedHashMap<String, String>();
		public final Set<String> praised = new LinkedHashSet<String>();
		/** users who opened the detail (for them it is no longer "new") */
		public final Set<String> viewers = new LinkedHashSet<String>();
		public final List<Option> options = new ArrayList<Option>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	/** A vote's option. */
	public static class Option {
		public String id;
		public String content;
		public String order;
		public String createTime;
		/** user id -> when voted */
		public final Map<String, String> voters = new LinkedHashMap<String, String>();
	}

	public static class Comment {
		public String id;
		public String userId;
		public String content;
		public String time;
	}

	/** A comment that names (@) a user. */
	public static class Mention {
		public String eventId;
		public String fromId;
		public String content;
		public String time;
	}

	/** By id, in publishing order. */
	public final Map<String, Event> events = new LinkedHashMap<String, Event>();
	private final Map<String, List<Mention>> mentions = new LinkedHashMap<String, List<Mention>>();
	private State state;

	/** The events area of a started stand-in (read it inside synchronized (server.state)). */
	public static EventHandlers of(StandInServer server) {
		synchronized (AREAS) {
			return AREAS.get(server);
		}
	}

	/** The mentions a user got, oldest first. */
	public List<Mention> mentionsOf(String userId) {
		List<Mention> list = mentions.get(userId);
		return list == null ? new ArrayList<Mention>() : list;
	}

	@Override
	public void register(StandInServer server) {
		state = server.state;
		synchronized (AREAS) {
			AREAS.put(server, this);
		}
		server.url("mobile/event/listEvent.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return list(r);
			}
		});
		server.url("mobile/event/publishEvent.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return publish(r);
			}
		});
		server.url("mobile/event/eventDetail.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return detail(r);
			}
		});
		server.url("mobile/event/joinEvent.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return join(r);
			}
		});
		server.url("mobile/event/vote.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return vote(r);
			}
		});
		server.url("mobile/event/praise.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return praise(r);
			}
		});
		server.url("mobile/event/cancelEvent.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return cancel(r);
			}
		});
		server.url("mobile/event/inviteUsers.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return invite(r);
			}
		});
		server.url("mobile/event/listComment.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return listComments(r);
			}
		});
		server.url("mobile/event/addComment.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return addComment(r);
			}
		});
		server.url("mobile/event/notifyUsers.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return notifyUsers(r);
			}
		});
		server.url("mobile/event/voteResult.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return voteResult(r);
			}
		});
		server.url("mobile/event/listParticipant.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return participants(r);
			}
		});
		server.url("mobile/event/uploadImage.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				Request.Upload upload = r.file();
				if (upload == null || upload.data.length == 0) {
					return Json.fail("没有上传图片");
				}
				List<String> urls = new ArrayList<String>();
				urls.add(state.storeUpload(upload)[0]);
				return Json.ok().with("fileFileName", urls);
			}
		});
	}

	// ---- the requests ----

	/** EventsVoteListBean: 10 (count) a page, newest first, older than since_id ("0": from the newest). */
	Object list(Request r) {
		String userId = r.userId();
		if (state.user(userId) == null) {
			return Json.fail("用户不存在");
		}
		boolean mineOnly = "3".equals(r.param("type"));
		long since = number(r.param("since_id"));
		int count = (int) Math.max(1, number(r.param("count")) == 0 ? 10 : number(r.param("count")));
		List<Event> found = new ArrayList<Event>();
		int mine = 0;
		for (Event e : events.values()) {
			if (!visible(e, userId)) {
				continue;
			}
			if (isMine(e, userId)) {
				mine++;
			} else if (mineOnly) {
				continue;
			}
			found.add(e);
		}
		Collections.reverse(found);
		List<Json> page = new ArrayList<Json>();
		String maxId = "0";
		String sinceId = since > 0 ? String.valueOf(since) : "0";
		for (Event e : found) {
			if (since > 0 && number(e.id) >= since) {
				continue;
			}
			if (page.size() == count) {
				break;
			}
			if (page.isEmpty()) {
				maxId = e.id;
			}
			sinceId = e.id;
			page.add(listItem(e, userId));
		}
		return Json.ok().with("max_id", maxId).with("since_id", sinceId).with("my_events_number", String.valueOf(mine))
				.with("message_list", page);
	}

	/** OperationEventBean's fields: a new event or vote, or (event_edit "1") the creator's edit of event_id. */
	Object publish(Request r) {
		String userId = r.userId();
		if (state.user(userId) == null) {
			return Json.fail("用户不存在");
		}
		String name = trim(r.param("name"));
		String content = trim(r.param("content"));
		String eventTime = trim(r.param("event_time"));
		String endTime = trim(r.param("event_end_time"));
		if (name.length() == 0) {
			return Json.fail("标题不能为空");
		}
		if (content.length() == 0) {
			return Json.fail("内容不能为空");
		}
		if (eventTime.length() == 0 || endTime.length() == 0) {
			return Json.fail("请选择时间");
		}
		Event e;
		boolean edit = "1".equals(r.param("event_edit"));
		if (edit) {
			e = events.get(r.param("event_id"));
			if (e == null) {
				return Json.fail("活动不存在");
			}
			if (!e.createrId.equals(userId)) {
				return Json.fail("只有发起人可以修改");
			}
			if (cancelled(e)) {
				return Json.fail("已经取消了");
			}
		} else {
			e = new Event();
			e.type = VOTE.equals(r.param("event_type")) ? VOTE : EVENT;
			e.createrId = userId;
			e.createTime = State.now();
		}
		if (EVENT.equals(e.type) && endTime.compareTo(eventTime) > 0) {
			return Json.fail("报名截止时间不能晚于活动时间");
		}
		List<String> items = new ArrayList<String>();
		for (String item : trim(r.param("vote_items")).split(",")) {
			// "1. 甲,2. 乙," : the app numbers the filled options
			String text = item.replaceFirst("^\\s*\\d+\\.\\s*", "").trim();
			if (text.length() > 0) {
				items.add(text);
			}
		}
		boolean replaceOptions = VOTE.equals(e.type) && (!edit || (totalVotes(e) == 0 && items.size() > 0));
		if (replaceOptions && (items.size() < 2 || items.size() > 5)) {
			return Json.fail("投票选项要2到5个");
		}
		e.name = name;
		e.content = content;
		e.eventsTime = eventTime;
		e.deadline = endTime;
		e.updateTime = State.now();
		String pictures = r.param("event_image_url");
		if (pictures != null || !edit) {
			e.pictureUrls = pictures == null ? "" : pictures;
		}
		if (VOTE.equals(e.type)) {
			e.anonymous = "1".equals(r.param("vote_anonymity")) ? "1" : "0";
			e.seeResults = "0".equals(r.param("check_results")) ? "0" : "1";
		}
		if (replaceOptions) {
			e.options.clear();
			for (int i = 0; i < items.size(); i++) {
				Option option = new Option();
				option.id = state.newId();
				option.content = items.get(i);
				option.order = String.valueOf(i + 1);
				option.createTime = e.updateTime;
				e.options.add(option);
			}
		}
		addMembers(e, r.param("event_member"));
		if (!edit) {
			e.id = state.newId();
			events.put(e.id, e);
		}
		return Json.ok().with("id", e.id);
	}

	/** EventsVoteDetailBean {message}: the event or vote as the user sees it; it is no longer new for them. */
	Object detail(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "eventVoteId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		Json message = listItem(e, userId);
		e.viewers.add(userId);
		message.with("content", e.content).with("events_time", e.eventsTime).with("register_deadline", e.deadline)
				.with("is_anonymous_vote", e.anonymous).with("is_able_see_results", e.seeResults)
				.with("status", e.status).with("update_time", e.updateTime).with("creater_id", e.createrId)
				.with("is_my", e.createrId.equals(userId) ? "1" : "0").with("vote_item", votedOption(e, userId));
		List<Json> comments = new ArrayList<Json>();
		for (int i = e.comments.size() - 1; i >= 0 && comments.size() < DETAIL_COMMENTS; i--) {
			comments.add(comment(e, e.comments.get(i)));
		}
		message.with("comment_list", comments);
		List<Json> votes = new ArrayList<Json>();
		if (VOTE.equals(e.type)) {
			List<Json> items = new ArrayList<Json>();
			for (Option option : e.options) {
				items.add(new Json().with("id", option.id).with("events_id", e.id)
						.with("vote_item_content", option.content).with("vote_item_order", option.order)
						.with("vote_item_number", String.valueOf(option.voters.size()))
						.with("create_time", option.createTime).with("vote_scale", scale(e, option))
						.with("is_voted", option.voters.containsKey(userId) ? "1" : "0"));
			}
			votes.add(new Json().with("vote_number", String.valueOf(totalVotes(e)))
					.with("check_results", canSeeResults(e, userId) ? "1" : "0").with("vote_items", items));
		}
		message.with("vote_list", votes);
		return new Json().with("result_code", "0").with("message", message);
	}

	/** An event's sign-up: before its deadline, once. */
	Object join(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (!EVENT.equals(e.type)) {
			return Json.fail("投票不能报名");
		}
		if (cancelled(e)) {
			return Json.fail("活动已取消");
		}
		if (e.joined.containsKey(userId)) {
			return Json.fail("您已参加了这个活动");
		}
		if (State.now().compareTo(e.deadline) > 0) {
			return Json.fail("报名已截止");
		}
		e.joined.put(userId, State.now());
		return Json.ok();
	}

	/** One vote per user for one option (option_id), before the deadline. */
	Object vote(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (!VOTE.equals(e.type)) {
			return Json.fail("活动不能投票");
		}
		if (cancelled(e)) {
			return Json.fail("投票已取消");
		}
		if (votedOption(e, userId).length() > 0) {
			return Json.fail("您已投过票");
		}
		if (State.now().compareTo(e.deadline) > 0) {
			return Json.fail("投票已截止");
		}
		String optionId = r.param("option_id", "optionId");
		for (Option option : e.options) {
			if (option.id.equals(optionId)) {
				option.voters.put(userId, State.now());
				return Json.ok();
			}
		}
		return Json.fail("没有这个选项");
	}

	Object praise(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (!e.praised.add(userId)) {
			return Json.fail("您已赞过");
		}
		return Json.ok();
	}

	/** The creator cancels; it is then over for everyone. */
	Object cancel(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (!e.createrId.equals(userId)) {
			return Json.fail("只有发起人可以取消");
		}
		if (cancelled(e)) {
			return Json.fail("已经取消了");
		}
		e.status = "1";
		e.updateTime = State.now();
		return Json.ok();
	}

	/** users ("a,b,") become members, so it shows in their lists. */
	Object invite(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (cancelled(e)) {
			return Json.fail("活动已取消");
		}
		int before = e.members.size();
		addMembers(e, r.param("users"));
		if (e.members.size() == before) {
			return Json.fail("没有可邀请的人");
		}
		return Json.ok().with("count", String.valueOf(e.members.size() - before));
	}

	/**
	 * EventsCommentsJsonWrap {result {since_id, max_id, comment_list}}: count (10) comments, newest
	 * first, newer than since_id and older than max_id ("0": no bound).
	 */
	Object listComments(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "eventId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		long since = number(r.param("since_id"));
		long max = number(r.param("max_id"));
		long count = number(r.param("count")) == 0 ? 10 : number(r.param("count"));
		List<Json> list = new ArrayList<Json>();
		String newest = String.valueOf(since);
		String oldest = String.valueOf(max);
		for (int i = e.comments.size() - 1; i >= 0 && list.size() < count; i--) {
			Comment c = e.comments.get(i);
			if ((since > 0 && number(c.id) <= since) || (max > 0 && number(c.id) >= max)) {
				continue;
			}
			if (list.isEmpty()) {
				newest = c.id;
			}
			oldest = c.id;
			list.add(comment(e, c));
		}
		return new Json().with("result", new Json().with("result_code", "0").with("since_id", newest)
				.with("max_id", oldest).with("comment_list", list));
	}

	Object addComment(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "eventId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		String content = trim(r.param("content"));
		if (content.length() == 0) {
			return Json.fail("评论内容不能为空");
		}
		Comment c = new Comment();
		c.id = state.newId();
		c.userId = userId;
		c.content = content;
		c.time = State.now();
		e.comments.add(c);
		return Json.ok().with("id", c.id);
	}

	/** The users ("a,b,") named in a comment are told (mentionsOf). */
	Object notifyUsers(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "eventId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		int told = 0;
		for (String id : new LinkedHashSet<String>(ids(r.param("users")))) {
			if (state.user(id) == null) {
				continue;
			}
			Mention m = new Mention();
			m.eventId = e.id;
			m.fromId = userId;
			m.content = r.param("content");
			m.time = State.now();
			List<Mention> list = mentions.get(id);
			if (list == null) {
				list = new ArrayList<Mention>();
				mentions.put(id, list);
			}
			list.add(m);
			told++;
		}
		if (told == 0) {
			return Json.fail("没有要提醒的人");
		}
		return Json.ok().with("count", String.valueOf(told));
	}

	/**
	 * VotePeopleDetailResult {result {vote_list}}: each option with its voters (no names for an
	 * anonymous vote); only when its creator lets everyone see it, or for the creator.
	 */
	Object voteResult(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "voteId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		if (!VOTE.equals(e.type)) {
			return Json.fail("这不是投票");
		}
		if (!canSeeResults(e, userId)) {
			return Json.fail("发起人没有公开投票结果");
		}
		List<Json> list = new ArrayList<Json>();
		for (Option option : e.options) {
			List<Json> people = new ArrayList<Json>();
			for (String voter : option.voters.keySet()) {
				User u = state.user(voter);
				people.add("1".equals(e.anonymous) || u == null ? new Json()
						: new Json().with("vote_people_id", u.id).with("vote_people_name", u.username));
			}
			list.add(new Json().with("id", option.id).with("is_voted", option.voters.containsKey(userId) ? "1" : "0")
					.with("vote_item_content", option.content).with("vote_item_number", option.order)
					.with("vote_people", people).with("vote_scale", scale(e, option)));
		}
		return new Json().with("result", new Json().with("result_code", "0").with("since_id", "0")
				.with("max_Id", "0").with("vote_list", list));
	}

	/**
	 * EventsVoteResult {result {participant_list}}: who joined the event (type "0") or voted (type
	 * "1", "匿名" for an anonymous vote), in order, page (from 1) of count.
	 */
	Object participants(Request r) {
		String userId = r.userId();
		Event e = events.get(r.param("id", "eventId"));
		Object refused = refuse(e, userId);
		if (refused != null) {
			return refused;
		}
		Map<String, String> who = new LinkedHashMap<String, String>();
		if (EVENT.equals(e.type)) {
			who.putAll(e.joined);
		} else {
			for (Option option : e.options) {
				who.putAll(option.voters);
			}
		}
		String type = r.param("type");
		if (type != null && !type.equals(e.type)) {
			who.clear();
		}
		long page = Math.max(1, number(r.param("page")));
		long count = number(r.param("count")) == 0 ? who.size() : number(r.param("count"));
		List<Json> list = new ArrayList<Json>();
		int index = 0;
		for (Map.Entry<String, String> entry : who.entrySet()) {
			if (index++ < (page - 1) * count || list.size() >= count) {
				continue;
			}
			User u = state.user(entry.getKey());
			boolean hidden = VOTE.equals(e.type) && "1".equals(e.anonymous);
			list.add(new Json().with("id", e.id + "-" + entry.getKey()).with("part_id", hidden ? null : entry.getKey())
					.with("events_id", e.id).with("type", e.type)
					.with("participant_icon", hidden || u == null ? null : u.imgUrl)
					.with("participant_name", hidden || u == null ? "匿名" : u.username)
					.with("add_time", entry.getValue()));
		}
		return new Json().with("result", new Json().with("result_code", "0").with("participant_list", list));
	}

	// ---- helpers ----

	/** A fail reply when there is no such event or the user may not see it, else null. */
	private Object refuse(Event e, String userId) {
		if (e == null) {
			return Json.fail("活动不存在");
		}
		if (state.user(userId) == null || !visible(e, userId)) {
			return Json.fail("您不是这个活动的参与人员");
		}
		return null;
	}

	/** EventsVoteListItemBean's fields (the detail adds the rest). */
	private Json listItem(Event e, String userId) {
		String voted = votedOption(e, userId).length() > 0 ? "1" : "0";
		String intro = e.content.length() > 40 ? e.content.substring(0, 40) : e.content;
		return new Json().with("id", e.id).with("type", e.type).with("name", e.name)
				.with("events_introduction", intro).with("create_time", e.createTime)
				.with("date_status", dateStatus(e))
				.with("is_joined", EVENT.equals(e.type) ? (e.joined.containsKey(userId) ? "1" : "0") : voted)
				.with("is_voted", voted).with("is_praised", e.praised.contains(userId) ? "1" : "0")
				.with("is_latest", e.viewers.contains(userId) || e.createrId.equals(userId) ? "0" : "1")
				.with("praise_number", String.valueOf(e.praised.size()))
				.with("participants_number",
						String.valueOf(EVENT.equals(e.type) ? e.joined.size() : totalVotes(e)))
				.with("picture_urls", e.pictureUrls);
	}

	private Json comment(Event e, Comment c) {
		User u = state.user(c.userId);
		return new Json().with("comment_id", c.id).with("Id", c.id).with("events_id", e.id)
				.with("comment_name", u == null ? "" : u.username).with("comment_time", c.time)
				.with("comment_content", c.content).with("comment_image_url", u == null ? null : u.imgUrl);
	}

	private String dateStatus(Event e) {
		String now = State.now();
		if (cancelled(e) || (EVENT.equals(e.type) ? now.compareTo(e.eventsTime) > 0 : now.compareTo(e.deadline) > 0)) {
			return "2";
		}
		return EVENT.equals(e.type) && now.compareTo(e.deadline) > 0 ? "1" : "0";
	}

	private static boolean cancelled(Event e) {
		return "1".equals(e.status);
	}

	private static boolean visible(Event e, String userId) {
		return e.createrId.equals(userId) || e.members.contains(userId);
	}

	/** Published it, joined it or voted in it. */
	private static boolean isMine(Event e, String userId) {
		return e.createrId.equals(userId) || e.joined.containsKey(userId) || votedOption(e, userId).length() > 0;
	}

	private static boolean canSeeResults(Event e, String userId) {
		return "1".equals(e.seeResults) || e.createrId.equals(userId);
	}

	/** The id of the option the user voted for, or "". */
	private static String votedOption(Event e, String userId) {
		for (Option option : e.options) {
			if (option.voters.containsKey(userId)) {
				return option.id;
			}
		}
		return "";
	}

	private static int totalVotes(Event e) {
		int total = 0;
		for (Option option : e.options) {
			total += option.voters.size();
		}
		return total;
	}

	/** The option's share of all votes in percent, rounded ("0" while nobody voted). */
	private static String scale(Event e, Option option) {
		int total = totalVotes(e);
		return String.valueOf(total == 0 ? 0 : Math.round(option.voters.size() * 100f / total));
	}

	private void addMembers(Event e, String ids) {
		for (String id : ids(ids)) {
			if (state.user(id) != null && !id.equals(e.createrId)) {
				e.members.add(id);
			}
		}
	}

	private static List<String> ids(String text) {
		List<String> list = new ArrayList<String>();
		for (String id : trim(text).split(",")) {
			if (id.trim().length() > 0) {
				list.add(id.trim());
			}
		}
		return list;
	}

	private static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	private static long number(String text) {
		try {
			return Long.parseLong(trim(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
