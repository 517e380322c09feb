// Server stand-in (not part of the app): message categories (findMessage.do) and their announcements and shares (listShare.do).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.State.Category;
import server.State.Share;

/**
 * findMessage.do lists the categories with isRead "0" while one of their shares is unread by the
 * caller; listShare.do pages a category's shares, newest first. A share is read once its detail
 * is fetched (whoever serves the detail adds the reader to Share.readBy).
 */
public class ShareHandlers implements StandInServer.Area {
	static final int PAGE = 10;

	@Override
	public void register(StandInServer server) {
		final State state = server.state;
		server.url("mobile/message/findMessage.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				String userId = r.userId();
				List<Json> list = new ArrayList<Json>();
				for (Category category : state.categories) {
					String read = "1";
					for (Share share : state.shares) {
						if (category.id.equals(share.typeid) && !share.readBy.contains(userId)) {
							read = "0";
						}
					}
					list.add(new Json().with("id", category.id).with("messageName", category.messageName)
							.with("no", category.no).with("icon", category.icon).with("isRead", read));
				}
				return Json.ok().with("messagelist", list);
			}
		});
		server.url("mobile/share/listShare.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return listShare(state, r);
			}
		});
	}

	/** MsgList_resBean: list_message (MsgList_ItemBean, 10 a page, page from 1), islast "0" on the last page, top_images on page 1. */
	static Json listShare(State state, Request r) {
		String userId = r.userId();
		String typeid = r.param("typeid");
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(r.param("page")));
		} catch (NumberFormatException e) {
			// first page
		}
		List<Share> found = new ArrayList<Share>();
		for (Share share : state.shares) {
			if (typeid == null || typeid.equals(share.typeid)) {
				found.add(share);
			}
		}
		Collections.sort(found, new Comparator<Share>() {
			@Override
			public int compare(Share a, Share b) {
				return b.createdate.compareTo(a.createdate);
			}
		});
		List<Json> items = new ArrayList<Json>();
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			items.add(item(state, found.get(i), userId));
		}
		List<Json> top = new ArrayList<Json>();
		for (int i = 0; page == 1 && i < found.size() && top.size() < 3; i++) {
			if (found.get(i).imgUrl != null) {
				top.add(item(state, found.get(i), userId));
			}
		}
		return Json.ok().with("islast", page * PAGE >= found.size() ? "0" : "1").with("list_message", items)
				.with("top_images", top);
	}

	static Json item(State state, Share share, String userId) {
		return new Json().with("id", share.id).with("userId", userId).with("title", share.title)
				.with("imgUrl", share.imgUrl).with("createdate", share.createdate).with("synopsis", share.synopsis)
				.with("url", state.baseUrl + "mobile/share/Shareinfo.do?id=" + share.id)
				.with("isRead", share.readBy.contains(userId) ? "1" : "0");
	}
}
