// Stand-in for the app's backend: the error answer of one call.
package stubserver;

/**
 * An error answer. AUTH = token missing or unknown ("102" on /mkm/api and /v5, "401" on /shop);
 * FAIL = refused input ("1" on /mkm/api, "400" on /v5 and /shop); any other code is sent as it is.
 */
public class ApiError extends Exception {
	public static final String AUTH = "auth";
	public static final String FAIL = "fail";
	final String code;
	final Object data;

	public ApiError(String code, String msg) {
		this(code, msg, null);
	}

	public ApiError(String code, String msg, Object data) {
		super(msg);
		this.code = code;
		this.data = data;
	}

	public static ApiError fail(String msg) {
		return new ApiError(FAIL, msg);
	}

	String code(String key) {
		boolean shop = key != null && key.startsWith("shop/");
		boolean v5 = key != null && key.startsWith("v5/");
		if (AUTH.equals(code)) {
			return shop ? "401" : "102";
		}
		if (FAIL.equals(code)) {
			return shop || v5 ? "400" : "1";
		}
		return code;
	}
}
