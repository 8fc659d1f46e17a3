/*
 * Generic one-method callback that hands a single object of type T to the receiver.
 */
package com.jalvadex.mxep.interfaces;

public interface BaseCall<T> {
    void onBasicClick(T object);
}
