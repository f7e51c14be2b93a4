package welderex.hub;

import com.welderex.framework.api.WelderexAppEnvApi;
import com.welderex.framework.api.WelderexAppFileApi;
import com.welderex.framework.base.AppBaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local dictionary package: the built-in asset dict/builtin.txt and the installed offline packages
 * (*.dict in getInstalledDir()), one record a line in the layout WordParser.parseTabRecord reads (key,
 * uwid, phonetic, text, tab-separated).
 * Every search first checks that the word is in the package.
 */
public class DictPackageLoader {

	private static final String PACKAGE_ASSET = "dict/builtin.txt";
	private static DictPackageLoader instance;

	private final List<WordEntry> entries = new ArrayList<WordEntry>();
	private final Map<String, WordEntry> byKey = new HashMap<String, WordEntry>();
	private final Map<String, WordEntry> byId = new HashMap<String, WordEntry>();
	private volatile boolean stopped;
	private boolean loaded;

	public static synchronized DictPackageLoader getInstance() {
		if (instance == null) {
			instance = new DictPackageLoader();
		}
		return instance;
	}

	/**
	 * Reads the package. Once loaded it is read again only when reload is true.
	 */
	public synchronized void load(boolean reload) {
		if (loaded && !reload) {
			return;
		}
		release();
		stopped = false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				AppBaseApplication.application.getAssets().open(PACKAGE_ASSET), StandardCharsets.UTF_8))) {
			read(reader);
			// then the installed offline packages
			File[] installed = new File(getInstalledDir()).listFiles((dir, name) -> name.endsWith(".dict"));
			for (int i = 0; installed != null && i < installed.length; i++) {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(installed[i]), StandardCharsets.UTF_8))) {
					read(r);
				}
			}
			loaded = !stopped;
		} catch (Exception e) {
			Logger2.error("DictPackageLoader", e);
		}
	}

	private void read(BufferedReader reader) throws IOException {
		String line;
		while (!stopped && (line = reader.readLine()) != null) {
			WordEntry entry = WordParser.parseTabRecord(line);
			if (entry == null || StringUtils.isEmpty(entry.getWord())) {
				continue;
			}
			entries.add(entry);
			byKey.put(entry.getWord().toLowerCase(Locale.ROOT), entry);
			if (!StringUtils.isEmpty(entry.getWordId())) {
				byId.put(entry.getWordId(), entry);
			}
		}
	}

	/** Where installed offline packages are kept (the lexicon data folder). */
	public static String getInstalledDir() {
		return WelderexAppFileApi.Companion.getFileStoragePath("data/");
	}

	/**
	 * Installs a downloaded package file as name: the dictionary engine converts it into the installed
	 * folder (the download is removed), then the packages are read again.
	 */
	public boolean install(String path, String name) {
		boolean ok = new LexiconDict(path, getInstalledDir() + name, WelderexAppEnvApi.Companion.getAtypeId(),
				AppHub.Companion.getHub().nextLexiconId()).convertDict();
		load(true);
		return ok;
	}

	public synchronized void release() {
		entries.clear();
		byKey.clear();
		byId.clear();
		loaded = false;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/** The package entry for a headword (case ignored), or null. */
	public synchronized WordEntry findWord(String key) {
		load(false);
		return key == null ? null : byKey.get(key.trim().toLowerCase(Locale.ROOT));
	}

	/** The package entry with this uwid, or null. */
	public synchronized WordEntry getWordByUwid(String uwid) {
		load(false);
		return uwid == null ? null : byId.get(uwid);
	}

	/**
	 * Headwords starting with key (case ignored), in package order: type 0 for single words,
	 * type 4 for phrases.
	 */
	public synchronized List<SuggestItem> getSuggestions(String key) {
		load(false);
		List<SuggestItem> items = new ArrayList<SuggestItem>();
		if (StringUtils.isEmpty(key)) {
			return items;
		}
		String prefix = key.trim().toLowerCase(Locale.ROOT);
		for (WordEntry entry : entries) {
			if (entry.getWord().toLowerCase(Locale.ROOT).startsWith(prefix)) {
				SuggestItem item = new SuggestItem();
				item.setText(entry.getWord());
				item.setMeaning(entry.getMeaning());
				item.setType(entry.getWord().indexOf(' ') < 0 ? 0 : 4);
				items.add(item);
			}
		}
		return items;
	}
}
