package welderex.hub


/**
 * Process-wide flags set once by initAppFrameworkModule: whether the framework set-up ran and the
 * app's isShangdi switch. Also the word cache (table word of dictionary.db) of the dictionary screens.
 */
class AppSettings {
    companion object {
        private const val TAG = "AppSettings"

        @Volatile
        var isInitialized = false
            private set

        @Volatile
        var isShangdi = false
            private set

        fun setFlag(initialized: Boolean, shangdi: Boolean) {
            isInitialized = initialized
            isShangdi = shangdi
        }

        @JvmStatic
        fun getWordByKey(key: String?): WordEntry? = queryWord("key=?", key)

        @JvmStatic
        fun getWordByUwid(uwid: String?): WordEntry? = queryWord("uwid=?", uwid)

        private fun queryWord(selection: String, value: String?): WordEntry? {
            val db = DictionaryDbHelper.getDatabase() ?: return null
            if (value == null) return null
            val cursor = db.query("word", arrayOf("uwid", "key", "data"), selection, arrayOf(value), null, null, null) ?: return null
            try {
                if (!cursor.moveToFirst()) return null
                val entry = WordEntry()
                entry.wordId = cursor.getString(0)
                entry.word = cursor.getString(1)
                entry.setRaw(cursor.getString(2)?.toByteArray(Charsets.UTF_8))
                return entry
            } finally {
                cursor.close()
            }
        }

        /** Stores the entry's raw server text under its uwid, replacing an older copy. */
        @JvmStatic
        fun saveWord(entry: WordEntry): Boolean {
            val db = DictionaryDbHelper.getDatabase() ?: return false
            return try {
                db.execSQL("INSERT OR REPLACE INTO word(uwid,key,data,gzip,cachetime) VALUES (?,?,?,?,?)",
                        arrayOf<Any?>(entry.wordId, entry.word, entry.data, 0, System.currentTimeMillis().toString()))
                true
            } catch (e: Exception) {
                Logger2.error(TAG, e)
                false
            }
        }

        /** Restarts the cache time of a stored word. */
        @JvmStatic
        fun refreshExpireTime(uwid: String?) {
            val db = DictionaryDbHelper.getDatabase() ?: return
            db.execSQL("UPDATE word SET cachetime=? WHERE uwid=?", arrayOf<Any?>(System.currentTimeMillis().toString(), uwid))
        }
    }
}
