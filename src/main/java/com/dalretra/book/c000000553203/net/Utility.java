/*
 * Sends one HTTP request with HttpURLConnection and returns the body as text. Parameters are
 * form-encoded in UTF-8 and go into the URL for GET or into the body for POST. Every request
 * carries the headers collected by setRequestHeader. Any status other than 200, and any
 * IOException, surfaces as a NetException. A gzip body is unpacked before it is decoded as UTF-8.
 */
package com.dalretra.book.c000000553203.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP请求工具
 */
public class Utility {

	/**
	 * 15 s to connect and 30 s between reads, applied to every request.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** 每个请求都带上的请求头 */
	private static Map<String, String> requestHeaders = new LinkedHashMap<String, String>();

	/**
	 * Setting an existing name again replaces its value. The LinkedHashMap keeps headers in the
	 * order their names were first added.
	 */
	public static void setRequestHeader(String name, String value) {
		requestHeaders.put(name, value);
	}

	/**
	 * 发送请求并返回应答内容
	 * 
	 * @param method
	 *            GET：参数放在URL中；POST：参数放在请求体中
	 */
	public static String openUrl(Context context, String url, String method,
			NetParameters params, AccessToken token) throws NetException {
		String query = encodeUrl(params);
		// Any method other than POST (case-insensitive), including null, is sent as GET.
		boolean isPost = "POST".equalsIgnoreCase(method);
		if (!isPost && query.length() > 0) {
			url = url + (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(isPost ? "POST" : "GET");
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
			if (isPost) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 is accepted. Any other code, such as 204 or 404, becomes a NetException
			// naming the code and the URL; it is not an IOException, so it passes the catch below
			// unchanged.
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new NetException("HTTP " + code + ": " + url);
			}
			InputStream in = con.getInputStream();
			// The body is unpacked only when the server declares gzip in Content-Encoding.
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return read(in);
		} catch (IOException e) {
			throw new NetException(e.toString(), e);
		} finally {
			// Runs on every path, after read has consumed and closed the body.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static String encodeUrl(NetParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; params != null && i < params.size(); i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one, so the pair reads "k=".
				String value = params.getValue(i) == null ? "" : params.getValue(i);
				// URLEncoder encodes a space as '+', so "a b" becomes "a+b".
				sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not occur in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * Reads to end of stream in 4 KB chunks and closes the stream even when a read fails.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, len);
			}
			// Decoding happens only after the whole body is collected, so a multi-byte character
			// split across two chunks still decodes correctly.
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
