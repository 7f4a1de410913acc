/*
 * Stand-in for the VoIP engine libraries VoGo and TGo that com.gl.softphone.SoftManager loads.
 * Every native method of SoftManager is here; the same file is built as libVoGo.so and libTGo.so.
 * No audio, no network: register reports registration 200 for a "host:port" address, call reports
 * 180 then 200, each through the listener's callState(type, cause, info, online) on the calling
 * thread (the call screen hands them on to its handler); any other address gets an error through
 * the log listener's logBack, and its 503 0.2 s later from a thread of its own, as a network's
 * refusal would come; handupCall ends the call without a report.
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define F(name) JNIEXPORT JNICALL Java_com_gl_softphone_SoftManager_##name
#define TYPE_REGISTER 1
#define TYPE_CALL 3
/* SoftManager's LinphoneRegistrationNone / Ok / Failed / Cleared */
#define REG_NONE 10
#define REG_OK 11
#define REG_FAILED 12
#define REG_CLEARED 14

static jobject listener;	/* CallStateListener, global ref */
static jobject logListener;	/* LogStateListener, global ref */
static int regState = REG_NONE;
static int inCall;
static int voeAudio;
static JavaVM *vm;

/* Engine configuration, read and written by field name; group 0 TgoConfig, 1 VqeConfig, 2 RtpConfig. */
static struct { int group; const char *name, *sig; int value; } cfg[] = {
	{0, "ucPhoneProtocol", "I", 0}, {0, "ucEmodelEnable", "I", 0}, {0, "ucRealTimeType", "I", 0},
	{0, "ucVideoEnable", "I", 0}, {1, "Agc_enable", "Z", 1}, {1, "Agc_Rx_enable", "Z", 0},
	{1, "Ec_enable", "Z", 1}, {1, "Ns_enable", "Z", 1}, {1, "Ns_Rx_enable", "Z", 0},
	{2, "uiFixLowPayload", "Z", 0}, {2, "uiRTPTimeout", "I", 30},
};

static void xfer(JNIEnv *e, jobject o, int group, int toJava) {
	size_t i;
	jclass c;
	if (o == NULL) return;
	c = (*e)->GetObjectClass(e, o);
	for (i = 0; i < sizeof cfg / sizeof cfg[0]; i++) {
		jfieldID f;
		if (cfg[i].group != group) continue;
		f = (*e)->GetFieldID(e, c, cfg[i].name, cfg[i].sig);
		if (cfg[i].sig[0] == 'Z') {
			if (toJava) (*e)->SetBooleanField(e, o, f, (jboolean) cfg[i].value);
			else cfg[i].value = (*e)->GetBooleanField(e, o, f);
		} else {
			if (toJava) (*e)->SetIntField(e, o, f, cfg[i].value);
			else cfg[i].value = (*e)->GetIntField(e, o, f);
		}
	}
	(*e)->DeleteLocalRef(e, c);
}

/* The code goes in both cause and online; the call screen reads the 4th argument. */
static void report(JNIEnv *e, jobject l, int type, int code, const char *info) {
	jclass c;
	jstring s;
	if (l == NULL || (*e)->ExceptionCheck(e)) return;
	c = (*e)->GetObjectClass(e, l);
	s = (*e)->NewStringUTF(e, info);
	(*e)->CallVoidMethod(e, l, (*e)->GetMethodID(e, c, "callState", "(IILjava/lang/String;I)V"),
			type, code, s, code);
	(*e)->DeleteLocalRef(e, s);
	(*e)->DeleteLocalRef(e, c);
}

static void setRef(JNIEnv *e, jobject *ref, jobject l) {
	if (*ref != NULL) (*e)->DeleteGlobalRef(e, *ref);
	*ref = l == NULL ? NULL : (*e)->NewGlobalRef(e, l);
}

