/*
 * Lets the player set up a game before it starts: how many teams, the skip mode, which word decks
 * to use, the points needed to win and the seconds per round. onCreate puts a fresh GameConfig
 * into the application object and keeps only the previous discipline. It then links each setting
 * card to a dialog, and each choice goes through a small setter that writes the config field and
 * updates the card's label. Checking or unchecking a deck adds or removes that deck's words from
 * config.words, and deckCount tracks how many decks are checked. The next button moves on to
 * GameInterResultActivity only when the word pool holds at least twice the winning points, and
 * only after team names are entered.
 */
package de.PelbeRen.WordDeck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the config being edited plus the views and dialogs for each setting card; onCreate fills
 * every field before any listener can run.
 */
public class GameConfigActivity extends ActionBarActivity {

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Config
     * */
    GameConfig config;
    /**
     * Application object cast to DataObjects; it supplies the decks and word lists and owns
     * gameConfig, which is the same object as config.
     */
    DataObjects dataObjects;
    /**
     * Number of decks currently checked; it starts at 0, reaches the full deck count through the
     * addDeck loop at the end of the deck setup, then moves by one with each check or uncheck.
     */
    int deckCount = 0;

    /**
     * Cards, Texts and Dialogs
     * */
    CardView card_teamnumber;
    TextView text_teamnumber;
    CardView card_modus;
    TextView text_modus;
    CardView card_decks;
    TextView text_decks;
    TextView text_decks_wordcount;
    CardView card_points;
    TextView text_points;
    CardView card_time;
    TextView text_time;
    /**
     * The four single-choice dialogs are fields rather than locals because each dialog's item
     * listener calls cancel on it; the listener is written before create() returns but only runs
     * after the field is assigned.
     */
    AlertDialog dialog_points;
    AlertDialog dialog_time;
    AlertDialog dialog_teamnumber;
    AlertDialog dialog_modus;

