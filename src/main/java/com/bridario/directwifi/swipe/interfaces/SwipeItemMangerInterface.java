package com.bridario.directwifi.swipe.interfaces;

import com.bridario.directwifi.swipe.SwipeLayout;
import com.bridario.directwifi.swipe.util.Attributes;

import java.util.List;

/**
 * Open state is tracked by adapter position and by shown layouts, because row views are reused.
 * See Attributes.Mode for the Single and Multiple modes.
 */
public interface SwipeItemMangerInterface {
    /**
     * change the opened item's status to close.
     */
    void closeItem(int position);

    /**
     * close all opened items.
     */
    void closeAllItems();

    /**
     * open the target item.
     */
    void openItem(int position);

    /**
     * close all items except the <code>Except</code> one.
     */
    void closeAllExcept(SwipeLayout Except);

    /**
     * @return positions of the opened items.
     */
    List<Integer> getOpenItems();

    /**
     * help you to track opened items.
     */
    List<SwipeLayout> getOpenLayouts();

    /**
     * removed the target layout from opened items.
     */
    void removeShownLayouts(SwipeLayout layout);

    /**
     * if the target item position is opened.
     */
    boolean isOpen(int position);

    /**
     * get the swipes mode, please look at {@link Attributes.Mode}.
     */
    Attributes.Mode getMode();

    /**
     * change the swipe mode.
     */
    void setMode(Attributes.Mode mode);
}
