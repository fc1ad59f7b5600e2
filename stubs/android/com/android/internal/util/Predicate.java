package com.android.internal.util;

/**
 * Stand-in for the framework's hidden com.android.internal.util.Predicate, which Android 11 and up
 * (and this host's android-all 15) no longer hold; the served ACRA 4.9.2 filters text lines with it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
