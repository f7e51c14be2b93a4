package welderex.hub;

import java.util.List;

/**
 * One offline package of the server list (dictionary ".dict" or audio ".audio"). key is the
 * package name; it names the download session, the stored md5 preference and the download.db rows.
 * status: "0" not downloaded, "1" downloading, "3" paused, "7" downloaded not installed,
 * "9" installed.
 */
public class CikuItem {
	public String key;
	public String status = "0";
	public int progress;
	public String extension;
	public List<String> dsdList;
	public String packageName;
	public int id;
	public String version;
	public String size;
	public String summary;
	public String downloadUrl;
	public String fileName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
		this.key = packageName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
