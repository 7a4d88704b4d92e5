/*
 * Shows a five-slide tutorial using the AppIntro library. Pressing skip or done marks the tutorial
 * as seen in the app's settings and returns to MainActivity.
 */
package de.PelbeRen.WordDeck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every slide uses the same background color; the bar and separator below use a lighter
        // shade.
        addSlide(AppIntroFragment.newInstance("Willkommen.", "Schön, dass du auch dabei bist. Kleine Anleitung gefällig?",
                R.drawable.logo, Color.parseColor("#400040")));

        addSlide(AppIntroFragment.newInstance("1. Schritt", "Lade dir in der Deck Verwaltung die Begriff-Kategorien herunter, die dich interessieren.",
                R.drawable.tutorial_deckverwaltung, Color.parseColor("#400040")));

        addSlide(AppIntroFragment.newInstance("2. Schritt", "Das Spiel kann los gehen. Bildet 2-4 Teams. Die Teams spielen gegeneinander und der Reihe herum.",
                R.drawable.tutorial_newgame, Color.parseColor("#400040")));

        addSlide(AppIntroFragment.newInstance("3. Schritt", "Das Team, das dran ist, erklärt/malt/mimt so viele Begriffe wie möglich und klickt jeweils an, ob der Begriff erraten wurde.",
                R.drawable.tutorial_spiel, Color.parseColor("#400040")));

        addSlide(AppIntroFragment.newInstance("4. Schritt", "Wer zuerst die benötigte Punktzahl erreicht, gewinnt!",
                R.drawable.logo, Color.parseColor("#400040")));

        setBarColor(Color.parseColor("#6F006F"));
        setSeparatorColor(Color.parseColor("#6F006F"));

        showSkipButton(true);
        setProgressButtonEnabled(true);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        commitAndSkip();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        commitAndSkip();
    }

    /**
     * Only delegates; kept as a hook for slide changes.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Clears the tutorial preference with commit, which writes synchronously before the activity
     * switch, then reuses the existing main screen and closes the intro.
     */
    public void commitAndSkip() {
        ((DataObjects) getApplication()).settings.edit().putBoolean("pref_key_tutorial", false).commit();

        // Back to the main screen that opened the tutorial, instead of a second one on top
        Intent gotoMainActivity = new Intent(this, MainActivity.class);
        gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoMainActivity);
        // Removes the intro from the back stack so that back does not return to it.
        finish();
    }
}
