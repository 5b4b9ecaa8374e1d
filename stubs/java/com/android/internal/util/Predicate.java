/*
 * Stand-in for the platform's hidden com.android.internal.util.Predicate: a small replacement
 * written from its callers, because Fresco 0.9.0 needs it and the Android 15 (SDK 35) runtime no
 * longer ships it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
