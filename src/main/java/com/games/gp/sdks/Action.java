/*
 * Callback that receives one result value, such as a dialog choice.
 */
package com.games.gp.sdks;

public interface Action<T> {
    void onResult(T value);
}
