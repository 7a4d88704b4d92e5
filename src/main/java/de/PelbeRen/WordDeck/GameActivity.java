/*
 * Runs one timed round of a word-guessing card game: each card shows a word, its deck title, up to
 * four forbidden words and a discipline icon, and the player marks it guessed or skipped. Round
 * settings come from the application-wide GameConfig, and finishRound writes the results back to
 * it before the result screen starts. A java.util.Timer ticks once per second off the UI thread
 * and counts down remainingTime unless paused; it posts display updates and the final finishRound
 * through runOnUiThread. Each card change is a two-phase animation: nextWord slides the card out,
 * animationFinished swaps the word and slides it in, and the end of the slide-in re-enables both
 * answer buttons.
 */
package de.PelbeRen.WordDeck;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.PelbeRen.WordDeck.Helper.FontFitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends ActionBarActivity{

    Button button_right;
    Button button_false;
    ViewPropertyAnimator cardAnimator;
    ViewPropertyAnimator disAnimator;
    float disWidth;
    float disX;
    FontFitTextView viewWord;
    TextView viewWordDeck;
    View viewSeperator;
    TextView viewForbidden1;
    TextView viewForbidden2;
    TextView viewForbidden3;
    TextView viewForbidden4;
    TextView viewDiscipline;
    CardView viewCard;
    float cardWidth;
    float cardX;
    /**
     * True until the first nextWord call, which skips the slide-out phase.
     */
    boolean firstCard = true;
    /**
     * Tells animationFinished which phase just ended: false after a slide-out, true after a
     * slide-in.
     */
    boolean movedIn = false;
    /**
     * Makes onWindowFocusChanged measure and deal the first card only once.
     */
    boolean loaded = false;
    /**
     * Read by the timer thread; set by onPause and onBackPressed, cleared by onResume or by
     * declining the quit dialog.
     */
    boolean paused = false;
    /**
     * Set when a skip is refused because the budget is used up; the next press of the false button
     * then ends the round.
     */
    boolean endRound = false;
    /**
     * Skips left; decremented on every false-button press, so it can go below zero.
     */
    int skippableCount;
    GameConfig gameConfig;
    DataWord currentWord;
    MediaPlayer mediaPlayer;
    int points;
    /**
     * One entry per answered word in answer order: true for guessed, false for skipped.
     */
    List<Boolean> wordPoints;
    /**
     * Maps each word shown this round to its outcome; finishRound adds the word still on the card
     * as false.
     */
    HashMap<DataWord,Boolean> lastAskedWords;
    int remainingTime;
    final Activity thisActivity = this;
    final Timer timer = new Timer();
    Random random = new Random();
    public FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ((DataObjects)getApplication()).checkAds(findViewById(R.id.adContainerGame), findViewById(R.id.adViewGame));

        gameConfig = ((DataObjects)getApplication()).gameConfig;
        remainingTime = gameConfig.time;
        wordPoints = new ArrayList<>();
        skippableCount = gameConfig.skippableWords;
        lastAskedWords = new HashMap<>();

        // With no skips allowed the button is only greyed and stays clickable, so the first press
        // warns and the second ends the round.
        if (gameConfig.skippableWords == 0) disableFalseButton();

        viewWord = (FontFitTextView)findViewById(R.id.card_word_word);
        ViewTreeObserver vto = viewWord.getViewTreeObserver();
        // Runs correctDisplay on every layout pass, because its sizes depend on the measured
        // heights of the card and the word view.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
        correctDisplay();
            }
        });
        viewWordDeck = (TextView)findViewById(R.id.card_word_deck);
        viewSeperator = findViewById(R.id.card_word_seperator);
        viewForbidden1 = (TextView)findViewById(R.id.card_word_forbidden1);
        viewForbidden2 = (TextView)findViewById(R.id.card_word_forbidden2);
        viewForbidden3 = (TextView)findViewById(R.id.card_word_forbidden3);
        viewForbidden4 = (TextView)findViewById(R.id.card_word_forbidden4);
        viewDiscipline = (TextView)findViewById(R.id.discipline);
        viewCard = (CardView)findViewById(R.id.card_word);
        cardAnimator = viewCard.animate();
        disAnimator = viewDiscipline.animate();
        // Hidden until onWindowFocusChanged has read the resting positions and dealt the first
        // card.
        viewCard.setAlpha(0);
        viewDiscipline.setAlpha(0);
        viewDiscipline.setTypeface(((DataObjects)getApplication()).awesome);

        button_right = (Button)findViewById(R.id.answer_right);
        button_right.setTypeface(((DataObjects) getApplication()).awesome);

        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts a point and records the word as guessed in the round map, the outcome
                // list and the game-wide seen list, then starts the card change.
                points++;
                gameConfig.allAskedWords.add(currentWord);
                lastAskedWords.put(currentWord,true);
                wordPoints.add(true);
                nextWord();
            }
        });

        button_false = (Button)findViewById(R.id.answer_false);
        button_false.setTypeface(((DataObjects) getApplication()).awesome);
        button_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decrement comes before the checks, so with skippableWords 2, presses one and
                // two skip (the second also greys the button), press three leaves -1 and only
                // warns, and press four ends the round.
                skippableCount--;
                if (endRound) {
                    finishRound();
                }
                else if (skippableCount < 0) {
                    Toast.makeText(thisActivity, "Sie dürfen keine Worte mehr überspringen. Nochmal drücken, um Runde vorzeitig zu beenden.", Toast.LENGTH_LONG).show();
                    endRound = true;
                }
                else {
                    if (skippableCount == 0) GameActivity.this.disableFalseButton();
                    gameConfig.allAskedWords.add(currentWord);
                    wordPoints.add(false);
                    lastAskedWords.put(currentWord, false);
                    nextWord();
                }

            }

        });

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.vprogressbar);
        final TextView timeView = (TextView)findViewById(R.id.time_text);

        progressBar.setProgress(100);
        timeView.setText(gameConfig.time + "");

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused no second is counted, so the clock freezes even though the timer
                // keeps ticking.
                if (!paused) {
                    GameActivity.this.remainingTime--;
                    if (GameActivity.this.remainingTime == 0) {
                        // Cancelling stops further ticks, so the round is finished once from here,
                        // on the UI thread like the answer buttons.
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishRound();
                            }
                        });
                    }

                    // In the last five seconds each tick creates a new beep player that releases
                    // itself when it finishes.
                    if (GameActivity.this.remainingTime <= 5 && ((DataObjects) getApplication()).settings.getBoolean("pref_key_sounds", true)) {
                        MediaPlayer beep = MediaPlayer.create(thisActivity, R.raw.beep);
                        beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        beep.start();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percent of time left: 45 of 60 seconds gives 75, matching
                            // the full bar of 100 set before the first tick.
                            progressBar.setProgress((int) ((float) remainingTime / gameConfig.time * 100));
                            timeView.setText(GameActivity.this.remainingTime + "");
                        }
                    });
                }
            }
        };
        // The first tick comes after one second, so a round lasts the chosen time.
        timer.schedule(timerTask,1000, 1000);

        // The flip sound player is created only if sounds are enabled at this point; nextWord
        // reads the same preference before starting it.
        if (((DataObjects)getApplication()).settings.getBoolean("pref_key_sounds", true)) mediaPlayer = MediaPlayer.create(this, R.raw.flipcard);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have their final size and position only after layout, so the resting x and width
        // are read here, and the first card is dealt once.
        if (!loaded) {
            cardWidth = viewCard.getWidth();
            cardX = viewCard.getX();
            // The discipline icon uses the card's width as its slide distance, not its own width.
            disWidth = viewCard.getWidth();
            disX = viewDiscipline.getX();
            viewCard.setAlpha(1);
            viewDiscipline.setAlpha(0.5f);
            nextWord();
            loaded = true;
        }
    }

    /**
     * Scales the card text to the card's height: for a 400 px card, top is 20, the word gets a 40
     * px default size and 20 px top padding, and the forbidden words get 20 px text placed 40, 80,
     * 120 and 160 px below the word's bottom edge.
     */
    void correctDisplay() {
        int top = viewCard.getHeight()/20;
        int wordSize = top*2;
        int bottomSize = top;

        viewWord.defaultTextSize = wordSize;
        viewWord.setPadding(0, top, 0, 0);
        viewWord.setText(viewWord.getText());

        // The separator is 1 dp high and sits 1/40 of the card height below the word, 10 px for a
        // 400 px card.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DPtoPIX(1));
        params.setMargins(0, viewWord.getPaddingTop() + viewWord.getHeight() + viewCard.getHeight() / 40, 0, 0);
        viewSeperator.setLayoutParams(params);

        viewForbidden1.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);
        viewForbidden1.setPadding(0, viewWord.getPaddingTop()+viewWord.getHeight() + bottomSize * 2, 0, 0);

        viewForbidden2.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);
        viewForbidden2.setPadding(0, viewWord.getPaddingTop()+viewWord.getHeight() + bottomSize * 4, 0, 0);

        viewForbidden3.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);
        viewForbidden3.setPadding(0, viewWord.getPaddingTop()+viewWord.getHeight() + bottomSize * 6, 0, 0);

        viewForbidden4.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);
        viewForbidden4.setPadding(0, viewWord.getPaddingTop()+viewWord.getHeight() + bottomSize * 8, 0, 0);
    }

    /**
     * Converts dp to pixels using the screen density, truncating the result: 1 dp at density 2.0
     * gives 2 px.
     */
    int DPtoPIX(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Only stops the countdown; the timer thread itself keeps running.
     */
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flip player exists only if sounds were enabled in onCreate. The timer is cancelled
        // separately, by finishRound and by the quit dialog.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Only recolours the button grey; its click listener still handles presses.
     */
    void disableFalseButton() {
        Button falseButton = (Button)findViewById(R.id.answer_false);
        falseButton.setBackgroundColor(0xFFAAAAAA);
    }

    /**
     * Hands the score, the outcome list and the word map to the shared GameConfig, opens the
     * result screen and closes this activity. The word still showing is counted as not guessed.
     */
    public void finishRound() {
        gameConfig.lastPoints = points;
        gameConfig.lastWordPoints = wordPoints;
        lastAskedWords.put(currentWord,false);
        gameConfig.lastAskedWords = lastAskedWords;
        Intent next = new Intent(thisActivity, GameInterResultActivity.class);
        thisActivity.startActivity(next);
        timer.cancel();
        finish();
    }

    /**
     * Draws random words until one not in allAskedWords comes up, then marks it seen. Once more
     * than 10000 draws have been made, the seen list is cleared and a notice is shown, so the loop
     * ends with the word just drawn. An empty words list makes nextInt throw.
     */
    public DataWord getWord() {
        DataWord w = null;
        int count = 0;
        while (w == null || gameConfig.allAskedWords.contains(w)) {
            w = gameConfig.words.get(random.nextInt(gameConfig.words.size()));
            if (count > 10000) {
                Toast.makeText(thisActivity, "Sie haben alle verfügbaren Worte bereits gesehen. Ab jetzt wiederholen sich die Begriffe.", Toast.LENGTH_LONG).show();
                gameConfig.allAskedWords.clear();
            }
            count++;
        }
        gameConfig.allAskedWords.add(w);
        return w;
    }

    /**
     * Starts a card change. Both buttons stay unclickable until the slide-in ends, so a shown word
     * cannot be answered twice.
     */
    public void nextWord() {
        if (((DataObjects)getApplication()).settings.getBoolean("pref_key_sounds", true)) mediaPlayer.start();
        button_false.setClickable(false);
        button_right.setClickable(false);
        // The listener replaces any earlier one; only the card animation reports its end, and each
        // end goes to animationFinished.
        cardAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (firstCard) {
            firstCard = false;
            movedIn = true; // No slide-out first: the end of this slide-in enables the buttons
            exchangeWord();
            moveCardIn();
        }
        else moveCardOut();
    }

    /**
     * After a slide-out it starts the slide-in, swaps in the next word and sets movedIn. After a
     * slide-in it clears movedIn and re-enables both buttons.
     */
    public void animationFinished() {
        if (!movedIn) {
            moveCardIn();
            exchangeWord();
            movedIn = true;
        }
        else {
            movedIn = false;
            button_false.setClickable(true);
            button_right.setClickable(true);
        }
    }

    public void exchangeWord() {
        this.currentWord = getWord();

        viewWord.setText(currentWord.getWord());
        viewWordDeck.setText(currentWord.getDeck().getTitle());
        // Forbidden slots the word has no term for are blanked; a word with more than four terms
        // shows only its first four.
        if (currentWord.getForbidden().size() >= 1) { viewForbidden1.setText(currentWord.getForbidden().get(0)); }
        else viewForbidden1.setText("");
        if (currentWord.getForbidden().size() >= 2) { viewForbidden2.setText(currentWord.getForbidden().get(1)); }
        else viewForbidden2.setText("");
        if (currentWord.getForbidden().size() >= 3) { viewForbidden3.setText(currentWord.getForbidden().get(2)); }
        else viewForbidden3.setText("");
        if (currentWord.getForbidden().size() >= 4) { viewForbidden4.setText(currentWord.getForbidden().get(3)); }
        else viewForbidden4.setText("");

        switch (currentWord.getDeck().getDiscipline()) {
            // The describe icon is drawn much fainter (0.15) than the pantomime and draw icons
            // (0.8).
            case DESCRIBE: viewDiscipline.setText(R.string.icon_describe);
                viewDiscipline.setAlpha(0.15f);
                break;
            case PANTOMIME: viewDiscipline.setText(R.string.icon_pantomime);
                viewDiscipline.setAlpha(0.8f);
                break;
            case DRAW: viewDiscipline.setText(R.string.icon_draw);
                viewDiscipline.setAlpha(0.8f);
                break;
        }


    }

    /**
     * Slides the card and the icon left to minus their widths over 200 ms, which takes them off
     * the left edge.
     */
    void moveCardOut() {
            cardAnimator.setDuration(200);
            cardAnimator.x(-cardWidth);
            cardAnimator.start();

            disAnimator.setDuration(200);
            disAnimator.x(-disWidth);
            disAnimator.start();
    }

    /**
     * Places the card to the right of its resting spot and animates it back. With cardX 16 and
     * cardWidth 300 it starts at x 332, one margin beyond the card's resting right edge.
     */
    void moveCardIn() {
        // Recomputes the text sizes for the new word before the card comes back into view.
        correctDisplay();

        viewCard.setX(cardX*2 + cardWidth);
            cardAnimator.setDuration(200);
            cardAnimator.x(cardX);
            cardAnimator.start();

        viewDiscipline.setX(disX*2 + disWidth);
            disAnimator.setDuration(200);
            disAnimator.x(disX);
            disAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Freezes the countdown while the quit dialog is open. Confirming returns to the main
        // screen without recording any results; declining resumes the countdown.
        paused = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sind Sie sicher, dass Sie das Spiel abbrechen möchten?")
                .setPositiveButton("Ja, Abbrechen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent next = new Intent(thisActivity, MainActivity.class);
                        thisActivity.startActivity(next);
                        timer.cancel();
                        thisActivity.finish();
                    }
                })
                .setNegativeButton("Nein, weiterspielen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        paused = false;
                    }
                });
        builder.create().show();
    }

}
