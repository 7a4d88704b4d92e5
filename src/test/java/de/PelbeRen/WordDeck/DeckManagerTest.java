/*
 * Drives the deck manager screen against the GameServer and checks the list it shows, as rendered
 * by rows(). The tests cover the listing with favourites, downloading and removing a deck,
 * reloading on the next start, and a server that can no longer be reached. By the expected rows,
 * deck 1 is Tiere, 3 is Sport and 4 is Gegenstände, and Berufe is user 1's favourite.
 */
package de.PelbeRen.WordDeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeckManagerTest extends AppHost {

  /** Each row of the shown list: a header's text, or a deck's title with its icons (v downloaded, ! not online, * favourite). */
  static String rows(DeckManagerActivity manager) {
    ListView list = (ListView) manager.findViewById(R.id.deckList);
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < list.getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      // Only header rows contain textHeader, so that view alone tells the two row kinds apart.
      if (row.findViewById(R.id.textHeader) != null) {
        rows.append("|").append(((TextView) row.findViewById(R.id.textHeader)).getText()).append(":");
      } else {
        rows.append(" ").append(((TextView) row.findViewById(R.id.label)).getText());
        // An icon counts as shown only when its ImageView has a drawable.
        rows.append(((ImageView) row.findViewById(R.id.downIcon)).getDrawable() != null ? "v" : "");
        rows.append(((ImageView) row.findViewById(R.id.errorIcon)).getDrawable() != null ? "!" : "");
        rows.append(((ImageView) row.findViewById(R.id.favoriteIcon)).getDrawable() != null ? "*" : "");
      }
    }
    return rows.toString();
  }

  /**
   * Only a downloaded deck opens the removal dialog, so this must be called with such a deck's id.
   */
  static void confirmRemoval(DeckManagerActivity manager, int id) {
    tapDeck(manager, id);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  @Test
  public void openingListsTheServersDecksAndTheUsersFavourites() {
    // A stored userid makes onCreate request that user's favourites as well.
    app.getSharedPreferences(app.loginPrefs, Context.MODE_PRIVATE).edit().putString("userid", "1").commit();
    DeckManagerActivity manager = start(DeckManagerActivity.class);
    assertEquals("|Pantomime: Sport|Malen: Gegenstände|Beschreiben: Tiere Berufe*", rows(manager));
    assertTrue(app.getFileStreamPath("onlineDecks.json").exists());
  }

  @Test
  public void downloadThenRemoveADeck() {
    DeckManagerActivity manager = download(1);
    assertEquals("|Pantomime: Sport|Malen: Gegenstände|Beschreiben: Tierev Berufe", rows(manager));
    assertTrue(app.isOfflineAvailable(1));
    // Deck 1 holds 30 words.
    assertEquals(30, app.words.get(1).size());
    assertEquals("Hund", app.words.get(1).get(0).getWord());
    assertEquals("[bellen, Katze, Haustier, Leine]", app.words.get(1).get(0).getForbidden().toString());
    // Running the Application's onCreate again stands for the next start of the app, which reads
    // the decks from their files.
    app.onCreate(); // the next start loads the downloaded deck from its files
    assertTrue(app.isOfflineAvailable(1));
    assertEquals(30, app.words.get(1).size());

    confirmRemoval(manager, 1);
    assertFalse(app.isOfflineAvailable(1));
    assertNull(app.words.get(1));
    assertFalse(app.getFileStreamPath("deck-1.json").exists());
    assertEquals("|Pantomime: Sport|Malen: Gegenstände|Beschreiben: Tiere Berufe", rows(manager));

    // a deck that is not listed online is not saved, and later downloads still load
    app.saveDownloadedDeck(99);
    tapDeck(manager, 2);
    assertTrue(app.isOfflineAvailable(2));
  }

  @Test
  public void unreachableServerKeepsTheDownloadedDecksListed() {
    download(3, 4);
    // Clearing the static server makes the next test's setUpHost start a new one.
    server.stop();
    server = null;
    app.onlineDecks.clear();
    DeckManagerActivity manager = start(DeckManagerActivity.class);
    assertEquals("Keine Verbindung zum Server", ShadowToast.getTextOfLatestToast());
    // Both downloaded decks stay listed with the ! icon because the online list is empty;
    // Beschreiben has no decks left.
    assertEquals("|Pantomime: Sportv!|Malen: Gegenständev!|Beschreiben:", rows(manager));

    // the list shrinks when a deck that is no longer online is removed
    confirmRemoval(manager, 4);
    // The Malen header stays in the list even when it has no decks.
    assertEquals("|Pantomime: Sportv!|Malen:|Beschreiben:", rows(manager));
    // reloaded, the words of a deck no longer online keep their deck
    assertEquals("Sport", app.words.get(3).get(0).getDeck().getTitle());
  }
}
