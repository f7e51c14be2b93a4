/*
 * Downloads a file in parallel segments using HTTP byte ranges into one preallocated temp file,
 * checks each segment, and falls back to mirror servers or the source URL when a segment fails.
 * start creates the thread pool and HTTP client, and it must run before submitTasks or isStopped,
 * because both use the executor it creates. Each DownloadTask writes its range at the segment's
 * offset and verifies it with an XOR check and an MD5 check. It then records the result in
 * DownloadStore and broadcasts progress. When DownloadStore.updateSegmentState returns true, the
 * task checks the whole file's MD5, renames the file and stops the manager.
 */
package welderex.hub;

import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载管理器
 */
public class DownloadManager2 {

	/**
	 * Size of the fixed pool that start creates; a change takes effect only at the next start.
	 */
	public static int threadPoolSize = 6;
	/**
	 * Counts fallback rounds when no mirror is listed: rounds 0 to 2 reset states and retry, round
	 * 3 resubmits from the source URL, and the next round abandons the download. start and stop
	 * set it back to 0.
	 */
	public int retryCount = 0;

	/**
	 * Byte count last read from or written to DownloadStore by any task; all tasks share it, so it
	 * holds whichever task set it last.
	 */
	int progress;

	/**
	 * Used to send the progress broadcasts.
	 */
	Context context;

