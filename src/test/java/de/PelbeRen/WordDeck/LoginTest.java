/*
 * Drives the login screen under Robolectric against the test server held by AppHost, checking the
 * toast text, the login preferences and which activity is started next. The login helper fills
 * both fields, clicks the button and idles, so that work queued by the click runs before the
 * callers assert. Tests cover a right password, a wrong one, a stopped server, skipping login, the
 * register link and posting a push token.
 */
package de.PelbeRen.WordDeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppHost {

  LoginActivity login(String mail, String pass) {
    LoginActivity login = start(LoginActivity.class);
    ((EditText) login.findViewById(R.id.loginMail)).setText(mail);
    ((EditText) login.findViewById(R.id.loginPass)).setText(pass);
    login.findViewById(R.id.loginButton).performClick();
    // Callers read toasts and preferences right after this returns, so any work left queued by the
    // click must run first.
    idle();
    return login;
  }

  SharedPreferences prefs() {
    // Reads the private preferences file named by loginPrefs, the same one the app writes the
    // login result to.
    return app.getSharedPreferences(app.loginPrefs, Context.MODE_PRIVATE);
  }

  @Test
  public void rightPasswordStoresTheUserAndOpensTheMainMenu() throws Exception {
    LoginActivity login = login("anna@example.org", "geheim");
    assertEquals("Login erfolgreich", ShadowToast.getTextOfLatestToast());
    assertEquals("1", prefs().getString("userid", null));
    assertEquals("Anna", prefs().getString("name", null));
    assertEquals("2016-05-01", prefs().getString("registerdate", null));
    // The user's name, id and register date are stored, but no "pass" key is.
    assertNull(prefs().getString("pass", null)); // the password is not kept
    assertEquals(MainActivity.class, next(login));
  }

  @Test
  public void wrongPasswordStoresNothing() {
    LoginActivity login = login("anna@example.org", "falsch");
    assertEquals("E-Mail / Passwort nicht korrekt", ShadowToast.getTextOfLatestToast());
    // A wrong password must leave the login preferences without an email.
    assertNull(prefs().getString("email", null));
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void unreachableServerClosesTheDialogAndStays() {
    // With the server stopped, the login request cannot connect, so the test checks that the
    // progress dialog is closed and that no screen is opened.
    server.stop();
    server = null;
    LoginActivity login = login("anna@example.org", "geheim");
    assertFalse(login.dialog.isShowing());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertNull(prefs().getString("email", null));
  }

  @Test
  public void withoutLoginAndRegister() throws Exception {
    LoginActivity login = start(LoginActivity.class);
    login.findViewById(R.id.ohneLoginButton).performClick();
    assertEquals("true", prefs().getString("ohneLogin", null));
    assertEquals(MainActivity.class, next(login));
    login.findViewById(R.id.registerButton).performClick();
    // The register button is expected to start an intent whose data is the test server's base URL.
    assertEquals(server.url(), shadowOf(login).getNextStartedActivity().getDataString());
  }

  @Test
  public void tokenIsStoredForTheUsersMail() {
    prefs().edit().putString("email", "ben@example.org").commit();
    // The token is expected to be filed under the email in the login preferences. Only ben's email
    // has one, and anna's, which is never stored here, has none.
    app.sendTokenToServer("push-token-1");
    idle();
    assertEquals("push-token-1", server.token("ben@example.org"));
    assertNull(server.token("anna@example.org"));
  }
}
