/*
 * Blocking HTTP helpers that the screens call for every server request. getHttpPost builds a UTF-8
 * form body from the pairs and writes it, while getJSONUrl sends a plain GET. Both hand the
 * connection to read, which drains the whole response into a UTF-8 string. Any IOException is
 * printed and turned into "", including the one getInputStream throws for an error status, so
 * callers see an empty body rather than an exception.
 */
package com.valdelia.doballtv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class JsonUtil {

	// POST the pairs form-encoded and return the body; an empty body when the server can't be read
	public static String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				// The '&' goes only between pairs, so two pairs give "a=1&b=2" with none leading.
				if (form.length() > 0) form.append('&');
				// Names and values are percent-encoded, so "se&cret=1" is sent as se%26cret%3D1
				// and cannot split the form; a null value is sent as an empty one.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// GET and return the body; an empty body when the server can't be read
	public static String getJSONUrl(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1 at end of stream, so a body of any length
		// is kept whole.
		for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
