/*
 * Stand-in for the engine's native library (libapollo.so), which AFMainActivity loads in its
 * static block. The project declares no native methods in it, so it has no JNI functions; being
 * loaded is all it does. libhook.so looks it up as the engine module (see hook.c).
 */
