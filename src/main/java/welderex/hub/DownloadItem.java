package welderex.hub;

/**
 * One segment of a package download (a row of download_info_slice with its package_info row).
 * The temp file is FileUtils.getTempFilePath(item): fileName plus a 5-character suffix.
 */
public class DownloadItem {
	public int segmentId;
	public String segmentName;
	public int segmentLength;
	public long offset;
	public long mirrorOffset;
	public boolean useMirrorOffset;
	public String xorChecksum;
	public String segmentMd5;
	public long downloadedLength;
	public String fileId;
	public String sessionKey;
	public String fileName;
	public long fileSize;
	public String fileMd5;
	public String sourceUrl;
	public String url;

	@Override
	public String toString() {
		return "DownloadItem[" + fileId + "/" + segmentName + " offset=" + offset + " length=" + segmentLength
				+ " done=" + downloadedLength + " url=" + url + "]";
	}
}
