/*
 * Stand-in for the in-process engine library libssolidac60.so.
 *
 * Every native of solid.ssc.SolidServerControlDLLImpl, ssa.n_Stmt, ssa.n_Dbc and ssa.n_Prop is a
 * trampoline into the static method of the same name in the Java class ssa.n_Engine (the
 * stand-in server's SQL engine, run in this process), with the same arguments. Buffers are the
 * live Java arrays, filled and read there; an SsaException thrown there reaches the caller as it
 * is. Only nativeStartServer and nativeStopServer do something of their own: they keep the
 * server handle in SolidServerControlDLLImpl.c_serverhandle_ptr.
 *
 * The library does not export SolidServerControl.nativecall_checkServer: with it,
 * SolidServerControl would take the server as linked in already and control nothing.
 */
#include <jni.h>

static jclass engine_class = NULL;

static jmethodID engine(JNIEnv *env, const char *name, const char *sig)
{
	if (engine_class == NULL) {
		jclass c = (*env)->FindClass(env, "ssa/n_Engine");
		if (c == NULL)
			return NULL;
		engine_class = (jclass) (*env)->NewGlobalRef(env, c);
	}
	return (*env)->GetStaticMethodID(env, engine_class, name, sig);
}

#define CALL(T, name, sig, ...) \
	jmethodID m = engine(env, name, sig); \
	if (m == NULL) \
		return 0; \
	return (*env)->CallStatic##T##Method(env, engine_class, m, ##__VA_ARGS__)

#define CALLV(name, sig, ...) \
	jmethodID m = engine(env, name, sig); \
	if (m != NULL) \
		(*env)->CallStaticVoidMethod(env, engine_class, m, __VA_ARGS__)

/* ---- solid.ssc.SolidServerControlDLLImpl ---- */

static void set_handle(JNIEnv *env, jobject self, jlong h)
{
	jclass c = (*env)->GetObjectClass(env, self);
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, c, "c_serverhandle_ptr", "J"), h);
}

/* The engine returns the new server handle (> 0), or the SSC code negated. */
JNIEXPORT jlong JNICALL Java_solid_ssc_SolidServerControlDLLImpl_nativeStartServer
	(JNIEnv *env, jobject self, jobjectArray argv, jlong runflags)
{
	jlong h;
	jmethodID m = engine(env, "startServer", "([Ljava/lang/String;J)J");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return 29;	/* SSC_INITERROR */
	}
	h = (*env)->CallStaticLongMethod(env, engine_class, m, argv, runflags);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;	/* SSC_ERROR */
	}
	if (h <= 0)
		return -h;
	set_handle(env, self, h);
	return 0;
}

JNIEXPORT jlong JNICALL Java_solid_ssc_SolidServerControlDLLImpl_nativeStopServer
	(JNIEnv *env, jobject self, jlong handle, jint runflags)
{
	jlong rc;
	jmethodID m = engine(env, "stopServer", "(JI)J");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	rc = (*env)->CallStaticLongMethod(env, engine_class, m, handle, runflags);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	if (rc == 0)
		set_handle(env, self, 0);
	return rc;
}

JNIEXPORT jlong JNICALL Java_solid_ssc_SolidServerControlDLLImpl_nativeRegisterThread
	(JNIEnv *env, jobject self, jlong handle)
{
	CALL(Long, "registerThread", "(J)J", handle);
}

JNIEXPORT jlong JNICALL Java_solid_ssc_SolidServerControlDLLImpl_nativeUnregisterThread
	(JNIEnv *env, jobject self, jlong handle)
{
	CALL(Long, "unregisterThread", "(J)J", handle);
}

/* ---- ssa.n_Dbc ---- */

