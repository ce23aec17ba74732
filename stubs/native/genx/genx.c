/*
 * Stand-in for libGenX, the native CoreGenX car-connectivity library of technology.cariad.cat.genx,
 * which talks to the car and cannot be had. It provides the library's JNI methods so that the app
 * loads it and the Kotlin side runs: created objects get handles, calls answer the status that
 * the Kotlin side treats as success (CoreGenXStatus.success = 0), the vehicle manager keeps the
 * registered VINs and forwards scanning to its client managers, and typed frames keep their type,
 * version and payload (raw form: type, version major/minor/patch, 16-bit big-endian payload length,
 * payload). No car is ever found: a discovered client is answered with unknownClient, and a key
 * exchange that was started only ends by cancelling. The Ed25519 key pair, signature and
 * verification compute for real with libsodium (32-byte seed as private key).
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux stubs/native/genx/genx.c
 *        -lsodium -o DIR/libGenX.so
 */
#include <jni.h>
#include <sodium.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define STATUS_SUCCESS 0
#define STATUS_INTERNAL 1
#define STATUS_CLIENT_SCAN_FAILED 3
#define STATUS_CRYPTO_FAILED 5
#define STATUS_UNKNOWN_CLIENT 6
#define FRAME_HEADER 6

#define PKG "technology/cariad/cat/genx/"
#define FN(cls, name) Java_technology_cariad_cat_genx_##cls##_##name

typedef struct {
    jobject *clientManagers;
    jsize clientManagerCount;
    jobject dispatcher;
    char **vins;
    int vinCount;
    int connectionTimeout;
    int keyExchangeActive;
} VehicleManager;

typedef struct {
    int antenna;
    jbyte transports[8];
    jsize transportCount;
} Antenna;

typedef struct {
    jbyte type, major, minor, patch;
    jsize payloadSize;
    jbyte payload[];
} Frame;

typedef struct {
    jbyte *bytes;
    jsize size;
} Collector;

static int logging[2];
static int logLevel;

static void *handle_new(size_t size) { return calloc(1, size); }
static jlong to_handle(void *p) { return (jlong)(intptr_t)p; }

/* Every object with a native counterpart implements Referencing: getReference() is its handle. */
static void *handle_of(JNIEnv *env, jobject obj) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "getReference", "()J");
    return (void *)(intptr_t)(*env)->CallLongMethod(env, obj, m);
}

static char *string_copy(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* ---- ClientManagerKt ---- */

JNIEXPORT jlong JNICALL FN(ClientManagerKt, extNativeCreate)(JNIEnv *env, jclass cls, jobject clientManager, jbyte type) {
    void *native = handle_new(1);
    jclass delegateClass = (*env)->FindClass(env, PKG "ClientManagerCrossDelegate");
    jmethodID init = (*env)->GetMethodID(env, delegateClass, "<init>", "(J" "L" PKG "ClientManager;)V");
    jobject delegate = (*env)->NewObject(env, delegateClass, init, to_handle(native), clientManager);
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, clientManager), "setDelegate", "(L" PKG "ClientManagerDelegate;)V");
    (*env)->CallVoidMethod(env, clientManager, set, delegate);
    return to_handle(native);
}

JNIEXPORT void JNICALL FN(ClientManagerKt, extNativeDestroy)(JNIEnv *env, jclass cls, jobject clientManager) {
}

/* ---- ClientManagerCrossDelegate / ClientCrossDelegate ---- */

JNIEXPORT void JNICALL FN(ClientManagerCrossDelegate, destroy)(JNIEnv *env, jobject self) { free(handle_of(env, self)); }
JNIEXPORT jint JNICALL FN(ClientManagerCrossDelegate, nativeClientManagerDidBecomeReachable)(JNIEnv *env, jobject self, jobject client, jbyteArray advertisement, jint antenna, jbyte type) {
    return STATUS_UNKNOWN_CLIENT;
}
JNIEXPORT jint JNICALL FN(ClientManagerCrossDelegate, nativeClientManagerDidBecomeUnreachable)(JNIEnv *env, jobject self, jobject client, jbyte type) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(ClientManagerCrossDelegate, nativeClientManagerDidUpdateState)(JNIEnv *env, jobject self, jboolean enabled, jbyte type) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(ClientManagerCrossDelegate, nativeClientManagerDidEncounterError)(JNIEnv *env, jobject self, jobject error, jbyte type) { return STATUS_SUCCESS; }

