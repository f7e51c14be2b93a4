/*
 * Stand-in for the native SQLite libraries (libhaidiidb / libdictcndb) that the SQLite.org Android bindings
 * load. The stand-in bindings in stubs/org/sqlite/database hand on to Android's own SQLite and call no native
 * function, so this library only has to exist for welderex.hub.DatabaseHelper's System.loadLibrary.
 */
int sqlite_bindings_stand_in;
