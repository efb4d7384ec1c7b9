/*
 * Stores byte arrays and serialized objects as files in one directory, one file per key, with an
 * optional expiry and limits on total bytes and file count. open returns one DiskCache per
 * directory within a process, and each wraps a DiskStore that tracks total size, file count and
 * last-use times. Before a new file is counted, DiskStore deletes the least recently used files
 * until the limits hold. Timed puts prefix the data with a text header built by CacheCodec; reads
 * check that header, delete an expired entry and strip the header before returning. Existing files
 * are counted on a background thread started at open, so totals read right after opening may not
 * include them yet.
 */
package com.beltadex.magicen.adr.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {
	/**
	 * Keyed by absolute path plus a process id suffix; entries are never removed.
	 */
	private static Map<String, DiskCache> cacheMap = new HashMap<String, DiskCache>();
	private DiskStore store;

	private DiskCache(File cacheDir, long maxSize, int maxCount) {
		// Throws when the directory is missing and cannot be created.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
		}

		store = new DiskStore(cacheDir, maxSize, maxCount);
	}

	public static DiskCache open(File cacheDir) {
		// Default limits are 50000000 bytes in total and a file count of Integer.MAX_VALUE.
		return open(cacheDir, 50000000, Integer.MAX_VALUE);
	}

	/**
	 * Reads through getBytes, so the entry's last use is refreshed and any expiry header is
	 * stripped. Returns null when the key is missing, expired or fails to deserialize.
	 */
	public Object getObject(String key) {
		Object object = null;
		byte[] bytes = getBytes(key);
		if (bytes != null) {

			ObjectInputStream in = null;
			ByteArrayInputStream bais = null;
			try {
				bais = new ByteArrayInputStream(bytes);
				in = new ObjectInputStream(bais);
				object = in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

	public boolean remove(String key) {
		return store.deleteFile(key);
	}

	public static DiskCache open(File cacheDir, long maxSize, int maxCount) {
		// Joining a File to a string uses its path, so this lookup key equals the one stored
		// below.
		DiskCache cache = cacheMap.get(cacheDir.getAbsoluteFile() + pidSuffix());

		if (cache == null) {
			cache = new DiskCache(cacheDir, maxSize, maxCount);
			cacheMap.put(cacheDir.getAbsolutePath() + pidSuffix(), cache);
		}
		return cache;
	}

	private static String pidSuffix() {
		return "_" + android.os.Process.myPid();
	}

	/**
	 * The file name comes from the key's hashCode, so two keys with equal hashCodes share one file
	 * and overwrite each other.
	 */
	public void put(String key, byte[] data) {
		File file = store.fileFor(key);
		// 旧值先从总数里减掉，再计入新值
		remove(key);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			// Counted only after the write, so the size check sees the new file's real length.
			store.insertFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			// 写失败的残缺文件不登记
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param key
	 * @param data
	 * @param timeoutInSeconds
	 *            过期
	 */
	public void put(String key, byte[] data, int timeoutInSeconds) {
		// With timeout 60, the stored bytes begin with the 13-digit current time in milliseconds,
		// then "-60 ", then the data.
		put(key, CacheCodec.addHeader(timeoutInSeconds, data));
	}

	/**
	 * touchFile refreshes the last-use time even when the file is missing. The whole file is read
	 * into memory, and null is returned when it is missing, expired or unreadable.
	 */
	public byte[] getBytes(String key) {
		RandomAccessFile raf = null;
		try {
			File file = store.touchFile(key);
			if (!file.exists())
				return null;
			raf = new RandomAccessFile(file, "r");
			byte[] data = new byte[(int) raf.length()];
			raf.read(data);

			// The handle is closed before remove deletes the file; the second close in finally is
			// harmless.
			if (CacheCodec.isExpired(data)) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				remove(key);
				return null;
			}
			return CacheCodec.stripExpiryHeader(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void put(String key, Serializable data) {

		// -1 is the value meaning no expiry; the three-argument put sends it to the plain byte put
		// with no header.
		put(key, data, -1);
	}

	public void put(String key, Serializable data, int timeoutInSeconds) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			byte[] bytes = baos.toByteArray();
			// Any other value, zero included, adds a header; with zero the entry counts as expired
			// once the clock passes its write time.
			if (timeoutInSeconds != -1) {
				put(key, bytes, timeoutInSeconds);
			} else {
				put(key, bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Header layout: 13 bytes of write time in milliseconds, a '-', the timeout in seconds as
	 * decimal text, then one space before the payload.
	 */
	private static class CacheCodec {

		private static byte[] stripExpiryHeader(byte[] data) {
			if (hasHeader(data)) {
				// The payload begins just after the first space, which ends the header.
				int plainIndex = indexOf(data, ' ') + 1;
				return copyRange(data, plainIndex, data.length);
			} else {
				return data;
			}
		}

		private static String[] parseHeader(byte[] data) {
			if (hasHeader(data)) {
				String timestamp = new String(copyRange(data, 0, 13));
				// The timeout text lies between index 14, just past the '-', and the first space.
				String timeoutStr = new String(copyRange(data, 13 + 1, indexOf(data, ' ')));
				return new String[] { timestamp, timeoutStr };
			} else {
				return null;
			}
		}

		private static boolean hasHeader(byte[] data) {
			// The first space must lie past index 14, so at least one timeout digit sits between
			// the '-' and the space.
			return data != null && data.length > 15 && data[13] == '-'
					&& indexOf(data, ' ') > 14;
		}

		private static boolean isExpired(byte[] data) {
			String[] fields = parseHeader(data);
			if (fields != null && fields.length == 2) {
				String timestamp = fields[0];
				while (timestamp.startsWith("0")) {
					timestamp = timestamp.substring(1, timestamp.length());
				}
				Long timestampLong = Long.valueOf(timestamp);
				Long timeoutLong = Long.valueOf(fields[1]);
				Long now = System.currentTimeMillis();
				// With timeout 60, the entry expires once more than 60000 ms have passed since the
				// header's time. Data without a header never expires.
				if (now > timestampLong + timeoutLong * 1000) {
					return true;
				}
			}
			return false;
		}

		private static byte[] addHeader(int timeoutInSeconds, byte[] data) {
			byte[] header = makeHeader(timeoutInSeconds).getBytes();
			byte[] withHeader = new byte[header.length + data.length];
			System.arraycopy(header, 0, withHeader, 0, header.length);
			System.arraycopy(data, 0, withHeader, header.length, data.length);
			return withHeader;
		}

		/**
		 * Compares each byte with the character's value, which matches the ASCII '-' and space
		 * used in the header.
		 */
		private static int indexOf(byte[] data, char c) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == c) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Copies bytes from index from up to, but not including, to. When to is past the end, the
		 * copy is zero-padded to full length. It throws when from is greater than to.
		 */
		private static byte[] copyRange(byte[] original, int from, int to) {
			int newLength = to - from;
			if (newLength < 0) {
				throw new IllegalArgumentException(from + " > " + to);
			}
			byte[] copy = new byte[newLength];
			System.arraycopy(
					original,
					from,
					copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}

		private static String makeHeader(int timeoutInSeconds) {
			String dateStr = System.currentTimeMillis() + "";
			while (dateStr.length() < 13) {
				dateStr = "" + dateStr;
			}
			dateStr = dateStr + "-" + timeoutInSeconds + " ";
			return dateStr;
		}

	}

	public class DiskStore {

		/**
		 * Maps each file to its last-use time in milliseconds; evictOldest deletes the file with
		 * the smallest time.
		 */
		private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());
		protected File dir;
		private final long maxSize;
		private final int maxCount;
		private final AtomicLong cacheSize;
		private final AtomicInteger cacheCount;

		private DiskStore(File dir, long maxSize, int maxFileCount) {
			this.dir = dir;
			this.maxSize = maxSize;
			this.maxCount = maxFileCount;
			this.cacheSize = new AtomicLong();
			this.cacheCount = new AtomicInteger();
			calculateCacheSizeAndCacheCount();
		}

		/**
		 * touchFile adds a map entry, which is then removed whether or not the delete succeeded;
		 * size and count drop only on a successful delete.
		 */
		private boolean deleteFile(String key) {
			File file = touchFile(key);
			long fileSize = sizeOf(file);
			boolean result = file.delete();
			if (result) {
				cacheSize.addAndGet(-fileSize);
				cacheCount.addAndGet(-1);
			}
			lastUsageDates.remove(file);
			return result;
		}

		private void calculateCacheSizeAndCacheCount() {
			// 开个线程去计算, 把 lastUsageDates 加满
			new Thread(new Runnable() {

				@Override
				public void run() {
					int size = 0;
					int count = 0;
					File[] cachedFiles = dir.listFiles();
					// Totals are set only when the directory could be listed.
					if (cachedFiles != null) {
						for (File cachedFile : cachedFiles) {
							size += sizeOf(cachedFile);
							count += 1;
							lastUsageDates.put(cachedFile, cachedFile.lastModified());
						}
						cacheSize.set(size);
						cacheCount.set(count);
					}
				}

			}).start();
		}

		/**
		 * Example for the count loop: with maxCount 2 and two files counted, one file is evicted,
		 * bringing the count to 1, and then the new file brings it back to 2. Example for the size
		 * loop: with maxSize 100, 90 bytes held and a 30-byte file, files are evicted until at
		 * most 70 bytes remain.
		 */
		private void insertFile(File file) {
			// 做检测
			int curCacheCount = cacheCount.get();
			// 如果文件数量超过最大数量
			while (curCacheCount + 1 > maxCount) {
				long freedSize = evictOldest();
				cacheSize.addAndGet(-freedSize);
				curCacheCount = cacheCount.addAndGet(-1);
			}

			cacheCount.addAndGet(1);

			long valueSize = sizeOf(file);
			long curCacheSize = cacheSize.get();
			while (curCacheSize + valueSize > maxSize) {
				long freedSize = evictOldest();
				curCacheSize = cacheSize.addAndGet(-freedSize);
			}
			cacheSize.addAndGet(valueSize);

			Long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			lastUsageDates.put(file, currentTime);
		}

		private File touchFile(String key) {
			File file = fileFor(key);
			Long currentTime = System.currentTimeMillis();
			file.setLastModified(currentTime);
			lastUsageDates.put(file, currentTime);
			return file;
		}

		private long sizeOf(File file) {
			return file.length();
		}

		private File fileFor(String key) {
			// The file name is the key's hashCode in decimal, which may be negative.
			return new File(dir, "" + key.hashCode());
		}

		/**
		 * Returns the bytes freed, or 0 when nothing is tracked; the callers subtract this from
		 * the total.
		 */
		private long evictOldest() {
			if (lastUsageDates.isEmpty()) {
				return 0;
			}
			Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
			File leastRecentlyUsedFile = null;
			Long oldestUsage = null;
			// Collections.synchronizedMap requires holding the map's lock while iterating its
			// entry set.
			synchronized (lastUsageDates) {
				for (Map.Entry<File, Long> entry : entries) {
					if (leastRecentlyUsedFile == null) {
						leastRecentlyUsedFile = entry.getKey();
						oldestUsage = entry.getValue();
					} else {
						Long lastValueUsage = entry.getValue();
						if (lastValueUsage < oldestUsage) {
							oldestUsage = lastValueUsage;
							leastRecentlyUsedFile = entry.getKey();
						}
					}
				}
			}
			long fileSize = sizeOf(leastRecentlyUsedFile);
			// 文件已不在（查过的缺失键）的记录也要移除，否则它一直最旧，淘汰循环不停
			if (leastRecentlyUsedFile.delete() || !leastRecentlyUsedFile.exists()) {
				lastUsageDates.remove(leastRecentlyUsedFile);
			}
			return fileSize;
		}
	}

}