	public DownloadManager2(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Created by start and null until then, so isStopped and submitTasks need start to be called
	 * first.
	 */
	public ExecutorService executor;

	public int downloadCount = 0;

	/**
	 * Synchronized on the manager, which is the same lock checkAndRetry holds, so retry
	 * submissions from several tasks do not interleave. A null or empty list, or a shut-down pool,
	 * submits nothing. Each DownloadTask constructor runs here on the caller's thread.
	 */
	public synchronized void submitTasks(List<DownloadItem> items) {
		if (items != null && items.size() > 0 && !isStopped()) {
			for (int i = 0; i < items.size(); i++) {
				executor.submit(new DownloadTask(items.get(i)));
			}
		}

	}

	/**
	 * Resets the store's states and progress before creating the new pool and client, so a run
	 * does not start with old segment states.
	 */
	public void start() {
		executor = Executors.newFixedThreadPool(threadPoolSize);
		DownloadStore.resetStates();
		DownloadStore.resetProgress();
		retryCount = 0;
		httpClient = createHttpClient();
	}

	/**
	 * shutdown lets queued and running tasks finish; running tasks detect it through
	 * executor.isShutdown in their read loop and save their partial progress.
	 */
	public void stop() {
		DownloadStore.resetStates();
		DownloadStore.resetProgress();
		retryCount = 0;
		if (null != executor)
			executor.shutdown();
		closeClient();
	}

	public boolean isStopped() {
		return executor.isShutdown();
	}

	/**
	 * Shared by all tasks, and its ThreadSafeClientConnManager allows concurrent requests.
	 * closeClient sets it to null, and run creates it again when needed.
	 */
	HttpClient httpClient = null;

	private void closeClient() {
		if (null != httpClient) {
			if (null != httpClient.getConnectionManager()) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
	}

	/**
	 * Builds a client with a 10 s connect timeout and a 20 s read timeout, and registers only the
	 * plain http scheme on port 80.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpProtocolParams
				.setUserAgent(params,
						"Mozilla/5.0 (Windows NT 6.1; rv:8.0.1) Gecko/20100101 Firefox/8.0.1");
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager connManager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		return new DefaultHttpClient(connManager, params);
	}

	/**
	 * Downloads and verifies one segment described by a DownloadItem; the constructor prepares the
	 * file and run does the transfer.
	 */
	class DownloadTask implements Runnable {
		DownloadItem item;
		private File tempFile;
		/**
		 * Bytes of this segment already in the file. It starts from item.downloadedLength, so a
		 * resumed segment requests only the remainder.
		 */
		private long bytesDownloaded;
		private long fileLength;
		/**
		 * Holds the result of DownloadStore.updateSegmentState; true sends run into whole-file
		 * completion and stops checkAndRetry from retrying.
		 */
		public boolean stopped = false;

		public DownloadTask(DownloadItem item) {
			super();
			this.item = item;
			this.bytesDownloaded = item.downloadedLength;
			tempFile = new File(FileUtils.getTempFilePath(item));
			DownloadItem file = item;
			Logger2.d("item", file.toString());
			try {

				// Preallocates the temp file to the full file size so each task can seek to its
				// own offset; mode rwd writes content to the device synchronously. Failures here
				// are only logged.
				if (!tempFile.exists())
					tempFile.createNewFile();
				RandomAccessFile outStream = new RandomAccessFile(tempFile,
						"rwd");
				outStream.setLength(file.fileSize);
				outStream.close();

			} catch (Exception e) {
				Logger2.error("DownloadManager", e);
			}
			// A server is keyed by its URL up to and including the last slash, so a URL ending in
			// /a/seg1 is keyed through /a/. Status 1 is recorded when the task is created.
			DownloadStore.updateServerStatus(1, item.url.substring(0, (item.url
					.lastIndexOf("/") + 1)),
					item.fileId);
			Logger2.d("thread_count", Thread.currentThread().getThreadGroup()
					.activeCount() + "");
		}

		public void run() {
			Logger2.d("tag", "fileId=" + item.fileId + ",fileLength=" + fileLength);
			InputStream inputStream = null;
			RandomAccessFile outStream = null;
			byte[] b = new byte[1024 * 8];

			progress = DownloadStore.getProgressBytes(item.fileId);

			// Checksum bytes, rebuilt on each run because the verify loop XORs the segment into
			// this array in place.
			byte[] md5 = StringUtils.hexToBytes(item.xorChecksum);
			byte[] mdtarget = new byte[1024 * 8];
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");

				long requestStart = System.currentTimeMillis();
				HttpGet hg = new HttpGet(item.url);
				// The range is inclusive: with offset 1000, segmentLength 500 and 100 bytes
				// already written, the request is bytes=1100-1499. The mirror variant uses
				// mirrorOffset for the request, but the local write always seeks to offset plus
				// the bytes already written.
				if (!item.useMirrorOffset) {
					hg.addHeader("Range", "bytes="
							+ (bytesDownloaded + item.offset) + "-"
							+ (item.offset + item.segmentLength - 1));
				} else {
					hg.addHeader("Range",
							"bytes=" + (bytesDownloaded + item.mirrorOffset) + "-"
									+ (item.mirrorOffset + item.segmentLength - 1));
				}

				// 文件操作
				outStream = new RandomAccessFile(tempFile, "rwd");

				outStream.seek(bytesDownloaded + item.offset);
				// 获取网络流
				synchronized (DownloadManager2.this) {
					// Created again under the manager's lock if closeClient has cleared it.
					if (httpClient == null)
						httpClient = createHttpClient();
				}
				inputStream = httpClient.execute(hg).getEntity().getContent();
				Logger2.d("erro", "请求耗时===" + (System.currentTimeMillis() - requestStart));

				long downloadStart = System.currentTimeMillis();
				long verifyEnd;// 碎片校验完成耗时
				int length = 0;
				// Bytes this request must fetch; used only for the speed figure.
				int size1 = item.segmentLength - (int) bytesDownloaded;

				while (bytesDownloaded < item.segmentLength && inputStream != null) {
					length = inputStream.read(b);
					// A shut-down pool means stop was called: the partial count is saved, the
					// segment state is set to 0, and a broadcast with id 3 reports it.
					if (!executor.isShutdown()) {
						// A chunk is written only if it ends inside the segment. For example, at
						// position offset+400 a 100-byte chunk fits a 500-byte segment, but a
						// 101-byte chunk does not.
						if (outStream.getFilePointer() - item.offset + length <= item.segmentLength) {
							outStream.write(b, 0, length);
						}
						bytesDownloaded = bytesDownloaded + length;

						Logger2.d("urll",item.url+"=======down!");
					} else {
						DigitizeApplication.getInstance().setBusy(false);
						progress = DownloadStore.updateSegmentProgress(
								(int) Float.parseFloat(Long
										.toString(bytesDownloaded)), item.segmentName,
								item.fileId);
						stopped = DownloadStore.updateSegmentState(item.segmentId, item.segmentName,
								0, item.fileId);
						// The percent is scaled into 0 to 98 and broadcast as p+2, so reported
						// values run from 2 to 100. For example, 500 of 1000 bytes gives 49 and
						// sends 51.
						int p = (int) (progress * 100f / item.fileSize * 0.98);

						Intent intent = new Intent();
						intent.setAction("digital.dict.loadnumber");
						intent.putExtra("id", 3);
						intent.putExtra("progress", p + 2);
						intent.putExtra("url", item.sourceUrl);
						context.sendBroadcast(intent);
						outStream.close();
						return;
					}
				}
				long downloadEnd = System.currentTimeMillis();
				Logger2.d("erro", "下载碎片耗时==="+(downloadEnd - downloadStart));
				// The integer divisions truncate before the float casts, so 300 KB in 2.9 s counts
				// as 300/2 = 150 KB/s.
				int speed = (int)(((float)(size1/1024)) / (float)((downloadEnd-downloadStart)/1000));
				Logger2.d("debug", speed + "kb/s"+"==size==="+((float)(size1/1024))+"==time=="+((float)((downloadEnd-downloadStart)/1000)));
				DownloadStore.updateServerSpeed(speed, item.url.substring(0,
						(item.url.lastIndexOf("/") + 1)), item.fileId);
				
				
				// Rereads the segment from the file, so the check covers what was written rather
				// than what was received.
				outStream.seek(item.offset);

				length = 0;
				int j = 0;
				// 逐字节与校验值异或，同时累计MD5
				while (j<item.segmentLength) {
					// j runs over the segment's bytes and the checksum index cycles, so segment
					// byte k is XORed into checksum position k modulo its length. The XOR check
					// passes only if every position ends at zero.
					int readLen = outStream.read(mdtarget, 0, Math.min(mdtarget.length, item.segmentLength - j));
					for (int i = 0; i < readLen; i++) {
						byte mb = md5[j % md5.length];
						md5[j % md5.length] = (byte) (((byte) (mb & 0xFF) ^ (byte) (mdtarget[i] & 0xFF)) & 0xFF);
						j++;
					}

					md.update(mdtarget, 0, readLen);

					length = length + readLen;
				}

				// A fixed suffix is hashed after the segment bytes, so segmentMd5 must be the
				// digest of the segment followed by that suffix.
				md.update("SALT_PLACEHOLDER".getBytes("UTF-8"));
				int zerolen = 0;
				for (int i = 0; i < md5.length; i++) {
					if (md5[i] == 0) {
						zerolen++;
					}
				}
				verifyEnd = System.currentTimeMillis();
				Logger2.d("erro","碎片校验耗时==="+(verifyEnd-downloadEnd));
				// 异或结果全为0且MD5一致时碎片校验通过
				boolean passed = zerolen == md5.length
						&& (StringUtils.bytesToHex(md
								.digest()).equalsIgnoreCase(item.segmentMd5));
				// On success the full byte count and state 1 are stored. On failure progress goes
				// to 0 and the state to 0, so the whole segment is fetched again.
				if (passed) {
					progress = DownloadStore.updateSegmentProgress(
							(int) Float.parseFloat(Long
									.toString(bytesDownloaded)), item.segmentName,
							item.fileId);
					stopped = DownloadStore.updateSegmentState(item.segmentId, item.segmentName,
							1, item.fileId);
					int p = (int) (progress * 100f / item.fileSize * 0.98);
					Intent intent = new Intent();
					intent.setAction("digital.dict.loadnumber");
					intent.putExtra("id", 1);
					intent.putExtra("progress", p + 2);
					intent.putExtra("url", item.sourceUrl);
					context.sendBroadcast(intent);
				} else {
					DownloadStore.updateSegmentProgress(0, item.segmentName,
							item.fileId);
					stopped = DownloadStore.updateSegmentState(item.segmentId, item.segmentName,
							0, item.fileId);
					Logger2.d("crc===", "erro====" + md5.length+StringUtils.bytesToHex(md.digest()));
				}
				// Status -1 is recorded once verification ends, compared with -5 when run throws.
				DownloadStore.updateServerStatus(-1, item.url.substring(0,
						(item.url.lastIndexOf("/") + 1)), item.fileId);
				Logger2.d("erro","碎片数据库操作耗时==="+(System.currentTimeMillis()-verifyEnd));
				// Only when the store returned true does this task finish the whole file;
				// otherwise a failed segment goes to checkAndRetry.
				if (!stopped) {
					outStream.close();
					if (!passed)
						checkAndRetry();// 失败后有检验有重试
				} else if (stopped) {
					Intent intent = new Intent();
					intent.setAction("digital.dict.loadnumber");
					intent.putExtra("id", 1);
					intent.putExtra("progress", 100);
					intent.putExtra("url", item.sourceUrl);
					context.sendBroadcast(intent);
					long time2 = System.currentTimeMillis();
					// Hashes the whole temp file and compares it with fileMd5. On a match the last
					// five characters of the name are removed, so abcdefgh becomes abc.
					String ect = StringUtils.getFileMd5(tempFile.getAbsolutePath());
					long time3 = System.currentTimeMillis();
					Logger2.d("erro","整个文件md5校验耗时==="+(time3 - time2));
					
					DigitizeApplication application = DigitizeApplication
							.getInstance();
					application.getSessions().remove(item.sessionKey);
					application.setBusy(false);
					if (ect.equalsIgnoreCase(item.fileMd5)) {
						File file = new File(tempFile.getParentFile(),
								tempFile.getName().substring(0,
										tempFile.getName().length() - 5));
						tempFile.renameTo(file);// 修改文件名

						boolean success = false;
						// After the first rename, three cases decide success. If only the temp
						// file is left, the rename is tried again. If only the target is left, the
						// file counts as done. If both exist, the target is deleted and the rename
						// is tried again.
						if (tempFile.exists() && !file.exists()) {
							success = tempFile.renameTo(file);
						} else if (!tempFile.exists() && file.exists()) {
							success = true;
						} else if (tempFile.exists() && file.exists()) {
							file.delete();
							success = tempFile.renameTo(file);
						}

						outStream.close();
						if (success) {// 整个文件完成
							// stop shuts down the pool, so tasks still reading leave through their
							// shut-down branch.
							DownloadManager2.this.stop();
							Intent intent1 = new Intent();
							intent1.setAction("digital.dict.loadnumber");
							intent1.putExtra("id", 4);
							intent1.putExtra("progress", -1);
							intent1.putExtra("url", item.sourceUrl);
							context.sendBroadcast(intent1);
							DownloadStore
									.remove(item.fileId);
							outStream.close();
						}
					} else {
						// Whole-file mismatch: id 2 is broadcast, the temp file and the stored
						// record are removed, and the manager stops.
						intent.setAction("digital.dict.loadnumber");
						intent.putExtra("id", 2);
						intent.putExtra("progress", 0);
						intent.putExtra("url", item.sourceUrl);
						context.sendBroadcast(intent);
						tempFile.delete();
						DownloadStore.remove(item.fileId);
						DownloadManager2.this.stop();
						outStream.close();
					}
					closeClient();
				}
			} catch (Exception e) {
				// Any exception, including a timeout, saves the partial count, sets state 0 and
				// status -5, and then retries.
				DownloadStore.updateSegmentProgress(
						(int) Float.parseFloat(Long.toString(bytesDownloaded)),
						item.segmentName, item.fileId);
				stopped = DownloadStore.updateSegmentState(item.segmentId, item.segmentName, 0,
						item.fileId);
				DownloadStore.updateServerStatus(-5, item.url.substring(0,
						(item.url.lastIndexOf("/") + 1)), item.fileId);
				try {
					if (outStream != null)
						outStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				checkAndRetry();// 下载异常后，有检验有重试
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						Logger2.error("DownloadManager", e);
					}
				}
			}
		}

		/** This task's segment while it is due (a failed segment retries itself, never one still running or passed). */
		private List<DownloadItem> getOwnSegment() {
			// Reads every segment of the file from the store and keeps the rows with this task's
			// segmentId.
			List<DownloadItem> own = new ArrayList<DownloadItem>();
			for (DownloadItem segment : DownloadStore.getSegments(item.fileId, Integer.MAX_VALUE)) {
				if (segment.segmentId == item.segmentId)
					own.add(segment);
			}
			return own;
		}

		/**
		 * Takes the manager's lock so that retries and submissions from different tasks run one at
		 * a time. The lock is reentrant, so the nested checkAndRetry and submitTasks calls do not
		 * block.
		 */
		private void checkAndRetry() {
			synchronized (DownloadManager2.this) {
				checkAndRetryLocked();
			}
		}

		private void checkAndRetryLocked() {

			// Mirrors listed for the file come first: the i-th row of this segment gets the i-th
			// mirror's base URL plus the segment name. Rows with an empty base URL or segment name
			// are skipped; the others are marked state 2 and resubmitted.
			List<ServerInfo> tempHoms = ServerListParser.parse(DownloadStore.getMirrorServers(item.fileId));// 获取次级服务器地址列表，作为下载地址

			if (tempHoms.size() > 0 && !stopped) {
				// 更换url后重新下载
				List<DownloadItem> retryitems = getOwnSegment();
				List<DownloadItem> retryItems2 = new ArrayList<DownloadItem>();
				Logger2.d("urlerro", retryitems.size() + "==" + tempHoms.size());
				if (retryitems.size() > 0) {
					for (int i = 0; i < retryitems.size(); i++) {
						DownloadItem tempitem = retryitems.get(i);
						tempitem.url = tempHoms.get(i).baseUrl + tempitem.segmentName;
						if (tempHoms.get(i).baseUrl != null
								&& tempHoms.get(i).baseUrl.length() > 0) {
							if (tempitem.segmentName != null
									&& tempitem.segmentName.length() > 0) {
								DownloadStore.updateSegmentState(
										tempitem.segmentId, tempitem.segmentName,
										2, tempitem.fileId);
								retryItems2.add(tempitem);
							}
						}
					}
				}
				if (retryItems2.size() > 0) {
					submitTasks(retryItems2);
				}
			} else if (tempHoms.size() == 0 && !stopped
					&& DownloadStore.hasPendingSegments(item.fileId)) {
				// With no mirrors and some segments pending: retryCount 0 to 2 resets states and
				// calls itself again. At 3 it resubmits this segment from sourceUrl with
				// useMirrorOffset off, so the range uses offset. At 4 it ends the download with a
				// broadcast of id 3 and progress 0.
				if (retryCount < 3) {
					DownloadStore.resetStates();
					retryCount++;
					checkAndRetry();
					Logger2.d("debug",retryCount+"");
				} else if (retryCount == 3) {
					DownloadStore.resetStates();
					retryCount++;
					List<DownloadItem> retryItems = new ArrayList<DownloadItem>();
					List<DownloadItem> tempItems = getOwnSegment();
					if (tempItems != null && tempItems.size() > 0) {
						for (int i = 0; i < tempItems.size(); i++) {
							DownloadItem tempitem = tempItems.get(i);
							tempitem.url = item.sourceUrl;
							tempitem.useMirrorOffset = false;
							retryItems.add(tempitem);
						}
					}
					if (retryItems.size() > 0) {
						submitTasks(retryItems);
					}
					Logger2.d("debug",retryCount+"");
				} else {
					retryCount = 0;
					DownloadManager2.this.stop();
					DigitizeApplication application = DigitizeApplication
							.getInstance();
					application.getSessions().remove(item.sessionKey);
					application.setBusy(false);
					Intent intent = new Intent();
					intent.setAction("digital.dict.loadnumber");
					intent.putExtra("id", 3);
					intent.putExtra("progress", 0);
					intent.putExtra("url", item.sourceUrl);
					context.sendBroadcast(intent);

					return;
				}
			}
		}
	}
}
