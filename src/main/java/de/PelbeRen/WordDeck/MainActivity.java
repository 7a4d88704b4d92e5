package de.PelbeRen.WordDeck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import de.PelbeRen.WordDeck.DataDeck.Discipline;

/**
 * Main menu: a button per discipline for a new game, the deck manager, a saved game and the
 * settings. On the first start it opens the tutorial, then the login when it is enabled.
 */
public class MainActivity extends ActionBarActivity {

    DataObjects dataObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataObjects = (DataObjects) getApplication();

        // Tutorial until it was skipped or done, then the login until the user logged in or chose "ohne Login"
        SharedPreferences prefs = getSharedPreferences(dataObjects.loginPrefs, Context.MODE_PRIVATE);
        if (dataObjects.settings.getBoolean("pref_key_tutorial", true)) {
            startActivity(new Intent(this, IntroActivity.class));
        } else if (dataObjects.enableLogin && prefs.getString("email", null) == null && prefs.getString("ohneLogin", null) == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }

        // New game, one button per discipline
        setDisciplineButton(R.id.main_pantomime, Discipline.PANTOMIME);
        setDisciplineButton(R.id.main_draw, Discipline.DRAW);
        setDisciplineButton(R.id.main_describe, Discipline.DESCRIBE);
        setDisciplineButton(R.id.main_mix, Discipline.MIX);

        setButton(R.id.main_deckmanager, new Intent(this, DeckManagerActivity.class));
        setButton(R.id.main_continue, new Intent(this, GameInterResultActivity.class).putExtra("restore", true));
        setButton(R.id.main_settings, new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "Spiel fortsetzen" only when a game was saved
        findViewById(R.id.main_continue).setVisibility(getFileStreamPath("gameConfig.object").exists() ? View.VISIBLE : View.GONE);
    }

    void setDisciplineButton(int id, final Discipline discipline) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataObjects.gameConfig.discipline = discipline;
                startActivity(new Intent(MainActivity.this, GameConfigActivity.class));
            }
        });
    }

    void setButton(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
