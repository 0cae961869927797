/* Stand-in for the native recognizer and its speech server, which can't be had here. No word recognition:
 * a loud frame is speech, the text is how long it was ("500 ms"), the gender comes from its pitch. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_naver_speech_clientapi_SpeechRecognizer_##name

enum { AUTO, MANUAL, HYBRID, SAMPLE_RATE = 16000, SPEECH_LEVEL = 500, MAX_FRAMES = 300, FEMALE_PITCH = 165 };
enum { ERROR_AUDIO_INITIALIZE = 0x14, ERROR_AUDIO_FINIALIZE, ERROR_AUDIO_RECORD, ERROR_NO_REULST = 0x28,
       ERROR_NULL_CLIENT = 0x2A };

static JavaVM *vm;
static jobject client; /* the recognizer whose client is made */
static volatile int running, epd, userEpd, cancelled; /* cancelled 1: cancel(), which stops capture; 2: release */
static long samples, crossings; /* of the speech heard */
static char text[32];

static jmethodID method(JNIEnv *e, jobject o, const char *name, const char *sig) {
    return (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static void event(JNIEnv *e, jobject o, const char *name, const char *sig, jvalue arg) {
    (*e)->CallVoidMethodA(e, o, method(e, o, name, sig), &arg);
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionDescribe(e);
}

static void error(JNIEnv *e, jobject o, int code) {
    event(e, o, "onError", "(I)V", (jvalue){.i = code});
}

/* Reads until input ends; returns an error code, or 0. */
static int listen(JNIEnv *e, jobject o) {
    for (int frames = 0; !cancelled && !userEpd && frames < MAX_FRAMES; frames++) {
        jshortArray frame = (*e)->CallObjectMethod(e, o, method(e, o, "record", "()[S"));
        if (frame == NULL) return cancelled ? 0 : ERROR_AUDIO_RECORD; /* a cancel may close capture mid-read */
        jsize n = (*e)->GetArrayLength(e, frame);
        jshort *s = (*e)->GetShortArrayElements(e, frame, NULL);
        long level = 0, zc = 0;
        for (jsize i = 0; i < n; i++) {
            level += abs(s[i]);
            zc += i > 0 && (s[i] < 0) != (s[i - 1] < 0);
        }
        (*e)->ReleaseShortArrayElements(e, frame, s, JNI_ABORT);
        event(e, o, "onRecord", "([S)V", (jvalue){.l = frame});
        if (n > 0 && level / n > SPEECH_LEVEL) {
            samples += n;
            crossings += zc;
            snprintf(text, sizeof text, "%ld ms", samples * 1000 / SAMPLE_RATE);
            event(e, o, "onPartialResult", "(Ljava/lang/String;)V", (jvalue){.l = (*e)->NewStringUTF(e, text)});
        } else if (samples > 0 && epd != MANUAL) {
            break;
        }
    }
    return 0;
}

static void *session(void *self) {
    JNIEnv *e;
    jobject o = self;
    (*vm)->AttachCurrentThread(vm, (void **)&e, NULL);
    event(e, o, "onReady", "()V", (jvalue){0});
    if ((*e)->CallIntMethod(e, o, method(e, o, "startAudioRecording", "()I")) < 0) {
        error(e, o, ERROR_AUDIO_INITIALIZE);
    } else {
        int code = listen(e, o), ended = !code && !cancelled; /* input ended, not failed or cancelled */
        if (code) error(e, o, code);
        if (ended) event(e, o, "onEndPointDetected", "()V", (jvalue){0});
        if (cancelled != 1 && (*e)->CallIntMethod(e, o, method(e, o, "stopAudioRecording", "()I")) < 0) {
            error(e, o, ERROR_AUDIO_FINIALIZE);
        }
        if (ended && samples == 0) {
            error(e, o, ERROR_NO_REULST);
        } else if (ended) {
            /* the text, four empty candidates, and the gender: "1" above FEMALE_PITCH Hz */
            jobjectArray result = (*e)->NewObjectArray(e, 6, (*e)->FindClass(e, "java/lang/String"),
                (*e)->NewStringUTF(e, ""));
            (*e)->SetObjectArrayElement(e, result, 0, (*e)->NewStringUTF(e, text));
            (*e)->SetObjectArrayElement(e, result, 5,
                (*e)->NewStringUTF(e, crossings * SAMPLE_RATE / 2 > FEMALE_PITCH * samples ? "1" : "0"));
            event(e, o, "onResult", "([Ljava/lang/Object;)V", (jvalue){.l = result});
        }
    }
    running = 0;
    event(e, o, "onInactive", "()V", (jvalue){0});
    (*e)->DeleteGlobalRef(e, o);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNI(jstring, setupJNI)(JNIEnv *e, jclass c, jstring clientVer, jstring clientModel, jstring androidVer,
        jstring androidId, jobject context) {
    if (androidId == NULL || (*e)->GetStringLength(e, androidId) == 0) return (*e)->NewStringUTF(e, "Client id is empty");
    return NULL;
}

JNI(void, initializeJNI)(JNIEnv *e, jobject self) {
    (*e)->GetJavaVM(e, &vm);
    (*e)->DeleteGlobalRef(e, client);
    client = (*e)->NewGlobalRef(e, self);
}

JNI(void, releaseJNI)(JNIEnv *e, jobject self) {
    if (!(*e)->IsSameObject(e, client, self)) return;
    if (running) cancelled = 2;
    (*e)->DeleteGlobalRef(e, client);
    client = NULL;
}

JNI(jboolean, selectEPDTypeInHybridJNI)(JNIEnv *e, jobject self, jint type) {
    if (!running || epd != HYBRID || (type != AUTO && type != MANUAL)) return JNI_FALSE;
    epd = type;
    event(e, self, "onEndPointDetectTypeSelected", "(I)V", (jvalue){.i = type});
    return JNI_TRUE;
}

JNI(void, sendUserEPDJNI)(JNIEnv *e, jobject self) {
    userEpd = 1;
}

JNI(void, startListeningJNI)(JNIEnv *e, jobject self, jint serviceType, jint languageType,
        jboolean questionDetection, jint epdType) {
    pthread_t thread;
    if (!(*e)->IsSameObject(e, client, self)) {
        error(e, self, ERROR_NULL_CLIENT);
        return;
    }
    epd = epdType;
    userEpd = cancelled = samples = crossings = 0;
    running = 1;
    pthread_create(&thread, NULL, session, (*e)->NewGlobalRef(e, self));
    pthread_detach(thread);
}

JNI(void, stopListeningJNI)(JNIEnv *e, jobject self) {
    if (running) cancelled = 1;
}

JNI(jboolean, isRunningJNI)(JNIEnv *e, jobject self) {
    return running;
}