JNIEXPORT void JNICALL FN(ClientCrossDelegate, destroy)(JNIEnv *env, jobject self) { free(handle_of(env, self)); }
JNIEXPORT jint JNICALL FN(ClientCrossDelegate, nativeClientDidConnect)(JNIEnv *env, jobject self) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(ClientCrossDelegate, nativeClientDidDisconnect)(JNIEnv *env, jobject self) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(ClientCrossDelegate, nativeClientDidDiscover)(JNIEnv *env, jobject self, jobject channel, jboolean success, jstring message) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(ClientCrossDelegate, nativeClientDidReceive)(JNIEnv *env, jobject self, jobject typedFrame) { return STATUS_SUCCESS; }
JNIEXPORT jboolean JNICALL FN(ClientCrossDelegate, nativeClientShouldBeRemovedAfterAdvertisementDidStop)(JNIEnv *env, jobject self) { return JNI_TRUE; }

/* ---- VehicleManagerImpl ---- */

JNIEXPORT jlong JNICALL FN(VehicleManagerImpl, nativeCreate)(JNIEnv *env, jobject self, jobjectArray clientManagers, jstring deviceName, jstring appName) {
    VehicleManager *vm = handle_new(sizeof(VehicleManager));
    vm->clientManagerCount = (*env)->GetArrayLength(env, clientManagers);
    vm->clientManagers = calloc(vm->clientManagerCount + 1, sizeof(jobject));
    for (jsize i = 0; i < vm->clientManagerCount; i++)
        vm->clientManagers[i] = (*env)->NewGlobalRef(env, (*env)->GetObjectArrayElement(env, clientManagers, i));
    return to_handle(vm);
}

JNIEXPORT void JNICALL FN(VehicleManagerImpl, destroy)(JNIEnv *env, jobject self) {
    VehicleManager *vm = handle_of(env, self);
    if (!vm) return;
    for (jsize i = 0; i < vm->clientManagerCount; i++) (*env)->DeleteGlobalRef(env, vm->clientManagers[i]);
    if (vm->dispatcher) (*env)->DeleteGlobalRef(env, vm->dispatcher);
    for (int i = 0; i < vm->vinCount; i++) free(vm->vins[i]);
    free(vm->vins);
    free(vm->clientManagers);
    free(vm);
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeSetDelegate)(JNIEnv *env, jobject self) { return STATUS_SUCCESS; }

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeSetDispatcher)(JNIEnv *env, jobject self, jobject dispatcher) {
    VehicleManager *vm = handle_of(env, self);
    if (vm->dispatcher) (*env)->DeleteGlobalRef(env, vm->dispatcher);
    vm->dispatcher = dispatcher ? (*env)->NewGlobalRef(env, dispatcher) : NULL;
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeGetConnectionTimeout)(JNIEnv *env, jobject self) {
    return ((VehicleManager *)handle_of(env, self))->connectionTimeout;
}

JNIEXPORT void JNICALL FN(VehicleManagerImpl, nativeSetConnectionTimeout)(JNIEnv *env, jobject self, jint timeout) {
    ((VehicleManager *)handle_of(env, self))->connectionTimeout = timeout;
}

