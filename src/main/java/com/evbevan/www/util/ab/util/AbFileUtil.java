package com.evbevan.www.util.ab.util;

import android.content.Context;

import com.evbevan.www.util.ab.http.AbHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

/**
 * 文件工具
 */
public class AbFileUtil {

	/** Progress of downloadFile, called on the downloading thread. */
	public interface DownFileListener {
		/** Percent done; the last call is exactly 100, once, when the file is complete. */
		void downFileHow(int how);

		void downFailure();
	}

	/**
	 * Downloads url (through AbHttpUtil.resolveUrl) on the caller's thread into
	 * dir + "/" + getCacheFileNameFromUrl(url) + the URL's extension (e.g. ".apk").
	 *
	 * @return the saved path, or null after downFailure()
	 */
	public static String downloadFile(String url, String dir, DownFileListener listener) {
		File file = new File(dir, getCacheFileNameFromUrl(url) + getSuffixFromUrl(url));
		try {
			HttpURLConnection conn = AbHttpUtil.open(url);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("HTTP " + code);
			}
			long total = conn.getContentLength();
			new File(dir).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						int pct = (int) Math.min(99, done * 100 / total);
						if (pct != last) {
							last = pct;
							listener.downFileHow(pct);
						}
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			file.delete();
			listener.downFailure();
			return null;
		}
		listener.downFileHow(100);
		return file.getPath();
	}

	/** 下载目录 (created if missing): under AbImageUtil.ZHONG_KAI, else the app's files dir. */
	public static String getFileDownloadDir(Context context) {
		File dir = new File(AbImageUtil.ZHONG_KAI, "download");
		if (!dir.mkdirs() && !dir.isDirectory()) {
			dir = new File(context.getFilesDir(), "download");
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** Stable file name of a URL: the lower-case hex md5 of it. */
	public static String getCacheFileNameFromUrl(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** ".ext" of the URL's last path segment, or "". */
	private static String getSuffixFromUrl(String url) {
		String path = url.replaceAll("[?#].*$", "");
		int s = path.indexOf("://");
		path = s < 0 ? path : path.indexOf('/', s + 3) < 0 ? "" : path.substring(path.indexOf('/', s + 3));
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 && dot < name.length() - 1 ? name.substring(dot) : "";
	}
}
