package de.PelbeRen.WordDeck;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the game's server: POSTs postData as JSON when it is given, else GETs. The answer is
 * written to fileName (temp.file when none is named) in the activity's storage, then doneMethod
 * is invoked on the activity, with parameter when one is given; on failure errorMethod. With a
 * null activity the request is only sent.
 */
public class ApiConnector extends AsyncTask<String, Void, Boolean> {

  private Activity activity;
  private String fileName;
  private Object parameter;
  private Method doneMethod;
  private Method errorMethod;
  private String postData;

  public ApiConnector(Activity activity, String fileName, Object parameter, Method doneMethod, Method errorMethod, String postData) {
    this.activity = activity;
    this.fileName = fileName == null ? "temp.file" : fileName;
    this.parameter = parameter;
    this.doneMethod = doneMethod;
    this.errorMethod = errorMethod;
    this.postData = postData;
  }

  @Override
  protected Boolean doInBackground(String... urls) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      if (postData != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream os = connection.getOutputStream();
        os.write(postData.getBytes("UTF-8"));
        os.close();
      }
      if (connection.getResponseCode() >= 400) {
        connection.disconnect();
        return false;
      }
      InputStream is = connection.getInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n = is.read(buffer); n > 0; n = is.read(buffer)) {
        answer.write(buffer, 0, n);
      }
      is.close();
      connection.disconnect();

      if (activity != null) {
        FileOutputStream fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
        fos.write(answer.toByteArray());
        fos.close();
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean success) {
    if (activity == null) {
      return;
    }
    try {
      if (success == false) {
        errorMethod.invoke(activity);
      } else if (parameter == null) {
        doneMethod.invoke(activity);
      } else {
        doneMethod.invoke(activity, parameter);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
