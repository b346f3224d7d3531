/*
 * Exposes a single permission name string, C2D_MESSAGE, as a compile-time constant.
 */
package com.ralravel.zalo.zalosdk;

public final class Manifest {
	 
	public static final class permission {
        public static final String C2D_MESSAGE="com.gs5.cfm.C2D_MESSAGE";
	}
   
}
