package com.qualaro.robin.parser;

/**
 * Result of an asynchronous call: onSuccess with the data, or onError with a message.
 */
public interface Callback<T> {
    void onSuccess(T data);

    /**
     * A failure arrives as a message string, not as an exception.
     */
    void onError(String error);
}
