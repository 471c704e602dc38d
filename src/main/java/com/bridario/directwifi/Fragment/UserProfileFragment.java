/*
 * Shows and edits the signed-in user's profile. It fills the name, email and password fields and
 * the avatar from the first stored EmployeeDetails row, and the Wi-Fi Direct device name and
 * address from Global. Tapping the avatar opens the gallery picker. onActivityResult puts the
 * picked URI in the ImageView's tag and starts GetImage, which decodes and clips the image off the
 * main thread and records a MediaStore copy in selectedImageURI. The public updateProfileDetails
 * renames the device if its field changed, validates the form, sends the profile through the
 * Retrofit API and updates the local row on success. It uploads the picked image when one was
 * chosen, then asks MainActivity to refresh the profile.
 */
package com.bridario.directwifi.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.bridario.directwifi.API.POJO.Profile;
import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.MainActivity;
import com.bridario.directwifi.R;
import com.bridario.directwifi.async.UploadImageAsync;
import com.bridario.directwifi.image_optimization.Getdata;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.util.Utils;
import com.bridario.directwifi.utils.GetBackWithResponse;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();
    private EditText profileName;
    private EditText profileEmailId;
    private EditText profilePassword, my_device_name, my_device_addresss;
    private ImageView profileImage;
    private TextInputLayout profilePasswordHint;
    /**
     * Set in onCreateView: false when the provider id equals the stored password (the "Create
     * Password" case), true in every other branch.
     */
    private boolean letPasswordFree = true;
    private int id;
    private String category;
    /**
     * Starts as an empty instance, so the field reads in onCreateView still have an object if the
     * database query fails before replacing it.
     */
    private EmployeeDetails employeeDetail = new EmployeeDetails();
    /**
     * Set only by GetImage.onPostExecute; while it is non-null, a successful updateProfileDetails
     * also uploads this image.
     */
    private Uri selectedImageURI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is asynchronous, so the picker check below runs in the
                // same click whatever the user later answers.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
                }
                // The picker opens only when checkNulls rejects the provider id. Its request code
                // is not checked in onActivityResult, which handles any OK result.
                if (!Utils.checkNulls(employeeDetail.getProviderId())) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1024);
                }
            }
        });
        try {
            // On an empty table get(0) throws and the outer catch keeps the default
            // EmployeeDetails, so the fields below are filled from that empty object.
            employeeDetail = DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll().get(0);
            try {
                // Avatar source: a FACEBOOK provider loads the graph picture for the provider id,
                // GPLUS loads the stored profile image URL, and no provider loads the photos URL
                // at 72x72 with a placeholder.
                if(Utils.checkNulls(employeeDetail.getProvider())){
                    if(employeeDetail.getProvider().equalsIgnoreCase("FACEBOOK")) {
                        Picasso.with(getActivity()).load("https://graph.facebook.com/" + employeeDetail.getProviderId() + "/picture?type=large").into(profileImage);
                    }else if(employeeDetail.getProvider().equalsIgnoreCase("GPLUS")) {
                        Picasso.with(getActivity()).load(employeeDetail.getProfileImage()).into(profileImage);
                    }
                }else if(Utils.checkNulls(employeeDetail.getPhotos())) {
                    Picasso.with(getActivity()).load(employeeDetail.getPhotos()).resize(72,72).placeholder(R.drawable.ic_account_circle_white_64dp).into(profileImage);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        profileName = (EditText) view.findViewById(R.id.profileName);
        profileEmailId = (EditText) view.findViewById(R.id.profileEmailId);
        profilePassword = (EditText) view.findViewById(R.id.profilePassword);
        profilePasswordHint = (TextInputLayout) view.findViewById(R.id.profilePasswordHint);
        my_device_name = (EditText)view.findViewById(R.id.my_device_name);
        my_device_addresss = (EditText)view.findViewById(R.id.my_device_address);
        my_device_name.setText(Global.getInstance().my_device_name);
        my_device_addresss.setText( Global.getInstance().mydeviceAddress );
        // The address is shown for reference only and cannot be edited.
        my_device_addresss.setEnabled(false);

        profileName.setText(employeeDetail.getFirstName());
        profileEmailId.setText(employeeDetail.getEmailId());
        profilePassword.setText(employeeDetail.getPassword());
        try {
            // The name is editable only when checkNulls rejects the provider id; when it accepts
            // the id, the password field is hidden.
            profileName.setEnabled(!Utils.checkNulls(employeeDetail.getProviderId()));
            if (Utils.checkNulls(employeeDetail.getProviderId()))
                profilePassword.setVisibility(View.GONE);
            profileEmailId.setEnabled(false);
            // The stored password is not shown; whatever the user types later is hashed in
            // updateProfileDetails.
            profilePassword.setText("");
            if (Utils.checkNulls(employeeDetail.getProviderId())) {
                // Prefixing "" turns a null into "null", so neither side can throw. A provider id
                // equal to the stored password is treated as no password set yet.
                if(("" + employeeDetail.getProviderId()).equalsIgnoreCase("" + employeeDetail.getPassword())) {
                    profilePasswordHint.setHint("Create Password");
                    letPasswordFree = false;
                }else{
                    profilePasswordHint.setHint("Update Password");
                    letPasswordFree = true;
                }
            }else{
                profilePasswordHint.setHint("Update Password");
                letPasswordFree = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Loads the photos URL again without resizing. Picasso cancels the earlier request on
            // the same ImageView, so a set photos URL wins over the provider image.
            if (Utils.checkNulls(employeeDetail.getPhotos()))
                Picasso.with(getContext()).load(employeeDetail.getPhotos()).into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Request code passed by all three requestPermissions calls in this class.
     */
    int MY_PERMISSIONS_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE;

    /**
     * MediaStore.insertImage adds a new gallery entry titled "Title" on every call and returns its
     * content URI as a string, which is parsed here.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The URI must resolve to at least one row with a DATA column; the first row's file path is
     * returned.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result14","ok");
        // Only an OK result is processed, so a cancelled pick leaves the avatar as it was.
        if (resultCode == getActivity().RESULT_OK) {
            Log.v("result1","ok" + requestCode);
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
            }
            Uri selectedImageUri = data.getData();
            // The URI travels on the view's tag because GetImage only receives the ImageView and
            // reads the URI back from it in doInBackground.
            profileImage.setTag(selectedImageUri);
            new GetImage().execute(profileImage);
            // Shows the raw picked image at once; GetImage replaces it with the processed bitmap
            // when it finishes.
            profileImage.setImageURI(data.getData());
        }

    }

    /**
     * Decodes in doInBackground on a worker thread. onPostExecute on the UI thread shows the
     * bitmap and stores its MediaStore copy in selectedImageURI, skipping this when decoding gave
     * null or the fragment has no context.
     */
    public class GetImage extends AsyncTask<ImageView, Void, Bitmap> {
        ImageView imageView = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            imageView = params[0];
            return getBitmapImage((Uri) imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image that onActivityResult set.
            imageView.setImageBitmap(result);
            if (result != null && getContext() != null)
                selectedImageURI = getImageUri(getContext(), result);
            super.onPostExecute(result);
        }
    }

    /**
     * Resolves the picked URI to a file path through its DATA column. It first tries a path decode
     * with EXIF rotation; if getAbsoluteImage returns null, getclip throws and the catch falls
     * back to decoding the URI at 500x500. Returns null when both attempts fail.
     */
    Bitmap getBitmapImage(Uri uri) {
        Bitmap b = null;


        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        try {
            b = getclip(getAbsoluteImage(picturePath));
        } catch (Exception e) {
            try {
                // The fallback casts the fragment's context to Activity for Getdata.
                b = getclip(Getdata.decodeSampledBitmapFromBitmap((Activity) getContext(), uri, 500, 500));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return b;
    }

    public void updateProfileDetails(){
        // Renames only when the field differs from Global's cached name, which changes only in
        // setDeviceName's success callback.
        if(!my_device_name.getText().toString().equals(Global.getInstance().my_device_name)) {
            setDeviceName(my_device_name.getText().toString());
        }
        try {
            // The form update runs only for the provider id on the first row, read fresh from the
            // database rather than from employeeDetail.
            if (String.valueOf(!Utils.checkNulls(DatabaseManager.getHelper().getEmployeeDetailsDao().queryForAll().get(0).getProviderId())) == "true") {


                try {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
                    }
                    // The first failing check sets its error and stops the chain. Example:
                    // "user@mail" passes the empty checks but fails the pattern, which needs a dot
                    // followed by a letter-only part after the "@".
                    if (!Utils.checkNulls(profileName.getText().toString().trim()))
                        profileName.setError("Please enter Name!");
                    else if (!Utils.checkNulls(profileEmailId.getText().toString().trim()))
                        profileEmailId.setError("Please enter Email ID!");
                    else if(!(""+profileEmailId.getText().toString().trim()).matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+"))
                        profileEmailId.setError("Please enter Valid Email ID!");
                    else if (profileEmailId.getText().toString().length() < 5)
                        profileEmailId.setError("Email ID Length should be min 5!");
                    else
                        try {
                            employeeDetail.setFirstName(profileName.getText().toString());
                            employeeDetail.setEmailId(profileEmailId.getText().toString());
                            // A new password is stored as Global's MD5 token only when checkNulls
                            // accepts the typed text, so an empty field keeps the old value.
                            if (Utils.checkNulls(profilePassword.getText().toString()))
                                employeeDetail.setPassword(Global.getInstance().getMd5Token(profilePassword.getText().toString()));

                            // Built from employeeDetail after the edits above; the local row is
                            // written only inside the success callback.
                            Profile profile = new Profile(employeeDetail);
                            Global.
                                    getInstance().
                                    API.
                                    updateEmployeeDetails(profile, employeeDetail.getAccountId(), new Callback<Response>() {
                                        @Override
                                        public void success(Response response, Response response2) {
                                            try {
                                                Global.getInstance().success(response);
                                                DatabaseManager.getInstance().
                                                        getEmployeeDetailsDao().
                                                        update(employeeDetail);
                                                // The image upload starts only after the profile
                                                // update succeeded, and it sends the file behind
                                                // selectedImageURI.
                                                if (selectedImageURI != null) {
                                                    GetBackWithResponse callback = new GetBackWithResponse() {
                                                        @Override
                                                        public void onComplete(String response) {
                                                            try {
                                                                JSONObject jsonResponse = new JSONObject(response);
                                                                if (jsonResponse.has("success")) {
                                                                    // The timestamp query makes each uploaded photo URL
                                                                    // unique, so image loaders fetch the new picture
                                                                    // instead of a cached one.
                                                                    employeeDetail.setPhotos("" + jsonResponse.getString("success") + "?t=" + System.currentTimeMillis());
                                                                    DatabaseManager.getInstance().getEmployeeDetailsDao().update(employeeDetail);
                                                                    ((MainActivity) getActivity()).updateProfile();
                                                                } else {
                                                                    ((MainActivity) getActivity()).updateProfile();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    // Decodes the file at 250x250 and inserts that
                                                    // bitmap into MediaStore; the returned URI is
                                                    // discarded, and the upload below still uses
                                                    // selectedImageURI's file.
                                                    Bitmap profileImageSelected = Getdata.decodeSampledBitmapFromPath(Utils.getRealPathFromURI(selectedImageURI), 250, 250);
                                                    getImageUri(getContext(), profileImageSelected);
                                                    new UploadImageAsync(new File(Utils.getRealPathFromURI(selectedImageURI)), employeeDetail.getEmpId(), "profile", callback).execute();
                                                } else {
                                                    ((MainActivity) getActivity()).updateProfile();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // Global reports the error, and MainActivity refreshes
                                            // only while the fragment is still attached.
                                            Global.getInstance().error(error);
                                            if (getActivity() != null)
                                                ((MainActivity) getActivity()).refresh();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (
                SQLException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceName(String devName)
    {
        try {
            WifiP2pManager mManager;
            WifiP2pManager.Channel mChannel;
            mManager = (WifiP2pManager) getActivity().getSystemService(Context.WIFI_P2P_SERVICE);
            mChannel = mManager.initialize(getActivity(), getActivity().getMainLooper(), null);
            // Example: "Phone" becomes "[DW]Phone", while "[DW]Phone" is left as it is.
            if(!devName.startsWith("[DW]"))
                devName = "[DW]"+devName;
            // getMethod needs these exact parameter types (Channel, String, ActionListener) to
            // find the method.
            Class[] paramTypes = new Class[3];
            paramTypes[0] = WifiP2pManager.Channel.class;
            paramTypes[1] = String.class;
            paramTypes[2] = WifiP2pManager.ActionListener.class;

            // setDeviceName is hidden in WifiP2pManager, so it is called via reflection
            Method setDeviceName = mManager.getClass().getMethod("setDeviceName", paramTypes);
            setDeviceName.setAccessible(true);

            final String finalDevName = devName;
            // The rename result arrives later in the listener. Global's cached name changes only
            // on success, so after a failure the next updateProfileDetails tries again.
            setDeviceName.invoke(mManager, mChannel, devName, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                    Global.getInstance().my_device_name = finalDevName;
                    Global.getInstance().showToast("Device Renamed Successfully");
                    Log.d("setDeviceName succeeded", "setDeviceName succeeded");
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("setDeviceName failed", "setDeviceName failed");
                }
            });

        } catch (NoSuchMethodException e) {
            e.printStackTrace(); } catch (IllegalAccessException e) {
            e.printStackTrace(); } catch (IllegalArgumentException e) {
            e.printStackTrace(); } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a fully opaque rect over a transparent ARGB_8888 canvas of the source size. SRC_IN
     * then draws the source only where that rect has alpha, so the result is a same-size ARGB
     * copy. A null input throws.
     */
    public static Bitmap getclip(Bitmap scaleBitmapImage) {
        Bitmap bit = Bitmap.createBitmap(scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bit);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        c.drawARGB(0, 0, 0, 0);
        Rect r = new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight());

        if (scaleBitmapImage.getWidth() > scaleBitmapImage.getHeight()) {
            c.drawRect(r, paint);
        } else {
            c.drawRect(r, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(scaleBitmapImage, r, r, paint);
        return bit;
    }

    /**
     * Decodes the file at 200x200 and rotates it by 90, 180 or 270 degrees from its EXIF
     * orientation; other orientation values get an identity matrix. Any exception returns what was
     * decoded so far, which may be null or unrotated.
     */
    Bitmap getAbsoluteImage(String imagePath) {
        Bitmap croppedImage = null;
        try {
            croppedImage = Getdata.decodeSampledBitmapFromPath(imagePath, 200, 200);
            ExifInterface ei = new ExifInterface(imagePath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
        } catch (Exception e) {
        }

        return croppedImage;
    }

}
