package com.mx.garrano.utils;

import android.content.Context;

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
import java.util.HashMap;
import java.util.Map;

/**
 * 轻量的本地缓存: 字符串和可序列化对象保存在应用缓存目录的ACache文件夹中, 每个键一个文件,
 * 可以带有效期(秒), 过期后读取返回null并删除
 */
public class ACache {
	private static final String CACHE_DIR = "ACache";
	private static final long NO_EXPIRY = -1L;
	/**
	 * There is one instance per absolute directory path, so the synchronized read and write
	 * methods serialize all callers in the process on that directory.
	 */
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), CACHE_DIR);
		synchronized (INSTANCES) {
			ACache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	/** 保存字符串 */
	public void put(String key, String value) {
		// A null value deletes the entry instead of storing it.
		putBytes(key, value == null ? null : toBytes(value), NO_EXPIRY);
	}

	/** 保存字符串, saveTime秒后过期 */
	public void put(String key, String value, int saveTime) {
		// Multiplying by 1000L keeps the milliseconds in a long. In int, the product would
		// overflow above 2,147,483 seconds, about 24.8 days.
		putBytes(key, value == null ? null : toBytes(value),
				System.currentTimeMillis() + saveTime * 1000L);
	}

	/** 保存可序列化对象 */
	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	/** 保存可序列化对象, saveTime秒后过期(小于0为不过期) */
	public void put(String key, Serializable value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			putBytes(key, baos.toByteArray(),
					saveTime < 0 ? NO_EXPIRY : System.currentTimeMillis() + saveTime * 1000L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取字符串, 没有或已过期返回null */
	public String getAsString(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 读取对象, 没有, 已过期或不能读出时返回null */
	public Object getAsObject(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// Any deserialization failure, such as a changed class, returns null rather than
			// throwing.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 删除 */
	public boolean remove(String key) {
		return newFile(key).delete();
	}

	private File newFile(String key) {
		// The file name is the key's hashCode, "_", then the key length in hex: "abc" becomes
		// "96354_3", and a null key maps to "0_0". Different keys can share a name, which is why
		// the key is also stored inside the file.
		return new File(cacheDir, String.valueOf(key == null ? 0 : key.hashCode()) + "_"
				+ Integer.toHexString(key == null ? 0 : key.length()));
	}

	private static byte[] toBytes(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (IOException e) {
			return value.getBytes();
		}
	}

	/** 文件内容: 键, 过期时间(毫秒, -1为不过期), 数据 */
	private synchronized void putBytes(String key, byte[] data, long expiry) {
		if (data == null) {
			remove(key);
			return;
		}
		File file = newFile(key);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(file));
			// Record layout is key (modified UTF-8, at most 65535 bytes), expiry, data length,
			// then data. A truncated file fails readFully and reads as a miss.
			out.writeUTF(key);
			out.writeLong(expiry);
			out.writeInt(data.length);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private synchronized byte[] getBytes(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		DataInputStream in = null;
		boolean expired = false;
		try {
			in = new DataInputStream(new FileInputStream(file));
			String storedKey = in.readUTF();
			// When another key shares the file name, this read is a miss and that key's file is
			// left alone.
			if (!storedKey.equals(key)) {
				return null;
			}
			long expiry = in.readLong();
			if (expiry != NO_EXPIRY && System.currentTimeMillis() > expiry) {
				expired = true;
				return null;
			}
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// The expired file is deleted only after its stream is closed. This sits in finally so
			// it also runs after the early return.
			if (expired) {
				file.delete();
			}
		}
	}
}
