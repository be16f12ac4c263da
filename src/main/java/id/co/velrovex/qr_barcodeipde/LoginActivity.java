/*
 * Handles login. onCreate first checks a session flag in SharedPreferences: if it is set, the
 * stored username and level are read and Barcode_Scanner opens at once. Otherwise the login button
 * runs Cek_Login, which posts the username and password through JSONParser and reads the server's
 * "berhasil" code. On code 1 the session flag, username and level are stored and the scanner
 * opens; any other outcome shows the server's message or the exception text in a toast.
 */
package id.co.velrovex.qr_barcodeipde;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Halaman login; dengan session tersimpan langsung membuka Barcode_Scanner
 */
public class LoginActivity extends AppCompatActivity {
    public EditText txt_username, txt_password;
    public Button btn_login;
    /**
     * Keys of the login reply; TAG_USERNAME and TAG_LEVEL are also used as the preference keys and
     * the intent extra names for the scanner.
     */
    private static final String TAG_SUKSES = "berhasil";
    private static final String TAG_PESAN = "pesan";
    private static final String TAG_USERNAME = "username";
    private static final String TAG_LEVEL = "level";
    /**
     * The preference file and the session key are also read as literal strings by the other
     * screens' logout tests, so renaming them changes behaviour elsewhere.
     */
    public static final String my_shared_preferences = "my_shared_preferences";
    public static final String session_status = "session_status_level1";
    /**
     * Filled either from the stored session or from the server's reply, and read by buka_scanner
     * to build the intent extras.
     */
    public String username, level;
    SharedPreferences sharedpreferences;
    JSONParser classJsonParser = new JSONParser();
    private ProgressDialog progressBarNya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        btn_login = findViewById(R.id.btn_login);

        //Cek Session Login
        sharedpreferences = getSharedPreferences(my_shared_preferences, Context.MODE_PRIVATE);
        // Defaults to false, so with no stored session the login form is shown.
        if (sharedpreferences.getBoolean(session_status, false)) {
            username = sharedpreferences.getString(TAG_USERNAME, null);
            level = sharedpreferences.getString(TAG_LEVEL, null);
            buka_scanner();
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Cek_Login().execute(txt_username.getText().toString(), txt_password.getText().toString());
            }
        });
    }

    private void buka_scanner() {
        Intent intent = new Intent(LoginActivity.this, Barcode_Scanner.class);
        intent.putExtra(TAG_USERNAME, username);
        intent.putExtra(TAG_LEVEL, level);
        // Finishing the login screen before the scanner starts keeps it out of the back stack.
        finish();
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    public class Cek_Login extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute; it stays 0 when the request or
         * parsing fails, which selects the toast branch.
         */
        int sukses = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarNya = new ProgressDialog(LoginActivity.this);
            progressBarNya.setMessage("Sedang Login");
            progressBarNya.setIndeterminate(false);
            progressBarNya.setCancelable(false);
            progressBarNya.show();
        }

        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> namaDanPassword = new ArrayList<>();
                namaDanPassword.add(new BasicNameValuePair(TAG_USERNAME, args[0]));
                namaDanPassword.add(new BasicNameValuePair("password", args[1]));
                JSONObject jsonObjectNya = classJsonParser.makeHttpRequest(Koneksi.LOGIN, "POST", namaDanPassword);
                // When makeHttpRequest returns null this throws, sukses stays 0, and the exception
                // text becomes the toast.
                sukses = jsonObjectNya.getInt(TAG_SUKSES);
                // Only code 1 reads the username and level; on any other code they keep their
                // earlier values and nothing is stored.
                if (sukses == 1) {
                    username = jsonObjectNya.getString(TAG_USERNAME);
                    level = jsonObjectNya.getString(TAG_LEVEL);
                }
                return jsonObjectNya.getString(TAG_PESAN);
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String pesannya) {
            progressBarNya.dismiss();
            if (sukses == 1) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(session_status, true);
                editor.putString(TAG_USERNAME, username);
                editor.putString(TAG_LEVEL, level);
                // commit writes synchronously, so the session is already stored when the scanner
                // opens.
                editor.commit();
                buka_scanner();
            } else {
                Toast.makeText(getApplicationContext(), pesannya, Toast.LENGTH_LONG).show();
            }
        }
    }
}
