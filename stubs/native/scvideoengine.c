/*
 * Stand-in for scvideoengine, the native side of VideoEngine: ffmpeg runs argv as a child process
 * (argv[0] is the encoder binary) and waits for it, posting start, progress (the frame count the
 * encoder reports) and done through VideoEngine.postEventFromNative; cancel stops the running
 * child.
 */
#include <jni.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

#define MSG_START 0
#define MSG_DONE 1
#define MSG_UPDATE_PROGRESS 2

static jclass sEngineClass;
static jmethodID sPostEvent;
static jobject sWeakThis;
static volatile pid_t sChild = 0;

static void post(JNIEnv *env, int what, int arg1, int arg2)
{
	if (sPostEvent != NULL) {
		(*env)->CallStaticVoidMethod(env, sEngineClass, sPostEvent, sWeakThis, what, arg1, arg2, 0, NULL);
	}
}

JNIEXPORT jint JNICALL Java_com_sc_videoengine_VideoEngine_init(JNIEnv *env, jobject thiz, jobject weakThis)
{
	if (sEngineClass == NULL) {
		sEngineClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
		sPostEvent = (*env)->GetStaticMethodID(env, sEngineClass, "postEventFromNative",
				"(Ljava/lang/Object;IIIILjava/lang/String;)V");
	}
	if (sWeakThis != NULL) {
		(*env)->DeleteGlobalRef(env, sWeakThis);
	}
	sWeakThis = (*env)->NewGlobalRef(env, weakThis);
	return 0;
}

/* Reads the encoder's log; each status line it ends with '\r' or '\n' starts "frame=N". */
static void readProgress(JNIEnv *env, int fd)
{
	char line[512];
	size_t len = 0;
	char c;
	while (read(fd, &c, 1) == 1) {
		if (c != '\r' && c != '\n') {
			if (len < sizeof(line) - 1) {
				line[len++] = c;
			}
			continue;
		}
		line[len] = '\0';
		len = 0;
		char *frame = strstr(line, "frame=");
		if (frame != NULL) {
			post(env, MSG_UPDATE_PROGRESS, atoi(frame + strlen("frame=")), 0);
		}
	}
}

JNIEXPORT jint JNICALL Java_com_sc_videoengine_VideoEngine_ffmpeg(JNIEnv *env, jobject thiz, jobjectArray args)
{
	int argc = (*env)->GetArrayLength(env, args);
	if (argc < 1) {
		return -1;
	}
	char **argv = calloc(argc + 1, sizeof(char *));
	for (int i = 0; i < argc; i++) {
		jstring arg = (*env)->GetObjectArrayElement(env, args, i);
		const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
		argv[i] = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, arg, chars);
		(*env)->DeleteLocalRef(env, arg);
	}

	int fds[2];
	int status = -1;
	if (pipe(fds) == 0) {
		post(env, MSG_START, 0, 0);
		pid_t pid = fork();
		if (pid == 0) {
			dup2(fds[1], STDERR_FILENO);
			close(fds[0]);
			close(fds[1]);
			execv(argv[0], argv);
			_exit(127);
		}
		close(fds[1]);
		if (pid > 0) {
			sChild = pid;
			readProgress(env, fds[0]);
			waitpid(pid, &status, 0);
			sChild = 0;
			status = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
		}
		close(fds[0]);
		post(env, MSG_DONE, status, 0);
	}

	for (int i = 0; i < argc; i++) {
		free(argv[i]);
	}
	free(argv);
	return status;
}

/* Kills the running child and returns once ffmpeg has reaped it, so its output is no longer
 * being written. */
JNIEXPORT jint JNICALL Java_com_sc_videoengine_VideoEngine_cancel(JNIEnv *env, jobject thiz)
{
	pid_t pid = sChild;
	if (pid <= 0 || kill(pid, SIGKILL) != 0) {
		return -1;
	}
	for (int i = 0; i < 5000 && sChild == pid; i++) {
		usleep(1000);
	}
	return 0;
}
