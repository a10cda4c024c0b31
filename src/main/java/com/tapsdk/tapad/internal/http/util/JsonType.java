package com.tapsdk.tapad.internal.http.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T at runtime: make it as an anonymous subclass, new JsonType&lt;Foo&gt;() {}.
 */
public abstract class JsonType<T> {
    private final Type type;

    protected JsonType() {
        // Only a direct subclass that names a type argument yields a ParameterizedType. A raw
        // subclass makes this cast throw.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
