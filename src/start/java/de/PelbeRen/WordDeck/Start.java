/*
 * Runs the app under Robolectric through a JUnit entry point. It starts a GameServer and points
 * the app's serverURL at it, then launches MainActivity. It prints the title, every visible
 * non-empty text on the screen and the screen that MainActivity starts next, and finally stops the
 * server.
 */
package de.PelbeRen.WordDeck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command, not a test: Robolectric is the app's host here. Starts the
 * game-server stand-in on 127.0.0.1, points serverURL at it, launches MainActivity and prints
 * what the screen shows and the screen it moves on to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    GameServer server = new GameServer();
    DataObjects app = (DataObjects) RuntimeEnvironment.getApplication();
    app.serverURL = server.url();
    // Gives every sound source a 100 ms length with no preparation delay, so the app can play its
    // sounds under Robolectric.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs the messages already posted to the main thread before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("== " + main.getTitle() + " (" + main.getClass().getSimpleName() + "), server " + app.serverURL);
    print(main.getWindow().getDecorView());
    // This is the intent that onCreate started (the tutorial or the login), or null when it
    // started none.
    Intent next = shadowOf(main).getNextStartedActivity();
    System.out.println("-> moves on to " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
    server.stop();
  }

  /**
   * Walks the view tree depth first and skips invisible views together with their whole subtree.
   */
  static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
