package welderex.hub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sounds downloaded earlier, kept as files in the sound directory under their sound name.
 */
public class SoundCache {

	private static SoundCache instance;

	private final Map<String, String> paths = new HashMap<String, String>();

	public static synchronized SoundCache getInstance() {
		if (instance == null) {
			instance = new SoundCache();
		}
		return instance;
	}

	/** The file of a downloaded sound, or null when it has not been downloaded. */
	public synchronized String getPath(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		String path = paths.get(name);
		if (path == null || !new File(path).isFile()) {
			path = FileUtils.getSoundDir() + name;
			if (!new File(path).isFile()) {
				paths.remove(name);
				return null;
			}
			paths.put(name, path);
		}
		return path;
	}

	/** Forgets the paths found so far. */
	public synchronized void release() {
		paths.clear();
	}
}
