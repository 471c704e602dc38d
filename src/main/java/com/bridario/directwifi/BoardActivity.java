/*
 * Full-screen landscape screen that shows a contact name passed in by the caller next to the
 * profile photo of the locally stored employee. The name comes from the "contactname" intent
 * extra. The photo URL is read from the EmployeeDetails table and loaded into the ImageView with
 * Picasso.
 */
package com.bridario.directwifi;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.util.Utils;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

public class BoardActivity extends AppCompatActivity {
    TextView contactname;
    ImageView profileImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_board);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The caller must supply extras holding a "contactname" string, because the value is
        // logged and shown with no null check.
        String contact = getIntent().getExtras().getString("contactname");
        Log.d("contact", contact);

contactname=(TextView)findViewById(R.id.contact_name);
        contactname.setText(contact);
        profileImage=(ImageView)findViewById(R.id.profileImage);
        try {
            List<EmployeeDetails> employeeDetails= DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll();
            if(employeeDetails.size()>0){
                // Every row whose photo value passes Utils.checkNulls is loaded into the same
                // ImageView, so with several rows the last such row's image is the one that
                // remains.
                for(EmployeeDetails employeeDetail:employeeDetails){
                    if (Utils.checkNulls(employeeDetail.getPhotos())) {
                        Picasso.with(this)
                                .load(employeeDetail.getPhotos())
                                .into(profileImage);

                    }

                }
            }




        } catch (SQLException e) {
            e.printStackTrace();
        }




    }
}
