/*
 * Stand-in for the maker's native library ws_propertiessupport, which cannot be had here.
 * A path, and likewise a section name, names one store: a plain text file of name=value lines
 * at that path, with '\' taken as the folder separator. The global flag is taken and not used:
 * one store serves both values.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FN(name) Java_net_calvero_workspace_windowsagent_properties_WSPropertiesNative_##name

/* A copy of s to free, or NULL for a null string. */
static char *utf(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static char *file_of(JNIEnv *env, jstring path)
{
    char *file = utf(env, path);
    for (char *c = file; c && *c; c++)
        if (*c == '\\')
            *c = '/';
    return file;
}

/* The whole store as text, or NULL when it has no file. */
static char *read_all(const char *file)
{
    FILE *f = fopen(file, "rb");
    if (!f)
        return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *text = malloc(size + 1);
    text[fread(text, 1, size, f)] = 0;
    fclose(f);
    return text;
}

/* The line that holds name in text, or NULL. */
static char *find(char *text, const char *name)
{
    size_t len = strlen(name);
    for (char *line = text; line && *line; line = strchr(line, '\n') ? strchr(line, '\n') + 1 : NULL)
        if (strncmp(line, name, len) == 0 && line[len] == '=')
            return line;
    return NULL;
}

static jstring get(JNIEnv *env, jstring path, jstring name, jstring defaultVal)
{
    char *file = file_of(env, path), *key = utf(env, name);
    char *text = file && key ? read_all(file) : NULL;
    char *line = text ? find(text, key) : NULL;
    jstring result = defaultVal;
    if (line) {
        char *value = line + strlen(key) + 1;
        value[strcspn(value, "\r\n")] = 0;
        result = (*env)->NewStringUTF(env, value);
    }
    free(file);
    free(key);
    free(text);
    return result;
}

JNIEXPORT jstring JNICALL FN(getProperty)(JNIEnv *env, jclass cls, jstring path, jstring name,
                                          jstring defaultVal, jboolean global)
{
    return get(env, path, name, defaultVal);
}

JNIEXPORT jstring JNICALL FN(getPropertyEx)(JNIEnv *env, jclass cls, jstring sectionName,
                                            jstring entryName, jstring defaultVal, jboolean global)
{
    return get(env, sectionName, entryName, defaultVal);
}

/* Writes the store again with name's old line left out and name=value at its end. */
JNIEXPORT jboolean JNICALL FN(setProperty)(JNIEnv *env, jclass cls, jstring path, jstring name,
                                           jstring value)
{
    char *file = file_of(env, path), *key = utf(env, name), *val = utf(env, value);
    jboolean ok = JNI_FALSE;
    if (file && key && val) {
        char *text = read_all(file);
        char *line = text ? find(text, key) : NULL;
        char *rest = line ? strchr(line, '\n') : NULL;
        FILE *f = fopen(file, "wb");
        if (f) {
            if (line) {
                fwrite(text, 1, line - text, f);
                if (rest)
                    fputs(rest + 1, f);
            } else if (text && *text) {
                fputs(text, f);
                if (text[strlen(text) - 1] != '\n')
                    fputc('\n', f);
            }
            fprintf(f, "%s=%s\n", key, val);
            ok = fclose(f) == 0;
        }
        free(text);
    }
    free(file);
    free(key);
    free(val);
    return ok;
}

JNIEXPORT jboolean JNICALL FN(flushToDisk)(JNIEnv *env, jclass cls, jstring path)
{
    char *file = file_of(env, path);
    int fd = file ? open(file, O_RDONLY) : -1;
    jboolean ok = fd >= 0 && fsync(fd) == 0;
    if (fd >= 0)
        close(fd);
    free(file);
    return ok;
}
