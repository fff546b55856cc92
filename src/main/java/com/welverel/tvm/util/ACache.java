package com.welverel.tvm.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件缓存：每个 key 一个文件，首行是过期时间（毫秒），其后是值
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	/**
	 * @param saveTime 保存的秒数
	 */
	public void put(String key, String value, int saveTime) {
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8")) {
			out.write(deadline + "\n" + value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有或已过期时为 null
	 */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		StringBuilder value = new StringBuilder();
		long deadline;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			deadline = Long.parseLong(in.readLine());
			char[] buf = new char[1024];
			for (int n; (n = in.read(buf)) != -1; ) {
				value.append(buf, 0, n);
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		if (System.currentTimeMillis() > deadline) {
			remove(key);
			return null;
		}
		return value.toString();
	}

	public void remove(String key) {
		file(key).delete();
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
