package cn.garrilix.motu.share.qweibo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoding of query strings the way OAuth 1.0 wants it (RFC 3986: only letters, digits and
 * "-._~" stay as they are).
 */
public class QHttpUtil {

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Undoes form encoding: "%xx" escapes and "+" for a space.
	 */
	public static String formParamDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins the parameters as name=value pairs, both encoded, in list order.
	 */
	public static String encodeParameters(List<QParameter> params) {
		StringBuilder sb = new StringBuilder();
		for (QParameter p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Splits "a=1&b=2" into its pairs; the values stay encoded.
	 */
	public static List<QParameter> getQueryParameters(String queryString) {
		List<QParameter> list = new ArrayList<QParameter>();
		if (queryString == null) {
			return list;
		}
		for (String pair : queryString.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				list.add(new QParameter(pair, ""));
			} else {
				list.add(new QParameter(pair.substring(0, eq), pair.substring(eq + 1)));
			}
		}
		return list;
	}
}
