/*
 * Declares the native entry points of the hook library; the static block loads it on first use, so
 * a missing library fails at that point with UnsatisfiedLinkError.
 */
package com.tencent.tmgp.cf;

/**
 * Native bridge to the engine hook library (libhook.so), loaded when the class is first used.
 * EnableOpenGLES3AndGPUSkin tells the engine, before it starts, whether to render with OpenGL ES 3
 * and skin on the GPU; it returns the flags it applied (1 GLES3, 2 GPU skin). GetModuleAddr gives
 * the load address of the engine library, 0 while it is not loaded. HookFunc installs the touch
 * pressure hook in that library: 0 on success.
 */
public class Hooker
{
	static
	{
		// The name "hook" resolves to libhook.so in the app's native library directory.
		System.loadLibrary("hook");
	}

	public static native int EnableOpenGLES3AndGPUSkin(String nativeLibraryDir, boolean enableGLES3, boolean enableGPUSkin);

	public static native long GetModuleAddr();

	public static native int HookFunc();
}
