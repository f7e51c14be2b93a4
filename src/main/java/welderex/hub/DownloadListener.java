package welderex.hub;

/**
 * Told by a {@link Downloader} download when it ends without the file, so the listener can drop
 * the partial file and stop.
 */
public interface DownloadListener {

	void stopDownload();
}
