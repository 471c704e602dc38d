/*
 * Checks how SwipeItemAdapterMangerImpl tracks open rows. Three contact_list_item rows are
 * inflated into a laid-out FrameLayout, registered with the manager by position, and then opened
 * through their SwipeLayout. In the default Single mode, opening a second row leaves only that row
 * open. In Multiple mode, several rows stay open until closeItem or closeAllItems. Rows gives the
 * manager only a count of three and the id of the swipe view.
 */
package com.bridario.directwifi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bridario.directwifi.swipe.SwipeLayout;
import com.bridario.directwifi.swipe.implments.SwipeItemAdapterMangerImpl;
import com.bridario.directwifi.swipe.interfaces.SwipeAdapterInterface;
import com.bridario.directwifi.swipe.util.Attributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 19: the swipe item managers track which contact rows are open, in both modes. */
@RunWith(RobolectricTestRunner.class)
public class SwipeManagersTest {

    /** A list of the app's contact rows, as an adapter using the manager would hold them. */
    static class Rows extends BaseAdapter implements SwipeAdapterInterface {
        /**
         * The id of the SwipeLayout inside each row, the view the manager works with for every
         * position.
         */
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Hands back convertView unchanged, since the test inflates the rows itself.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    @Test
    public void opensAndClosesRowsInSingleAndMultipleMode() {
        SwipeItemAdapterMangerImpl manager = new SwipeItemAdapterMangerImpl(new Rows());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(screen);
        screen.setContentView(parent);
        SwipeLayout[] rows = new SwipeLayout[3];
        for (int i = 0; i < 3; i++) {
            View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.contact_list_item, parent, false);
            parent.addView(row);
            // Ties the row to position i, so that opening it shows up in the manager's open
            // positions.
            manager.initialize(row, i);
            rows[i] = row.findViewById(R.id.swipe);
        }
        // Every row is measured and laid out at 480 by 800 before any row is opened.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);

        // Single is the mode a new manager starts in.
        assertEquals(Attributes.Mode.Single, manager.getMode());
        rows[0].open(false);
        assertTrue(manager.isOpen(0));
        rows[1].open(false);
        // Opening row 1 in Single mode closed row 0.
        assertEquals(Collections.singletonList(1), manager.getOpenItems());

        manager.setMode(Attributes.Mode.Multiple);
        rows[0].open(false);
        rows[2].open(false);
        // Rows 0 and 2 both stay open, listed in position order.
        assertEquals(Arrays.asList(0, 2), manager.getOpenItems());
        manager.closeItem(0);
        assertFalse(manager.isOpen(0));
        // Closing all rows empties the list of open positions.
        manager.closeAllItems();
        assertTrue(manager.getOpenItems().isEmpty());
    }
}
