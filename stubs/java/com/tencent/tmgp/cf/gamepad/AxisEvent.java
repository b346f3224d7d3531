/*
 * Stand-in for the gamepad SDK's stick event: left stick X/Y and right stick Z/RZ, each from -1 to 1.
 */
package com.tencent.tmgp.cf.gamepad;

public class AxisEvent {
    private final float left3DX;
    private final float left3DY;
    private final float right3DZ;
    private final float right3DRZ;

    public AxisEvent(float left3DX, float left3DY, float right3DZ, float right3DRZ) {
        this.left3DX = left3DX;
        this.left3DY = left3DY;
        this.right3DZ = right3DZ;
        this.right3DRZ = right3DRZ;
    }

    public float getLeft3DX() {
        return left3DX;
    }

    public float getLeft3DY() {
        return left3DY;
    }

    public float getRight3DZ() {
        return right3DZ;
    }

    public float getRight3DRZ() {
        return right3DRZ;
    }
}
