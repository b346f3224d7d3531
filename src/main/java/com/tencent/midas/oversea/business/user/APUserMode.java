/*
 * Declares APUserMode, an empty public class with no fields or methods.
 */
package com.tencent.midas.oversea.business.user;

public class APUserMode {
}
