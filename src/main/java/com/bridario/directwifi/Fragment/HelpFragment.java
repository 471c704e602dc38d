/*
 * Builds a fixed FAQ screen as an expandable list of questions, each with one answer.
 * createGroupList must run before createCollection, because createCollection walks groupList and
 * maps each question title to a child list that loadChild builds in the shared childList field.
 * The adapter receives the group order and that map, and expandAll and collapseAll use its group
 * count. Those two methods need onCreateView to have run first, because they use the adapter and
 * list view it creates.
 */
package com.bridario.directwifi.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bridario.directwifi.ExpandableListAdapter;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpFragment extends Fragment {
    private Toolbar mToolbar;
    ExpandableListAdapter expListAdapter;
    ExpandableListView expListView;
    List<String> groupList;
    /**
     * Scratch list replaced by each loadChild call and stored in the map straight afterwards, so
     * each question keeps its own list.
     */
    List<String> childList;
    String helptip;
    /**
     * Keyed by the exact question strings in groupList; the adapter looks answers up by these
     * titles.
     */
    Map<String, List<String>> faqCollection;

    /**
     * A public constructor with no arguments lets the framework recreate the fragment.
     */
    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        // This must come before createCollection, which iterates this list to fill the map.
        createGroupList();

        createCollection();
        // Cleared to false every time the view is created.
        Global.getInstance().faqstatus = false;
        expListView = (ExpandableListView) v.findViewById(R.id.faq_list);
        // Group order on screen follows groupList; each group's children come from faqCollection
        // under the same title.
        expListAdapter = new ExpandableListAdapter(getActivity(), groupList, faqCollection);
        expListView.setAdapter(expListAdapter);
        return v;
    }

    private void createGroupList() {
        // A new list on each call; the add order below is the display order of the eight
        // questions.
        groupList = new ArrayList<String>();
        groupList.add("Direct-WiFi");
        groupList.add("How do I change my profile picture?");
        groupList.add("How do I manually connect with another device using Direct WiFi?");
        groupList.add("How do I automatically connect with another user using Direct WiFi?");
        groupList.add("Can I add a Contact even when we are not connected by WiFi?");
        groupList.add("How do I display the Welcome screen?");
        groupList.add("Can I delete a Contact?");
        groupList.add("How do I logout?");
    }


    public void createCollection() {
        // preparing faq collections(child)
        String[] aboutAnswer = {"Direct-WiFi is a mobile application that enables direct WiFi connection between two mobile devices without the need for router or services based on internet connection. Mobile devices can be manually connected by searching available devices nearby. The application is also designed to enable automatic connection between devices. There are many uses of this application – for example, when a visitor arrives at an airport or rail station, they can communicate with those waiting to pickup by directly chatting using text messages. They can also share sketches, send voice/video chat. All this doesn’t need any phone or internet connection and the connection is directly between the two devices! We love to hear your ideas to improve this further so keep in touch!"};
        String[] profilePictureAnswer = {"Go to User Profile page by clicking the three bars at the Top left hand side and the picture. It will show the Name, Email ID, Device Name and Device Address. The Account Name and Device Name can be changed so that others can recognise you. Note these details are publicly made available. The Device Address can’t be changed. The password can be updated. The form is saved by clicking on the tick mark at the Top right hand side."};
        String[] manualConnectAnswer = {"Enable WiFi in your mobile device and click on Available Devices from the menu option by clicking the three bars at the Top left hand side. All devices having Direct-WiFi app open will show up in the list. Click on the user you want to connect with and a pop-up message will appear in the other user’s screen. When they grant permission, the chat window will come up."};
        String[] autoConnectAnswer = {"Both the users who want to directly connect have to be registered first. To check if the user is registered, click on the + symbol at the bottom of the Contacts page. Enter the Email ID of the person you want to connect and click on Check button. If the user is already registered, they will be added in the Contacts page. If not, you can send an Email to ask them join so that you can add them as contact."};
        String[] remoteContactAnswer = {"Yes, you can remotely connect with another registered user and chat using text messages only. Both require internet connection for this. For example, if your contact is another country or far-away, you can both get connected prior to the travel and be prepared to meet when you both come in the range of WiFi (e.g. when you meet at the airport, rail station, etc). Once both of you are within the WiFi range, the Contact will become Green and you can click on Chat icon to open the conversation."};
        String[] welcomeScreenAnswer = {"Click on the Screen button in the Contacts page for the chosen Contact. This will show the Welcome screen on a full page with Profile picture at the top and the Name of the contact in the middle. You can change the Profile picture (e.g. your company logo) as described above. The name of the Contact can be changed by swiping on the Contact to left."};
        String[] deleteContactAnswer = {"Yes, swipe the selected contact to left and click on the Delete button."};
        String[] logoutAnswer = {"Click on the three dots on the Top right hand side and click on Logout."};

        // Rebuilt from scratch on each call, so calling again does not duplicate entries.
        faqCollection = new HashMap<String, List<String>>();


        // saving values in it.
        for (String string : groupList) {
            // A title added to groupList needs a matching branch here; otherwise it is stored with
            // the previous iteration's childList, or with whatever childList held before the loop
            // if it comes first.
            if (string.equals("Direct-WiFi")) {
                loadChild(aboutAnswer);
            } else if (string.equals("How do I change my profile picture?"))
                loadChild(profilePictureAnswer);
            else if (string.equals("How do I manually connect with another device using Direct WiFi?"))
                loadChild(manualConnectAnswer);
            else if (string.equals("How do I automatically connect with another user using Direct WiFi?"))
                loadChild(autoConnectAnswer);
            else if (string.equals("Can I add a Contact even when we are not connected by WiFi?"))
                loadChild(remoteContactAnswer);
            else if (string.equals("How do I display the Welcome screen?"))
                loadChild(welcomeScreenAnswer);
            else if (string.equals("Can I delete a Contact?"))
                loadChild(deleteContactAnswer);
            else if (string.equals("How do I logout?"))
                loadChild(logoutAnswer);

            // Runs for every title after its branch, so each group ends up with a key in the map.
            faqCollection.put(string, childList);
        }
    }

    /**
     * Copies the answers into a fresh list held in childList, where createCollection picks it up.
     */
    private void loadChild(String[] answers) {
        childList = new ArrayList<String>();
        for (String answer : answers)
            childList.add(answer);
    }

    public void expandAll() {
        // With the eight groups above, the count is 8, so indices 0 to 7 are expanded.
        int count = expListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expListView.expandGroup(i);
        }
    }

    public void collapseAll() {
        // Mirrors expandAll over the same index range.
        int count = expListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expListView.collapseGroup(i);
        }
    }
}
