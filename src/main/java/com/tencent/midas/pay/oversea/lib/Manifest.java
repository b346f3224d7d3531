/*
 * Holds a single permission name as a string constant in a nested permission class.
 */
package com.tencent.midas.pay.oversea.lib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gs5.cfm.C2D_MESSAGE";
    }
}
