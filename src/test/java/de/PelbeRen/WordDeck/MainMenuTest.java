/*
 * Checks how the app starts and the main menu. On the first start the five-page tutorial opens,
 * skipping it clears the tutorial flag and returns to MainActivity, and later starts open nothing.
 * With enableLogin set, MainActivity sends the user to LoginActivity until the login preferences
 * hold ohneLogin. Other tests click the menu buttons and the first settings row.
 */
package de.PelbeRen.WordDeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;

public class MainMenuTest extends AppHost {

  void tutorialSeen() {
    // When pref_key_tutorial is false, the tutorial counts as done. Without this, starting
    // MainActivity would open IntroActivity first.
    app.settings.edit().putBoolean("pref_key_tutorial", false).commit();
  }

  @Test
  public void firstStartOpensTheTutorialAndNotAfterIt() throws Exception {
    assertEquals(IntroActivity.class, next(start(MainActivity.class)));

    IntroActivity intro = start(IntroActivity.class);
    assertEquals(5, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
    intro.findViewById(R.id.skip).performClick();
    assertFalse(app.settings.getBoolean("pref_key_tutorial", true));
    // back to the main screen that opened it, and the tutorial leaves the back stack
    Intent toMain = shadowOf(intro).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
    // Masking with FLAG_ACTIVITY_CLEAR_TOP tests that flag alone, whatever other flags the intent
    // has. It means the running MainActivity is reused and the activities above it are closed.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    assertTrue(intro.isFinishing());

    // Once the flag is cleared, a fresh MainActivity starts no other activity.
    assertNull(shadowOf(start(MainActivity.class)).getNextStartedActivity());
  }

  @Test
  public void enabledLoginOpensTheLoginScreenUntilTheUserChose() throws Exception {
    tutorialSeen();
    app.enableLogin = true;
    assertEquals(LoginActivity.class, next(start(MainActivity.class)));

    // Storing ohneLogin as "true" records that the user chose to go on without an account, so
    // MainActivity stops opening the login screen.
    app.getSharedPreferences(app.loginPrefs, Context.MODE_PRIVATE).edit().putString("ohneLogin", "true").commit();
    assertNull(shadowOf(start(MainActivity.class)).getNextStartedActivity());
  }

  @Test
  public void buttonsOpenTheirScreens() throws Exception {
    tutorialSeen();
    MainActivity main = start(MainActivity.class);
    main.findViewById(R.id.main_draw).performClick();
    // The draw button stores its discipline in the shared gameConfig before it opens the game
    // config screen.
    assertEquals(DataDeck.Discipline.DRAW, app.gameConfig.discipline);
    assertEquals(GameConfigActivity.class, next(main));
    main.findViewById(R.id.main_deckmanager).performClick();
    assertEquals(DeckManagerActivity.class, next(main));
    main.findViewById(R.id.main_settings).performClick();
    assertEquals(SettingsActivity.class, next(main));
  }

  @Test
  public void settingsScreenWritesSounds() {
    SettingsActivity settings = start(SettingsActivity.class);
    ListView list = settings.getListView();
    // Clicking row 0 should flip the sounds preference from its default true to false, so that
    // preference is expected to be the first row.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    assertFalse(app.settings.getBoolean("pref_key_sounds", true));
  }
}
