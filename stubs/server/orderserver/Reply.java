/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * Small helpers for reply objects: {"<Key>": {"Result": "Success" | "Failure", "Message": ...}}.
 */
package orderserver;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
	public static final String SUCCESS = "Success";
	public static final String FAILURE = "Failure";

	/** {"Result": "Success", "Message": message} */
	public static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("Result", SUCCESS).put("Message", message);
	}

	/** {"Result": "Failure", "Message": message} */
	public static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("Result", FAILURE).put("Message", message);
	}

	/** {key: value} */
	public static JSONObject wrap(String key, Object value) throws JSONException {
		return new JSONObject().put(key, value == null ? JSONObject.NULL : value);
	}
}
