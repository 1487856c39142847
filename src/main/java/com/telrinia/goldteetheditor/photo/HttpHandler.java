/*
 * Fetches a URL with a plain GET and returns the whole response body decoded as UTF-8, or null on
 * any IOException, which getInputStream also throws for an error status such as 404.
 */
package com.telrinia.goldteetheditor.photo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

	// GET the url; the body as a String, or null on any failure
	public String makeServiceCall(String reqUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, and only the n filled bytes of each chunk are
			// written.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
