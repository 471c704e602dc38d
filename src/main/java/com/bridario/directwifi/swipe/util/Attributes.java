/*
 * Swipe mode, Single or Multiple, as read by getMode and set by setMode.
 */
package com.bridario.directwifi.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
