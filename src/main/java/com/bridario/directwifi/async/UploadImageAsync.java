/*
 * Uploads one image file as a multipart POST and reports the server's reply. doInBackground loads
 * the employee and account ids from the stored employee rows into Global. It builds the upload URL
 * from those ids plus the category and id, sends the file and returns the response body.
 * onPostExecute turns the reply into a toast message and then calls whichever completion callback
 * the chosen constructor gave.
 */
package com.bridario.directwifi.async;

import android.os.AsyncTask;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.Global;
import com.bridario.directwifi.models.EmployeeDetails;
import com.bridario.directwifi.util.Utils;
import com.bridario.directwifi.utils.GetBack;
import com.bridario.directwifi.utils.GetBackWithResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageAsync extends AsyncTask<String, Void , String> {

    private final String TAG = getClass().getSimpleName();
    private File file;
    private int id;
    private String category;
    /**
     * Each constructor sets exactly one of these two callbacks; the other stays null and is
     * skipped in onPostExecute.
     */
    private GetBack getBack;
    private GetBackWithResponse getBackWithResponse;

    public UploadImageAsync(File file, int id, String category, GetBack getBack) {
        this.file = file;
        this.id = id;
        this.category = category;
        this.getBack = getBack;
    }

    public UploadImageAsync(File file, int id, String category, GetBackWithResponse getBackWithResponse) {
        this.file = file;
        this.id = id;
        this.category = category;
        this.getBackWithResponse = getBackWithResponse;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            HttpClient client = new DefaultHttpClient();
            // Every stored row is visited, so the last row's ids are the ones used; with no rows,
            // Global keeps its earlier values.
            for (EmployeeDetails employees: DatabaseManager.getInstance().getEmployeeDetailsDao().queryForAll()) {
                Global.getInstance().empId = employees.getEmpId();
                Global.getInstance().accountId = employees.getAccountId();
            }
            // Path segments, in order: base URL, ALEALA, empId, UploadFile, category, jpg,
            // accountId, then the record id.
            String url = Global.getInstance().getURL() + "/ALEALA/"+Global.getInstance().empId+"/UploadFile/"+category+"/jpg/"+Global.getInstance().accountId+"/"+id;
            HttpPost  post = new HttpPost(url);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            FileBody fb = new FileBody(file);
            // The file is sent as a single part named "file".
            builder.addPart("file", fb);

            HttpEntity entity = builder.build();
            post.setEntity(entity);
            HttpResponse httpResponse = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

            StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator, so a multi-line body comes back as one line.
            for (String line = null; (line = reader.readLine()) != null;) {
                sb.append(line);
            }
            reader.close();
            client.getConnectionManager().shutdown();
            System.out.println("Response: " +sb);
            response = "" +sb;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        if (Utils.checkNulls(s)) {
            try {
                JSONObject jsonObject = new JSONObject("" + s);
                String message = s;
                // The success description wins over the error one, and with neither key the raw
                // body is shown; {"success":true,"successDesc":"Saved"} shows "Saved".
                if (jsonObject.has("success")) {
                    message = jsonObject.getString("successDesc");
                } else if (jsonObject.has("error")) {
                    message = jsonObject.getString("errorDesc");
                }
                Global.getInstance().showToast(message);
            } catch (JSONException e1) {
                // A body that is not JSON is only logged and no toast appears, but the callbacks
                // below still run.
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // A failed upload ends here too, with an empty response.
        if (getBack != null) {
            getBack.onComplete();
        }
        if (getBackWithResponse != null) {
            // Receives the raw body, not the message picked for the toast.
            getBackWithResponse.onComplete(s);
        }
    }
}
