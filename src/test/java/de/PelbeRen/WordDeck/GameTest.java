/*
 * Plays whole games through the screens in the way a user would: the main menu, then
 * GameConfigActivity and its dialogs, the team-name dialog, the countdown on
 * GameInterResultActivity and rounds on GameActivity. Each step clicks a view and then builds the
 * activity from the intent that the previous screen started. The helpers chain in that order:
 * configure, teams, nextRound and then play, which returns the next result screen. By the tests,
 * mode index 0 is Classic, 1 is Hard and 2 is Extreme, and points index 0 needs 25 points while 1
 * needs 50.
 */
package de.PelbeRen.WordDeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppHost {

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Tapping a card opens its dialog; the latest dialog is returned so the test can pick items in
   * it.
   */
  static ShadowAlertDialog dialogOf(Activity activity, int card) {
    activity.findViewById(card).performClick();
    idle();
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
  }

  static void ok(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  /** Builds the screen that the activity started last. */
  static Activity follow(Activity activity) throws Exception {
    // The new activity is built with the started intent itself, so extras such as restore reach
    // it.
    return show(shadowOf(activity).getNextStartedActivity());
  }

  static Activity show(Intent intent) throws Exception {
    @SuppressWarnings("unchecked")
    Class<Activity> next = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    Activity shown = start(next, intent);
    // Robolectric's setup does not give the window focus, so focus is passed by hand for screens
    // that act on it.
    shown.onWindowFocusChanged(true);
    idle();
    return shown;
  }

  /** Main menu's "Beschreiben" with the decks Tiere and Berufe downloaded; mode and points picked in their dialogs. */
  GameConfigActivity configure(int modus, int points) throws Exception {
    // Decks 1 and 2 are the two Beschreiben decks, with 30 and 25 words, which makes the 55 words
    // checked later.
    download(1, 2);
    // With the tutorial turned off, the main menu does not start IntroActivity first.
    app.settings.edit().putBoolean("pref_key_tutorial", false).commit();
    MainActivity main = start(MainActivity.class);
    main.findViewById(R.id.main_describe).performClick();
    GameConfigActivity config = (GameConfigActivity) follow(main);
    dialogOf(config, R.id.card_modus).clickOnItem(modus);
    dialogOf(config, R.id.card_neededpoints).clickOnItem(points);
    return config;
  }

  static GameInterResultActivity teams(GameConfigActivity config, String... names) throws Exception {
    config.findViewById(R.id.next).performClick();
    // The field that shows "Team 1" is found, and its parent's children are filled in order, so
    // the names go to the first fields of that group.
    ArrayList<View> first = new ArrayList<View>();
    ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(first, "Team 1", View.FIND_VIEWS_WITH_TEXT);
    ViewGroup fields = (ViewGroup) first.get(0).getParent();
    for (int i = 0; i < names.length; i++) {
      ((EditText) fields.getChildAt(i)).setText(names[i]);
    }
    ok(AlertDialog.BUTTON_POSITIVE);
    return (GameInterResultActivity) follow(config);
  }

  /** Waits out the 3 s countdown of the button below the scores. */
  static View countdown(GameInterResultActivity inter) throws Exception {
    View next = inter.findViewById(R.id.gameinter_next);
    // The loop sleeps for real and also advances the looper clock, for at most 6 s, which is twice
    // the 3 s countdown.
    for (int i = 0; i < 60 && !next.isEnabled(); i++) {
      Thread.sleep(100);
      idle();
    }
    return next;
  }

  static GameActivity nextRound(GameInterResultActivity inter) throws Exception {
    View next = countdown(inter);
    assertEquals("3... 2... 1... los!", text(inter, R.id.gameinter_next));
    next.performClick();
    return (GameActivity) follow(inter);
  }

  static void answer(GameActivity game, int button) {
    // a user can tap again once the next card has slid in
    for (int i = 0; i < 50 && !game.findViewById(button).isClickable(); i++) {
      idle();
    }
    game.findViewById(button).performClick();
  }

  /** Guesses right words, then skips until the round ends (Extreme: warning, then the end). */
  static GameInterResultActivity play(GameActivity game, int right) throws Exception {
    for (int i = 0; i < right; i++) {
      answer(game, R.id.answer_right);
    }
    // At most three skips are made, and skipping stops as soon as the round has started the next
    // screen; in Extreme the first skip warns and the second ends the round.
    for (int i = 0; i < 3 && shadowOf(game).peekNextStartedActivity() == null; i++) {
      answer(game, R.id.answer_false);
    }
    // Robolectric does not pause an activity when it starts another, so the round is paused by
    // hand.
    game.onPause();
    return (GameInterResultActivity) follow(game);
  }

  @Test
  public void wholeGameToAWinner() throws Exception {
    // Extreme mode with 25 points needed.
    GameInterResultActivity inter = teams(configure(2, 0), "Rot", "Blau");
    // each text that the countdown button is given, however long the test takes to look
    final ArrayList<String> given = new ArrayList<String>();
    ((TextView) inter.findViewById(R.id.gameinter_next)).addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      public void afterTextChanged(Editable s) {
        given.add(s.toString());
      }
    });
    // 30 + 25 words from the two downloaded decks.
    assertEquals(55, app.gameConfig.words.size());
    assertEquals("Als nächstes ist Team \"Rot\" dran.", text(inter, R.id.card_nextteam_text));
    assertTrue(((AdView) inter.findViewById(R.id.adViewGameInterResult)).isLoading());

    GameActivity game = nextRound(inter);
    assertTrue(given.toString(), given.contains("1") && given.indexOf("1") < given.indexOf("3... 2... 1... los!"));
    // A round starts with 60 seconds.
    assertEquals(60, game.remainingTime);
    assertEquals(game.currentWord.getWord(), text(game, R.id.card_word_word));
    assertEquals(game.currentWord.getDeck().getTitle(), text(game, R.id.card_word_deck));
    assertEquals(game.currentWord.getForbidden().get(0), text(game, R.id.card_word_forbidden1));
    String first = text(game, R.id.card_word_word);
    inter = play(game, 13);
    // the first card shown is the first word guessed
    boolean firstGuessed = false;
    // lastAskedWords maps each asked word to whether it was guessed, so the first card must be one
    // of the entries marked true.
    for (DataWord word : app.gameConfig.lastAskedWords.keySet()) {
      firstGuessed |= word.getWord().equals(first) && app.gameConfig.lastAskedWords.get(word);
    }
    assertTrue(firstGuessed);
    assertEquals("13", text(inter, R.id.card_team1_points));
    assertEquals("1", text(inter, R.id.card_team1_rounds));
    assertEquals("Als nächstes ist Team \"Blau\" dran.", text(inter, R.id.card_nextteam_text));

    // the guessed-words dialog takes one point back
    ShadowAlertDialog guessed = dialogOf(inter, R.id.card_reachedpoints);
    // The test relies on the dialog listing the words in the map's key order, and it unticks the
    // first word that was guessed.
    DataWord[] asked = app.gameConfig.lastAskedWords.keySet().toArray(new DataWord[0]);
    int firstRight = 0;
    while (!app.gameConfig.lastAskedWords.get(asked[firstRight])) {
      firstRight++;
    }
    guessed.clickOnItem(firstRight);
    ok(AlertDialog.BUTTON_POSITIVE);
    assertEquals("12", text(inter, R.id.card_team1_points));
    assertEquals("12 Punkte", text(inter, R.id.card_reachedpoints_text));

    // The rounds are Blau 4, then Rot 13 more for 12 + 13 = 25, which reaches the 25 needed, but
    // no winner is named while Blau has played one round fewer.
    inter = play(nextRound(inter), 4);
    inter = play(nextRound(inter), 13);
    // 25 points, but Blau has played a round less
    assertEquals("25", text(inter, R.id.card_team1_points));
    assertEquals(View.GONE, inter.findViewById(R.id.card_winner).getVisibility());
    // Blau's 4 + 2 = 6 evens the rounds, so Rot wins with 25.
    inter = play(nextRound(inter), 2);
    assertEquals("6", text(inter, R.id.card_team2_points));
    assertEquals("Team \"Rot\" hat gewonnen.", text(inter, R.id.card_winner_text));
    View toMenu = countdown(inter);
    assertEquals("Zum Hauptmenü", text(inter, R.id.gameinter_next));
    toMenu.performClick();
    assertEquals(MainActivity.class, next(inter));
  }

  GameActivity round() throws Exception {
    // Starts a round straight from the current gameConfig, without going through the result
    // screen.
    return (GameActivity) show(new Intent(app, GameActivity.class));
  }

  @Test
  public void continueASavedGame() throws Exception {
    // Three right words give Rot 3 points, and the game is saved to gameConfig.object, which makes
    // MainActivity show the continue button.
    GameInterResultActivity inter = play(nextRound(teams(configure(2, 0), "Rot", "Blau")), 3);
    assertEquals("3", text(inter, R.id.card_team1_points));
    // An empty config shows that the restored values come from the saved file and not from memory.
    app.gameConfig = new GameConfig(); // as after a restart

    MainActivity main = start(MainActivity.class);
    assertEquals(View.VISIBLE, main.findViewById(R.id.main_continue).getVisibility());
    main.findViewById(R.id.main_continue).performClick();
    GameInterResultActivity restored = (GameInterResultActivity) follow(main);
    assertEquals("Rot", text(restored, R.id.card_team1_name));
    assertEquals("3", text(restored, R.id.card_team1_points));
    assertEquals("1", text(restored, R.id.card_team1_rounds));
    assertEquals("Als nächstes ist Team \"Blau\" dran.", text(restored, R.id.card_nextteam_text));
  }

  @Test
  public void noWinnerOnATieAtTheTop() {
    app.gameConfig.teamNames.add("Rot");
    app.gameConfig.teamNames.add("Blau");
    // Both teams are above the 25 needed, with equal rounds and equal points.
    app.gameConfig.points = new int[] {30, 30};
    app.gameConfig.roundCount = new int[] {2, 2};
    app.gameConfig.neededPoints = 25;
    GameInterResultActivity inter = start(GameInterResultActivity.class);
    assertEquals(View.GONE, inter.findViewById(R.id.card_winner).getVisibility());
    assertEquals("Als nächstes ist Team \"Rot\" dran.", text(inter, R.id.card_nextteam_text));
  }

  @Test
  public void turnedResultScreenCreditsTheRoundOnce() {
    app.gameConfig.teamNames.addAll(Arrays.asList("Rot", "Blau"));
    app.gameConfig.points = new int[] {0, 0};
    app.gameConfig.roundCount = new int[] {0, 0};
    // Index 1 is the next team, so the round that has just finished belongs to Rot.
    app.gameConfig.currentTeam = 1; // Rot has just played
    app.gameConfig.lastPoints = 3;
    app.gameConfig.lastAskedWords = new HashMap<DataWord, Boolean>();
    Bundle state = new Bundle(); // the screen turns: saved, destroyed and created again
    // The first instance credits the round, and the second is created from the saved state, so the
    // expected 3 points and 1 round show the round was not added again.
    Robolectric.buildActivity(GameInterResultActivity.class).setup().saveInstanceState(state).pause().stop().destroy();
    GameInterResultActivity inter = Robolectric.buildActivity(GameInterResultActivity.class).setup(state).get();
    idle();
    assertEquals("3", text(inter, R.id.card_team1_points));
    assertEquals("1", text(inter, R.id.card_team1_rounds));
    assertEquals("0", text(inter, R.id.card_team2_rounds));
    assertEquals("Als nächstes ist Team \"Blau\" dran.", text(inter, R.id.card_nextteam_text));
  }

  @Test
  public void skipLimitsPerMode() throws Exception {
    // In Classic mode three skips bring neither a warning nor the end of the round.
    GameConfigActivity config = configure(0, 0);
    GameActivity classic = round();
    for (int i = 0; i < 3; i++) {
      answer(classic, R.id.answer_false);
    }
    assertNull(ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(classic).getNextStartedActivity());
    // aborting ends the round's screen
    classic.onBackPressed();
    ok(AlertDialog.BUTTON_POSITIVE);
    assertEquals(MainActivity.class, next(classic));
    assertTrue(classic.isFinishing());
    classic.onPause();

    String warning = "Sie dürfen keine Worte mehr überspringen. Nochmal drücken, um Runde vorzeitig zu beenden.";
    // Hard allows one silent skip before the warning, while Extreme warns on the first skip; in
    // both modes the next skip ends the round.
    for (int modus = 1; modus <= 2; modus++) {
      dialogOf(config, R.id.card_modus).clickOnItem(modus);
      GameActivity game = round();
      if (modus == 1) { // Hard: one skip
        answer(game, R.id.answer_false);
        assertNull(ShadowToast.getTextOfLatestToast());
      }
      answer(game, R.id.answer_false);
      assertEquals(warning, ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(game).getNextStartedActivity());
      answer(game, R.id.answer_false);
      assertEquals(GameInterResultActivity.class, next(game));
      assertTrue(game.isFinishing());
      game.onPause();
      // The toast record is cleared, so the next mode's first null check is not met by this mode's
      // warning.
      ShadowToast.reset();
    }
  }

  @Test
  public void wordCountFollowsTheCheckedDecksAndTooFewWordsAlert() throws Exception {
    // Points index 1 means 50 points are needed.
    GameConfigActivity config = configure(0, 1);
    assertEquals("2 Decks", text(config, R.id.card_decks_value));
    assertEquals("55 Begriffe", text(config, R.id.card_decks_wordcount));
    ShadowAlertDialog decks = dialogOf(config, R.id.card_decks);
    // Each click toggles deck 0, Tiere with 30 words, so first 25 and then 55 words remain.
    decks.clickOnItem(0);
    assertEquals("1 Deck", text(config, R.id.card_decks_value));
    assertEquals("25 Begriffe", text(config, R.id.card_decks_wordcount));
    decks.clickOnItem(0);
    assertEquals("2 Decks", text(config, R.id.card_decks_value));
    assertEquals("55 Begriffe", text(config, R.id.card_decks_wordcount));

    // 50 points want 100 words
    config.findViewById(R.id.next).performClick();
    // 55 words are fewer than the 100 asked for, so the alert appears and no screen is started.
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Ihre Auswahl enthält weniger als 100 Worte."));
    assertNull(shadowOf(config).getNextStartedActivity());

    // 25 points: the team names, confirmed a second time, are the names of the teams
    dialogOf(config, R.id.card_neededpoints).clickOnItem(0);
    // After two passes through the team dialog the list holds just the two default names, not
    // four.
    for (int i = 0; i < 2; i++) {
      config.findViewById(R.id.next).performClick();
      ok(AlertDialog.BUTTON_POSITIVE);
    }
    assertEquals(Arrays.asList("Team 1", "Team 2"), app.gameConfig.teamNames);
  }

  @Test
  public void soundsFollowTheSetting() throws Exception {
    configure(2, 0);
    GameActivity game = round();
    // Under the 100 ms media info, the sound played when the round opens has already finished.
    assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(game.mediaPlayer).getState());
    game.onPause();

    app.settings.edit().putBoolean("pref_key_sounds", false).commit();
    game = round();
    // With sounds off, no MediaPlayer is created, and answering still counts points.
    assertNull(game.mediaPlayer);
    answer(game, R.id.answer_right);
    assertEquals(1, game.points);
    game.onPause();
  }

  @Test
  public void withoutAdsTheBannerIsRemoved() {
    app.enableAds = false;
    GameConfigActivity config = start(GameConfigActivity.class);
    // With ads disabled, the banner view is taken out of the layout, not merely hidden.
    assertNull(config.findViewById(R.id.adViewGameConfig));
  }
}
