// Server stand-in (not part of the app): one frame of the socket protocol, shaped like the app's bean.Head.
package server;

/**
 * The fields and names of com.syvero.toon.bean.Head, as Gson writes and reads them. Null fields
 * are left out of the JSON; sortid keeps the app's default -1.
 */
public class Head {
	public String id;
	public String to;
	public String from;
	public String username;
	public String password;
	public String msgtype;
	public String type;
	public String error;
	public int contentLength;
	public int groupid;
	public int length;
	public String device;
	public String date;
	public String result;
	public String content;
	public String voicetime;
	public String imageWidth;
	public String imageHeight;
	public String msgid;
	public String loginpwdstatus;
	public int sortid = -1;
	public int offlinecount = 0;
	public String userids;
	public String groupids;
	public String userid;

	public Head() {
	}

	public Head(String type) {
		this.type = type;
		this.date = State.now();
	}

	/** A field-by-field copy, for relaying one head to several sessions. */
	public Head copy() {
		return State.GSON.fromJson(State.GSON.toJson(this), Head.class);
	}

	@Override
	public String toString() {
		Head shown = copy();
		if (shown.password != null) {
			shown.password = "***";
		}
		return State.GSON.toJson(shown);
	}
}