JNIEXPORT jlong JNICALL Java_ssa_n_1Dbc_nativecall_1SSAAllocEnv(JNIEnv *env, jclass cls)
{
	CALL(Long, "allocEnv", "()J");
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Dbc_nativecall_1SSAAllocConnect(JNIEnv *env, jclass cls, jlong henv)
{
	CALL(Long, "allocConnect", "(J)J", henv);
}

JNIEXPORT void JNICALL Java_ssa_n_1Dbc_nativecall_1SSAFreeConnect(JNIEnv *env, jclass cls, jlong hdbc)
{
	CALLV("freeConnect", "(J)V", hdbc);
}

JNIEXPORT void JNICALL Java_ssa_n_1Dbc_nativecall_1SSAFreeEnv(JNIEnv *env, jclass cls, jlong henv)
{
	CALLV("freeEnv", "(J)V", henv);
}

JNIEXPORT void JNICALL Java_ssa_n_1Dbc_nativecall_1SSAConnect
	(JNIEnv *env, jobject self, jlong hdbc, jstring uid, jstring pwd)
{
	CALLV("connect", "(JLjava/lang/String;Ljava/lang/String;)V", hdbc, uid, pwd);
}

JNIEXPORT void JNICALL Java_ssa_n_1Dbc_nativecall_1SSADisconnect(JNIEnv *env, jobject self, jlong hdbc)
{
	CALLV("disconnect", "(J)V", hdbc);
}

JNIEXPORT void JNICALL Java_ssa_n_1Dbc_nativecall_1SSAEndTran(JNIEnv *env, jobject self, jlong hdbc, jint action)
{
	CALLV("endTran", "(JI)V", hdbc, action);
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Dbc_nativecall_1SSAAllocStmt(JNIEnv *env, jobject self, jlong hdbc)
{
	CALL(Long, "allocStmt", "(J)J", hdbc);
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Dbc_nativecall_1SSAGetConnectPropertyList(JNIEnv *env, jobject self, jlong hdbc)
{
	CALL(Long, "connectPropertyList", "(J)J", hdbc);
}

/* ---- ssa.n_Stmt ---- */

JNIEXPORT void JNICALL Java_ssa_n_1Stmt_nativecall_1SSAFreeStmt(JNIEnv *env, jclass cls, jlong h, jint option)
{
	CALLV("freeStmt", "(JI)V", h, option);
}

JNIEXPORT void JNICALL Java_ssa_n_1Stmt_nativecall_1SSAPrepare(JNIEnv *env, jobject self, jlong h, jstring sql)
{
	CALLV("prepare", "(JLjava/lang/String;)V", h, sql);
}

JNIEXPORT jint JNICALL Java_ssa_n_1Stmt_nativecall_1SSAExecute(JNIEnv *env, jobject self, jlong h, jbyteArray params)
{
	CALL(Int, "execute", "(J[B)I", h, params);
}

JNIEXPORT void JNICALL Java_ssa_n_1Stmt_nativecall_1SSAExecuteBatch
	(JNIEnv *env, jobject self, jlong h, jbyteArray params, jintArray status)
{
	CALLV("executeBatch", "(J[B[I)V", h, params, status);
}

JNIEXPORT jboolean JNICALL Java_ssa_n_1Stmt_nativecall_1SSAFetchNext(JNIEnv *env, jobject self, jlong h, jbyteArray buf)
{
	CALL(Boolean, "fetch", "(JI[B)Z", h, 1, buf);
}

JNIEXPORT jboolean JNICALL Java_ssa_n_1Stmt_nativecall_1SSAFetchPrev(JNIEnv *env, jobject self, jlong h, jbyteArray buf)
{
	CALL(Boolean, "fetch", "(JI[B)Z", h, -1, buf);
}

JNIEXPORT jboolean JNICALL Java_ssa_n_1Stmt_nativecall_1SSAFetchRelative
	(JNIEnv *env, jobject self, jlong h, jint n, jbyteArray buf)
{
	CALL(Boolean, "fetch", "(JI[B)Z", h, n, buf);
}

JNIEXPORT void JNICALL Java_ssa_n_1Stmt_nativecall_1SSALongDataCancel(JNIEnv *env, jobject self, jlong h)
{
	CALLV("longDataCancel", "(J)V", h);
}

JNIEXPORT void JNICALL Java_ssa_n_1Stmt_nativecall_1SSACancel(JNIEnv *env, jobject self, jlong h)
{
	CALLV("cancel", "(J)V", h);
}

JNIEXPORT jobject JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGetBinaryData
	(JNIEnv *env, jobject self, jlong h, jint col, jint offset, jint length)
{
	CALL(Object, "getBytes", "(JIIII)Lssa/ByteArrayRetVal;", h, col, offset, length, -2);
}

JNIEXPORT jstring JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGetUNICODEData
	(JNIEnv *env, jobject self, jlong h, jint col, jint offset, jint length)
{
	CALL(Object, "getChars", "(JIII)Ljava/lang/String;", h, col, offset, length);
}

JNIEXPORT jobject JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGet8BitStringData
	(JNIEnv *env, jobject self, jlong h, jint col, jint offset, jint length)
{
	CALL(Object, "getBytes", "(JIIII)Lssa/ByteArrayRetVal;", h, col, offset, length, 12);
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGetColPropertyList(JNIEnv *env, jobject self, jlong h, jint col)
{
	CALL(Long, "propertyList", "(JII)J", h, 3, col);
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGetParamPropertyList(JNIEnv *env, jobject self, jlong h, jint par)
{
	CALL(Long, "propertyList", "(JII)J", h, 4, par);
}

JNIEXPORT jlong JNICALL Java_ssa_n_1Stmt_nativecall_1SSAGetStmtPropertyList(JNIEnv *env, jobject self, jlong h)
{
	CALL(Long, "propertyList", "(JII)J", h, 2, 0);
}

/* ---- ssa.n_Prop ---- */

#define PROP(T, R, name, jname, sig) \
JNIEXPORT R JNICALL Java_ssa_n_1Prop_nativecall_1SSA##name(JNIEnv *env, jclass cls, jlong id, jint code, jint pos) \
{ \
	CALL(T, jname, sig, id, code, pos); \
}
#define PROPX(T, R, name, jname, sig, XT) \
JNIEXPORT R JNICALL Java_ssa_n_1Prop_nativecall_1SSA##name(JNIEnv *env, jclass cls, jlong id, jint code, jint pos, XT x) \
{ \
	CALL(T, jname, sig, id, code, pos, x); \
}

PROP(Int, jint, GetIntegerProperty, "getInt", "(JII)I")
PROP(Object, jstring, GetStringProperty, "getString", "(JII)Ljava/lang/String;")
PROP(Boolean, jboolean, GetBooleanProperty, "getBool", "(JII)Z")
PROP(Int, jint, GetIntegerPropArrayElemCount, "getIntCount", "(JII)I")
PROP(Int, jint, GetStringPropArrayElemCount, "getStringCount", "(JII)I")
PROPX(Int, jint, GetIntegerPropArrayElem, "getIntElem", "(JIII)I", jint)
PROPX(Object, jstring, GetStringPropArrayElem, "getStringElem", "(JIII)Ljava/lang/String;", jint)

#define PROPSET(name, jname, sig, XT) \
JNIEXPORT void JNICALL Java_ssa_n_1Prop_nativecall_1SSA##name(JNIEnv *env, jclass cls, jlong id, jint code, jint pos, XT x) \
{ \
	CALLV(jname, sig, id, code, pos, x); \
}

PROPSET(SetIntegerProperty, "setInt", "(JIII)V", jint)
PROPSET(SetStringProperty, "setString", "(JIILjava/lang/String;)V", jstring)
PROPSET(SetBooleanProperty, "setBool", "(JIIZ)V", jboolean)