/* Calls start/stopScanningForClients() on every client manager; a returned GenXError fails it. */
static jint scan_all(JNIEnv *env, jobject self, const char *method) {
    VehicleManager *vm = handle_of(env, self);
    jint status = STATUS_SUCCESS;
    for (jsize i = 0; i < vm->clientManagerCount; i++) {
        jobject cm = vm->clientManagers[i];
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cm), method, "()L" PKG "GenXError;");
        jobject error = (*env)->CallObjectMethod(env, cm, m);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            status = STATUS_INTERNAL;
        } else if (error) {
            status = STATUS_CLIENT_SCAN_FAILED;
        }
    }
    return status;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeStartScanningForClients)(JNIEnv *env, jobject self) { return scan_all(env, self, "startScanningForClients"); }
JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeStopScanningForClients)(JNIEnv *env, jobject self) { return scan_all(env, self, "stopScanningForClients"); }

static int vin_index(VehicleManager *vm, const char *vin) {
    for (int i = 0; i < vm->vinCount; i++) if (strcmp(vm->vins[i], vin) == 0) return i;
    return -1;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeRegisterVehicle)(JNIEnv *env, jobject self, jobject vehicle) {
    VehicleManager *vm = handle_of(env, self);
    jmethodID getVin = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, vehicle), "getVin", "()Ljava/lang/String;");
    char *vin = string_copy(env, (*env)->CallObjectMethod(env, vehicle, getVin));
    if (vin_index(vm, vin) >= 0) { free(vin); return STATUS_SUCCESS; }
    vm->vins = realloc(vm->vins, (vm->vinCount + 1) * sizeof(char *));
    vm->vins[vm->vinCount++] = vin;
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeUnregisterVehicle)(JNIEnv *env, jobject self, jstring vinString) {
    VehicleManager *vm = handle_of(env, self);
    char *vin = string_copy(env, vinString);
    int i = vin_index(vm, vin);
    free(vin);
    if (i < 0) return STATUS_INTERNAL;
    free(vm->vins[i]);
    vm->vins[i] = vm->vins[--vm->vinCount];
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeExchangeKeys)(JNIEnv *env, jobject self, jstring vin, jobject remoteCredentials, jobject keyPair, jshort major, jshort minor, jshort patch) {
    ((VehicleManager *)handle_of(env, self))->keyExchangeActive = 1;
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeExchangeEncryptedKeys)(JNIEnv *env, jobject self, jobject vehicleManager, jbyteArray uuid, jbyte encryptionKeyType, jobject keyPair) {
    ((VehicleManager *)handle_of(env, self))->keyExchangeActive = 1;
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL FN(VehicleManagerImpl, nativeCancelKeyExchange)(JNIEnv *env, jobject self) {
    ((VehicleManager *)handle_of(env, self))->keyExchangeActive = 0;
    return STATUS_SUCCESS;
}

/* ---- VehicleImpl ---- */

JNIEXPORT jlong JNICALL FN(VehicleImpl, nativeCreate)(JNIEnv *env, jobject self, jstring vin, jobject inner, jobject outer) { return to_handle(handle_new(1)); }
JNIEXPORT jint JNICALL FN(VehicleImpl, nativeSetAntenna)(JNIEnv *env, jobject self, jobject antenna) { return STATUS_SUCCESS; }
JNIEXPORT jint JNICALL FN(VehicleImpl, nativeRemoveAntenna)(JNIEnv *env, jobject self, jint antenna) { return STATUS_SUCCESS; }
JNIEXPORT void JNICALL FN(VehicleImpl, nativeDestroy)(JNIEnv *env, jobject self) { free(handle_of(env, self)); }

/* ---- VehicleAntennaImpl ---- */

JNIEXPORT jlong JNICALL FN(VehicleAntennaImpl, nativeCreate)(JNIEnv *env, jobject self, jstring vin, jint antenna, jobject keyPair, jobject credentialStore, jobject remoteCredentials, jbyteArray supportedTransports) {
    Antenna *a = handle_new(sizeof(Antenna));
    a->antenna = antenna;
    a->transportCount = (*env)->GetArrayLength(env, supportedTransports);
    if (a->transportCount > 8) a->transportCount = 8;
    (*env)->GetByteArrayRegion(env, supportedTransports, 0, a->transportCount, a->transports);
    return to_handle(a);
}

JNIEXPORT jint JNICALL FN(VehicleAntennaImpl, nativeGetLamVersion)(JNIEnv *env, jobject self) { return 1; }

/* QPM1 is derived from the LAM secret; here as its BLAKE2b-256 hash. */
JNIEXPORT jbyteArray JNICALL FN(VehicleAntennaImpl, nativeCreateQPM1)(JNIEnv *env, jobject self, jbyteArray lamSecret) {
    jsize size = (*env)->GetArrayLength(env, lamSecret);
    jbyte *secret = (*env)->GetByteArrayElements(env, lamSecret, NULL);
    unsigned char hash[32];
    crypto_generichash(hash, sizeof hash, (unsigned char *)secret, size, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, lamSecret, secret, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, sizeof hash);
    (*env)->SetByteArrayRegion(env, result, 0, sizeof hash, (jbyte *)hash);
    return result;
}

/* A transport exists only for the types the antenna was created with; 0 means none. */
JNIEXPORT jlong JNICALL FN(VehicleAntennaImpl, nativeGetTransport)(JNIEnv *env, jobject self, jbyte type) {
    Antenna *a = handle_of(env, self);
    for (jsize i = 0; i < a->transportCount; i++) if (a->transports[i] == type) return to_handle(handle_new(1));
    return 0;
}

JNIEXPORT jint JNICALL FN(VehicleAntennaImpl, nativeUpdateRemoteCredentials)(JNIEnv *env, jobject self, jobject rc) { return STATUS_SUCCESS; }
JNIEXPORT void JNICALL FN(VehicleAntennaImpl, nativeDestroy)(JNIEnv *env, jobject self) { free(handle_of(env, self)); }

/* ---- GenXDispatcherKt: runs a delayed native function on the dispatcher's thread ---- */

JNIEXPORT jint JNICALL FN(GenXDispatcherKt, extNativeExecute)(JNIEnv *env, jclass cls, jobject dispatcher, jlong function, jlong context) {
    if (function) ((void (*)(jlong))(intptr_t)function)(context);
    return STATUS_SUCCESS;
}

/* ---- Logging ---- */

JNIEXPORT void JNICALL FN(Logging, nativeSetJNILogging)(JNIEnv *env, jobject self, jboolean enabled) { logging[0] = enabled; }
JNIEXPORT void JNICALL FN(Logging, nativeSetCoreGenXLogging)(JNIEnv *env, jobject self, jboolean enabled) { logging[1] = enabled; }
JNIEXPORT void JNICALL FN(Logging, nativeSetCoreGenXLogLevel)(JNIEnv *env, jobject self, jint level) { logLevel = level; }

/* ---- crypto.EdDSASigningKt: Ed25519 with libsodium ---- */

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_crypto_EdDSASigningKt_nativeCreateED25519SigningKeyPair(JNIEnv *env, jclass cls, jbyteArray privateKey, jbyteArray publicKey) {
    unsigned char seed[crypto_sign_SEEDBYTES], pk[crypto_sign_PUBLICKEYBYTES], sk[crypto_sign_SECRETKEYBYTES];
    if (sodium_init() < 0 || (*env)->GetArrayLength(env, privateKey) != sizeof seed || (*env)->GetArrayLength(env, publicKey) != sizeof pk)
        return STATUS_CRYPTO_FAILED;
    randombytes_buf(seed, sizeof seed);
    crypto_sign_seed_keypair(pk, sk, seed);
    (*env)->SetByteArrayRegion(env, privateKey, 0, sizeof seed, (jbyte *)seed);
    (*env)->SetByteArrayRegion(env, publicKey, 0, sizeof pk, (jbyte *)pk);
    sodium_memzero(sk, sizeof sk);
    return STATUS_SUCCESS;
}

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_crypto_EdDSASigningKt_nativeCreateEdDSAED25519Signature(JNIEnv *env, jclass cls, jbyteArray signature, jbyteArray message, jbyteArray privateKey, jbyteArray publicKey) {
    unsigned char seed[crypto_sign_SEEDBYTES], pk[crypto_sign_PUBLICKEYBYTES], given[crypto_sign_PUBLICKEYBYTES], sk[crypto_sign_SECRETKEYBYTES], sig[crypto_sign_BYTES];
    if (sodium_init() < 0 || (*env)->GetArrayLength(env, privateKey) != sizeof seed || (*env)->GetArrayLength(env, publicKey) != sizeof given
        || (*env)->GetArrayLength(env, signature) != sizeof sig)
        return STATUS_CRYPTO_FAILED;
    (*env)->GetByteArrayRegion(env, privateKey, 0, sizeof seed, (jbyte *)seed);
    (*env)->GetByteArrayRegion(env, publicKey, 0, sizeof given, (jbyte *)given);
    crypto_sign_seed_keypair(pk, sk, seed);
    jint status = STATUS_CRYPTO_FAILED;
    if (memcmp(pk, given, sizeof pk) == 0) {
        jsize size = (*env)->GetArrayLength(env, message);
        jbyte *bytes = (*env)->GetByteArrayElements(env, message, NULL);
        crypto_sign_detached(sig, NULL, (unsigned char *)bytes, size, sk);
        (*env)->ReleaseByteArrayElements(env, message, bytes, JNI_ABORT);
        (*env)->SetByteArrayRegion(env, signature, 0, sizeof sig, (jbyte *)sig);
        status = STATUS_SUCCESS;
    }
    sodium_memzero(sk, sizeof sk);
    return status;
}

JNIEXPORT jboolean JNICALL Java_technology_cariad_cat_genx_crypto_EdDSASigningKt_nativeValidateEdDSAED25519Signature(JNIEnv *env, jclass cls, jbyteArray publicKey, jbyteArray signature, jbyteArray message) {
    unsigned char pk[crypto_sign_PUBLICKEYBYTES], sig[crypto_sign_BYTES];
    if (sodium_init() < 0 || (*env)->GetArrayLength(env, publicKey) != sizeof pk || (*env)->GetArrayLength(env, signature) != sizeof sig)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, publicKey, 0, sizeof pk, (jbyte *)pk);
    (*env)->GetByteArrayRegion(env, signature, 0, sizeof sig, (jbyte *)sig);
    jsize size = (*env)->GetArrayLength(env, message);
    jbyte *bytes = (*env)->GetByteArrayElements(env, message, NULL);
    int ok = crypto_sign_verify_detached(sig, (unsigned char *)bytes, size, pk) == 0;
    (*env)->ReleaseByteArrayElements(env, message, bytes, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- typedframe.TypedFrame ---- */

static Frame *frame_new(jbyte type, jbyte major, jbyte minor, jbyte patch, const jbyte *payload, jsize size) {
    Frame *f = malloc(sizeof(Frame) + size);
    f->type = type; f->major = major; f->minor = minor; f->patch = patch; f->payloadSize = size;
    memcpy(f->payload, payload, size);
    return f;
}

static jbyteArray bytes_of(JNIEnv *env, const jbyte *bytes, jsize size) {
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, bytes);
    return array;
}

static jlong create_frame(JNIEnv *env, jbyte type, jbyteArray payload, jbyte major, jbyte minor, jbyte patch) {
    jsize size = (*env)->GetArrayLength(env, payload);
    if (size > 0xffff) return 0;
    jbyte *bytes = (*env)->GetByteArrayElements(env, payload, NULL);
    Frame *f = frame_new(type, major, minor, patch, bytes, size);
    (*env)->ReleaseByteArrayElements(env, payload, bytes, JNI_ABORT);
    return to_handle(f);
}

JNIEXPORT jlong JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeCreateStatic(JNIEnv *env, jclass cls, jbyte type, jbyteArray payload) {
    return create_frame(env, type, payload, 1, 0, 0);
}

JNIEXPORT jbyte JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeGetType(JNIEnv *env, jobject self) {
    return ((Frame *)handle_of(env, self))->type;
}

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeGetPayloadSize(JNIEnv *env, jobject self) {
    return ((Frame *)handle_of(env, self))->payloadSize;
}

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeGetBytesSize(JNIEnv *env, jobject self) {
    return FRAME_HEADER + ((Frame *)handle_of(env, self))->payloadSize;
}

JNIEXPORT jbyteArray JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeGetPayload(JNIEnv *env, jobject self) {
    Frame *f = handle_of(env, self);
    return bytes_of(env, f->payload, f->payloadSize);
}

JNIEXPORT jbyteArray JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeGetBytes(JNIEnv *env, jobject self) {
    Frame *f = handle_of(env, self);
    jbyte *raw = malloc(FRAME_HEADER + f->payloadSize);
    raw[0] = f->type; raw[1] = f->major; raw[2] = f->minor; raw[3] = f->patch;
    raw[4] = (jbyte)(f->payloadSize >> 8); raw[5] = (jbyte)(f->payloadSize & 0xff);
    memcpy(raw + FRAME_HEADER, f->payload, f->payloadSize);
    jbyteArray result = bytes_of(env, raw, FRAME_HEADER + f->payloadSize);
    free(raw);
    return result;
}

JNIEXPORT void JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrame_nativeDestroy(JNIEnv *env, jobject self) {
    free(handle_of(env, self));
}

/* ---- typedframe.TypedFrameCollectorImpl: assembles frames from bytes and hands each one on ---- */

static jint deliver(JNIEnv *env, jobject collector, Frame *f) {
    jclass frameClass = (*env)->FindClass(env, PKG "typedframe/TypedFrame");
    jobject frame = (*env)->NewObject(env, frameClass, (*env)->GetMethodID(env, frameClass, "<init>", "(J)V"), to_handle(f));
    jmethodID on = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, collector), "onTypedFrameIsAvailable", "(L" PKG "typedframe/TypedFrame;)V");
    (*env)->CallVoidMethod(env, collector, on, frame);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return STATUS_INTERNAL; }
    return STATUS_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrameCollectorImpl_nativeCreate(JNIEnv *env, jobject self) {
    return to_handle(handle_new(sizeof(Collector)));
}

