/*
 * Stand-in for the native dictionary engine libhdhdblib (not in the tree): the natives that
 * com.welderex.ciku.BaseDaoLocalDict (LexiconDict) and DaoAppLocalHdb declare, over the plain package
 * format this project ships (assets/dict/builtin.txt): one entry a line, "headword<TAB>uwid<TAB>phonetic<TAB>text",
 * UTF-8; a line "#version<TAB>N" gives the package version, other lines starting with '#' are skipped.
 * A dictionary search (searchByKey) answers what follows the key and its tab; the HTML search answers the whole
 * entry line of the headword. Keys ignore ASCII case. Built by the pom's antrun step.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

#define SLOTS 256

typedef struct {
	int loaded;
	int version;
	int count;
	char **lines;
} pkg;

static pkg dicts[SLOTS], hdbs[SLOTS], hdb_patches[SLOTS], hddict;

static void pkg_free(pkg *p) {
	for (int i = 0; i < p->count; i++)
		free(p->lines[i]);
	free(p->lines);
	memset(p, 0, sizeof(*p));
}

/* Reads a package file; returns the number of entries, or -1 when it cannot be read. */
static int pkg_load(pkg *p, const char *path) {
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	pkg_free(p);
	char *line = NULL;
	size_t cap = 0;
	ssize_t n;
	int room = 0;
	while ((n = getline(&line, &cap, f)) >= 0) {
		while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r'))
			line[--n] = 0;
		if (n == 0)
			continue;
		if (line[0] == '#') {
			if (strncmp(line, "#version\t", 9) == 0)
				p->version = atoi(line + 9);
			continue;
		}
		if (p->count == room) {
			room = room ? room * 2 : 64;
			p->lines = realloc(p->lines, room * sizeof(char *));
		}
		p->lines[p->count++] = strdup(line);
	}
	free(line);
	fclose(f);
	p->loaded = 1;
	return p->count;
}

static const char *pkg_find(pkg *p, const char *key) {
	size_t len = strlen(key);
	for (int i = 0; p->loaded && i < p->count; i++) {
		const char *l = p->lines[i];
		if (strncasecmp(l, key, len) == 0 && (l[len] == '\t' || l[len] == 0))
			return l;
	}
	return NULL;
}

static jbyteArray bytes(JNIEnv *env, const char *s) {
	if (!s)
		return NULL;
	jsize n = (jsize) strlen(s);
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
	return a;
}

static pkg *slot(pkg *table, jint id) {
	return id >= 0 && id < SLOTS ? &table[id] : NULL;
}

/* ---- com.welderex.ciku.BaseDaoLocalDict ---- */

/* Installs a package: checks it reads as the plain format and writes it to destPath. */
JNIEXPORT jint JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_convertADict(JNIEnv *env, jobject self, jint abroad,
		jstring src, jstring dest, jint token) {
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
	pkg p = {0};
	int ret = pkg_load(&p, s);
	if (ret >= 0) {
		FILE *in = fopen(s, "rb"), *out = fopen(d, "wb");
		char buf[8192];
		size_t n;
		if (!in || !out)
			ret = -1;
		while (ret >= 0 && (n = fread(buf, 1, sizeof buf, in)) > 0)
			if (fwrite(buf, 1, n, out) != n)
				ret = -1;
		if (in)
			fclose(in);
		if (out)
			fclose(out);
	}
	pkg_free(&p);
	(*env)->ReleaseStringUTFChars(env, src, s);
	(*env)->ReleaseStringUTFChars(env, dest, d);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_loadADict(JNIEnv *env, jobject self, jint type,
		jint dictId, jstring dest, jint token) {
	pkg *p = slot(dicts, dictId);
	if (!p)
		return -1;
	const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
	int ret = pkg_load(p, d);
	(*env)->ReleaseStringUTFChars(env, dest, d);
	return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_searchByKey(JNIEnv *env, jobject self,
		jint dictId, jstring key) {
	pkg *p = slot(dicts, dictId);
	if (!p)
		return NULL;
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	const char *l = pkg_find(p, k);
	if (l)
		l += strlen(k) + (l[strlen(k)] == '\t');
	jbyteArray ret = bytes(env, l);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return ret;
}

JNIEXPORT void JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_releaseADict(JNIEnv *env, jobject self, jint dictId) {
	pkg *p = slot(dicts, dictId);
	if (p)
		pkg_free(p);
}

JNIEXPORT jint JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_loadHddict(JNIEnv *env, jclass cls, jstring dest) {
	const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
	int ret = pkg_load(&hddict, d);
	(*env)->ReleaseStringUTFChars(env, dest, d);
	return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_hddictSearchHtml(JNIEnv *env, jclass cls,
		jstring query) {
	const char *q = (*env)->GetStringUTFChars(env, query, NULL);
	jbyteArray ret = bytes(env, pkg_find(&hddict, q));
	(*env)->ReleaseStringUTFChars(env, query, q);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_freeHddict(JNIEnv *env, jclass cls) {
	pkg_free(&hddict);
	return 0;
}

/* The stored key form: the query without surrounding white space. */
JNIEXPORT jstring JNICALL Java_com_welderex_ciku_BaseDaoLocalDict_getNormalizeKey(JNIEnv *env, jclass cls,
		jstring query) {
	const char *q = (*env)->GetStringUTFChars(env, query, NULL);
	const char *b = q, *e = q + strlen(q);
	while (b < e && isspace((unsigned char) *b))
		b++;
	while (e > b && isspace((unsigned char) e[-1]))
		e--;
	char *k = strndup(b, e - b);
	jstring ret = (*env)->NewStringUTF(env, k);
	free(k);
	(*env)->ReleaseStringUTFChars(env, query, q);
	return ret;
}

/* ---- com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb ---- */

JNIEXPORT jboolean JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_load_1hdb(JNIEnv *env,
		jobject self, jint id, jstring path, jstring patch) {
	pkg *p = slot(hdbs, id);
	if (!p)
		return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	int ret = pkg_load(p, s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (ret >= 0 && patch) {
		s = (*env)->GetStringUTFChars(env, patch, NULL);
		pkg_load(&hdb_patches[id], s);
		(*env)->ReleaseStringUTFChars(env, patch, s);
	}
	return ret >= 0;
}

JNIEXPORT void JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_reset_1hdb(JNIEnv *env,
		jobject self, jint id) {
	if (slot(hdb_patches, id))
		pkg_free(&hdb_patches[id]);
}

JNIEXPORT void JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_release_1hdb(JNIEnv *env,
		jobject self, jint id) {
	if (slot(hdbs, id)) {
		pkg_free(&hdbs[id]);
		pkg_free(&hdb_patches[id]);
	}
}

JNIEXPORT jint JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_get_1hdb_1version(JNIEnv *env,
		jobject self, jint id) {
	pkg *p = slot(hdbs, id);
	return p && p->loaded ? p->version : -1;
}

JNIEXPORT jboolean JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_is_1hdb_1loaded(JNIEnv *env,
		jobject self, jint id) {
	pkg *p = slot(hdbs, id);
	return p && p->loaded;
}

JNIEXPORT jint JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_get_1hdb_1patch_1version(
		JNIEnv *env, jobject self, jint id) {
	pkg *p = slot(hdb_patches, id);
	return p && p->loaded ? p->version : -1;
}

JNIEXPORT jboolean JNICALL Java_com_welderex_framework_repo_lexicon_dao_DaoAppLocalHdb_is_1hdb_1patch_1loaded(
		JNIEnv *env, jobject self, jint id) {
	pkg *p = slot(hdb_patches, id);
	return p && p->loaded;
}
