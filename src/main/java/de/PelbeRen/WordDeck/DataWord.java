package de.PelbeRen.WordDeck;

import java.io.Serializable;
import java.util.List;

/**
 * A word of a deck with its forbidden words. Serializable, because the saved GameConfig holds it.
 */
public class DataWord implements Serializable {

  private int id;
  private String word;
  private List<String> forbidden;
  private DataDeck deck;

  public DataWord(int id, String word, List<String> forbidden, DataDeck deck) {
    this.id = id;
    this.word = word;
    this.forbidden = forbidden;
    this.deck = deck;
  }

  public String getWord() {
    return word;
  }

  public List<String> getForbidden() {
    return forbidden;
  }

  public DataDeck getDeck() {
    return deck;
  }
}