JNIEXPORT void JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrameCollectorImpl_nativeDestroy(JNIEnv *env, jobject self) {
    Collector *c = handle_of(env, self);
    if (c) free(c->bytes);
    free(c);
}

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrameCollectorImpl_nativeReceiveBytes(JNIEnv *env, jobject self, jbyteArray bytes) {
    Collector *c = handle_of(env, self);
    jsize size = (*env)->GetArrayLength(env, bytes);
    c->bytes = realloc(c->bytes, c->size + size);
    (*env)->GetByteArrayRegion(env, bytes, 0, size, c->bytes + c->size);
    c->size += size;
    jint status = STATUS_SUCCESS;
    while (c->size >= FRAME_HEADER) {
        jsize payloadSize = ((unsigned char)c->bytes[4] << 8) | (unsigned char)c->bytes[5];
        jsize frameSize = FRAME_HEADER + payloadSize;
        if (c->size < frameSize) break;
        Frame *f = frame_new(c->bytes[0], c->bytes[1], c->bytes[2], c->bytes[3], c->bytes + FRAME_HEADER, payloadSize);
        memmove(c->bytes, c->bytes + frameSize, c->size - frameSize);
        c->size -= frameSize;
        if (deliver(env, self, f) != STATUS_SUCCESS) status = STATUS_INTERNAL;
    }
    return status;
}

JNIEXPORT jint JNICALL Java_technology_cariad_cat_genx_typedframe_TypedFrameCollectorImpl_nativeReceiveTypedFrame(JNIEnv *env, jobject self, jbyte type, jbyteArray bytes, jbyte major, jbyte minor, jbyte patch) {
    jlong f = create_frame(env, type, bytes, major, minor, patch);
    return f ? deliver(env, self, (Frame *)(intptr_t)f) : STATUS_INTERNAL;
}
