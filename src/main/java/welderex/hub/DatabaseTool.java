/*
 * Opens SQLCipher-encrypted databases by file name and creates each one's tables when they are
 * missing. A caller asks getDatabase or openDatabase for a name; the name is resolved to a path,
 * and the synchronized openOrCreateDatabase then sends it to createDatabase for a missing file or
 * to openExistingDatabase for an existing one. Both build the key from four parts held in the
 * shared DbKeyCache, with DeviceConfig as the fallback source, and both open through
 * openEncryptedDatabase. An existing file that fails with "file is encrypted or is not a database"
 * is deleted, recreated and given its tables. The static block loads the native libraries when the
 * class is first used, before any open.
 */
package welderex.hub;

import android.database.Cursor;

import cn.telleto.android.digitize.app.DigitizeApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DatabaseTool {

    public static String TAG = "DataBaseTool";
    static {
        // 初始化sqlcipher的lib库
        try {
            // Both Exception and Error are caught, so class loading goes on even when the native
            // load fails; the failure is only logged and reported, and opens made later will fail
            // on their own.
            SQLiteDatabase.loadLibs(DigitizeApplication.getInstance());
        } catch (Exception e) {
            Logger2.error(TAG, e);
            String log = e.getMessage();
            ErrorReporter.getInstance().report("DL", log, "excep");
        } catch (Error e) {
            Logger2.error(TAG, e);
            // Only the Error branch adds system info to the report; a library load failure such as
            // UnsatisfiedLinkError is an Error and lands here.
            String log = FileUtils.getSystemInfo(1) + " " + e.getMessage();
            ErrorReporter.getInstance().report("DL", log, "error");
        }
    }

    /**
     * 判断表是否存在
     * @param db
     * @param tableName
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // A null database counts as "table absent" without running any query.
        if ( db==null ) {
            return false;
        }
        Cursor cursor = null;
        boolean exists = false;
        try {
            // Looks for a table entry in sqlite_master, with the name passed as a bound argument.
            // Only whether a row exists matters, so a table whose columns differ still counts as
            // present.
            cursor = db.query("sqlite_master", new String[]{"name"}, "type='table' AND name=?", new String[]{tableName}, null, null, null);
            if ( cursor!=null && cursor.getCount()>0 ) {
                exists = true;
                Logger2.info(TAG, "表" + tableName + "已存在");
            } else {
                Logger2.info(TAG, "表" + tableName + "不存在");
            }
        } catch (Exception e) {
            // Any query failure is swallowed and the method returns false. A caller such as
            // createTableIfNotExists then goes on to try the CREATE.
            Logger2.error(TAG, e);
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
        return exists;
    }

    public static void initDatabases() {
        DictionaryDbHelper.init();
        HistoryDbHelper.init();
        UserDbHelper.init();
        ScbDbHelper.close();
        DownloadDbHelper.init();
    }

    /**
     * Accepts null and swallows close failures, so it can be called from inside the open hook
     * without breaking the open.
     */
    public static void closeCursor( net.sqlcipher.Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Each key part comes from DbKeyCache first and from DeviceConfig only when the cached part is
     * null. A null key returns null without touching the file, and any Exception or Error from the
     * open is reported under dbName and also gives null.
     */
    private static SQLiteDatabase createDatabase(String dbName, String dbPath){
        SQLiteDatabase database = null;
        //创建加密的数据库
        DeviceConfig conf = DeviceConfig.getInstance();
        DbKeyCache instance = DbKeyCache.getInstance();
        String address = instance.getAddress();
        if (address == null) {
            address = conf.getAddress();
        }
        String venderCode = instance.getVenderCode();
        if (venderCode == null) {
            venderCode = conf.getVenderCode();
        }
        String machineType = instance.getMachineType();
        if (machineType == null) {
            machineType = conf.getMachineType();
        }
        String machineCode = instance.getMachineCode();
        if (machineCode == null) {
            // The cache holds the machine code in encoded form. The raw device code is therefore
            // encoded before use, and that encoded form is what gets stored back into the cache
            // further down.
            machineCode = KeyHelper.encodeMachineCode(conf.getMachineCode());
        }
        String keyStr = KeyHelper.buildKey(address, venderCode, machineType, machineCode);
        if(null != keyStr){
            try {
                // Passing true makes the hook flag this path as already in the current format, so
                // no migration is run on it later.
                SQLiteDatabase opened = openEncryptedDatabase(dbPath, keyStr, true);
                if (opened != null) {
                    // Write-back happens only after a non-null open and only fills parts that were
                    // null. Later opens then rebuild the same key from the cache without
                    // overwriting values that were already there.
                    if (instance.getAddress() == null) {
                        instance.setAddress(address);
                    }
                    if (instance.getVenderCode() == null) {
                        instance.setVenderCode(venderCode);
                    }
                    if (instance.getMachineType() == null) {
                        instance.setMachineType(machineType);
                    }
                    if (instance.getMachineCode() == null) {
                        instance.setMachineCode(machineCode);
                    }
                }
                database = opened;
            }  catch (Exception e) {
                Logger2.error(TAG, e);
                String log = "create db excep "+e.getMessage();
                ErrorReporter.getInstance().report(dbName, log, "excep");
            } catch (Error e) {
                Logger2.error(TAG, e);
                String log = "create db error "+e.getMessage();
                ErrorReporter.getInstance().report(dbName, log, "error");
            }
        }
        return database;
    }

    /**
     * Returns true if the table already existed or was just created. Returns false for a null db,
     * an empty name or SQL, or when the check or the CREATE throws.
     */
    public static boolean createTableIfNotExists(SQLiteDatabase db, String tabName, String sqlCreate){
        if ( db == null ) {
            return false;
        }
        try {
            if (StringUtils.isEmpty(tabName) ||
                    StringUtils.isEmpty(sqlCreate)) {
                return false;
            }
            // The check is by name only, so an existing table is never altered to match sqlCreate.
            if ( !tableExists(db, tabName) ) {
                db.execSQL(sqlCreate);
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return false;
    }

    /**
     * createTables
     * @param dbName (ex: dictionary.db)
     * @param db
     */
    private static void createTables(String dbName, SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // All CREATE statements for one database share one transaction. createTableIfNotExists
        // catches its own failures, so one failed CREATE does not stop the others from committing.
        db.beginTransaction();
        // The match is exact and case-sensitive on the file name. For example, "Dictionary.db"
        // matches no branch and commits an empty transaction.
        if (dbName.equals("dictionary.db")) {
            // create dictionary table
            createTableIfNotExists(db,"word", "CREATE TABLE word(uwid TEXT primary key," +
                    "key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");

        } else if (dbName.equals("scb.db")) {
            // 规则表
            createTableIfNotExists(db,"category_filter_new", "CREATE TABLE category_filter_new(auth TEXT," +
                    "categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6)," +
                    "type INT(1));");
            // 同步时间table
            createTableIfNotExists(db,"syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY KEY,time TEXT,version VARCHAR(10));");
            //分类
            createTableIfNotExists(db,"categoery","CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10)," +
                    "name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
            //单词详情
            createTableIfNotExists(db,"memo_detail", "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY," +
                    "key TEXT COLLATE NOCASE,pron TEXT,sound TEXT,explain TEXT);");

            //单词
            createTableIfNotExists(db,"familiar","CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10)," +
                    "level INT(1),stat INT(1));");
        } else if ( dbName.equals("user.db") ) {
            createTableIfNotExists(db, "user_info", "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text," +
                    "login_time text,uid text,openid text,login_type text,password text," +
                    "authority text,isbuy text,bindphone text);");
            createTableIfNotExists(db, "user_cert_info", "create table user_cert_info(uid integer PRIMARY KEY,cert text," +
                    "cert_time long);");
            createTableIfNotExists(db, "order_info", "create table order_info(orderid text,ordertype text);");
            createTableIfNotExists(db, "network_mapping", "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY," +
                    "data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTableIfNotExists(db, "network_domain", "CREATE TABLE network_domain(net_work_id TEXT," +
                    "domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTableIfNotExists(db, "user_message", "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT," +
                    "message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT," +
                    "resv1  TEXT,resv2  TEXT,resv3  TEXT)");
        } else if ( dbName.equals("download.db") ) {
            createTableIfNotExists(db, "package_info", "create table package_info(_id integer PRIMARY " +
                    "KEY AUTOINCREMENT,pack_id char,package_ char," +
                    "extension char,filemd5 char,totalSize long,reserve_durl char);");
            createTableIfNotExists(db, "server_info", "create table server_info(_id integer PRIMARY " +
                    "KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
            createTableIfNotExists(db, "download_info_slice", "create table download_info_slice" +
                    "(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos" +
                    " integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer," +
                    "pack_id char,is_finished integer);");
        } else if ( dbName.equals("statistics.db" )) {
            createTableIfNotExists(db, "statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
            createTableIfNotExists(db, "sdk_request_log", "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT," +
                    "sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
        } else if ( dbName.equals("history.db") ) {
            // create history table
            createTableIfNotExists(db,"history", "CREATE TABLE history(uwid TEXT primary key," +
                    "word TEXT COLLATE NOCASE,define TEXT,addtime INT(8));");
        }
        // Without setTransactionSuccessful, endTransaction would roll back every table created
        // above.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * getDatabase
     * @param dbName (ex: dictionary.db)
     */
    public static SQLiteDatabase getDatabase(String dbName) {
        // openDatabase already catches its own exceptions, so a null return here means either a
        // failed open or an empty path.
        SQLiteDatabase db = null;
        try {
            // get connection
            db = openDatabase(dbName);
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return db;
    }

    /**
     * 打开DB
     * @param dbName
     */
    public static SQLiteDatabase openDatabase(String dbName) {
        SQLiteDatabase database = null;
        try {

            // An empty path from FileUtils gives null without any open attempt.
            String dbPath = FileUtils.getDatabasePath(dbName);
            if (!StringUtils.isEmpty(dbPath)) {
                database = openOrCreateDatabase(dbName, dbPath);
            }
        }  catch (Exception e) {
            Logger2.error(TAG, e);
        }
        return database;
    }

    /**
     * createDictionaryTables
     */
    private static void createDictionaryTables() {
        // get connection
        SQLiteDatabase database = openDatabase("dictionary.db");
        // This database is opened through openDatabase and closed after its one table is created.
        // The other create methods use the connection their helper returns instead.
        if (database != null) {
            // create dictionary table
            createTableIfNotExists(database,"word", "CREATE TABLE word(uwid TEXT primary key," +
                    "key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)");
            database.close();
        }
    }

    /**
     * createDownloadTables
     */
    private static void createDownloadTables() {
        // Uses the connection owned by DownloadDbHelper; a null connection skips every table for
        // this database.
        SQLiteDatabase database = DownloadDbHelper.getDatabase();
        if (database != null) {
            database.beginTransaction();
            // create download tables
            createTableIfNotExists(database,"package_info", "create table package_info(_id integer PRIMARY " +
                    "KEY AUTOINCREMENT,pack_id char,package_ char," +
                    "extension char,filemd5 char,totalSize long,reserve_durl char);");
            createTableIfNotExists(database,"server_info", "create table server_info(_id integer PRIMARY " +
                    "KEY AUTOINCREMENT,pack_id char, url char, in_use interger,speed interger);");
            createTableIfNotExists(database,"download_info_slice", "create table download_info_slice" +
                    "(_id integer PRIMARY KEY AUTOINCREMENT,slice_length integer,server_ppos" +
                    " integer,file_name char,crc char,md5 char,file_pos integer,compelete_size integer," +
                    "pack_id char,is_finished integer);");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * createHistoryTables
     */
    private static void createHistoryTables() {
        // Only one statement is run, so no transaction is used here.
        SQLiteDatabase database = HistoryDbHelper.getDatabase();
        if (database != null) {
            // create history table
            createTableIfNotExists(database,"history", "CREATE TABLE history(uwid TEXT primary key," +
                    "word TEXT COLLATE NOCASE,define TEXT,addtime INT(8));");
        }
    }

    /**
     * createScbTables
     */
    private static void createScbTables() {
        // All five scb tables are created inside one transaction on the helper's connection.
        SQLiteDatabase database = ScbDbHelper.getDatabase();
        if (database != null) {
            database.beginTransaction();
            // create scb tables
            createTableIfNotExists(database,"category_filter_new", "CREATE TABLE category_filter_new(auth TEXT," +
                    "categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6)," +
                    "type INT(1));");
            createTableIfNotExists(database,"syncTime", "CREATE TABLE syncTime(auth TEXT PRIMARY KEY,time TEXT,version VARCHAR(10));");
            createTableIfNotExists(database,"categoery","CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10)," +
                    "name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));");
            createTableIfNotExists(database,"memo_detail", "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY," +
                    "key TEXT COLLATE NOCASE,pron TEXT,sound TEXT,explain TEXT);");
            createTableIfNotExists(database,"familiar","CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10)," +
                    "level INT(1),stat INT(1));");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * createStatisticsTables
     */
    private static void createStatisticsTables() {
        // The two statistics tables are created without a transaction, each committing on its own.
        SQLiteDatabase database = StatisticsDbHelper.getDatabase();
        if (database != null) {
            createTableIfNotExists(database,"statistics", "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);");
            createTableIfNotExists(database,"sdk_request_log", "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT," +
                    "sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);");
        }
    }

    /**
     * createUserTables
     */
    private static void createUserTables() {
        // The six user tables are created inside one transaction on the helper's connection.
        SQLiteDatabase database = UserDbHelper.getDatabase();
        if (database != null) {
            database.beginTransaction();
            // create user tables
            createTableIfNotExists(database,"user_info", "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text," +
                    "login_time text,uid text,openid text,login_type text,password text," +
                    "authority text,isbuy text,bindphone text);");
            createTableIfNotExists(database,"user_cert_info", "create table user_cert_info(uid integer PRIMARY KEY,cert text," +
                    "cert_time long);");
            createTableIfNotExists(database,"order_info", "create table order_info(orderid text,ordertype text);");
            createTableIfNotExists(database,"network_mapping", "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY," +
                    "data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTableIfNotExists(database,"network_domain", "CREATE TABLE network_domain(net_work_id TEXT," +
                    "domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)");
            createTableIfNotExists(database,"user_message", "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT," +
                    "message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT," +
                    "resv1  TEXT,resv2  TEXT,resv3  TEXT)");
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * 创建db中的所有表
     */
    public static void createAllTables() {
        // Each call handles one database on its own. One that yields no connection skips only its
        // own tables, and the others still run.
        createDictionaryTables();
        createScbTables();
        createHistoryTables();
        createUserTables();
        createDownloadTables();
        createStatisticsTables();
    }

    /**
     * The hook's postKey keeps a per-path flag in AppPreferences2. It is set on create, or after
     * cipher_migrate has run once on an existing file, so that migration is tried only until it
     * has been done for that path.
     */
    private static SQLiteDatabase openEncryptedDatabase(final String dbPath, final String keyStr, final boolean isCreate) {
        if (StringUtils.isEmpty(dbPath)) {
            return null;
        }

        SQLiteDatabaseHook hook = new SQLiteDatabaseHook(){
            public void preKey(SQLiteDatabase database){
                // preKey runs before the key is applied, so this iteration count takes part in key
                // derivation for this open.
                database.execSQL("PRAGMA cipher_default_kdf_iter=4000;");
            }
            public void postKey(SQLiteDatabase database){
                long pret = System.currentTimeMillis();
                if ( isCreate ) {
                    AppPreferences2.getInstance().putBoolean(dbPath, true);
                } else {
                    // The flag is keyed by the full dbPath and reads as false when absent. If
                    // migration is disabled the flag stays unset, and this check runs again on
                    // every open.
                    if ( !AppPreferences2.getInstance().getBoolean(dbPath, false) ) {
                        // 执行数据迁移
                        if ( CipherSettings.isMigrationEnabled() ) {
                            // cipher_migrate is run for its effect on the file; its cursor is
                            // closed right away and the flag is then set.
                            net.sqlcipher.Cursor migrateCursor = database.rawQuery("PRAGMA cipher_migrate;", new String[]{});
                            closeCursor(migrateCursor);
                            Logger2.debug(TAG, "数据迁移成功" + dbPath);
                            AppPreferences2.getInstance().putBoolean(dbPath, true);
                        }
                    }
                }
                long posst = System.currentTimeMillis();
                Logger2.debug(TAG, "dbPath = " + dbPath);
                Logger2.debug(TAG, "database.hook time:"+ (posst - pret));
            }
        };
        long postResume = System.currentTimeMillis();
        // A null cursor factory is passed. This call creates the file if it is absent, and any
        // Exception or Error it throws goes to the caller's catch blocks.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, keyStr, null, hook );
        long finishResume = System.currentTimeMillis();
        Logger2.debug(TAG, "openOrCreateDatabase():"+ (finishResume - postResume));
        return database;
    }

    /**
     * Unlike createDatabase, this reads all four key parts from the cache after syncKeyParts has
     * run and has no fallback for each part. A null key returns null.
     */
    private static SQLiteDatabase openExistingDatabase(String dbName, String dbPath) {
        SQLiteDatabase database = null;
        Logger2.debug(TAG, "dbName = " + dbName);
        //打开加密数据库
        DeviceConfig conf = DeviceConfig.getInstance();
        DbKeyCache instance = DbKeyCache.getInstance();
        String address = null;
        String venderCode = null;
        String machineType = null;
        String machineCode = null;
        KeyHelper.syncKeyParts(instance, conf);
        address = instance.getAddress();
        venderCode = instance.getVenderCode();
        machineType = instance.getMachineType();
        machineCode = instance.getMachineCode();

        String keyStr = KeyHelper.buildKey(address, venderCode, machineType, machineCode);
        if(null != keyStr){
            try {
                database = openEncryptedDatabase(dbPath, keyStr, false);
            } catch (Exception e) {
                Logger2.error(TAG, e);
                String log = "open db error excep "+e.getMessage();
                ErrorReporter.getInstance().report(dbName, log, "excep");
                if (log != null){
                    // Recovery runs only when the message contains this exact text; any other
                    // exception leaves database null. If the delete fails nothing is recreated,
                    // and the report says only "creating new db".
                    if(log.contains("file is encrypted or is not a database")){
                        log = "creating new db";
                        //无法打开时，先删除db，再重建db
                        if (FileUtils.deleteFile(dbPath)) {
                            database = createDatabase(dbName, dbPath);
                            if(null != database){
                                log += " success";
                                // A recreated file gets its tables here. The plain create path in
                                // openOrCreateDatabase adds no tables.
                                createTables(dbName, database);
                            }else{
                                log += " failed";
                            }
                        }
                        // A second report records how the recovery went, for example "creating new
                        // db success" or "creating new db failed".
                        ErrorReporter.getInstance().report(dbName, log, "excep");
                    }
                }
            } catch (Error e) {
                Logger2.error(TAG, e);
                String log = "open db error "+e.getMessage();
                ErrorReporter.getInstance().report(dbName, log, "error");
            }
        }
        return database;
    }

    /**
     * Being synchronized on the class means the check for the file and the create or open that
     * follows run as one step across threads, so two callers can't both see the file missing and
     * both create it.
     */
    private static synchronized SQLiteDatabase openOrCreateDatabase(String dbName, String dbPath) {
        SQLiteDatabase database = null;
        if (FileUtils.exists(dbPath)) {
            database = openExistingDatabase(dbName, dbPath);
        } else {
            database = createDatabase(dbName, dbPath);
        }
        return database;
    }

    public static boolean hasRows( net.sqlcipher.Cursor c ) {
        // A null cursor counts as having no rows.
        return c!=null && c.getCount() > 0;
    }
}
