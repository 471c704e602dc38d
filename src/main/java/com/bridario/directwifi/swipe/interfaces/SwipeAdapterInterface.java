package com.bridario.directwifi.swipe.interfaces;

/**
 * Lets the swipe manager find the SwipeLayout inside each row.
 */
public interface SwipeAdapterInterface {
    /**
     * return the SwipeLayout view resource id,
     * should be SwipeLayout view not the adapter item root view.
     */
    int getSwipeLayoutResourceId(int position);
}
