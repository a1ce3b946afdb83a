// Stand-in for ASimpleCache (org.afinal.simplecache.ACache, not served by Maven Central): a small
// file cache in the context's cache dir; each entry may carry a lifetime in seconds.
package org.afinal.simplecache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 每个键一个文件：先是到期时刻（毫秒，0 为永不过期），后面是内容（字符串为UTF-8，对象为Java序列化）。
 */
public class ACache {
	/**
	 * Unlike ASimpleCache, which evicts least recently used files past a size or count limit, this
	 * stub has no limit: entries go only on remove or on reading one past its deadline.
	 */
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/**
	 * ASimpleCache reuses one instance per directory; this stub builds a new one on each call, so
	 * instances share only the files.
	 */
	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8), 0);
	}

	public void put(String key, String value, int saveTime) {
		write(key, value.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() + saveTime * 1000L);
	}

	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			write(key, bytes.toByteArray(), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public JSONArray getAsJSONArray(String key) {
		String json = getAsString(key);
		if (json == null) {
			return null;
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		try {
			return new File(dir, "key_" + URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private void write(String key, byte[] data, long deadline) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			out.writeLong(deadline);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 过期的条目删除并返回 null
	private byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			long deadline = in.readLong();
			byte[] data = new byte[(int) f.length() - 8];
			in.readFully(data);
			in.close();
			if (deadline != 0 && System.currentTimeMillis() > deadline) {
				f.delete();
				return null;
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
