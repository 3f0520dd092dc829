package com.mx.garrano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 磁盘缓存: 目录中每个条目的第i个值存为文件"key.i"; 写入时先写"key.i.tmp", 提交时改名;
 * flush时按最近使用时间删除最旧的文件, 直到总大小不超过maxSize
 */
public final class DiskLruCache {
	private static final String TMP_SUFFIX = ".tmp";
	/** 正在编辑的条目(目录路径 + "/" + key), 同一个条目同时只能有一个Editor */
	private static final Set<String> EDITING = new HashSet<String>();

	private final File directory;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;

	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
			throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		return new DiskLruCache(directory, appVersion, valueCount, maxSize);
	}

	private File cleanFile(String key, int index) {
		return new File(directory, key + "." + index);
	}

	private File dirtyFile(String key, int index) {
		return new File(directory, key + "." + index + TMP_SUFFIX);
	}

	/**
	 * 条目的快照, 没有或不完整时返回null
	 */
	public synchronized Snapshot get(String key) throws IOException {
		InputStream[] ins = new InputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++) {
				File file = cleanFile(key, i);
				ins[i] = new FileInputStream(file);
				// Reading refreshes the modification time. Since flush evicts by that time,
				// recently read entries survive longest.
				file.setLastModified(System.currentTimeMillis());
			}
		} catch (FileNotFoundException e) {
			for (InputStream in : ins) {
				if (in != null) {
					in.close();
				}
			}
			return null;
		}
		return new Snapshot(key, ins);
	}

	/**
	 * 编辑条目, 该条目正在被编辑时返回null
	 */
	public Editor edit(String key) throws IOException {
		// The set is static, so two instances opened on the same directory still refuse a second
		// editor for the same key.
		String id = directory.getAbsolutePath() + "/" + key;
		synchronized (EDITING) {
			if (EDITING.contains(id)) {
				return null;
			}
			EDITING.add(id);
		}
		return new Editor(key, id);
	}

	/**
	 * 删除最旧的文件直到总大小不超过maxSize
	 */
	public synchronized void flush() throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			// Temporary files from open edits neither count toward the size nor get evicted.
			if (!f.getName().endsWith(TMP_SUFFIX)) {
				size += f.length();
			}
		}
		if (size <= maxSize) {
			return;
		}
		// Files are sorted oldest first and evicted one by one, so an entry may lose only some of
		// its values. get then reports it as missing.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (size <= maxSize) {
				break;
			}
			if (f.getName().endsWith(TMP_SUFFIX)) {
				continue;
			}
			long len = f.length();
			if (f.delete()) {
				// Size drops only for files actually deleted, so after a failed delete the next
				// oldest files are tried.
				size -= len;
			}
		}
	}

	/**
	 * 删除整个缓存目录
	 */
	public synchronized void delete() throws IOException {
		deleteContents(directory);
		directory.delete();
	}

	private static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete() && file.exists()) {
				throw new IOException("failed to delete " + file);
			}
		}
	}

	public int getAppVersion() {
		return appVersion;
	}

	/** 条目的值 */
	public final class Snapshot {
		private final String key;
		private final InputStream[] ins;

		private Snapshot(String key, InputStream[] ins) {
			this.key = key;
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}

		public String getKey() {
			return key;
		}

		public void close() {
			for (InputStream in : ins) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 条目的编辑: 写入临时文件, commit后生效, abort放弃 */
	public final class Editor {
		private final String key;
		private final String id;
		private boolean done;

		private Editor(String key, String id) {
			this.key = key;
			this.id = id;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return new FileOutputStream(dirtyFile(key, index));
		}

		public void commit() throws IOException {
			if (done) {
				throw new IllegalStateException("already committed or aborted");
			}
			try {
				for (int i = 0; i < valueCount; i++) {
					File dirty = dirtyFile(key, i);
					File clean = cleanFile(key, i);
					// Values not written in this edit keep their previous committed file.
					if (dirty.exists()) {
						// The old file is deleted first, since File.renameTo onto an existing file
						// behaves differently across platforms.
						clean.delete();
						if (!dirty.renameTo(clean)) {
							throw new IOException("cannot rename " + dirty);
						}
					}
				}
			} finally {
				// The key is released even when a rename fails, so a later edit can start.
				finish();
			}
		}

		public void abort() throws IOException {
			// Calling abort after commit, or a second time, does nothing.
			if (done) {
				return;
			}
			for (int i = 0; i < valueCount; i++) {
				dirtyFile(key, i).delete();
			}
			finish();
		}

		private void finish() {
			done = true;
			synchronized (EDITING) {
				EDITING.remove(id);
			}
		}
	}
}