    /**
     * Activity lifecycle
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_config);

        // Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Ads
        ((DataObjects) getApplication()).checkAds(findViewById(R.id.adContainerGameConfig),
                                                  findViewById(R.id.adViewGameConfig));

        // Get config object
        dataObjects = (DataObjects) getApplication();

        // Intialize config
        DataDeck.Discipline discipline = dataObjects.gameConfig.discipline;
        // Replacing the config drops every setting and word from an earlier game; the discipline
        // is read first and copied back, so the deck list below is filtered by the same
        // discipline.
        dataObjects.gameConfig = new GameConfig();
        // config and dataObjects.gameConfig now refer to the same object, so each setter below
        // writes straight into the application-level config.
        config = dataObjects.gameConfig;
        config.discipline = discipline;

        // Instantiate cards, texts and dialogs
        card_teamnumber = (CardView) findViewById(R.id.card_teamnumber);
        text_teamnumber = (TextView) findViewById(R.id.card_teamnumber_value);
        card_modus = (CardView) findViewById(R.id.card_modus);
        text_modus = (TextView) findViewById(R.id.card_modus_value);
        card_decks = (CardView) findViewById(R.id.card_decks);
        text_decks = (TextView) findViewById(R.id.card_decks_value);
        text_decks_wordcount = (TextView) findViewById(R.id.card_decks_wordcount);
        card_points = (CardView) findViewById(R.id.card_neededpoints);
        text_points = (TextView) findViewById(R.id.card_neededpoints_value);
        card_time = (CardView) findViewById(R.id.card_time);
        text_time = (TextView) findViewById(R.id.card_time_value);

        // Score array
        config.points = new int[config.teamNumber];
        // The score and round arrays are sized to the config's current team number; setTeamNumber
        // replaces both whenever the count changes, so their length stays equal to teamNumber.
        config.roundCount = new int[config.teamNumber];

        // Button "Weiter"
        final Activity activity = GameConfigActivity.this;
        // The check is words.size() >= neededPoints*2: with 50 points to win, 100 words are
        // needed, so 99 selected words show the hint dialog and 100 open the team-name dialog.
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If user selected enough decks and words, ask for the team names
                if(config.words.size() >= config.neededPoints*2){
                    // Make dialog for team title input
                    AlertDialog.Builder teamNameBuilder = new AlertDialog.Builder(activity);
                    teamNameBuilder.setTitle("Teamnamen festlegen");

                    // Create and set views
                    LinearLayout teamNameLayout = new LinearLayout(activity);
                    teamNameLayout.setOrientation(LinearLayout.VERTICAL);
                    // Fields are stored in the order they are added to the layout, so team i's
                    // name lands at index i of config.teamNames.
                    final List<EditText> editTexts = new ArrayList<EditText>();

                    for (int i = 0; i < config.teamNumber; i++) {
                        EditText et = new EditText(activity);
                        et.setHint("Team " + (i+1));
                        // Each field starts filled with its default name, so confirming without
                        // typing still gives every team a name such as Team 1 or Team 2.
                        et.setText("Team " + (i+1));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // LayoutParams margins are in pixels, so the visible inset changes with
                        // screen density.
                        params.leftMargin = 90;
                        params.rightMargin = 90;
                        et.setLayoutParams(params);

                        teamNameLayout.addView(et);
                        editTexts.add(et);
                    }

                    teamNameBuilder.setView(teamNameLayout);

                    // Set up buttons
                    teamNameBuilder.setPositiveButton("Weiter", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Get team names
                            config.teamNames.clear();
                            // teamNames is cleared first, so reopening the dialog and confirming
                            // again replaces the names instead of adding a second set.
                            for (EditText et: editTexts) {
                                config.teamNames.add(et.getText().toString());
                            }

                            // Next activity
                            Intent intent = new Intent(activity, GameInterResultActivity.class);
                            // The next screen starts only from the positive button; closing the
                            // dialog any other way leaves the user on this screen.
                            startActivity(intent);
                        }
                    });

                    // Show dialog
                    AlertDialog teamNameDialog = teamNameBuilder.create();
                    teamNameDialog.show();
                } else {
                    Toast.makeText(activity, "", Toast.LENGTH_LONG).show();

                    // Build dialog
                    AlertDialog.Builder countAlertBuilder = new AlertDialog.Builder(activity);

                    // Set up the alert builder
                    countAlertBuilder.setMessage("Ihre Auswahl enthält weniger als " + (config.neededPoints*2) + " Worte. Bitte wählen Sie mehr Decks aus.\n\nSie sollten doppelt so viele Begriffe auswählen, wie zum Sieg benötigt.");
                    // The message shows the required count, neededPoints*2, so it follows the
                    // current points setting.
                    countAlertBuilder.setCancelable(true);
                    countAlertBuilder.setPositiveButton("Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // Show the alert
                    AlertDialog countAlert = countAlertBuilder.create();
                    countAlert.show();
                }
            }
        });

        /* ------
         * Card "Teamanzahl"
         * ------ */
        // Options
        final String[] teamChoice = new String[]{"2", "3", "4"};

        // Build dialog
        AlertDialog.Builder teamAlertBuilder = new AlertDialog.Builder(this);

        // Set up the alert builder
        teamAlertBuilder.setTitle("Teamanzahl festlegen");
        // Index 0 is pre-checked; a clicked position maps to teams as which + 2 (0→2, 1→3, 2→4),
        // and the dialog closes right after a pick.
        teamAlertBuilder.setSingleChoiceItems(teamChoice, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        setTeamNumber(2);
                        break;
                    case 1:
                        setTeamNumber(3);
                        break;
                    case 2:
                        setTeamNumber(4);
                        break;
                }

