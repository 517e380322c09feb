// Server stand-in (not part of the app): the company address book (orglist1.do).
package server;

import java.util.ArrayList;
import java.util.List;

import server.State.Friend;
import server.State.User;
import server.State.UserOrg;

/** orglist1.do: the whole org tree, its people and their places, and the caller's friends. */
public class OrgHandlers implements StandInServer.Area {
	@Override
	public void register(StandInServer server) {
		final State state = server.state;
		server.url("mobile/org/orglist1.do", new StandInServer.Handler() {
			@Override
			public Object handle(Request r) {
				return orgList(state, r.userId());
			}
		});
	}

	/** SucAddressBean: org (AddressBean), userinfo (UserBean), userorg (AddressAndUserBean), myfriend (UserBean with the friend fields). */
	static Json orgList(State state, String userId) {
		List<Json> people = new ArrayList<Json>();
		for (User user : state.users.values()) {
			for (UserOrg link : state.userorgs) {
				if (user.id.equals(link.userid) && state.orgs.containsKey(link.orgid)) {
					people.add(state.userBean(user));
					break;
				}
			}
		}
		List<Json> myFriends = new ArrayList<Json>();
		for (Friend friend : state.friends) {
			User other = state.user(friend.friendid);
			if (other != null && friend.userid.equals(userId)) {
				myFriends.add(state.userBean(other).with("oppositeid", other.id).with("userid", other.id)
						.with("name", other.username).with("status", friend.status)
						.with("invitetime", friend.invitetime).with("uuid", friend.uuid));
			}
		}
		return Json.ok().with("org", new ArrayList<State.Org>(state.orgs.values())).with("userinfo", people)
				.with("userorg", state.userorgs).with("myfriend", myFriends);
	}
}
