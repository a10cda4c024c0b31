/*
 * Turns JSON text into model objects by calling the model's own constructor through reflection. A
 * plain class is built with its (JSONObject) constructor. A type captured by JsonType with a type
 * argument, such as ApiResponse<Foo>, is built from its raw class with a (JSONObject, Class)
 * constructor that receives the argument's class. Every failure reaches the caller as a
 * JSONException.
 */
package com.tapsdk.tapad.internal.http.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds models that parse themselves: a plain class through its (JSONObject) constructor, a
 * generic one such as ApiResponse&lt;Foo&gt; through its (JSONObject, Class) constructor.
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * Malformed text fails in the JSONObject constructor, before any model class is looked at.
     */
    public static <T> T parseWithClass(String content, Class<T> klass) throws JSONException {
        return parseObject(new JSONObject(content), klass);
    }

    public static <T> T parseObject(JSONObject json, Class<T> klass) throws JSONException {
        return construct(klass, new Class<?>[]{JSONObject.class}, json);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseWithType(String content, JsonType<T> type) throws JSONException {
        Type javaType = type.getType();
        if (javaType instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) javaType;
            // For ApiResponse<Foo> this calls new ApiResponse(json, Foo.class); only the first
            // type argument is passed on.
            return (T) construct((Class<?>) parameterized.getRawType(), new Class<?>[]{JSONObject.class, Class.class},
                    new JSONObject(content), (Class<?>) parameterized.getActualTypeArguments()[0]);
        }
        return parseWithClass(content, (Class<T>) javaType);
    }

    /**
     * getDeclaredConstructor with setAccessible also reaches package-private constructors, such as
     * those of nested test models.
     */
    private static <T> T construct(Class<T> klass, Class<?>[] parameterTypes, Object... args) throws JSONException {
        try {
            Constructor<T> constructor = klass.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            // The constructor itself threw: the model's own JSONException passes through
            // unwrapped, and anything else is wrapped with the class name.
            if (e.getCause() instanceof JSONException) {
                throw (JSONException) e.getCause();
            }
            throw failure(klass, e.getCause());
        } catch (ReflectiveOperationException e) {
            // Reached when the constructor is missing, as String has no (JSONObject) one, or the
            // class cannot be instantiated; this catch must follow InvocationTargetException, its
            // subclass.
            throw failure(klass, e);
        }
    }

    private static JSONException failure(Class<?> klass, Throwable cause) {
        return new JSONException("cannot build " + klass.getName() + ": " + cause, cause);
    }
}
