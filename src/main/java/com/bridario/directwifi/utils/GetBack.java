/*
 * Callback interface with a single no-argument completion method.
 */
package com.bridario.directwifi.utils;

public interface GetBack {
    void onComplete();
}