static void logError(JNIEnv *e, const char *summary, jstring detail) {
	jclass c;
	jstring s;
	if (logListener == NULL || (*e)->ExceptionCheck(e)) return;
	c = (*e)->GetObjectClass(e, logListener);
	s = (*e)->NewStringUTF(e, summary);
	(*e)->CallVoidMethod(e, logListener, (*e)->GetMethodID(e, c, "logBack", "(Ljava/lang/String;Ljava/lang/String;I)V"),
			s, detail, 4);
	(*e)->DeleteLocalRef(e, s);
	(*e)->DeleteLocalRef(e, c);
}

/* "host:port" with a port of 1..65535 */
static int validAddress(JNIEnv *e, jstring ip) {
	const char *a, *p;
	char *end;
	long port = 0;
	if (ip == NULL) return 0;
	a = (*e)->GetStringUTFChars(e, ip, NULL);
	p = strrchr(a, ':');
	if (p != NULL && p > a && p[1] != 0) {
		port = strtol(p + 1, &end, 10);
		if (*end != 0) port = 0;
	}
	(*e)->ReleaseStringUTFChars(e, ip, a);
	return port > 0 && port < 65536;
}

/* A refused register's 503, to the listener register had (l, a global ref of its own) */
static void *refuse(void *l) {
	JNIEnv *e;
	usleep(200000);
	(*vm)->AttachCurrentThread(vm, (void **) &e, NULL);
	report(e, l, TYPE_REGISTER, 503, "Service Unavailable");
	(*e)->DeleteGlobalRef(e, l);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

void F(registerCallback)(JNIEnv *e, jobject self, jobject l) { setRef(e, &listener, l); }
jint F(spInit)(JNIEnv *e, jobject self, jstring key, jstring dev, jstring app, jstring ver) { return 0; }
void F(spDestroy)(JNIEnv *e, jobject self) {
	inCall = 0;
	regState = REG_NONE;
	setRef(e, &listener, NULL);
	setRef(e, &logListener, NULL);
}

jint F(register)(JNIEnv *e, jobject self, jstring ip, jstring id, jstring pwd, jstring name, jboolean en) {
	if (!validAddress(e, ip)) {
		pthread_t t;
		regState = REG_FAILED;
		logError(e, "register failed", ip);
		(*e)->GetJavaVM(e, &vm);
		if (pthread_create(&t, NULL, refuse, (*e)->NewGlobalRef(e, listener)) == 0) pthread_detach(t);
		return -1;
	}
	regState = REG_OK;
	report(e, listener, TYPE_REGISTER, 200, "OK");
	return 0;
}

void F(unRegister)(JNIEnv *e, jobject self) { regState = REG_CLEARED; }
jint F(getRegisterState)(JNIEnv *e, jobject self) { return regState; }

void F(call)(JNIEnv *e, jobject self, jstring callee) {
	inCall = 1;
	report(e, listener, TYPE_CALL, 180, "Ringing");
	report(e, listener, TYPE_CALL, 200, "OK");
}

void F(handupCall)(JNIEnv *e, jobject self) { inCall = 0; }
jboolean F(soundStarted)(JNIEnv *e, jobject self) { return (jboolean) inCall; }

jint F(getConfig)(JNIEnv *e, jobject self, jobject tgo, jobject vqe, jobject rtp) {
	xfer(e, tgo, 0, 1); xfer(e, vqe, 1, 1); xfer(e, rtp, 2, 1);
	return 0;
}

void F(setConfig)(JNIEnv *e, jobject self, jobject tgo, jobject vigo, jobject vqe, jobject rtp) {
	xfer(e, tgo, 0, 0); xfer(e, vqe, 1, 0); xfer(e, rtp, 2, 0);
}

jint F(voeGetConfig)(JNIEnv *e, jobject self, jobject tgo, jobject vqe, jobject rtp) {
	return Java_com_gl_softphone_SoftManager_getConfig(e, self, tgo, vqe, rtp);
}

void F(voeSetConfig__Lcom_gl_softphone_TgoConfig_2Lcom_gl_softphone_VigoConfig_2Lcom_gl_softphone_VqeConfig_2Lcom_gl_softphone_RtpConfig_2)(
		JNIEnv *e, jobject self, jobject tgo, jobject vigo, jobject vqe, jobject rtp) {
	Java_com_gl_softphone_SoftManager_setConfig(e, self, tgo, vigo, vqe, rtp);
}

void F(voeSetConfig__Lcom_gl_softphone_VqeConfig_2Lcom_gl_softphone_RtpConfig_2)(JNIEnv *e, jobject self, jobject vqe, jobject rtp) {
	xfer(e, vqe, 1, 0); xfer(e, rtp, 2, 0);
}

jint F(voeInit)(JNIEnv *e, jobject self) { return 0; }
void F(voeDestroy)(JNIEnv *e, jobject self) { voeAudio = 0; }
void F(voeStartAuido)(JNIEnv *e, jobject self, jint payload, jstring ip, jint port) { voeAudio = 1; }
void F(voeStopAuido)(JNIEnv *e, jobject self) { voeAudio = 0; }
jint F(voeGetState)(JNIEnv *e, jobject self) { return voeAudio; }
jboolean F(voeSoundStarted)(JNIEnv *e, jobject self) { return (jboolean) voeAudio; }
/* No audio: no codecs, no call statistics. */
jintArray F(voeGetAudioCodecs)(JNIEnv *e, jobject self) { return (*e)->NewIntArray(e, 0); }
jint F(getEmodelValue)(JNIEnv *e, jobject self, jobject a, jobject b, jobject c, jobject d, jobject f) { return -1; }
jint F(voeGetEmodelValue)(JNIEnv *e, jobject self, jobject a, jobject b, jobject c, jobject d, jobject f) { return -1; }
jstring F(getVersion)(JNIEnv *e, jobject self) { return (*e)->NewStringUTF(e, "stand-in 1.0"); }
jstring F(voeGetVersion)(JNIEnv *e, jobject self) { return (*e)->NewStringUTF(e, "stand-in 1.0"); }

/* Settings that only act on audio or on the network have nothing to act on here. */
jint F(loadMediaEngine)(JNIEnv *e, jobject self, jint engine) { return 0; }
jint F(setAndroidApi)(JNIEnv *e, jobject self, jint api) { return 0; }
jint F(voeSetAndroidApi)(JNIEnv *e, jobject self, jint api) { return 0; }
void F(setDebugMode)(JNIEnv *e, jobject self, jboolean on) {}
jint F(setLogPath)(JNIEnv *e, jobject self, jint level, jstring name) { return 0; }
jint F(registerLogCallBack)(JNIEnv *e, jobject self, jobject l) { setRef(e, &logListener, l); return 0; }
void F(voeRigisterCallback)(JNIEnv *e, jobject self, jobject l) {}
void F(acceptCall)(JNIEnv *e, jobject self) {}
void F(sendDTMF)(JNIEnv *e, jobject self, jchar c) {}
void F(voeSendDTMF)(JNIEnv *e, jobject self, jchar c) {}
void F(setAndroidContext)(JNIEnv *e, jobject self, jobject ctx) {}
void F(voeSetAndroidContext)(JNIEnv *e, jobject self, jobject ctx) {}
void F(muteMic)(JNIEnv *e, jobject self, jboolean on) {}
void F(voeMuteMic)(JNIEnv *e, jobject self, jboolean on) {}
void F(enableSpeaker)(JNIEnv *e, jobject self, jboolean on) {}
void F(voeEnableSpeaker)(JNIEnv *e, jobject self, jboolean on) {}
void F(enableKeepAlive)(JNIEnv *e, jobject self, jboolean on) {}
jint F(setSpeakerVol)(JNIEnv *e, jobject self, jint vol) { return 0; }
