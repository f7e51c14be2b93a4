package welderex.hub;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WordParser {
    private static final String TAG = "WordParser";

    /**
     * Removes only these four exact tags and leaves all other markup in place. Empty input is
     * returned unchanged.
     */
    public static String stripMarkup(String text) {
        if (StringUtils.isEmpty(text)) return text;
        return text.replace("<underline>", "").replace("</underline>", "")
                .replace("<underdot>", "").replace("</underdot>", "");
    }

    /**
     * Each value under the names must be an object, or getJSONObject throws and the whole list is
     * discarded as null. Entries that fail isValid are skipped, and order follows names().
     */
    private static List<SenseItem> getWordEntries(JSONObject wordsJo) {
        if (null == wordsJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(wordsJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<SenseItem> senses = null;
            JSONObject jo;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                jo = wordsJo.getJSONObject(arrayNames.getString(pos));
                SenseItem sense = new SenseItem();
                sense.pos = HtmlFormatter.getString(jo, "pos");
                sense.inflection = HtmlFormatter.getString(jo, "inflection");
                sense.gram = HtmlFormatter.getString(jo, "gram");
                sense.accent = HtmlFormatter.getString(jo, "accent");
                sense.style = HtmlFormatter.getString(jo, "style");
                sense.phonetic = HtmlFormatter.getString(jo, "phonetic");
                sense.lang = HtmlFormatter.getString(jo, "lang");
                sense.field = HtmlFormatter.getString(jo, "field");
                sense.senses = getSenses(HtmlFormatter.getJsonObject(jo, "sense"));
                sense.phrases = getPhrases(HtmlFormatter.getJsonObject(jo, "phrase"));
                if (!sense.isValid()) continue;
                if (null == senses) senses = new ArrayList<SenseItem>();
                senses.add(sense);
            }
            return senses;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Like the other list readers, this returns null rather than an empty list when nothing is
     * kept or an exception occurs. Callers must handle null.
     */
    private static List<String> getExamples(JSONObject exJo) {
        if (null == exJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(exJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<String> examples = null;
            String tmp = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                tmp = HtmlFormatter.getString(exJo, arrayNames.getString(pos));
                if (StringUtils.isEmpty(tmp)) continue;
                if (null == examples) examples = new ArrayList<String>();
                examples.add(tmp);
            }
            return examples;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    private static List<String> getPhrases(JSONObject phraseJo) {
        if (null == phraseJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(phraseJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<String> phrases = null;
            String tmp = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                tmp = HtmlFormatter.getString(phraseJo, arrayNames.getString(pos));
                if (StringUtils.isEmpty(tmp)) continue;
                if (null == phrases) phrases = new ArrayList<String>();
                phrases.add(tmp);
            }
            return phrases;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Items with neither uwid nor text are skipped before construction, and the rest must also
     * pass isValid.
     */
    private static List<PhraseItem> getPhraseItems(JSONObject phraseJo) {
        if (null == phraseJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(phraseJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<PhraseItem> phrases = null;
            String uwid, text;
            JSONObject jo;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                jo = phraseJo.getJSONObject(arrayNames.getString(pos));
                uwid = HtmlFormatter.getString(jo, "uwid");
                text = HtmlFormatter.getString(jo, "text");
                if (StringUtils.isEmpty(uwid) && StringUtils.isEmpty(text)) continue;
                PhraseItem item = new PhraseItem();
                item.uwid = uwid;
                item.text = text;
                if (!item.isValid()) continue;
                if (null == phrases) phrases = new ArrayList<PhraseItem>();
                phrases.add(item);
            }
            return phrases;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Senses that are missing or have no content are dropped. An exception drops the senses
     * already collected too.
     */
    private static List<ContentHolder> getSenseEntries(JSONObject sensesJo) {
        if (null == sensesJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(sensesJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<ContentHolder> senses = null;
            ContentHolder sense = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                sense = getSense(HtmlFormatter.getJsonObject(sensesJo, arrayNames.getString(pos)));
                if (null == sense || !sense.hasContent()) continue;
                if (null == senses) senses = new ArrayList<ContentHolder>();
                senses.add(sense);
            }
            return senses;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    private static List<String> getSenses(JSONObject senseJo) {
        if (null == senseJo) return null;
        try {
            JSONArray arrayNames = HtmlFormatter.names(senseJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<String> senses = null;
            String tmp = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                tmp = HtmlFormatter.getString(senseJo, arrayNames.getString(pos));
                if (StringUtils.isEmpty(tmp)) continue;
                if (null == senses) senses = new ArrayList<String>();
                senses.add(tmp);
            }
            return senses;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null instead of an empty holder when neither def nor examples yield content.
     */
    private static ContentHolder getSense(JSONObject senseJo) {
        if (null == senseJo) return null;
        try {
            ContentHolder sense = new ContentHolder();
            sense.def = HtmlFormatter.getString(senseJo, "def");
            sense.examples = getExamples(HtmlFormatter.getJsonObject(senseJo, "examples"));
            if (sense.hasContent()) return sense;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Only these codes require the sn check before a response is accepted.
     */
    private static boolean isActiveStatus(String status) {
        return "0".equals(status) || "3".equals(status) || "4".equals(status) || "5".equals(status);
    }

    /**
     * Returns 1 when "status" is "0", 3 when it is "2", and 2 for any other value, for empty
     * input, for an exception or for a failed sn check. The result is assigned only after every
     * step succeeds, so an exception late in the method can still leave start and end times
     * already written.
     */
    public static int parseStatus(String raw) {
        int status = 2;
        try {
            if (StringUtils.isEmpty(raw)) return status;
            JSONObject jsonObject = (JSONObject) new JSONTokener(raw).nextValue();
            String state = HtmlFormatter.getString(jsonObject, "status");
            int result = 2;
            if ("0".equals(state)) {
                result = 1;
            } else if ("2".equals(state)) {
                result = 3;
            }
            if (isActiveStatus(state)) {
                long sn = -1;
                if (jsonObject.has("sn")) {
                    try {
                        sn = Long.parseLong(HtmlFormatter.getString(jsonObject, "sn"));
                        Logger2.d(TAG, "retSn = " + sn);
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
                // Returning here comes before the start and end times are read, so a failed sn
                // check stores neither. An absent or unparsable "sn" is checked as -1.
                if (!AppConfig.getInstance().checkSn(sn, 1)) return 2;
            }
            if (jsonObject.has("starttime")) {
                try {
                    long ts = Long.parseLong(HtmlFormatter.getString(jsonObject, "starttime"));
                    // The server sends seconds and the preferences take milliseconds, so
                    // 1700000000 becomes 1700000000000.
                    ts *= 1000L;
                    Logger2.d(TAG, "starttime = " + ts + " , " + DateFormatter.format(ts, null));
                    AppPreferences.getInstance().setStartLine(ts);
                } catch (NumberFormatException e) {
                    Logger2.e(TAG, e);
                }
            }
            if (jsonObject.has("endtime")) {
                try {
                    long ts = Long.parseLong(HtmlFormatter.getString(jsonObject, "endtime"));
                    ts *= 1000L;
                    Logger2.d(TAG, "endtime = " + ts + " , " + DateFormatter.format(ts, null));
                    AppPreferences.getInstance().setDeadLine(ts);
                } catch (NumberFormatException e) {
                    Logger2.e(TAG, e);
                }
            }
            status = result;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return status;
    }

    // Record layout: key \t uwid \t phonetic \t text
    public static WordEntry parseTabRecord(String raw) {
        try {
            int indexFirst = raw.indexOf('\t');
            int indexSecond = raw.indexOf('\t', indexFirst + 1);
            int indexThird = raw.indexOf('\t', indexSecond + 1);
            if (-1 != indexSecond && -1 != indexFirst && -1 != indexThird) {
                WordEntry record = new WordEntry();
                record.setKey(raw.substring(0, indexFirst));
                // uwid and phonetic are set only when their field is non-empty, so adjacent tabs
                // leave them unset rather than empty.
                if (indexSecond - indexFirst > 1) {
                    record.setUwid(raw.substring(indexFirst + 1, indexSecond));
                }
                if (indexThird - indexSecond > 1) {
                    record.setPhonetic(raw.substring(indexSecond + 1, indexThird));
                }
                record.setText(raw.substring(indexThird + 1));
                return record;
            }
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns null for empty input, for any exception, or when the current response fails the sn
     * check. A response that does not succeed comes back with only its status set, no body fields
     * and no raw bytes.
     */
    public static WordEntry parseResponse(String raw, boolean isCurrent, String mode) {
        WordEntry entry = null;
        try {
            if (StringUtils.isEmpty(raw)) return entry;
            JSONObject jsonObject = (JSONObject) new JSONTokener(raw).nextValue();
            entry = new WordEntry();
            String status = null;
            // When "state" is present, its value stands in for the status: "1" marks the entry "0"
            // and any other value leaves the entry status unset. Since "1" is not an active
            // status, the sn check below never runs for this form.
            if (jsonObject.has("state")) {
                status = JsonHelper.getString(jsonObject, "state");
                if (!StringUtils.isEmpty(status) && status.equals("1")) {
                    entry.setStatus("0");
                }
            } else {
                status = JsonHelper.getString(jsonObject, "status");
                entry.setStatus(status);
            }
            // Only the current response may fail the sn check or write start and end times, day
            // counts and the cert to shared storage. Writes made here stay in place even if later
            // parsing throws and null is returned.
            if (isCurrent) {
                if (isActiveStatus(status)) {
                    long sn = -1;
                    if (jsonObject.has("sn")) {
                        try {
                            sn = Long.parseLong(HtmlFormatter.getString(jsonObject, "sn"));
                            Logger2.d(TAG, "retSn = " + sn);
                        } catch (NumberFormatException e) {
                            Logger2.e(TAG, e);
                        }
                    }
                    if (!AppConfig.getInstance().checkSn(sn, 1))
                        return null;
                }
                AppPreferences pref = AppPreferences.getInstance();
                if (jsonObject.has("starttime")) {
                    try {
                        long ts = Long.parseLong(HtmlFormatter.getString(jsonObject, "starttime"));
                        ts *= 1000L;
                        Logger2.d(TAG, "starttime = " + ts + " , " + DateFormatter.format(ts, null));
                        pref.setStartLine(ts);
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
                if (jsonObject.has("endtime")) {
                    try {
                        long ts = Long.parseLong(HtmlFormatter.getString(jsonObject, "endtime"));
                        ts *= 1000L;
                        Logger2.d(TAG, "endtime = " + ts + " , " + DateFormatter.format(ts, null));
                        pref.setDeadLine(ts);
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
                if (jsonObject.has("exp_in_day_count")) {
                    try {
                        int validateSearchWordTime = Integer.parseInt(HtmlFormatter.getString(jsonObject, "exp_in_day_count"));
                        Logger2.d(TAG, "exp_in_day_count = " + validateSearchWordTime);
                        pref.setValidateSearchWordTime(validateSearchWordTime);
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
                if (jsonObject.has("exp_out_day_count")) {
                    try {
                        int invalidateSearchWordTime = Integer.parseInt(HtmlFormatter.getString(jsonObject, "exp_out_day_count"));
                        Logger2.d(TAG, "exp_out_day_count = " + invalidateSearchWordTime);
                        pref.setInvalidateSearchWordTime(invalidateSearchWordTime);
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
                if (jsonObject.has("cert")) {
                    try {
                        UserStore.setCert(JsonHelper.getString(jsonObject, "cert"));
                    } catch (NumberFormatException e) {
                        Logger2.e(TAG, e);
                    }
                }
            }
            String state = "";
            if (jsonObject.has("state")) {
                state = JsonHelper.getString(jsonObject, "state");
            }
            if ("0".equals(status) || (!StringUtils.isEmpty(state) && state.equals("1"))) {
                if (!StringUtils.isEmpty(state)) {
                    entry.setStatus("0");
                }
                entry.setMode(mode);
                entry.setKey(HtmlFormatter.getString(jsonObject, "key"));
                entry.setUwid(HtmlFormatter.getString(jsonObject, "uwid"));
                entry.setTs(HtmlFormatter.getString(jsonObject, "ts"));
                entry.setType(HtmlFormatter.getString(jsonObject, "type"));
                entry.setPrev(HtmlFormatter.getString(jsonObject, "prev"));
                entry.setNext(HtmlFormatter.getString(jsonObject, "next"));
                entry.setParentId(HtmlFormatter.getString(jsonObject, "parentID"));
                // "detail" is used when present, and "json" is read only without it. Its values
                // fill only fields the top level left empty, so top-level values win.
                JSONObject jo = null;
                if (jsonObject.has("detail")) {
                    jo = JsonHelper.getJsonObject(jsonObject, "detail");
                } else {
                    jo = JsonHelper.getJsonObject(jsonObject, "json");
                }
                if (null != jo) {
                    if (StringUtils.isEmpty(entry.getPrev())) {
                        entry.setPrev(HtmlFormatter.getString(jo, "prev"));
                    }
                    if (StringUtils.isEmpty(entry.getNext())) {
                        entry.setNext(HtmlFormatter.getString(jo, "next"));
                    }
                    if (StringUtils.isEmpty(entry.getKey())) {
                        entry.setKey(HtmlFormatter.getString(jo, "key"));
                    }
                    if (StringUtils.isEmpty(entry.getUwid())) {
                        entry.setUwid(HtmlFormatter.getString(jo, "uwid"));
                    }
                    if (StringUtils.isEmpty(entry.getType())) {
                        entry.setType(HtmlFormatter.getString(jo, "type"));
                    }
                    if (StringUtils.isEmpty(entry.getParentId())) {
                        entry.setParentId(HtmlFormatter.getString(jo, "parentID"));
                    }
                    // Only mode "z" builds word groups and only "d" builds categories. Any other
                    // mode keeps the header fields with no body.
                    if ("z".equals(mode)) {
                        entry.setEntryGroups(getWordGroupBody(jo));
                    } else if ("d".equals(mode)) {
                        entry.setCategories(getCategoryBody(jo));
                    }
                }
            } else {
                return entry;
            }
            if (isCurrent) {
                try {
                    // The raw text is kept as UTF-8 bytes only for the current response. The
                    // platform default charset is the fallback.
                    entry.setRaw(raw.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    entry.setRaw(raw.getBytes());
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, e);
            entry = null;
        }
        return entry;
    }

    /**
     * Any exception or a failed isValid check yields null, so callers see only complete, valid
     * categories.
     */
    private static CategoryEntry getCategory(JSONObject categoryJo) {
        if (null == categoryJo) return null;
        CategoryEntry category = null;
        try {
            category = new CategoryEntry();
            category.word = HtmlFormatter.getString(categoryJo, "word");
            category.scode = HtmlFormatter.getString(categoryJo, "scode");
            category.name = HtmlFormatter.getString(categoryJo, "name");
            category.phonetic = HtmlFormatter.getString(categoryJo, "phonetic");
            category.hp = HtmlFormatter.getString(categoryJo, "hp");
            category.gram = HtmlFormatter.getString(categoryJo, "gram");
            category.categories = getWordEntries(HtmlFormatter.getJsonObject(categoryJo, "category"));
        } catch (Exception e) {
            Logger2.e(TAG, e);
            category = null;
        }
        if (null != category && !category.isValid()) category = null;
        return category;
    }

    /**
     * An exception or a failed isValid check yields null instead of a partial group.
     */
    private static EntryGroup getWordGroup(JSONObject wordGroupJo) {
        if (null == wordGroupJo) return null;
        EntryGroup wordGroup = null;
        try {
            wordGroup = new EntryGroup();
            wordGroup.word = HtmlFormatter.getString(wordGroupJo, "word");
            wordGroup.pinyin = HtmlFormatter.getString(wordGroupJo, "pinyin");
            wordGroup.scode = HtmlFormatter.getString(wordGroupJo, "scode");
            wordGroup.name = HtmlFormatter.getString(wordGroupJo, "name");
            wordGroup.senses = getSenseEntries(HtmlFormatter.getJsonObject(wordGroupJo, "sense"));
            wordGroup.phrases = getPhraseItems(HtmlFormatter.getJsonObject(wordGroupJo, "phrase"));
        } catch (Exception e) {
            Logger2.e(TAG, e);
            wordGroup = null;
        }
        if (null != wordGroup && !wordGroup.isValid()) wordGroup = null;
        return wordGroup;
    }

    /**
     * Requires an object under "body", and each named child must be an object. One non-object
     * child makes the whole body null.
     */
    private static List<CategoryEntry> getCategoryBody(JSONObject jo) {
        if (null == jo) return null;
        if (!jo.has("body")) return null;
        try {
            JSONObject bodyJo = jo.getJSONObject("body");
            if (null == bodyJo) return null;
            JSONArray arrayNames = HtmlFormatter.names(bodyJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<CategoryEntry> categories = null;
            CategoryEntry category = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                category = getCategory(bodyJo.getJSONObject(arrayNames.getString(pos)));
                if (null == category || !category.isValid()) continue;
                if (null == categories) categories = new ArrayList<CategoryEntry>();
                categories.add(category);
            }
            return categories;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }

    /**
     * Same contract as getCategoryBody, but it builds word groups.
     */
    private static List<EntryGroup> getWordGroupBody(JSONObject jo) {
        if (null == jo) return null;
        if (!jo.has("body")) return null;
        try {
            JSONObject bodyJo = jo.getJSONObject("body");
            if (null == bodyJo) return null;
            JSONArray arrayNames = HtmlFormatter.names(bodyJo);
            if (arrayNames == null || arrayNames.length() <= 0) return null;
            List<EntryGroup> categories = null;
            EntryGroup category = null;
            for (int pos = 0; pos < arrayNames.length(); pos++) {
                category = getWordGroup(bodyJo.getJSONObject(arrayNames.getString(pos)));
                if (null == category || !category.isValid()) continue;
                if (null == categories) categories = new ArrayList<EntryGroup>();
                categories.add(category);
            }
            return categories;
        } catch (Exception e) {
            Logger2.e(TAG, e);
        }
        return null;
    }
}
