/*
 * Shows the Wi-Fi screen and, when the first stored WelcomeDetails row has status "showtip", a tip
 * dialog on each view creation. "Don't show" sets every row to "notip", so later creations skip
 * the dialog, while "Got it" only dismisses it and the tip shows again next time.
 */
package com.bridario.directwifi.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.R;
import com.bridario.directwifi.models.WelcomeDetails;

import java.sql.SQLException;
import java.util.List;

public class WifiFragment extends Fragment {
    String availabletip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.wifi_fragment, container, false);
        try {
            List<WelcomeDetails> welcomeDetails = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
            // An empty table shows no tip.
            if (welcomeDetails.size() != 0) {

                availabletip = welcomeDetails.get(0).getAvailabletipstatus();
                // Only the first row decides. A null status would throw here, since only
                // SQLException is caught.
                if (availabletip.equals("showtip")) {
                    availabletipInstruction();
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return v;
    }


    public void availabletipInstruction() {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.availabletip_dialog);
        dialog.setCancelable(true);
        TextView gotit = dialog.findViewById(R.id.gotit);
        TextView dontshowwindow = dialog.findViewById(R.id.dontshowwindow);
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
                    List<WelcomeDetails> welcomeDetails = DatabaseManager.getInstance().getWelcomeDetailsDao().queryForAll();
                    if (welcomeDetails.size() != 0) {
                        // Every row is updated, not just the first, so whichever row is read first
                        // later holds "notip".
                        for (WelcomeDetails welcomeDetail : welcomeDetails) {
                            welcomeDetail.setAvailabletipstatus("notip");
                            DatabaseManager.getInstance().getWelcomeDetailsDao().update(welcomeDetail);
                        }
                    }
                }catch(SQLException e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        // Shows the dialog only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
