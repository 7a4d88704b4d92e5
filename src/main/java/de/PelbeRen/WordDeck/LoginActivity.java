/*
 * Logs the user in against the app's server, or lets them continue without an account. The login
 * click sends a JSON body through ApiConnector. ApiConnector is handed the loginApiDone and
 * loginApiError methods as reflection Method objects and calls one of them when the request ends.
 * On success, the account details from the response are saved in the login preferences and
 * MainActivity is started.
 */
package de.PelbeRen.WordDeck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

    // Dialog for API Call
    ProgressDialog dialog;

    // Holder for Activity
    Activity activity;

    // Prefs
    SharedPreferences prefs;
    /**
     * Captured from the fields on each click and saved as email once the login succeeds.
     */
    String username = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;

        // Try to load saved User Data
        prefs = getSharedPreferences(((DataObjects) activity.getApplication()).loginPrefs, Context.MODE_PRIVATE);
        // Fields are prefilled only when an email was saved. The success path removes "pass", so
        // the password field usually gets the empty default.
        if (prefs.getString("email", null) != null) {
            ((EditText) findViewById(R.id.loginMail)).setText(prefs.getString("email", ""));
            ((EditText) findViewById(R.id.loginPass)).setText(prefs.getString("pass", ""));
        }

        // Try to Login
        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = ((EditText) findViewById(R.id.loginMail)).getText().toString();
                password = ((EditText) findViewById(R.id.loginPass)).getText().toString();

                // Try Login
                try {
                    // Build the JSON body with proper escaping of the user input
                    String postData = new JSONObject().put("mail", username).put("pass", password).toString();
                    // getMethod looks up these public no-argument methods by name. Renaming them
                    // throws, which the catch only logs. Because the dialog is created afterwards,
                    // no spinner is left on screen in that case.
                    ApiConnector Downloader = new ApiConnector(activity, null, null, activity.getClass().getMethod("loginApiDone"), activity.getClass().getMethod("loginApiError"), postData);
                    dialog = new ProgressDialog(activity);
                    dialog.setMessage("Sie werden eingeloggt...");
                    dialog.show();
                    // The endpoint is the configured server URL with the login path appended.
                    Downloader.execute((((DataObjects) activity.getApplication()).serverURL) + "/api/user/checklogin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Set Button to not use Login
        Button noLoginButton = (Button) findViewById(R.id.ohneLoginButton);
        noLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as the string "true", not as a boolean preference.
                prefs.edit().putString("ohneLogin", "true").commit();

                // Start Main Activity without Login
                Intent gotoMainActivity = new Intent(activity, MainActivity.class);
                startActivity(gotoMainActivity);
            }
        });

        // Button to Register on Website
        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the server's site in a browser for registration.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(((DataObjects) activity.getApplication()).serverURL));
                startActivity(i);
            }
        });

    }

    // Login API Done (success or fail)
    public void loginApiDone() {
        dialog.dismiss();
        try {

            // Parses the text rawToString returns for temp.file. Bad JSON or a missing "result"
            // falls into the catch, which only logs.
            JSONObject response = new JSONObject(((DataObjects) activity.getApplication()).rawToString("temp.file"));
            Boolean loginSuccess = response.getBoolean("result");

            if (loginSuccess) {
                Toast.makeText(this, "Login erfolgreich", Toast.LENGTH_SHORT).show();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("email", username);
                edit.remove("pass"); // The password is not kept on the device
                // A missing id, displayname or registerdate throws before commit, so nothing is
                // saved and MainActivity is not started.
                edit.putString("userid", response.getString("id"));
                edit.putString("name", response.getString("displayname"));
                edit.putString("registerdate", response.getString("registerdate"));
                edit.commit();

                // Start Main Activity, API Login is successful
                Intent gotoMainActivity = new Intent(this, MainActivity.class);
                startActivity(gotoMainActivity);
            } else {
                Toast.makeText(this, "E-Mail / Passwort nicht korrekt", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Login API Error
    public void loginApiError() {
        // Dismissing the dialog is the only reaction to an error; the user sees no message.
        dialog.dismiss();
    }
}
