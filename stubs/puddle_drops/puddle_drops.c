/*
 * Stand-in for the native library "puddle_drops", the project's OpenGL ES water renderer, which is
 * not part of this source tree. It draws nothing. It implements the JNI functions that the two
 * GLWater classes declare, keeps a record per water handle of what it was handed, answers from
 * that record, and prints one line to stderr for every call except the per-frame StepWater and
 * RenderGL. When the environment variable PUDDLE_DROPS_LOG names a file, the same lines are
 * appended to it, so that a test can read what reached the library.
 *
 * Return conventions follow the callers:
 *   com.dordevan.puddledropsplus.GLWater: InitWater true = success; StepWater/RenderGL true =
 *     failure; InitGL 0 = ready, 1 = fatal (see GetLastErrorMessage), 2 = background refused.
 *   com.dordevan.puddledrops.GLWater: InitWater, StepWater, RenderGL true = failure; InitGL
 *     0 = ready, 1 = general failure, 2 = texture too large, 3 = bad texture.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The largest background side that the stand-in accepts as a texture. */
#define TEXTURE_LIMIT 2048
#define MAX_WATERS 64

typedef struct {
    int used;
    int grid_points;
    float drop_size, water_depth, offset, zoom, drop_interval;
    int shader, speed, random_drops;
    int screen_width, screen_height, background_width, background_height;
    int gl_ready, water_ready;
    long steps, frames, touches;
} Water;

static Water waters[MAX_WATERS + 1];
static char last_error[256] = "no error";

static void say(const char *format, ...)
{
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "puddle_drops: %s\n", line);
    fflush(stderr);
    const char *path = getenv("PUDDLE_DROPS_LOG");
    if (path != NULL && *path != '\0') {
        FILE *log = fopen(path, "a");
        if (log != NULL) {
            fprintf(log, "%s\n", line);
            fclose(log);
        }
    }
}

static Water *find(jint handle)
{
    if (handle < 1 || handle > MAX_WATERS || !waters[handle].used) {
        snprintf(last_error, sizeof last_error, "unknown water handle %d", (int)handle);
        return NULL;
    }
    return &waters[handle];
}

static jint create_water(void)
{
    for (int handle = 1; handle <= MAX_WATERS; handle++) {
        if (!waters[handle].used) {
            memset(&waters[handle], 0, sizeof(Water));
            waters[handle].used = 1;
            waters[handle].offset = 0.5f;
            waters[handle].zoom = 1.0f;
            return handle;
        }
    }
    snprintf(last_error, sizeof last_error, "no free water handle");
    return 0;
}

static void destroy_water(jint handle)
{
    Water *water = find(handle);
    if (water != NULL) {
        say("DestroyWater(%d) after %ld steps, %ld frames, %ld touches",
            (int)handle, water->steps, water->frames, water->touches);
        water->used = 0;
    } else {
        say("DestroyWater(%d): %s", (int)handle, last_error);
    }
}

/* 0 = ready, 1 = no such water, 2 = background larger than the texture limit. */
static jint init_gl(jint handle, jint screen_width, jint screen_height, jint width, jint height,
                    const char *note)
{
    Water *water = find(handle);
    jint result = 0;
    if (water == NULL) {
        result = 1;
    } else if (width > TEXTURE_LIMIT || height > TEXTURE_LIMIT) {
        snprintf(last_error, sizeof last_error, "background %dx%d exceeds the texture limit %d",
                 (int)width, (int)height, TEXTURE_LIMIT);
        water->gl_ready = 0;
        result = 2;
    } else {
        water->screen_width = screen_width;
        water->screen_height = screen_height;
        water->background_width = width;
        water->background_height = height;
        water->gl_ready = 1;
    }
    say("InitGL(%d, screen %dx%d, background %dx%d%s) = %d", (int)handle, (int)screen_width,
        (int)screen_height, (int)width, (int)height, note, (int)result);
    return result;
}

