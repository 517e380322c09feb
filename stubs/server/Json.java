// Server stand-in (not part of the app): a reply object, written as a JSON object in insertion order.
package server;

import java.util.LinkedHashMap;

/**
 * Handlers return one of these (or any object Gson can write) shaped as the bean the app parses.
 * ok() starts with result_code 0; fail() sets result_code 1 and the message under every name the
 * app's beans read it from (error, error_message, error_msg).
 */
public class Json extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static Json ok() {
		return new Json().with("result_code", 0);
	}

	public static Json fail(String message) {
		return new Json().with("result_code", 1).with("error", message).with("error_message", message)
				.with("error_msg", message);
	}

	public Json with(String key, Object value) {
		put(key, value);
		return this;
	}
}
