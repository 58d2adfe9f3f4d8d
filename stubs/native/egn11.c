/*
 * Stand-in for libEgn11, the program's native library that captures a video frame on the GPU
 * (the four natives of kr.co.torsafen.gifcook.video.GifCookOffSurface). There is no GPU here: this small
 * library for the host JVM is built by the pom with gcc against the JDK's JNI headers (target/native).
 *
 * Each handle holds a width x height RGBA buffer, the one getData returns the address of. Its "texture" is
 * the frame the player's stand-in last drew to a Surface (com.google.android.exoplayer.bd: surfacePixels,
 * ARGB, and surfaceWidth), which getData scales to width x height, then blends the overlay planes (ARGB,
 * the watermark; null for none) on top. Bytes R, G, B, A; rows top to bottom, as in the frame and the planes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jint width;
    jint height;
    jint texture;
    uint32_t *planes;
    uint8_t *rgba;
} Egn;

static jint next_texture = 1;

JNIEXPORT jlong JNICALL Java_kr_co_torsafen_gifcook_video_GifCookOffSurface_initialize(
        JNIEnv *env, jclass cls, jint sdk, jint width, jint height, jintArray planes, jbyteArray key) {
    Egn *egn = calloc(1, sizeof(Egn));
    size_t count = (size_t) width * height;
    egn->width = width;
    egn->height = height;
    egn->texture = __sync_fetch_and_add(&next_texture, 1);
    egn->rgba = calloc(count, 4);
    if (planes != NULL) {
        egn->planes = malloc(count * 4);
        (*env)->GetIntArrayRegion(env, planes, 0, (jsize) count, (jint *) egn->planes);
    }
    return (jlong) (intptr_t) egn;
}

JNIEXPORT jint JNICALL Java_kr_co_torsafen_gifcook_video_GifCookOffSurface_getId(JNIEnv *env, jclass cls, jlong handle) {
    return ((Egn *) (intptr_t) handle)->texture;
}

JNIEXPORT jlong JNICALL Java_kr_co_torsafen_gifcook_video_GifCookOffSurface_getData(JNIEnv *env, jclass cls, jlong handle) {
    Egn *egn = (Egn *) (intptr_t) handle;
    jint w = egn->width, h = egn->height;
    jclass player = (*env)->FindClass(env, "com/google/android/exoplayer/bd");
    if (player == NULL) {
        (*env)->ExceptionClear(env);
        return (jlong) (intptr_t) egn->rgba;
    }
    jintArray frame = (*env)->GetStaticObjectField(env, player,
            (*env)->GetStaticFieldID(env, player, "surfacePixels", "[I"));
    jint fw = (*env)->GetStaticIntField(env, player, (*env)->GetStaticFieldID(env, player, "surfaceWidth", "I"));
    if (frame != NULL && fw > 0) {
        jint fh = (*env)->GetArrayLength(env, frame) / fw;
        jint *src = (*env)->GetIntArrayElements(env, frame, NULL);
        for (jint y = 0; y < h; y++) {
            const jint *row = src + (size_t) ((2 * y + 1) * fh / (2 * h)) * fw;
            uint8_t *out = egn->rgba + (size_t) y * w * 4;
            for (jint x = 0; x < w; x++, out += 4) {
                uint32_t c = (uint32_t) row[(2 * x + 1) * fw / (2 * w)];
                out[0] = c >> 16;
                out[1] = c >> 8;
                out[2] = c;
                out[3] = 255;
            }
        }
        (*env)->ReleaseIntArrayElements(env, frame, src, JNI_ABORT);
    }
    if (egn->planes != NULL) {
        uint8_t *out = egn->rgba;
        for (size_t i = 0, count = (size_t) w * h; i < count; i++, out += 4) {
            uint32_t p = egn->planes[i], a = p >> 24;
            if (a != 0) {
                out[0] = (((p >> 16) & 255) * a + out[0] * (255 - a) + 127) / 255;
                out[1] = (((p >> 8) & 255) * a + out[1] * (255 - a) + 127) / 255;
                out[2] = ((p & 255) * a + out[2] * (255 - a) + 127) / 255;
            }
        }
    }
    return (jlong) (intptr_t) egn->rgba;
}

JNIEXPORT void JNICALL Java_kr_co_torsafen_gifcook_video_GifCookOffSurface_release(JNIEnv *env, jclass cls, jlong handle) {
    Egn *egn = (Egn *) (intptr_t) handle;
    free(egn->planes);
    free(egn->rgba);
    free(egn);
}
