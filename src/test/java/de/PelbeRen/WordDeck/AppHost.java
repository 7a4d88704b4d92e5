package de.PelbeRen.WordDeck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Set-up shared by the tests: the app against the game-server stand-in, tasks run at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

  static GameServer server;
  DataObjects app;

  @Before
  public void setUpHost() throws Exception {
    if (server == null) {
      server = new GameServer();
    }
    app = (DataObjects) RuntimeEnvironment.getApplication();
    app.serverURL = server.url();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // a round's layout listener asks for a new layout on every frame: frames run only as the clock advances
    ShadowChoreographer.setPaused(true);
  }

  /** Runs what is due, and frames for a moment, so no pending layout holds messages back. */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  static <T extends Activity> T start(Class<T> activity) {
    return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
  }

  static <T extends Activity> T start(Class<T> activity, Intent intent) {
    T started = Robolectric.buildActivity(activity, intent).setup().get();
    idle();
    return started;
  }

  /** The class of the screen that the activity started last. */
  static Class<?> next(Activity activity) throws ClassNotFoundException {
    return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /** Opens the deck manager and taps each deck by id, as the user downloads them. */
  static DeckManagerActivity download(int... ids) {
    DeckManagerActivity manager = start(DeckManagerActivity.class);
    for (int id : ids) {
      tapDeck(manager, id);
    }
    return manager;
  }

  static void tapDeck(DeckManagerActivity manager, int id) {
    ListView list = (ListView) manager.findViewById(R.id.deckList);
    for (int i = 0; i < manager.adapter.getCount(); i++) {
      if (manager.adapter.elements[i] instanceof DataDeck && ((DataDeck) manager.adapter.elements[i]).getId() == id) {
        list.performItemClick(null, i, i);
        idle();
        return;
      }
    }
    throw new AssertionError("deck " + id + " not listed");
  }
}
