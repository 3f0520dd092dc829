package com.mx.garrano.http;

import android.content.Context;

import com.mx.garrano.utils.PreferencesUtils;
import com.mx.garrano.utils.Tools;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * 功能:用来处理Http请求(表单提交和文件上传), 阻塞调用, 不能在主线程使用
 */
public class HttpBase {
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private Context context;

	public HttpBase(Context context) {
		this.context = context;
	}

	/**
	 * 以表单方式提交数据, 返回服务器应答的内容; 失败(网络错误或非200应答)时返回null
	 */
	public String HttpPost(String posturl, List<? extends NameValuePair> nvps) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (nvps != null) {
				for (NameValuePair nvp : nvps) {
					// Pairs with no name are skipped. A null value is sent as an empty string,
					// e.g. ("a", null) becomes "a=".
					if (nvp == null || nvp.getName() == null) {
						continue;
					}
					// '&' goes only between pairs, so the pairs a=1 and b=2 give "a=1&b=2".
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
					body.append('=');
					body.append(URLEncoder.encode(nvp.getValue() == null ? "" : nvp.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(posturl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any status other than 200 returns null, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传本地文件, 返回服务器应答的内容(JSON), 失败时返回null
	 */
	public String uploadFile(String filePath, String actionUrl) {
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		return uploadFile(filePath, actionUrl, file.getName());
	}

	/**
	 * 上传本地文件, 以fileName作为上传的文件名
	 */
	public String uploadFile(String filePath, String actionUrl, String fileName) {
		// A missing path or a directory returns null without sending a request.
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			return upload(is, actionUrl, fileName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The file stream is closed here, not by upload.
			closeQuietly(is);
		}
	}

	/**
	 * 上传内存中的数据(例如压缩后的图片), path只用来取文件名
	 */
	public String uploadFile(String path, byte[] data, String actionUrl) {
		if (data == null) {
			return null;
		}
		try {
			// path must not be null: new File(null) throws NullPointerException, and only
			// IOException is caught here.
			return upload(new java.io.ByteArrayInputStream(data), actionUrl, new File(path).getName());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data 上传, 文件在名为file的部分中, token和basetoken放在地址参数中
	 */
	private String upload(InputStream is, String actionUrl, String fileName) throws IOException {
		// A random UUID as the boundary makes it unlikely to appear inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		String token = context == null ? "" : PreferencesUtils.getSharePreStr(context, "TOKEN");
		String query = "token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")
				+ "&basetoken=" + URLEncoder.encode(Tools.getBasetoken(), "UTF-8");
		// Adds '?' or '&' depending on whether actionUrl already has a query, e.g. "u?a=1" becomes
		// "u?a=1&token=...".
		String strUrl = actionUrl + (actionUrl.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder head = new StringBuilder();
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE_END);
			head.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes("UTF-8"));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// A CRLF after the file bytes, then "--boundary--", ends the multipart body. The
			// closing line must come last.
			out.write(LINE_END.getBytes());
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readText(conn.getInputStream());
		} finally {
			// Exceptions still propagate after the disconnect, and the uploadFile callers turn
			// them into null.
			conn.disconnect();
		}
	}

	/**
	 * Reads to the end and closes the stream. The bytes are always decoded as UTF-8, whatever
	 * charset the reply declares.
	 */
	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return new String(bos.toByteArray(), "UTF-8");
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
