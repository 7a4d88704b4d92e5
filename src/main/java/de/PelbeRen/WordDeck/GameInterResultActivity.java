/*
 * Shows the scoreboard between rounds and gets the next round started. At startup it saves or
 * restores the game config kept on the application. If a team has just played, it credits that
 * team with the round and its points. It offers a dialog for correcting which words were guessed,
 * moves currentTeam on to the next team, and runs a three-second countdown on the next button.
 * gameFinished decides whether there is a single winner. checkFinished and setFinishButton use
 * that result to switch the card and button between the next-team path and the main-menu path. The
 * next button opens GameActivity, through an interstitial ad when ads are enabled.
 */
package de.PelbeRen.WordDeck;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class GameInterResultActivity extends ActionBarActivity {

    public FirebaseAnalytics mFirebaseAnalytics;

    GameConfig gameConfig;

    /**
     * Single timer that drives the button countdown. It is cancelled once the countdown ends, and
     * a cancelled Timer cannot be scheduled again.
     */
    final Timer timer = new Timer();

    /**
     * Seconds left on the countdown, decremented from the timer thread. Starting at 3, the first
     * tick shows "2", the second shows "1", and the third sees 1 and enables the button.
     */
    int waiterSecs = 3;
    /**
     * One-based number of the team that plays next.
     */
    int nextTeam;
    /**
     * One-based winning team, written only when gameFinished returns true; checkFinished reads it
     * straight after that call.
     */
    int winner;

    // Views
    CardView CVwinner;
    CardView CVnextTeam;
    TextView TVwinner;
    TextView TVnextTeam;
    TextView TVteam1Points;
    TextView TVteam2Points;
    TextView TVteam3Points;
    TextView TVteam4Points;
    TextView TVteam1Rounds;
    TextView TVteam2Rounds;
    TextView TVteam3Rounds;
    TextView TVteam4Rounds;
    CardView CVreached;
    TextView TVreached;
    TextView TVteam1Name;
    TextView TVteam2Name;
    TextView TVteam3Name;
    TextView TVteam4Name;

    /**
     * Built only when a round was just played; otherwise it stays null and the card that opens it
     * is hidden.
     */
    Dialog pointsDialog;

    /**
     * Zero-based index of the team that just played, captured for the dialog's checkbox listener.
     */
    int myTeam;

    /**
     * Holds a Button; only its text, enabled state and click listener are used.
     */
    TextView ButtonNext;

    /**
     * Created only when ads are enabled; the click handler checks enableAds before touching it.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_inter_result);

        // Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Restore gameConfig if requested or when the screen is recreated (the saved one is from
        // before this round was credited), otherwise save it
        if (getIntent().getBooleanExtra("restore", false) || savedInstanceState != null) {
            ((DataObjects) getApplication()).loadGameConfig();
        } else {
            ((DataObjects) getApplication()).saveGameConfig();
        }
        // Read after the load or save, so the field holds whatever config the application has at
        // that point; every change below is made on that object.
        gameConfig = ((DataObjects) getApplication()).gameConfig;

        // AdMob Loader
        ((DataObjects) getApplication()).checkAds(findViewById(R.id.adContainerGameInterResult), findViewById(R.id.adViewGameInterResult));
        if (((DataObjects) getApplication()).enableAds) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();

            // Closing the ad preloads the next one and then takes the same nextGame path as the
            // ad-free branch.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    nextGame();
                }
            });
        }

        // Load input
        TVteam1Points = (TextView) findViewById(R.id.card_team1_points);
        TVteam2Points = (TextView) findViewById(R.id.card_team2_points);
        TVteam3Points = (TextView) findViewById(R.id.card_team3_points);
        TVteam4Points = (TextView) findViewById(R.id.card_team4_points);

        TVteam1Rounds = (TextView) findViewById(R.id.card_team1_rounds);
        TVteam2Rounds = (TextView) findViewById(R.id.card_team2_rounds);
        TVteam3Rounds = (TextView) findViewById(R.id.card_team3_rounds);
        TVteam4Rounds = (TextView) findViewById(R.id.card_team4_rounds);

        TVteam1Name = (TextView) findViewById(R.id.card_team1_name);
        TVteam2Name = (TextView) findViewById(R.id.card_team2_name);
        TVteam3Name = (TextView) findViewById(R.id.card_team3_name);
        TVteam4Name = (TextView) findViewById(R.id.card_team4_name);

        ButtonNext = (Button) findViewById(R.id.gameinter_next);

        TVnextTeam = (TextView) findViewById(R.id.card_nextteam_text);
        CVnextTeam = (CardView) findViewById(R.id.card_nextteam);
        TVwinner = (TextView) findViewById(R.id.card_winner_text);
        CVwinner = (CardView) findViewById(R.id.card_winner);

        TVreached = (TextView) findViewById(R.id.card_reachedpoints_text);
        CVreached = (CardView) findViewById(R.id.card_reachedpoints);

        // Set Font
        TextView FieldWinner = (TextView) findViewById(R.id.card_winner_icon);
        FieldWinner.setTypeface(((DataObjects) getApplication()).awesome);
        TextView FieldPoints = (TextView) findViewById(R.id.card_reachedpoints_icon);
        FieldPoints.setTypeface(((DataObjects) getApplication()).awesome);

        TextView FieldTeam1Punkte = (TextView) findViewById(R.id.card_team1_rounds_icon);
        FieldTeam1Punkte.setTypeface(((DataObjects) getApplication()).awesome);
        TextView FieldTeam2Punkte = (TextView) findViewById(R.id.card_team2_rounds_icon);
        FieldTeam2Punkte.setTypeface(((DataObjects) getApplication()).awesome);
        TextView FieldTeam3Punkte = (TextView) findViewById(R.id.card_team3_rounds_icon);
        FieldTeam3Punkte.setTypeface(((DataObjects) getApplication()).awesome);
        TextView FieldTeam4Punkte = (TextView) findViewById(R.id.card_team4_rounds_icon);
        FieldTeam4Punkte.setTypeface(((DataObjects) getApplication()).awesome);


        // Set Teamnames
        TVteam1Name.setText(gameConfig.teamNames.get(0));
        TVteam2Name.setText(gameConfig.teamNames.get(1));
        // Teams three and four are only named when they exist, so teamNames needs only teamNumber
        // entries.
        if (gameConfig.teamNumber > 2) TVteam3Name.setText(gameConfig.teamNames.get(2));
        if (gameConfig.teamNumber > 3) TVteam4Name.setText(gameConfig.teamNames.get(3));

        // Check if a round was just played, otherwise skip this
        if (gameConfig.currentTeam != 0) {

            // Update RoundCount and total points
            gameConfig.roundCount[gameConfig.currentTeam - 1] = gameConfig.roundCount[gameConfig.currentTeam - 1] + 1;
            // currentTeam still names the team that just played, one-based, until it is advanced
            // further down; lastPoints is that round's score.
            gameConfig.points[gameConfig.currentTeam - 1] = gameConfig.points[gameConfig.currentTeam - 1] + gameConfig.lastPoints;

            // Captured here because currentTeam is overwritten before the dialog can be used.
            myTeam = gameConfig.currentTeam - 1;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The keys are copied into one array so that the dialog's index "which" maps back to
            // the same DataWord; labels and checkmarks are filled in the same order.
            final DataWord[] words = new DataWord[gameConfig.lastAskedWords.keySet().size()];
            gameConfig.lastAskedWords.keySet().toArray(words);

            final String[] elements = new String[words.length];
            for (int i = 0; i < words.length; i++) {
                elements[i] = words[i].getWord();
            }

            final boolean[] value = new boolean[words.length];
            for (int i = 0; i < elements.length; i++) {
                // Each word's stored guessed flag becomes its initial checkmark.
                value[i] = gameConfig.lastAskedWords.get(words[i]);
            }

            // Init PopUp for points
            builder.setTitle("Erratene Begriffe").setMultiChoiceItems(elements, value, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                            // Each toggle updates the map and moves both the round score and the
                            // team total by one. For example, unchecking a word turns lastPoints 5
                            // into 4 and the team's points 12 into 11.
                            gameConfig.lastAskedWords.put(words[which], isChecked);

                            if (isChecked) {
                                gameConfig.lastPoints++;
                                gameConfig.points[myTeam]++;
                            } else {
                                gameConfig.lastPoints--;
                                gameConfig.points[myTeam]--;
                            }
                        }
                    }
            ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-evaluates the win with the corrected points without disabling the button.
                    // setFinishButton then enables it and sets its action from the new result.
                    checkFinished(nextTeam, false);
                    refreshViews();
                    setFinishButton();
                }
            });

            pointsDialog = builder.create();

            // Listener for points Dialog
            CVreached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pointsDialog.show();
                }
            });

            // Play sound depending on win condition
            if (((DataObjects) getApplication()).settings.getBoolean("pref_key_sounds", true)) {
                MediaPlayer sound;
                // Runs after the points are credited, so a winning round plays the win sound.
                if (gameFinished()) {
                    sound = MediaPlayer.create(this, R.raw.won);
                } else {
                    sound = MediaPlayer.create(this, R.raw.finished);
                }
                sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each player is released once it has played, so no MediaPlayer is kept
                        // after the sound.
                        mp.release();
                    }
                });
                sound.start();
            }
        } else {
            // currentTeam 0 means no round has been played yet, so there are no points to show or
            // correct.
            CVreached.setVisibility(View.GONE);
        }

        // Wraps around to the first team. With three teams, current team 3 gives 4, which becomes
        // 1; current team 0 gives 1.
        nextTeam = gameConfig.currentTeam + 1;
        if (nextTeam > gameConfig.teamNumber) nextTeam = 1;
        gameConfig.currentTeam = nextTeam;

        // Init Waiter Timer
        TimerTask waiterTask = new TimerTask() {

            // run a thread every second
            public void run() {
                // The TimerTask runs on the timer's background thread, so all view changes are
                // posted with runOnUiThread.
                if (waiterSecs == 1) {
                    // When Timer done, change Button Text an enable next step
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFinishButton();
                        }
                    });
                } else {
                    // Update Button Text with the seconds left after this tick
                    final int secs = waiterSecs - 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ButtonNext.setText(secs + "");
                        }
                    });
                    --waiterSecs;
                }
            }
        };
        // First tick after one second, then one tick every second.
        timer.schedule(waiterTask, 1000, 1000);

        // Disables the button so that only the countdown or the dialog's OK can enable it.
        checkFinished(nextTeam, true);

        refreshViews();

        // Fades the points card from an opaque to a half-transparent version of the same color
        // over three seconds, through setCardBackgroundColor.
        ObjectAnimator colorFadeReached = ObjectAnimator.ofObject(CVreached, "CardBackgroundColor", new ArgbEvaluator(), 0xFF698C00, 0x7F698C00);
        colorFadeReached.setDuration(3000);
        colorFadeReached.start();

    }


    /**
     * Shows either the winner card or the next-team card; nextTeam is one-based.
     */
    public void checkFinished(int nextTeam, boolean disableButton) {
        // Set Text for next player and check if game is Done
        if (gameFinished()) {
            CVnextTeam.setVisibility(View.GONE);
            CVwinner.setVisibility(View.VISIBLE);
            // winner has just been set by the gameFinished call in the condition.
            TVwinner.setText("Team \"" + gameConfig.teamNames.get(winner - 1) + "\" hat gewonnen.");
        } else {
            CVwinner.setVisibility(View.GONE);
            CVnextTeam.setVisibility(View.VISIBLE);
            TVnextTeam.setText("Als nächstes ist Team \"" + gameConfig.teamNames.get(nextTeam - 1) + "\" dran.");
        }
        if (disableButton) ButtonNext.setEnabled(false);
    }

    /**
     * Replaces the button's listener and text on each call, according to whether the game is won,
     * and always enables it.
     */
    public void setFinishButton() {
        if (gameFinished()) {
            ButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gotoMain = new Intent(GameInterResultActivity.this, MainActivity.class);
                    startActivity(gotoMain);
                }
            });
            ButtonNext.setText("Zum Hauptmenü");
        } else {
            ButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((DataObjects) getApplication()).enableAds) {
                        // If the ad has not loaded yet, the game goes straight on rather than
                        // waiting for it.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            nextGame();
                        }
                    } else {
                        nextGame();
                    }
                }
            });
            ButtonNext.setText("3... 2... 1... los!");
        }
        ButtonNext.setEnabled(true);
    }

    /**
     * Writes the round score, team totals and round counts from gameConfig, and hides the cards of
     * teams that do not exist; it is called again after corrections.
     */
    public void refreshViews() {
        TVreached.setText(gameConfig.lastPoints + " Punkte");

        if (gameConfig.teamNumber < 3) findViewById(R.id.card_team3).setVisibility(View.GONE);
        if (gameConfig.teamNumber < 4) findViewById(R.id.card_team4).setVisibility(View.GONE);

        TVteam1Points.setText(gameConfig.points[0] + "");
        TVteam2Points.setText(gameConfig.points[1] + "");
        if (gameConfig.teamNumber >= 3) TVteam3Points.setText(gameConfig.points[2] + "");
        if (gameConfig.teamNumber >= 4) TVteam4Points.setText(gameConfig.points[3] + "");

        TVteam1Rounds.setText(gameConfig.roundCount[0] + "");
        TVteam2Rounds.setText(gameConfig.roundCount[1] + "");
        if (gameConfig.teamNumber >= 3) TVteam3Rounds.setText(gameConfig.roundCount[2] + "");
        if (gameConfig.teamNumber >= 4) TVteam4Rounds.setText(gameConfig.roundCount[3] + "");
    }

    public void nextGame() {
        Intent gotoGame = new Intent(this, GameActivity.class);
        startActivity(gotoGame);
    }

    /**
     * Called at startup and after each ad closes, so that a fresh ad can load for the next round.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_DEVICE_HASH")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when every entry in roundCount is equal, the highest score reaches
     * neededPoints, and no other team has that score; in that case it sets winner. Example: rounds
     * {3,3,3}, points {20,25,18} and neededPoints 25 give winner 2. Points {25,25,18} tie, so play
     * continues. Rounds {3,2,2} return false whatever the points.
     */
    boolean gameFinished() {
        // Check if every Team played the same Rounds
        int runden = gameConfig.roundCount[0];
        for (int j : gameConfig.roundCount)
            if (runden != j) return false;

        // Check if anyone reached Point-limit
        int highPoints = 0;
        // highPoints starts at 0, so if no score is above zero, bestTeam stays 0 and highPoints
        // stays 0.
        int bestTeam = 0;
        for (int i = 0; i < gameConfig.points.length; i++) {
            if (gameConfig.points[i] > highPoints) {
                highPoints = gameConfig.points[i];
                bestTeam = i;
            }
        }
        if (highPoints >= gameConfig.neededPoints) {

            // Check again if the top Team is the only one with that number of points
            for (int i = 0; i < gameConfig.points.length; i++) {
                // A tie at the top score means no winner yet.
                if (highPoints == gameConfig.points[i] && bestTeam != i) return false;
            }
            winner = bestTeam + 1;
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        final Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back asks for confirmation instead of calling super. Yes opens MainActivity; No only
        // closes the dialog.
        builder.setMessage("Sind Sie sicher, dass Sie das Spiel abbrechen möchten?")
                .setPositiveButton("Ja, Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent gotoMain = new Intent(activity, MainActivity.class);
                        activity.startActivity(gotoMain);
                    }
                })
                .setNegativeButton("Nein, weiterspielen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

}
