/*
 * Uploads one local file per call as a multipart POST, tagged as file, image or voice. The three
 * public methods differ only in that tag; post checks the file, writes the userid and type fields,
 * then the file part, closes the body, and turns a 200 reply into a NormalBean. One shared
 * instance holds the application context, which post uses to read the user id.
 */
package com.syvero.toon.common;

import android.content.Context;

import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.util.LogUtil;
import com.syvero.toon.util.RequestUtil;
import com.syvero.toon.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;

/**
 * 把本地文件以HTTP multipart POST传到服务器(mobile/file/upload.do)，应答是NormalBean：
 * fileurl.original为文件地址，图片另有缩略图地址fileurl.thumbnail。
 * 在调用线程上同步执行；没传成(文件不存在、网络错误、应答不对或result_code不为0)时返回null。
 */
public class FileUploader {

	static final String UPLOAD_PATH = "mobile/file/upload.do";

	private static FileUploader instance;

	private final Context context;

	private FileUploader(Context context) {
		// Keeping the application context means the singleton does not hold on to an Activity that
		// was passed in.
		this.context = context.getApplicationContext();
	}

	public static synchronized FileUploader getInstance(Context context) {
		if (instance == null) {
			instance = new FileUploader(context);
		}
		return instance;
	}

	/** 普通文件 */
	public NormalBean upload(File file) {
		return post(file, "file");
	}

	/** 图片：服务器另生成缩略图 */
	public NormalBean uploadImage(File file) {
		return post(file, "image");
	}

	/** 语音 */
	public NormalBean uploadVoice(File file) {
		return post(file, "voice");
	}

	private NormalBean post(File file, String type) {
		if (file == null || !file.isFile()) {
			LogUtil.log("上传的文件不存在: " + file);
			return null;
		}
		// A random UUID boundary is very unlikely to appear inside the file bytes, where it would
		// end the part early.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(RequestUtil.buildUrl(null, UPLOAD_PATH)).openConnection();
			// Connecting may take up to 10 s and each read of the reply up to 60 s.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			String userId = UserPrefs.getInstance(context).getUserId();
			// Without a stored user id the userid field is left out and the upload still goes
			// ahead.
			if (userId != null) {
				writeField(out, boundary, "userid", userId);
			}
			writeField(out, boundary, "type", type);
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// The closing boundary ends in two dashes; closing the stream finishes the body before
			// the response code is read.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log("上传失败 HTTP " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream replyIn = conn.getInputStream();
			try {
				copy(replyIn, reply);
			} finally {
				replyIn.close();
			}
			NormalBean bean = JsonParser.parseNormalBean(reply.toString("UTF-8"));
			// A parsed reply still counts as failed when result_code is not 0 or fileurl is
			// missing, so callers can rely on fileurl in any non-null result.
			if (bean == null || bean.result_code != 0 || bean.fileurl == null) {
				LogUtil.log("上传失败: " + reply.toString("UTF-8"));
				return null;
			}
			return bean;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path, including early returns and caught exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeField(OutputStream out, String boundary, String name, String value)
			throws IOException {
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8192-byte chunks until read returns -1; the last chunk may be shorter.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