/* 1 = success. */
static int init_water(jint handle, jint grid_points)
{
    Water *water = find(handle);
    if (water != NULL && !water->gl_ready) {
        snprintf(last_error, sizeof last_error, "InitWater before InitGL on handle %d", (int)handle);
    }
    int ok = water != NULL && water->gl_ready;
    if (ok) {
        water->grid_points = grid_points;
        water->water_ready = 1;
    }
    say("InitWater(%d, grid %d): %s", (int)handle, (int)grid_points, ok ? "ready" : last_error);
    return ok;
}

/* 1 = failure, as both callers read it. */
static jboolean step_water(jint handle)
{
    Water *water = find(handle);
    if (water == NULL || !water->gl_ready) return JNI_TRUE;
    water->steps++;
    return JNI_FALSE;
}

static jboolean render_gl(jint handle)
{
    Water *water = find(handle);
    if (water == NULL || !water->gl_ready) return JNI_TRUE;
    water->frames++;
    return JNI_FALSE;
}

static void touch_down(jint handle, jint x, jint y)
{
    Water *water = find(handle);
    if (water != NULL) water->touches++;
    say("OnTouchDown(%d, %d, %d)%s", (int)handle, (int)x, (int)y,
        water != NULL && water->water_ready ? "" : ": water not ready");
}

static void set_offset(jint handle, jfloat offset)
{
    Water *water = find(handle);
    if (water != NULL) water->offset = offset;
    say("SetOffset(%d, %.3f)", (int)handle, offset);
}

/* ---- com.dordevan.puddledropsplus.GLWater ---- */
#define PLUS(name) Java_com_dordevan_puddledropsplus_GLWater_##name

JNIEXPORT jint JNICALL PLUS(CreateWater)(JNIEnv *env, jclass cls, jobject context)
{
    jint handle = create_water();
    say("CreateWater() = %d", (int)handle);
    return handle;
}

JNIEXPORT jstring JNICALL PLUS(GetLastErrorMessage)(JNIEnv *env, jclass cls)
{
    say("GetLastErrorMessage() = %s", last_error);
    return (*env)->NewStringUTF(env, last_error);
}

JNIEXPORT void JNICALL PLUS(DestroyWater)(JNIEnv *env, jclass cls, jint handle)
{
    destroy_water(handle);
}

JNIEXPORT void JNICALL PLUS(OnTouchDown)(JNIEnv *env, jclass cls, jint handle, jint x, jint y)
{
    touch_down(handle, x, y);
}

