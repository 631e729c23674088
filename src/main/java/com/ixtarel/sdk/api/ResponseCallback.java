package com.ixtarel.sdk.api;

/**
 * Receives a request's result on the main thread; an empty result (or null) when it failed.
 */
public interface ResponseCallback<T> {
  void onResponse(T response);
}
