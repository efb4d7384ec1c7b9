/*
 * Receives either a parsed response or the ErrorType that executeRequest classified.
 */
package com.beltadex.magicen.adr.network;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(ErrorType errorType);
}
