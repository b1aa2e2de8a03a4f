/* Stand-in for the Facebook SDK's FacebookCallback: success, cancel or error of a sign-in. */
package com.facebook;

public interface FacebookCallback<T> {
    void onCancel();

    void onError(FacebookException error);

    void onSuccess(T result);
}
