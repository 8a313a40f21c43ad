/*
 * Callback that receives two result values, such as the order checker's Boolean and String answer.
 */
package com.games.gp.sdks;

public interface Action2<T1, T2> {
    void onResult(T1 value, T2 value2);
}