JNIEXPORT jboolean JNICALL PLUS(InitWater)(JNIEnv *env, jclass cls, jint handle, jint grid_points)
{
    return init_water(handle, grid_points) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL PLUS(SetDropSize)(JNIEnv *env, jclass cls, jint handle, jfloat size)
{
    Water *water = find(handle);
    if (water != NULL) water->drop_size = size;
    say("SetDropSize(%d, %.3f)", (int)handle, size);
}

JNIEXPORT void JNICALL PLUS(SetWaterDepth)(JNIEnv *env, jclass cls, jint handle, jfloat depth)
{
    Water *water = find(handle);
    if (water != NULL) water->water_depth = depth;
    say("SetWaterDepth(%d, %.3f)", (int)handle, depth);
}

JNIEXPORT void JNICALL PLUS(SetOffset)(JNIEnv *env, jclass cls, jint handle, jfloat offset)
{
    set_offset(handle, offset);
}

JNIEXPORT void JNICALL PLUS(SetFragmentShader)(JNIEnv *env, jclass cls, jint handle, jint shader)
{
    Water *water = find(handle);
    if (water != NULL) water->shader = shader;
    say("SetFragmentShader(%d, %d)", (int)handle, (int)shader);
}

JNIEXPORT void JNICALL PLUS(SetZoom)(JNIEnv *env, jclass cls, jint handle, jfloat zoom)
{
    Water *water = find(handle);
    if (water != NULL) water->zoom = zoom;
    say("SetZoom(%d, %.3f)", (int)handle, zoom);
}

JNIEXPORT void JNICALL PLUS(SetSpeed)(JNIEnv *env, jclass cls, jint handle, jint speed)
{
    Water *water = find(handle);
    if (water != NULL) water->speed = speed;
    say("SetSpeed(%d, %d)", (int)handle, (int)speed);
}

JNIEXPORT void JNICALL PLUS(SetRandomDrops)(JNIEnv *env, jclass cls, jint handle,
                                            jboolean enabled, jfloat interval)
{
    Water *water = find(handle);
    if (water != NULL) {
        water->random_drops = enabled;
        water->drop_interval = interval;
    }
    say("SetRandomDrops(%d, %s, %.1f)", (int)handle, enabled ? "on" : "off", interval);
}

JNIEXPORT jint JNICALL PLUS(InitGL)(JNIEnv *env, jclass cls, jint handle, jint screen_width,
                                    jint screen_height, jint background_width,
                                    jint background_height)
{
    return init_gl(handle, screen_width, screen_height, background_width, background_height, "");
}

JNIEXPORT jboolean JNICALL PLUS(StepWater)(JNIEnv *env, jclass cls, jint handle)
{
    return step_water(handle);
}

JNIEXPORT jboolean JNICALL PLUS(RenderGL)(JNIEnv *env, jclass cls, jint handle)
{
    return render_gl(handle);
}

/* ---- com.dordevan.puddledrops.GLWater (older edition) ---- */
#define OLDER(name) Java_com_dordevan_puddledrops_GLWater_##name

JNIEXPORT jint JNICALL OLDER(CreateWater)(JNIEnv *env, jclass cls)
{
    jint handle = create_water();
    say("CreateWater() = %d", (int)handle);
    return handle;
}

JNIEXPORT void JNICALL OLDER(DestroyWater)(JNIEnv *env, jclass cls, jint handle)
{
    destroy_water(handle);
}

JNIEXPORT void JNICALL OLDER(SetRandomDrops)(JNIEnv *env, jclass cls, jint handle,
                                             jboolean enabled)
{
    Water *water = find(handle);
    if (water != NULL) water->random_drops = enabled;
    say("SetRandomDrops(%d, %s)", (int)handle, enabled ? "on" : "off");
}

JNIEXPORT void JNICALL OLDER(SetOffset)(JNIEnv *env, jclass cls, jint handle, jfloat offset)
{
    set_offset(handle, offset);
}

JNIEXPORT jboolean JNICALL OLDER(InitWater)(JNIEnv *env, jclass cls, jint handle)
{
    return init_water(handle, 0) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL OLDER(StepWater)(JNIEnv *env, jclass cls, jint handle)
{
    return step_water(handle);
}

JNIEXPORT jboolean JNICALL OLDER(RenderGL)(JNIEnv *env, jclass cls, jint handle)
{
    return render_gl(handle);
}

/* The bitmap is an android.graphics.Bitmap; a null one is a bad texture (3). */
JNIEXPORT jint JNICALL OLDER(InitGL)(JNIEnv *env, jclass cls, jint handle, jobject bitmap,
                                     jint screen_width, jint screen_height, jboolean upload)
{
    if (bitmap == NULL) {
        snprintf(last_error, sizeof last_error, "no background bitmap");
        say("InitGL(%d, no bitmap) = 3", (int)handle);
        return 3;
    }
    jclass bitmap_class = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getHeight", "()I"));
    return init_gl(handle, screen_width, screen_height, width, height,
                   upload ? ", upload" : ", no upload");
}

JNIEXPORT void JNICALL OLDER(OnTouchDown)(JNIEnv *env, jclass cls, jint handle, jint x, jint y)
{
    touch_down(handle, x, y);
}
