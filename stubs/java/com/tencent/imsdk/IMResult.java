// Stand-in for the SDK host's result base: the code fields every result carries, read from and
// written to JSON through the @JsonProp fields of the result's class and its superclasses.
package com.tencent.imsdk;

import com.tencent.imsdk.tool.json.JsonProp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMResult {
    @JsonProp(name = "retCode")
    public int retCode;
    @JsonProp(name = "retMsg")
    public String retMsg;
    @JsonProp(name = "imsdkRetCode")
    public int imsdkRetCode;
    @JsonProp(name = "imsdkRetMsg")
    public String imsdkRetMsg;
    @JsonProp(name = "thirdRetCode")
    public int thirdRetCode;
    @JsonProp(name = "thirdRetMsg")
    public String thirdRetMsg;
    @JsonProp(name = "retExtraJson")
    public String retExtraJson;

    public IMResult() {
    }

    public IMResult(int code) {
        retCode = code;
        retMsg = IMErrorDef.getErrorString(code);
    }

    public IMResult(int code, int subCode) {
        this(code);
        imsdkRetCode = subCode;
        imsdkRetMsg = IMErrorMsg.getMessageByCode(subCode);
    }

    public IMResult(int code, int subCode, int clientCode) {
        this(code, subCode);
        thirdRetCode = clientCode;
    }

    public IMResult(int code, String desc) {
        retCode = code;
        retMsg = desc;
    }

    public IMResult(int code, String desc, int subCode, String subDesc) {
        this(code, desc);
        imsdkRetCode = subCode;
        imsdkRetMsg = subDesc;
    }

    public IMResult(int code, String desc, int subCode, String subDesc, int clientCode, String clientDesc) {
        this(code, desc, subCode, subDesc);
        thirdRetCode = clientCode;
        thirdRetMsg = clientDesc;
    }

    public IMResult(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /** Keys missing from the JSON leave their fields at the defaults. */
    public IMResult(JSONObject json) throws JSONException {
        readFields(this, json);
    }

    public String toJSONString() throws JSONException {
        return writeFields(this).toString();
    }

    /** The text the engine bridges send after "tag|". */
    public String toUnityString() throws JSONException {
        return toJSONString();
    }

    private static List<Field> jsonFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonProp.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static JSONObject writeFields(Object target) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field f : jsonFields(target.getClass())) {
                Object value = f.get(target);
                if (value != null) {
                    json.put(f.getAnnotation(JsonProp.class).name(), toJsonValue(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.getMessage());
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return writeFields(value);
    }

    private static void readFields(Object target, JSONObject json) throws JSONException {
        try {
            for (Field f : jsonFields(target.getClass())) {
                String name = f.getAnnotation(JsonProp.class).name();
                if (!json.has(name)) {
                    continue;
                }
                if (json.isNull(name)) {
                    if (!f.getType().isPrimitive()) {
                        f.set(target, null);
                    }
                    continue;
                }
                f.set(target, fromJsonValue(f.getType(), f.getGenericType(), json.get(name), name));
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static Object fromJsonValue(Class<?> type, Type genericType, Object value, String name) throws JSONException {
        JSONObject holder = new JSONObject().put(name, value);
        if (type == int.class || type == Integer.class) {
            return holder.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return holder.getLong(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return holder.getBoolean(name);
        } else if (type == double.class || type == Double.class) {
            return holder.getDouble(name);
        } else if (type == String.class) {
            return holder.getString(name);
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> itemType = String.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = holder.getJSONArray(name);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : fromJsonValue(itemType, itemType, array.get(i), name));
            }
            return list;
        }
        try {
            Object item = type.getDeclaredConstructor().newInstance();
            readFields(item, holder.getJSONObject(name));
            return item;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot build " + type.getName() + " for " + name);
        }
    }
}
