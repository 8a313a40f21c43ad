/*
 * Answers whether forced pay checking is on; UserImpl reads it from config.
 */
package com.games.gp.sdks;

public interface IUser {
    boolean forcePayCheck();
}
