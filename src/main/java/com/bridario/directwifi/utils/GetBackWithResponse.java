/*
 * Callback interface whose completion method also passes a String message.
 */
package com.bridario.directwifi.utils;

public interface GetBackWithResponse {
    void onComplete(String message);
}
