/*
 * A plain stand-in for the profiling agent's native library, the JVMTI agent that a JVM loads with
 * -agentpath:<library>=<options> or that jpenable attaches. It is not the product's agent: it
 * records no profiling data. It lets the agent's Java side run: on load or attach it puts the
 * agent jar (agent.jar beside the platform directory that holds this library) on the boot class
 * path, registers the Java side's native methods, grants it the JDK access it uses, sets
 * AttachManager.attachMode, calls Agent.vmInit and Agent.initModules (which publishes the agent
 * properties), and fires the OOM triggers when the heap runs out. With a port (and not offline) it
 * starts its server for the GUI, com.zendeno.agent.standin.AgentServer in the agent jar
 * (stubs/src/agent/java), which answers the GUI as an agent that records nothing. The native
 * methods give plain results: the options' port, offline flag and session configuration (or the
 * one that the GUI sent), a thread manager
 * per thread, counters and method IDs that count, the current time for payloads. What only a real
 * agent records (CPU, allocation, monitor and thread data, bookmarks, snapshots) is not recorded:
 * those natives do nothing.
 *
 * Options: comma-separated port=<0..65535>, loc=<library path>, offline, nowait, id=<session id>,
 * config=<config file>. Any other option is reported, and the load fails.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <jni.h>
#include <jvmti.h>

static jvmtiEnv *jvmti;
static int port;
static int offline;
static int session_id;
static char *config_file;
static jstring config_text;

static jclass oom_trigger;
static jmethodID oom_fire;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong counter;
static jlong next_id;

static jlong next(jlong *value) {
    return __atomic_add_fetch(value, 1, __ATOMIC_SEQ_CST);
}

/* ---- the native methods ---- */

/*
 * The natives that have nothing to act on: without instrumentation and recording there are no
 * filters, component types, call tree entries, allocations, lock events, recordings, bookmarks or
 * snapshots. The JVM calls natives with the platform's C calling convention, in which the caller
 * passes and removes the arguments, so this one function serves all of them.
 */
static void JNICALL nothing(JNIEnv *env, jclass cls) {
}

static jint JNICALL get_port(JNIEnv *env, jclass cls) {
    return port;
}

static jboolean JNICALL is_offline(JNIEnv *env, jclass cls) {
    return offline ? JNI_TRUE : JNI_FALSE;
}

/* A session configuration is given when the options name a config file and a session in it, or
   when the GUI has sent one. */
static jboolean JNICALL has_config(JNIEnv *env, jclass cls) {
    return (config_file != NULL || config_text != NULL) && session_id != 0;
}

/* The text of a file (UTF-8), or NULL if it can't be read. */
static jstring file_text(JNIEnv *env, const char *name) {
    FILE *file = fopen(name, "rb");
    jstring text = NULL;
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    rewind(file);
    char *bytes = malloc(size > 0 ? size : 1);
    if (size >= 0 && fread(bytes, 1, size, file) == (size_t) size) {
        jbyteArray array = (*env)->NewByteArray(env, (jsize) size);
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) size, (const jbyte *) bytes);
        jclass string_class = (*env)->FindClass(env, "java/lang/String");
        jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
        text = (*env)->NewObject(env, string_class, init, array, (*env)->NewStringUTF(env, "UTF-8"));
    }
    free(bytes);
    fclose(file);
    return text;
}

/*
 * Hands the trigger manager its configuration: the session ID, in config[0] the config file's name
 * as bytes, which the Java side reads, and in config[2] the file's text, which it falls back to
 * (config[1], the split indices, stays null); or in config[2] the configuration that the GUI sent.
 * 0 while there is no configuration.
 */
static jint JNICALL get_config(JNIEnv *env, jclass cls, jobjectArray config) {
    if (!has_config(env, cls)) {
        return 0;
    }
    if (config_text != NULL) {
        (*env)->SetObjectArrayElement(env, config, 2, config_text);
        return session_id;
    }
    jsize length = (jsize) strlen(config_file);
    jbyteArray name = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, name, 0, length, (const jbyte *) config_file);
    (*env)->SetObjectArrayElement(env, config, 0, name);
    (*env)->SetObjectArrayElement(env, config, 2, file_text(env, config_file));
    return session_id;
}

