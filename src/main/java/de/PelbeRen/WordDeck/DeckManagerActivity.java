/*
 * Shows the stored decks at once, grouped by discipline, then asks the server for the online deck
 * list and, for a logged-in user, the favourites. Each request is an ApiConnector that writes the
 * answer to a file and then calls back one of the public methods below by reflection on the UI
 * thread. Every callback reloads the data in the shared DataObjects and then calls refresh, which
 * rebuilds the adapter's arrays. A tap on a deck that is already downloaded asks before removing
 * it; a tap on any other deck downloads it into its own file. The callbacks are found by name with
 * getMethod, so renaming one, or making it non-public, makes the lookup throw before the request
 * is sent.
 */
package de.PelbeRen.WordDeck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import de.PelbeRen.WordDeck.DataDeck.Discipline;

/**
 * Deck manager: lists online and downloaded decks by discipline, refreshes the online list from
 * the server, downloads a tapped deck or removes a tapped downloaded one.
 */
public class DeckManagerActivity extends ActionBarActivity {

    /**
     * The Application object, cast; it holds the deck lists, the server URL and the preference
     * names that the other screens share.
     */
    DataObjects dataObjects;
    DeckManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deck_manager);
        dataObjects = (DataObjects) getApplication();

        // Built from the data already stored, so downloaded decks are listed before any server
        // answer arrives.
        adapter = new DeckManagerAdapter(this, decks(Discipline.PANTOMIME), decks(Discipline.DESCRIBE), decks(Discipline.DRAW), dataObjects);
        ListView list = (ListView) findViewById(R.id.deckList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers do nothing
                if (adapter.elements[position] instanceof DataDeck) {
                    deckClicked((DataDeck) adapter.elements[position]);
                }
            }
        });

        // Refresh the online decks, and the favorites of a logged in user
        try {
            // Both requests share one try block, so a failed method lookup here also skips the
            // favourites request.
            new ApiConnector(this, "onlineDecks.json", null, getClass().getMethod("decksApiDone"), getClass().getMethod("apiError"), null)
                    .execute(dataObjects.serverURL + "/api/decks");
            // The userid is only present after a login, so without one the favourites are not
            // requested.
            String userid = getSharedPreferences(dataObjects.loginPrefs, Context.MODE_PRIVATE).getString("userid", null);
            if (userid != null) {
                new ApiConnector(this, "favorites.json", null, getClass().getMethod("favoritesApiDone"), getClass().getMethod("apiError"), null)
                        .execute(dataObjects.serverURL + "/api/user/" + userid + "/favorites");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the online and offline decks and keeps those of one discipline, copied into an array
     * because the adapter takes arrays.
     */
    DataDeck[] decks(Discipline discipline) {
        List<DataDeck> decks = DataObjects.filterDeck(dataObjects.getOnAndOfflineDecks(), discipline);
        return decks.toArray(new DataDeck[decks.size()]);
    }

    void refresh() {
        // Queries the data again and then notifies the list, so the rows are redrawn from the new
        // arrays and not from cached views.
        adapter.updateData(decks(Discipline.PANTOMIME), decks(Discipline.DESCRIBE), decks(Discipline.DRAW));
        adapter.notifyDataSetChanged();
    }

    void deckClicked(final DataDeck deck) {
        // A tap toggles: downloaded decks get the removal dialog, and all other decks are fetched.
        if (dataObjects.isOfflineAvailable(deck.getId())) {
            new AlertDialog.Builder(this).setMessage("Deck \"" + deck.getTitle() + "\" löschen?")
                    .setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dataObjects.removeOfflineDeck(deck.getId());
                            refresh();
                        }
                    })
                    .setNegativeButton("Abbrechen", null)
                    .show();
        } else {
            try {
                // The id goes along as the parameter, so ApiConnector calls deckApiDone(id); the
                // lookup uses Integer.class to match that method's boxed argument.
                new ApiConnector(this, "deck-" + deck.getId() + ".json", deck.getId(), getClass().getMethod("deckApiDone", Integer.class), getClass().getMethod("apiError"), null)
                        .execute(dataObjects.serverURL + "/api/deck/" + deck.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after ApiConnector has written onlineDecks.json, so the reload reads the fresh answer.
     */
    public void decksApiDone() {
        dataObjects.loadDecks(DataObjects.DeckLocation.ONLINE);
        refresh();
    }

    public void favoritesApiDone() {
        dataObjects.loadFavorites();
        refresh();
    }

    /**
     * The id arrives from the download started in deckClicked, and the saved deck belongs to that
     * id.
     */
    public void deckApiDone(Integer id) {
        dataObjects.saveDownloadedDeck(id);
        refresh();
    }

    /**
     * Each failed request shows its own toast, so with a stored userid and no connection the
     * message can appear twice.
     */
    public void apiError() {
        Toast.makeText(this, "Keine Verbindung zum Server", Toast.LENGTH_LONG).show();
    }
}
