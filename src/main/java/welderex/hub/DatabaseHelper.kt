/*
 * Opens a SQLite database through a native SQLite binding whose library is chosen at construction
 * from a stored setting. During configuration it keys the connection unless a second setting turns
 * the key off. The lifecycle callbacks log the path and pass creation, upgrades, each open and
 * corruption to the application object, while downgrade and pre-delete only log.
 */
package welderex.hub

import android.content.Context
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 * Corruption is logged, then handed to the application object along with the affected database.
 */
class DatabaseHelper(context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version, { db ->
    WelderexLogApi.eLog("[database][onCorruption][path=" + db.path + ']')
    AppBaseApplication.application.onDatabaseCorruption(db)
}) {
    private var database: SQLiteDatabase? = null

    override fun onConfigure(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[database][onConfigure][path=${db?.path}]")
        try {
            val dbKeyType by PropertyDelegate("00301", -1)
            if (1 == dbKeyType) {
                WelderexAppUiApi.showToast("Attention No Mask Key!!!")
                WelderexLogApi.nLog("[SQLITE][NO][MASK][KEY]")
            } else {
                // The token is derived from the app signature once and then persisted, so later
                // opens reuse the same value. A null signature stores an empty string, which makes
                // the next open compute it again.
                var tokenKey: String = PrefsStore.read("10001")
                if (tokenKey.isEmpty()) {
                    tokenKey = AppSignature.getSignToken(AppBaseApplication.application) ?: ""
                    PrefsStore.write("10001", tokenKey)
                }
                // The key text must come out identical on every open, or an existing encrypted
                // file cannot be read.
                db?.execSQL("PRAGMA key = '" + WelderexLogApi.encrypt(AppNativeApi.d(), tokenKey) + "'")
                WelderexLogApi.nLog("[SQLITE][STATIC][TOKEN]")
            }
        } catch (ex: Exception) {
            // Failures are only logged, so configuration continues without a key.
            WelderexLogApi.exception(logTag, ex)
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[database][onCreate][path=${db?.path}]")
        AppBaseApplication.application.onCreate(db)
    }

    override fun onOpen(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[database][onOpen][path=${db?.path}]")
        // Kept only so close() can report the path.
        this.database = db
        AppBaseApplication.application.handleHubDbUpgrade(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        WelderexLogApi.nLog("[database][onUpgrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
        AppBaseApplication.application.onUpgrade(db, oldVersion, newVersion)
    }

    override fun onBeforeDelete(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[database][onBeforeDelete][path=${db?.path}]")
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        WelderexLogApi.nLog("[database][onDowngrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
    }

    // Declared above init so that the delegate already exists when init's catch block logs.
    private val logTag by lazy { DatabaseHelper::class.java.simpleName }

    override fun close() {
        WelderexLogApi.nLog("[database][close][path=${database?.path}]")
    }

    init {
        try {
            // Values 1, 2, 3 and 5 load dictcndb; 4, the default 0 and any other value load
            // haidiidb. UnsatisfiedLinkError is an Error, so the catch below does not handle it.
            val existedDbKeyType by PropertyDelegate("0030", 0)
            when (existedDbKeyType) {
                5 -> {
                    System.loadLibrary("dictcndb")
                    WelderexLogApi.nLog("[database][loadLibrary][dictcndb]")
                }

                4 -> {
                    System.loadLibrary("haidiidb")
                    WelderexLogApi.nLog("[database][loadLibrary][haidiidb=dictsqlite]")
                }

                3 -> {
                    System.loadLibrary("dictcndb")
                    WelderexLogApi.nLog("[database][loadLibrary][dictcndb]")
                }

                2 -> {
                    System.loadLibrary("dictcndb")
                    WelderexLogApi.nLog("[database][loadLibrary][dictcndb]")
                }

                1 -> {
                    System.loadLibrary("dictcndb")
                    WelderexLogApi.nLog("[database][loadLibrary][dictcndb]")
                }

                else -> {
                    System.loadLibrary("haidiidb")
                    WelderexLogApi.nLog("[database][loadLibrary][haidiidb]")
                }
            }
        } catch (ex: Exception) {
            WelderexLogApi.exception(logTag, ex)
        }
    }
}
