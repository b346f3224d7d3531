/*
 * Copies bean-style properties between two objects by reflection. For each source method whose
 * name contains "get", it takes the characters after the first three as the suffix and looks for a
 * target method named "set" plus that suffix. It calls the getter with no arguments and passes the
 * result to that setter. Null values and empty collections are skipped, so the target keeps its
 * existing value. The exclude and include variants filter which suffixes are copied, and
 * findMethodByName does the setter lookup.
 */
package com.tencent.midas.oversea.comm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class APBeanUtil {
    /**
     * Copies every matching property, excludes nothing, and uses public methods including
     * inherited ones.
     */
    public static void copyProperties(Object source, Object target) throws IllegalAccessException, InvocationTargetException {
        copyPropertiesExclude(source, target, null, true);
    }

    /**
     * Excluded names are compared with the whole getter suffix in lower case, so getOfferName is
     * matched by "offername". inherited true uses public methods including inherited ones, and false
     * uses only declared methods.
     */
    public static void copyPropertiesExclude(Object source, Object target, String[] names, boolean inherited) throws IllegalAccessException, InvocationTargetException {
        List list = null;
        // A null or empty names array leaves list null, so nothing is excluded.
        if (names != null && names.length > 0) {
            list = Arrays.asList(names);
        }
        Method[] sourceMethods;
        Method[] targetMethods;
        if (inherited) {
            sourceMethods = source.getClass().getMethods();
            targetMethods = target.getClass().getMethods();
        } else {
            sourceMethods = source.getClass().getDeclaredMethods();
            targetMethods = target.getClass().getDeclaredMethods();
        }
        for (int i = 0; i < sourceMethods.length; i++) {
            String name = sourceMethods[i].getName();
            if (name.contains("get") && (list == null || !list.contains(name.substring(3).toLowerCase()))) {
                // The setter is matched by name alone, and the first method with that name is
                // used.
                Method setter = findMethodByName(targetMethods, "set" + name.substring(3));
                if (setter != null) {
                    // The getter is invoked with no arguments, so a matched "get" method that
                    // needs parameters throws IllegalArgumentException.
                    Object value = sourceMethods[i].invoke(source);
                    // Example: a getter that returns an empty list leaves the target's list
                    // unchanged, while a list of one item is passed to the setter.
                    if (value != null && (!(value instanceof Collection) || ((Collection) value).size() > 0)) {
                        setter.invoke(target, new Object[]{value});
                    }
                }
            }
        }
    }

    /**
     * Does nothing when names is null or empty. Here only the first letter is lowered, so
     * getOfferName is matched by "offerName".
     */
    public static void copyPropertiesInclude(Object source, Object target, String[] names, boolean inherited) throws IllegalAccessException, InvocationTargetException {
        if (names != null && names.length > 0) {
            List asList = Arrays.asList(names);
            Method[] sourceMethods;
            Method[] targetMethods;
            if (inherited) {
                sourceMethods = source.getClass().getMethods();
                targetMethods = target.getClass().getMethods();
            } else {
                sourceMethods = source.getClass().getDeclaredMethods();
                targetMethods = target.getClass().getDeclaredMethods();
            }
            for (int i = 0; i < sourceMethods.length; i++) {
                String name = sourceMethods[i].getName();
                if (name.contains("get")) {
                    String substring = name.substring(3);
                    // Example: "getOfferName" gives "OfferName", and lowering its first letter
                    // gives "offerName", which must appear in names.
                    if (asList.contains(substring.substring(0, 1).toLowerCase() + substring.substring(1))) {
                        Method setter = findMethodByName(targetMethods, "set" + name.substring(3));
                        if (setter != null) {
                            Object value = sourceMethods[i].invoke(source);
                            if (value != null && (!(value instanceof Collection) || ((Collection) value).size() > 0)) {
                                setter.invoke(target, new Object[]{value});
                            }
                        }
                    }
                }
            }
        }
    }

    public static Method findMethodByName(Method[] methods, String name) {
        // Linear scan in array order. It returns the first exact name match, or null when none
        // exists.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name)) {
                return methods[i];
            }
        }
        return null;
    }
}
