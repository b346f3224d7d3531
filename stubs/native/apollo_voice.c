/*
 * Stand-in for the voice engine's native library (libapollo_voice.so), which AFMainActivity loads
 * in its static block. The project declares no native methods in it, so it has no JNI functions.
 */
