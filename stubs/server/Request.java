// Server stand-in (not part of the app): one request to a path handler, from a `url` head or over HTTP.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * path is the registered path the request was dispatched to (e.g. mobile/room/roomInfo.do);
 * session is the socket session for a `url` head and null over HTTP; files holds the file parts
 * of a multipart upload, by field name.
 */
public class Request {
	public final String path;
	public final Session session;
	public final Map<String, String> params;
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	public final State state;

	public Request(String path, Session session, Map<String, String> params, State state) {
		this.path = path;
		this.session = session;
		this.params = params;
		this.state = state;
	}

	/** The first non-empty value among the names (callers spell one key several ways), or null. */
	public String param(String... names) {
		for (String name : names) {
			String value = params.get(name);
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		return null;
	}

	/** The caller's user id: a userId/userid/user_id parameter, else the session's logged-in user. */
	public String userId() {
		String id = param("userId", "userid", "user_id");
		if ((id == null || id.equals("-1")) && session != null) {
			id = session.userId;
		}
		return id;
	}

	/** The first uploaded file, whatever its field name, or null. */
	public Upload file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}

	/** One file part of a multipart request. */
	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		public Upload(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}
}