static jboolean JNICALL is_jvmti11(JNIEnv *env, jclass cls) {
    jint version = 0;
    (*jvmti)->GetVersionNumber(jvmti, &version);
    jint major = (version & JVMTI_VERSION_MASK_MAJOR) >> JVMTI_VERSION_SHIFT_MAJOR;
    jint minor = (version & JVMTI_VERSION_MASK_MINOR) >> JVMTI_VERSION_SHIFT_MINOR;
    return major > 1 || (major == 1 && minor >= 1);
}

static jlong JNICALL get_counter(JNIEnv *env, jclass cls) {
    return next(&counter);
}

static jlong JNICALL get_tag(JNIEnv *env, jclass cls, jobject object) {
    jlong tag = 0;
    (*jvmti)->GetTag(jvmti, object, &tag);
    return tag;
}

/* The stand-in takes no heap dumps of its own. */
static jboolean JNICALL has_heap_dump(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

/* Sleeps in native code, so that the thread stays runnable. */
static void JNICALL runnable_sleep(JNIEnv *env, jclass cls, jint millis) {
    struct timespec time = {millis / 1000, (millis % 1000) * 1000000L};
    nanosleep(&time, NULL);
}

/* The thread manager of the current thread, made on its first request and dropped when it ends. */
static jobject JNICALL current_thread_manager(JNIEnv *env, jclass cls, jthread thread) {
    jobject manager = NULL;
    (*jvmti)->GetThreadLocalStorage(jvmti, NULL, (void **) &manager);
    if (manager == NULL) {
        jmethodID create = (*env)->GetStaticMethodID(env, cls, "create", "(J)Lcom/zendeno/agent/ZendeNoThreadManager;");
        jobject created = (*env)->CallStaticObjectMethod(env, cls, create, next(&next_id));
        if (created == NULL) {
            return NULL;
        }
        manager = (*env)->NewGlobalRef(env, created);
        pthread_mutex_lock(&lock);
        (*jvmti)->SetThreadLocalStorage(jvmti, NULL, manager);
        pthread_mutex_unlock(&lock);
    }
    return (*env)->NewLocalRef(env, manager);
}

/* The thread managers of all live threads that have one. */
static jobjectArray JNICALL thread_managers(JNIEnv *env, jclass cls) {
    jint count = 0, found = 0;
    jthread *threads = NULL;
    (*jvmti)->GetAllThreads(jvmti, &count, &threads);
    jobject *managers = malloc((count + 1) * sizeof(jobject));
    (*env)->EnsureLocalCapacity(env, 2 * count + 4);
    pthread_mutex_lock(&lock);
    for (jint i = 0; i < count; i++) {
        jobject manager = NULL;
        (*jvmti)->GetThreadLocalStorage(jvmti, threads[i], (void **) &manager);
        if (manager != NULL) {
            managers[found++] = (*env)->NewLocalRef(env, manager);
        }
    }
    pthread_mutex_unlock(&lock);
    jclass manager_class = (*env)->FindClass(env, "com/zendeno/agent/ZendeNoThreadManager");
    jobjectArray result = (*env)->NewObjectArray(env, found, manager_class, NULL);
    for (jint i = 0; i < found; i++) {
        (*env)->SetObjectArrayElement(env, result, i, managers[i]);
    }
    free(managers);
    (*jvmti)->Deallocate(jvmti, (unsigned char *) threads);
    return result;
}

/* Method IDs: one for each kind and name, counting from 1 (0 means none). */
struct method_name {
    struct method_name *next_name;
    char kind;
    jlong id;
    char name[];
};
static struct method_name *method_names;

static jlong method_id(JNIEnv *env, char kind, jstring name) {
    if (name == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    struct method_name *entry;
    pthread_mutex_lock(&lock);
    for (entry = method_names; entry != NULL && (entry->kind != kind || strcmp(entry->name, chars) != 0);
         entry = entry->next_name) {
    }
    if (entry == NULL) {
        entry = malloc(sizeof *entry + strlen(chars) + 1);
        entry->kind = kind;
        entry->id = next(&next_id);
        strcpy(entry->name, chars);
        entry->next_name = method_names;
        method_names = entry;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return entry->id;
}

static jlong JNICALL interception_method_id(JNIEnv *env, jclass cls, jstring name) {
    return method_id(env, 'i', name);
}

static jlong JNICALL java_script_method_id(JNIEnv *env, jclass cls, jstring name) {
    return method_id(env, 'j', name);
}

static jlong JNICALL split_method_id(JNIEnv *env, jclass cls, jstring name, jboolean negated) {
    return method_id(env, negated ? 'n' : 's', name);
}

/* Payload timing: a new payload ID if asked for, the start time (the clock of System.nanoTime) and
   the thread manager's ID; nothing else is measured. */
static void JNICALL fill_payload_info(JNIEnv *env, jclass cls, jlongArray data, jint type, jboolean with_id,
                                      jlong thread_id, jint request_count, jlongArray requests) {
    struct timespec now;
    jlong values[7] = {0};
    clock_gettime(CLOCK_MONOTONIC, &now);
    values[0] = with_id ? next(&counter) : 0;
    values[1] = (jlong) now.tv_sec * 1000000000L + now.tv_nsec;
    values[2] = thread_id;
    jsize length = (*env)->GetArrayLength(env, data);
    (*env)->SetLongArrayRegion(env, data, 0, length < 7 ? length : 7, values);
}

/* Keeps the configuration that the GUI sent (the stand-in's server reads it) and has the Java side
   read its triggers, probes and telemetries again. */
static void JNICALL set_config(JNIEnv *env, jclass cls, jint id, jstring text) {
    jstring previous = config_text;
    config_text = (*env)->NewGlobalRef(env, text);
    session_id = id;
    if (previous != NULL) {
        (*env)->DeleteGlobalRef(env, previous);
    }
    jclass agent = (*env)->FindClass(env, "com/zendeno/agent/Agent");
    (*env)->CallStaticVoidMethod(env, agent, (*env)->GetStaticMethodID(env, agent, "updateConfig", "()V"));
}

/* Call sites come from recorded call stacks; none are recorded. */
static jobject JNICALL call_site(JNIEnv *env, jclass cls, jlong thread_id, jboolean new_entry) {
    return NULL;
}

#define NATIVE(name, signature, function) {(char *) name, (char *) signature, (void *) function}
#define CLASS(name, natives) {name, natives, sizeof natives / sizeof natives[0]}

static JNINativeMethod agent_natives[] = {
    NATIVE("getPort", "()I", get_port),
    NATIVE("isOffline", "()Z", is_offline),
    NATIVE("hasConfig", "()Z", has_config),
    NATIVE("getConfig", "([Ljava/lang/Object;)I", get_config),
    NATIVE("isJvmti11", "()Z", is_jvmti11),
    NATIVE("getCounter", "()J", get_counter),
    NATIVE("getTag", "(Ljava/lang/Object;)J", get_tag),
    NATIVE("hasHeapDump", "()Z", has_heap_dump),
    NATIVE("runnableSleep", "(I)V", runnable_sleep),
    NATIVE("getJavaThreadManagers0", "()[Lcom/zendeno/agent/ZendeNoThreadManager;", thread_managers),
    NATIVE("setFilters", "([Ljava/lang/String;Z[Ljava/lang/String;)V", nothing),
    NATIVE("runOfflineComm0", "(Ljava/lang/Object;I)V", nothing),
    NATIVE("registerComponentType", "(Ljava/lang/Class;Ljava/lang/String;I)V", nothing),
    NATIVE("registerDisplayName", "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;I)V", nothing),
    NATIVE("addBookmark", "(Ljava/lang/String;)V", nothing),
    NATIVE("setThreadName", "(Ljava/lang/Thread;Ljava/lang/String;)V", nothing),
    NATIVE("retransform", "(Ljava/lang/Class;)V", nothing),
    NATIVE("updateVmStartTime0", "()V", nothing),
    NATIVE("setStoreThreadManagers", "(Z)V", nothing),
    NATIVE("setOverrideThreadStatus0", "(I)V", nothing),
    NATIVE("resetOverrideThreadStatus0", "()V", nothing),
    NATIVE("registerThreadStart", "(Ljava/lang/Object;)V", nothing),
    NATIVE("setClassProbeRecording", "(Z)V", nothing),
};
static JNINativeMethod thread_manager_natives[] = {
    NATIVE("getCurrentZendeNoThreadManager", "(Ljava/lang/Thread;)Lcom/zendeno/agent/ZendeNoThreadManager;",
           current_thread_manager),
};
static JNINativeMethod probe_handler_natives[] = {
    NATIVE("getCallSite0", "(JZ)Lcom/zendeno/agent/probe/ProbeHandler$CallSite;", call_site),
    NATIVE("fillPayloadInfo0", "([JIZJI[J)V", fill_payload_info),
    NATIVE("getInterceptionMethodId", "(Ljava/lang/String;)J", interception_method_id),
    NATIVE("getJavaScriptMethodId", "(Ljava/lang/String;)J", java_script_method_id),
    NATIVE("getSplitMethodId", "(Ljava/lang/String;Z)J", split_method_id),
    NATIVE("enterInterceptionMethod0", "(JIJ)V", nothing),
    NATIVE("exitInterceptionMethod0", "(JJ)V", nothing),
};
static JNINativeMethod instrumentation_natives[] = {
    NATIVE("enterMethod0", "(SSS)V", nothing),
    NATIVE("exitMethod0", "(SS)V", nothing),
};
static JNINativeMethod interception_natives[] = {
    NATIVE("registerInterceptions0", "([Lcom/zendeno/agent/util/InterceptionMethodImpl;Z)V", nothing),
};
static JNINativeMethod interceptor_natives[] = {
    NATIVE("registerInterceptionAnnotations0", "([Lcom/zendeno/agent/Interceptor$ProbeSpec;Ljava/lang/reflect/Field;"
           "Ljava/lang/reflect/Field;Ljava/lang/reflect/Field;Ljava/lang/reflect/Field;Ljava/lang/reflect/Field;"
           "Ljava/lang/Class;Ljava/lang/reflect/Method;)V", nothing),
    NATIVE("addAnnotatedClassNames0", "(Ljava/lang/reflect/Method;Lcom/zendeno/agent/util/ClassNameMap;"
           "Lcom/zendeno/agent/util/ClassNameMap;Lcom/zendeno/agent/util/ClassNameMap;Ljava/nio/ByteBuffer;I"
           "Ljava/lang/reflect/Method;)V", nothing),
};
static JNINativeMethod allocation_natives[] = {
    NATIVE("registerAllocation0", "(Ljava/lang/Object;Ljava/lang/Class;)V", nothing),
};
static JNINativeMethod lock_manager_natives[] = {
    NATIVE("registerContendedEnter", "(Ljava/lang/Thread;Ljava/lang/Thread;Ljava/lang/Object;)V", nothing),
    NATIVE("registerWait", "(Ljava/lang/Thread;Ljava/lang/Object;)V", nothing),
    NATIVE("finished", "(Ljava/lang/Thread;)V", nothing),
    NATIVE("handleSleep", "(Ljava/lang/Thread;Z)V", nothing),
};
static JNINativeMethod server_natives[] = {
    NATIVE("setConfig", "(ILjava/lang/String;)V", set_config),
};
static JNINativeMethod controller_natives[] = {
    NATIVE("clearCpuData0", "()V", nothing),
    NATIVE("clearAllocData0", "()V", nothing),
    NATIVE("setMethodStatsRecording0", "(Z)V", nothing),
    NATIVE("setMonitorRecording0", "(ZII)V", nothing),
    NATIVE("setThreadProfiling0", "(Z)V", nothing),
    NATIVE("setVMTelemetryRecording0", "(Z)V", nothing),
    NATIVE("setCallTracer0", "(ZIZZ)V", nothing),
    NATIVE("addBookmark0", "(Ljava/lang/String;IZ)V", nothing),
    NATIVE("triggerThreadDump0", "()V", nothing),
    NATIVE("saveSnapshot0", "(Ljava/lang/String;)V", nothing),
};

static const struct {
    const char *name;
    JNINativeMethod *natives;
    jint count;
} classes[] = {
    CLASS("com.zendeno.agent.Agent", agent_natives),
    CLASS("com.zendeno.agent.ZendeNoThreadManager", thread_manager_natives),
    CLASS("com.zendeno.agent.probe.ProbeHandler", probe_handler_natives),
    CLASS("com.zendeno.agent.InstrumentationCallee", instrumentation_natives),
    CLASS("com.zendeno.agent.InterceptionCallee", interception_natives),
    CLASS("com.zendeno.agent.Interceptor", interceptor_natives),
    CLASS("com.zendeno.agent.AllocationCallee", allocation_natives),
    CLASS("com.zendeno.agent.LockManager", lock_manager_natives),
    CLASS("com.zendeno.agent.ControllerImpl", controller_natives),
    CLASS("com.zendeno.agent.standin.AgentServer", server_natives),
};

/* ---- start ---- */

static int check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        return 0;
    }
    return 1;
}

/* A class of the boot class path, loaded but not initialized (which may call its natives). */
static jclass boot_class(JNIEnv *env, const char *name) {
    jclass class_class = (*env)->FindClass(env, "java/lang/Class");
    jmethodID for_name = (*env)->GetStaticMethodID(env, class_class, "forName",
                                                   "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    jclass cls = (*env)->CallStaticObjectMethod(env, class_class, for_name, (*env)->NewStringUTF(env, name), JNI_FALSE, NULL);
    return check(env) ? cls : NULL;
}

/* The module of a class, from Class.getModule(). */
static jobject module_of(JNIEnv *env, jclass cls) {
    jclass class_class = (*env)->FindClass(env, "java/lang/Class");
    return (*env)->CallObjectMethod(env, cls, (*env)->GetMethodID(env, class_class, "getModule", "()Ljava/lang/Module;"));
}

/*
 * Starts the Java side in the live phase: its natives, the access to java.base that it uses (perf
 * counters for the agent properties, module exports, lock owners), the attach flag, Agent.vmInit
 * and Agent.initModules.
 */
static void start_java_side(JNIEnv *env, jboolean attach) {
    for (size_t i = 0; i < sizeof classes / sizeof classes[0]; i++) {
        jclass cls = boot_class(env, classes[i].name);
        if (cls == NULL || (*env)->RegisterNatives(env, cls, classes[i].natives, classes[i].count) != JNI_OK) {
            check(env);
            fprintf(stderr, "ZendeNo> ERROR: the native methods of %s could not be registered\n", classes[i].name);
            return;
        }
    }
    jclass agent = boot_class(env, "com.zendeno.agent.Agent");
    jobject agent_module = module_of(env, agent);
    jobject java_base = module_of(env, (*env)->FindClass(env, "java/lang/Object"));
    (*jvmti)->AddModuleExports(jvmti, java_base, "jdk.internal.perf", agent_module);
    (*jvmti)->AddModuleExports(jvmti, java_base, "jdk.internal.module", agent_module);
    (*jvmti)->AddModuleOpens(jvmti, java_base, "java.util.concurrent.locks", agent_module);

    jclass attach_manager = (*env)->FindClass(env, "com/zendeno/agent/AttachManager");
    (*env)->SetStaticBooleanField(env, attach_manager, (*env)->GetStaticFieldID(env, attach_manager, "attachMode", "Z"), attach);
    jclass trigger = (*env)->FindClass(env, "com/zendeno/agent/triggers/OOMTrigger");
    oom_fire = (*env)->GetStaticMethodID(env, trigger, "fire", "()V");
    oom_trigger = (*env)->NewGlobalRef(env, trigger);
    if (check(env)) {
        (*env)->CallStaticVoidMethod(env, agent, (*env)->GetStaticMethodID(env, agent, "vmInit", "(Z)V"), attach);
        check(env);
        (*env)->CallStaticVoidMethod(env, agent, (*env)->GetStaticMethodID(env, agent, "initModules", "()V"));
        check(env);
    }
    if (port > 0 && !offline) {
        jclass server = boot_class(env, "com.zendeno.agent.standin.AgentServer");
        (*env)->CallStaticVoidMethod(env, server, (*env)->GetStaticMethodID(env, server, "start", "(I)V"), port);
        check(env);
    }
}

static void JNICALL vm_init(jvmtiEnv *jvmti_env, JNIEnv *env, jthread thread) {
    start_java_side(env, JNI_FALSE);
}

/* Set on a thread while it runs the OOM triggers, whose own allocations may fail again. */
static __thread int firing;

/*
 * The heap is full: the OOM triggers run once for this event (a failure of their own allocations
 * posts events that are not fired again), then the JVM throws the OutOfMemoryError to the
 * application. An error of the triggers is dropped, as describing it would need the heap.
 */
static void JNICALL resource_exhausted(jvmtiEnv *jvmti_env, JNIEnv *env, jint flags, const void *reserved,
                                       const char *description) {
    if ((flags & JVMTI_RESOURCE_EXHAUSTED_JAVA_HEAP) != 0 && oom_trigger != NULL && !firing) {
        firing = 1;
        (*env)->CallStaticVoidMethod(env, oom_trigger, oom_fire);
        (*env)->ExceptionClear(env);
        firing = 0;
    }
}

static void JNICALL thread_end(jvmtiEnv *jvmti_env, JNIEnv *env, jthread thread) {
    jobject manager = NULL;
    pthread_mutex_lock(&lock);
    (*jvmti)->GetThreadLocalStorage(jvmti, thread, (void **) &manager);
    (*jvmti)->SetThreadLocalStorage(jvmti, thread, NULL);
    pthread_mutex_unlock(&lock);
    if (manager != NULL) {
        (*env)->DeleteGlobalRef(env, manager);
    }
}

/* A number from 0 to last, or -1. */
static long number(const char *value, long last) {
    char *end = NULL;
    long result = strtol(value, &end, 10);
    return *value != 0 && *end == 0 && result >= 0 && result <= last ? result : -1;
}

/* Reads the options; 0 after reporting the first one that is not understood. */
static int parse_options(const char *options) {
    char *copy = strdup(options == NULL ? "" : options);
    char *save = NULL;
    int ok = 1;
    for (char *option = strtok_r(copy, ",", &save); option != NULL && ok; option = strtok_r(NULL, ",", &save)) {
        char *value = strchr(option, '=');
        if (value != NULL) {
            *value++ = 0;
        }
        if (strcmp(option, "offline") == 0) {
            offline = 1;
            ok = value == NULL;
        } else if (strcmp(option, "nowait") == 0) {
            ok = value == NULL;
        } else if (value == NULL) {
            ok = 0;
        } else if (strcmp(option, "port") == 0) {
            port = (int) number(value, 65535);
            ok = port >= 0;
        } else if (strcmp(option, "id") == 0) {
            session_id = (int) number(value, INT_MAX);
            ok = session_id >= 0;
        } else if (strcmp(option, "config") == 0) {
            config_file = strdup(value);
        } else {
            ok = strcmp(option, "loc") == 0;
        }
        if (!ok) {
            fprintf(stderr, "ZendeNo> ERROR: Invalid agent option \"%s%s%s\" in \"%s\"\n", option,
                    value != NULL ? "=" : "", value != NULL ? value : "", options);
        }
    }
    free(copy);
    return ok;
}

/* The agent jar: agent.jar in the directory above the platform directory of this library. */
static int add_agent_jar(void) {
    Dl_info info;
    char library[PATH_MAX], jar[PATH_MAX + 16];
    if (dladdr((void *) add_agent_jar, &info) == 0 || realpath(info.dli_fname, library) == NULL) {
        fprintf(stderr, "ZendeNo> ERROR: the agent library's location is unknown\n");
        return 0;
    }
    *strrchr(library, '/') = 0;
    char *platform_dir = strrchr(library, '/');
    if (platform_dir != NULL) {
        *platform_dir = 0;
    }
    snprintf(jar, sizeof jar, "%s/agent.jar", library);
    if (access(jar, R_OK) != 0 || (*jvmti)->AddToBootstrapClassLoaderSearch(jvmti, jar) != JVMTI_ERROR_NONE) {
        fprintf(stderr, "ZendeNo> ERROR: the agent jar %s could not be added to the boot class path\n", jar);
        return 0;
    }
    return 1;
}

/* Options, JVMTI environment, capabilities, events and the agent jar; JNI_OK when all are set. */
static jint init(JavaVM *vm, const char *options) {
    jvmtiCapabilities capabilities = {0};
    jvmtiEventCallbacks callbacks = {0};
    if (!parse_options(options)) {
        return JNI_ERR;
    }
    if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_9) != JNI_OK) {
        fprintf(stderr, "ZendeNo> ERROR: the JVM offers no JVMTI of Java 9 or later\n");
        return JNI_ERR;
    }
    capabilities.can_tag_objects = 1;
    capabilities.can_generate_resource_exhaustion_heap_events = 1;
    (*jvmti)->AddCapabilities(jvmti, &capabilities);
    callbacks.VMInit = vm_init;
    callbacks.ResourceExhausted = resource_exhausted;
    callbacks.ThreadEnd = thread_end;
    (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof callbacks);
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_RESOURCE_EXHAUSTED, NULL);
    (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_THREAD_END, NULL);
    return add_agent_jar() ? JNI_OK : JNI_ERR;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    jint result = init(vm, options);
    if (result == JNI_OK) {
        (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_VM_INIT, NULL);
    }
    return result;
}

JNIEXPORT jint JNICALL Agent_OnAttach(JavaVM *vm, char *options, void *reserved) {
    JNIEnv *env;
    jint result = init(vm, options);
    if (result == JNI_OK && (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) == JNI_OK) {
        start_java_side(env, JNI_TRUE);
    }
    return result;
}