                // Close dialog
                dialog_teamnumber.cancel();
            }
        });

        // Prepare dialog
        dialog_teamnumber = teamAlertBuilder.create();

        // Listener
        card_teamnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the alert
                dialog_teamnumber.show();
            }
        });

        /* ------
         * Card "Modus"
         * ------ */
        // Options
        final Spanned[] modiChoice = new Spanned[]{Html.fromHtml("<b>Classic:</b> Beliebig viele Begriffe überspringen"), Html.fromHtml("<b>Hard:</b> Einen Begriff pro Runde überspringen"), Html.fromHtml("<b>Extreme:</b> Keine Begriffe überspringen")};

        // Build dialog
        AlertDialog.Builder modiAlertBuilder = new AlertDialog.Builder(this);

        // Set up the alert builder
        modiAlertBuilder.setTitle("Spielmodus festlegen");
        modiAlertBuilder.setSingleChoiceItems(modiChoice, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set selection
                if(modiChoice[which].toString().contains("Classic")){
                    // The mode is chosen by searching the rendered label text, so the words
                    // Classic and Hard must stay in their labels; any label containing neither
                    // becomes Extreme.
                    setModus(GameConfig.Modus.Classic);
                }else if(modiChoice[which].toString().contains("Hard")){
                    setModus(GameConfig.Modus.Hard);
                }else{
                    setModus(GameConfig.Modus.Extreme);
                }

                // Close dialog
                dialog_modus.cancel();
            }
        });

        // Prepare dialog
        dialog_modus = modiAlertBuilder.create();

        // Card listener
        card_modus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the alert
                dialog_modus.show();
            }
        });

        /* ------
         * Card "Decks"
         * ------ */
        // Build dialog
        AlertDialog.Builder decksAlertBuilder = new AlertDialog.Builder(this);
        decksAlertBuilder.setTitle("Decks auswählen");

        // Options
        String[] deckTitles = new String[dataObjects.disciplineDecks(config.discipline).size()];

        // Titles come from disciplineDecks for the current discipline, each written as the deck
        // title followed by its discipline in parentheses.
        for (int i = 0; i < deckTitles.length; i++) {
            deckTitles[i] = dataObjects.disciplineDecks(config.discipline).get(i).getTitle() + " (" + dataObjects.disciplineDecks(config.discipline).get(i).getDiscipline().toString() + ")";
        }

        // deckChoice is built from the same list, in the same order, as deckTitles, so the
        // dialog's position which picks the matching deck.
        final DataDeck[] deckChoice = dataObjects.disciplineDecks(config.discipline).toArray(new DataDeck[dataObjects.disciplineDecks(config.discipline).size()]);

        final boolean[] deckSelected = new boolean[deckTitles.length];

        // All decks start checked, matching the loop after the scroll listener that adds every
        // deck's words, so the checkmarks and config.words agree from the start.
        Arrays.fill(deckSelected, true);

        // Set up the alert builder
        decksAlertBuilder.setMultiChoiceItems(deckTitles, deckSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each check adds, and each uncheck removes, that deck's words at once; the Okay
                // button does no further work.
                if (isChecked) {
                    addDeck(deckChoice[which]);
                }
                else {
                    removeDeck(deckChoice[which]);
                }
            }
        });

        decksAlertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nothing special happens here.
            }
        });

        // Prepare dialog
        final AlertDialog deckDialog = decksAlertBuilder.create();

        // Card listener
        card_decks.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Show the alert
                 deckDialog.show();
             }
         });

        // The list view exists once create() has run, so the scroll listener can be attached
        // before the dialog is first shown.
        ListView listView = deckDialog.getListView();

        // Both callbacks go through only the rows currently on screen and call
        // refreshDrawableState on each CheckedTextView, so each row's checkmark is redrawn to
        // match its checked state as rows scroll in.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Loop over all the List Items in the visible viewport
                int l = view.getChildCount();
                for (int i = 0; i < l; i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof CheckedTextView) {
                        //Manually refresh the list item
                        ((CheckedTextView) v).refreshDrawableState();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Loop over all the List Items in the visible viewport
                int l = view.getChildCount();
                for (int i = 0; i < l; i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof CheckedTextView) {
                        //Manually refresh the list item
                        ((CheckedTextView) v).refreshDrawableState();
                    }
                }
            }
        });

        // Set deck intitial
        for (DataDeck td: deckChoice) {
            // Adds every deck's words once at setup; this also raises deckCount to the number of
            // decks and fills the deck and word-count labels.
            addDeck(td);
        }

        /* ------
         * Card "Punkte"
         * ------ */
        // Options
        final String[] pointsChoice = new String[]{"25", "50", "75", "100"};

        // Build dialog
        AlertDialog.Builder pointsAlertBuilder = new AlertDialog.Builder(this);

        // Set up the alert builder
        pointsAlertBuilder.setTitle("Punkte zum Sieg");
        // Index 1 (50) is pre-checked; positions 0 to 3 map to 25, 50, 75 and 100 points.
        pointsAlertBuilder.setSingleChoiceItems(pointsChoice, 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set selection
                switch (which){
                    case 0:
                        setNeededPoints(25);
                        break;
                    case 1:
                        setNeededPoints(50);
                        break;
                    case 2:
                        setNeededPoints(75);
                        break;
                    case 3:
                        setNeededPoints(100);
                        break;
                }

                // Close dialog
                dialog_points.cancel();
            }
        });

        // Prepare dialog
        dialog_points = pointsAlertBuilder.create();

        // Card listener
        card_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the alert
                dialog_points.show();
            }
        });

        /* ------
         * Card "Zeit"
         * ------ */
        // Options
        final String[] timeChoice = new String[]{"10", "30", "60", "90"};

        // Build dialog
        AlertDialog.Builder timeAlertBuilder = new AlertDialog.Builder(this);

        // Set up the alert builder
        timeAlertBuilder.setTitle("Sekunden pro Runde");
        // Index 2 (60) is pre-checked; positions 0 to 3 map to 10, 30, 60 and 90 seconds per
        // round.
        timeAlertBuilder.setSingleChoiceItems(timeChoice, 2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set selection
                switch (which){
                    case 0:
                        setRoundTime(10);
                        break;
                    case 1:
                        setRoundTime(30);
                        break;
                    case 2:
                        setRoundTime(60);
                        break;
                    case 3:
                        setRoundTime(90);
                        break;
                }

                // Close dialog
                dialog_time.cancel();
            }
        });

        // Prepare dialog
        dialog_time = timeAlertBuilder.create();

        // Card listener
        card_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the alert
                dialog_time.show();
            }
        });
    }

    /**
     * Various methods
     * */
    void setTeamNumber(int number){
        // Set new team number and reset points to 0
        config.points = new int[number];
        // New int arrays are zero-filled, so changing the team count also resets every team's
        // points and round count.
        config.roundCount = new int[number];
        config.teamNumber = number;
        text_teamnumber.setText(number + "");
    }

    /**
     * Only stores the value and updates the label; the word-count rule tied to this value is
     * checked later by the next button.
     */
    void setNeededPoints(int points){
        config.neededPoints = points;
        text_points.setText(points + "");
    }

    /**
     * Stores seconds per round; from the time dialog only 10, 30, 60 or 90 reach it.
     */
    void setRoundTime(int time){
        config.time = time;
        text_time.setText(time + "");
    }

    /**
     * Turns the mode into a skip limit: Classic gives 999, Hard gives 1 and Extreme gives 0; the
     * card then shows the enum constant's name.
     */
    void setModus(GameConfig.Modus modus){
        switch (modus){
            case Classic:
                config.skippableWords = 999;
                break;
            case Hard:
                config.skippableWords = 1;
                break;
            case Extreme:
                config.skippableWords = 0;
                break;
        }
        text_modus.setText(modus.toString());
    }

    void addDeck(DataDeck deck){
        // Adds the words stored in dataObjects.words under this deck's id to the pool, and the
        // count label is rebuilt from the pool's new size.
        config.words.addAll(dataObjects.words.get(deck.getId()));
        deckCount++;
        // The label depends on the count: 1 gives "1 Deck", and any other value, such as 0 or 3,
        // gives "Decks".
        text_decks.setText(deckCount + (deckCount == 1 ? " Deck" : " Decks"));
        text_decks_wordcount.setText(config.words.size() + " Begriffe");
    }

    void removeDeck(DataDeck deck){
        // removeAll drops this deck's own word objects; DataWord keeps Object's equals, so the
        // same word from another checked deck stays.
        config.words.removeAll(dataObjects.words.get(deck.getId()));
        // Mirrors addDeck: the count drops by one, and both labels are rewritten from the new
        // count and the new pool size.
        deckCount--;
        text_decks.setText(deckCount + (deckCount == 1 ? " Deck" : " Decks"));
        text_decks_wordcount.setText(config.words.size() + " Begriffe");
    }
}
