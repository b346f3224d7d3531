/*
 * Reads what the stand-in engine hook library (stubs/native/hook.c) recorded, for tests: the
 * render flags that Hooker.EnableOpenGLES3AndGPUSkin applied (1 OpenGL ES 3, 2 GPU skinning).
 */
package com.tencent.tmgp.cf;

public class HookStandIn {
    static {
        System.loadLibrary("hook");
    }

    /** The flags of the last call not taken yet, or -1 when there was none since the last take. */
    public static native int takeRenderFlags();
}
