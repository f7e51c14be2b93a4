package welderex.hub;

import com.welderex.framework.base.AppBaseApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local dictionary package: the built-in asset dict/builtin.txt, one record a line in the
 * layout WordParser.parseTabRecord reads (key, uwid, phonetic, text, tab-separated).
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
			loaded = !stopped;
		} catch (Exception e) {
			Logger2.error("DictPackageLoader", e);
		}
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
