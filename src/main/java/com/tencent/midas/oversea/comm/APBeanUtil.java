package com.tencent.midas.oversea.comm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Copies values by pairing each getXxx on the source with setXxx on the target, matched by name
 * only.
 */
public class APBeanUtil {
    public static void copyProperties(Object obj, Object obj2) throws IllegalAccessException, InvocationTargetException {
        copyPropertiesExclude(obj, obj2, null, true);
    }

    /**
     * Excluded names are compared with the whole getter suffix in lower case, so getOfferName is
     * matched by "offername". z true uses public methods including inherited ones, and false uses
     * only declared methods.
     */
    public static void copyPropertiesExclude(Object obj, Object obj2, String[] strArr, boolean z) throws IllegalAccessException, InvocationTargetException {
        List list = null;
        if (strArr != null && strArr.length > 0) {
            list = Arrays.asList(strArr);
        }
        Method[] declaredMethods;
        Method[] declaredMethods2;
        if (z) {
            declaredMethods = obj.getClass().getMethods();
            declaredMethods2 = obj2.getClass().getMethods();
        } else {
            declaredMethods = obj.getClass().getDeclaredMethods();
            declaredMethods2 = obj2.getClass().getDeclaredMethods();
        }
        for (int i = 0; i < declaredMethods.length; i++) {
            String name = declaredMethods[i].getName();
            // Any name containing "get" anywhere qualifies, and its first three characters are
            // always cut off to form the setter name.
            if (name.contains("get") && (list == null || !list.contains(name.substring(3).toLowerCase()))) {
                Method findMethodByName = findMethodByName(declaredMethods2, "set" + name.substring(3));
                if (findMethodByName != null) {
                    Object invoke = declaredMethods[i].invoke(obj);
                    // Null values and empty collections are never copied, so the target keeps what
                    // it had.
                    if (invoke != null && (!(invoke instanceof Collection) || ((Collection) invoke).size() > 0)) {
                        findMethodByName.invoke(obj2, new Object[]{invoke});
                    }
                }
            }
        }
    }

    /**
     * Does nothing when strArr is null or empty. Here only the first letter is lowered, so
     * getOfferName is matched by "offerName".
     */
    public static void copyPropertiesInclude(Object obj, Object obj2, String[] strArr, boolean z) throws IllegalAccessException, InvocationTargetException {
        if (strArr != null && strArr.length > 0) {
            List asList = Arrays.asList(strArr);
            Method[] declaredMethods;
            Method[] declaredMethods2;
            if (z) {
                declaredMethods = obj.getClass().getMethods();
                declaredMethods2 = obj2.getClass().getMethods();
            } else {
                declaredMethods = obj.getClass().getDeclaredMethods();
                declaredMethods2 = obj2.getClass().getDeclaredMethods();
            }
            for (int i = 0; i < declaredMethods.length; i++) {
                String name = declaredMethods[i].getName();
                if (name.contains("get")) {
                    String substring = name.substring(3);
                    if (asList.contains(substring.substring(0, 1).toLowerCase() + substring.substring(1))) {
                        Method findMethodByName = findMethodByName(declaredMethods2, "set" + name.substring(3));
                        if (findMethodByName != null) {
                            Object invoke = declaredMethods[i].invoke(obj);
                            if (invoke != null && (!(invoke instanceof Collection) || ((Collection) invoke).size() > 0)) {
                                findMethodByName.invoke(obj2, new Object[]{invoke});
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first method with that name, ignoring parameter types, or null if there is none.
     * With overloads, the pick follows the array's order, which reflection does not specify.
     */
    public static Method findMethodByName(Method[] methodArr, String str) {
        for (int i = 0; i < methodArr.length; i++) {
            if (methodArr[i].getName().equals(str)) {
                return methodArr[i];
            }
        }
        return null;
    }
}
