/*
 * Signs up, opens the help page and checks the FAQ adapter: eight question groups, and group 6's
 * question and the start of its answer, with views built straight from the adapter.
 */
package com.bridario.directwifi;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: the help page lists the questions and a question expands to its answer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void questionExpandsToItsAnswer() throws Exception {
        AppRun.start();
        MainActivity main = AppRun.signUp("Fay", AppRun.newEmail("Fay"), "pw");
        main.findViewById(R.id.nav_help).performClick();
        ExpandableListView faq = main.findViewById(R.id.faq_list);
        assertEquals(8, faq.getExpandableListAdapter().getGroupCount());
        // Group 6 is expanded before its child view is built. Child 0, with isLastChild true, is
        // the answer, and group views are built with a null convertView.
        faq.expandGroup(6);
        TextView answer = (TextView) faq.getExpandableListAdapter().getChildView(6, 0, true, null, faq);
        assertTrue(answer.getText().toString().startsWith("Yes, swipe the selected contact"));
        TextView question = (TextView) faq.getExpandableListAdapter().getGroupView(6, true, null, faq);
        assertEquals("Can I delete a Contact?", question.getText().toString());
    }
}
