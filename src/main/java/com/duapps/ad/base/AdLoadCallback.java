/*
 * Callbacks of an asynchronous load of data of type T.
 */
package com.duapps.ad.base;

public interface AdLoadCallback<T> {
    void onStart();

    void onSuccess(int statusCode, T data);

    void onFail(int errorCode, String msg);
}
