/*
 * Shows the message-storage setting as two radio buttons and a one-time settings tip. onCreateView
 * reads the first MessagesettingDetails row to check a button and seed Global radiostring. Button
 * clicks change only that shared string, and nothing is stored until updateSavings copies it into
 * every MessagesettingDetails row. The tip dialog opens each time the view is created while the
 * first WelcomeDetails row says "showtip", until "Don't show" writes "notip".
 */
package com.bridario.directwifi.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.MessagesettingDetails;
import com.bridario.directwifi.models.WelcomeDetails;

import java.sql.SQLException;
import java.util.List;

public class SettingsFragment extends Fragment {
    RadioGroup radioGroup;
    RadioButton savemsg;
    RadioButton autodelete;
    /**
     * Copy of the first WelcomeDetails row's settings tip status, read once per view creation.
     */
    String settingtip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        savemsg = (RadioButton) v.findViewById(R.id.savemsg);
        autodelete = (RadioButton) v.findViewById(R.id.autodelete);
        // The labels are set here in code on each view creation.
        savemsg.setText("Save Message");
        autodelete.setText("Auto Delete");
        try {
            List<MessagesettingDetails> details=DatabaseManager.getInstance().getMessagesettingDetailsDao().queryForAll();
            if(details.size()>0)
            {
                // Only the first row sets the initial state and the choice the tick saves: "save"
                // checks Save Message, and any other value checks Auto Delete. With no rows,
                // neither button is checked.
                String isSave=details.get(0).getMessagestatus();
                // Seeding the shared string means that calling updateSavings without a click
                // writes the loaded value back unchanged.
                Global.getInstance().radiostring=isSave;
                if (isSave.equals("save"))
                {
                    savemsg.setChecked(true);
                }else
                {
                    autodelete.setChecked(true);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Clicks update only the in-memory choice; updateSavings is what writes it to the table.
        savemsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("save", "save");
                Global.getInstance().radiostring="save";
            }
        });
        autodelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("auto", "auto");
                Global.getInstance().radiostring="auto";
            }
        });
        try {
            List<WelcomeDetails> welcomeDetails = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
            if (welcomeDetails.size() != 0) {
                settingtip = welcomeDetails.get(0).getSettingstipstatus();
                // Nothing else gates this dialog, so it opens on every view creation until the
                // stored status changes.
                if (settingtip.equals("showtip")) {
                    settingtipInstruction();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return v;
    }

    //Setting tip screen
    public void settingtipInstruction() {
        // Declared final so the click listeners can dismiss this instance.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.settingtip_dialog);
        dialog.setCancelable(true);
        TextView gotit = (TextView) dialog.findViewById(R.id.gotit);
        TextView dontshowwindow = (TextView) dialog.findViewById(R.id.dontshowwindow);
        gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dontshowwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<WelcomeDetails> details = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
                    if (details.size() != 0) {
                        for (WelcomeDetails w : details) {
                            // Every row is marked "notip", so the first-row check in onCreateView
                            // no longer opens the tip.
                            w.setSettingstipstatus("notip");
                            DatabaseManager.getInstance().getWelcomeDetailsDao().update(w);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Writes the current radiostring into every stored setting row. Example: radiostring "auto"
     * sets all rows to "auto", then shows "Successfully updated" and "auto".
     */
    public void updateSavings()
    {
        try {
            // With no rows, nothing is written, yet the success toast is still shown.
            List<MessagesettingDetails> savedetails= DatabaseManager.getInstance().getMessagesettingDetailsDao().queryForAll();
            for (MessagesettingDetails ms: savedetails) {
                ms.setMessagestatus(Global.getInstance().radiostring);
                DatabaseManager.getInstance().getMessagesettingDetailsDao().update(ms);
            }
            Global.getInstance().showToast("Successfully updated");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.d("radioo", Global.getInstance().radiostring);
        // The raw stored value ("save" or "auto") is shown as a second toast even when the update
        // threw.
        Global.getInstance().showToast(Global.getInstance().radiostring);
    }
}
