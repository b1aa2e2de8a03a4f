/* Stand-in for the Facebook SDK's FacebookCallback (its callers name it j): success a(T), cancel a(), error a(l). */
package com.facebook;

public interface j<T> {
    void a();

    void a(l error);

    void a(T result);
}
