/*
 * Holds the settings and running state of one game, shared through the application object.
 * GameActivity reads the time, skip limit and word pool from it and writes each round's score and
 * outcomes back for the result screen.
 */
package de.PelbeRen.WordDeck;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameConfig implements Serializable {
    int time = 60;
    int skippableWords = 9999;
    int teamNumber = 2;
    List<String> teamNames = new ArrayList<String>();
    int neededPoints = 50;
    enum Modus {Classic, Hard, Extreme};
    DataDeck.Discipline discipline;
    int[] points;
    int[] roundCount;
    int currentTeam = 0;
    List<DataWord> words = new ArrayList<DataWord>();
    List<Boolean> lastWordPoints = new ArrayList<Boolean>();

    List<DataWord> allAskedWords = new ArrayList<DataWord>();
    int lastPoints;
    HashMap<DataWord,Boolean> lastAskedWords;

    GameConfig() {}
}
