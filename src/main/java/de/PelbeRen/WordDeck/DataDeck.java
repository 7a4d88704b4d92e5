/*
 * Holds the metadata the server lists for one deck, fixed when it is built; only the id, title and
 * discipline can be read back, which is what the deck manager needs to list, group, tap and
 * download decks.
 */
package de.PelbeRen.WordDeck;

import java.io.Serializable;
import java.util.Date;

/**
 * A word deck as the server lists it. Serializable, because the saved GameConfig holds its words.
 */
public class DataDeck implements Serializable {

  /**
   * MIX is one of the main menu's four game buttons, while the deck manager builds its lists for
   * the other three disciplines only.
   */
  public enum Discipline {
    PANTOMIME, DRAW, DESCRIBE, MIX
  }

  public enum Language {
    DE, EN
  }

  private int id;
  private String title;
  private String description;
  private int userid;
  Discipline discipline;
  private Language language;
  private Date creation;
  private Date modification;
  private int size;

  public DataDeck(int id, String title, String description, int userid, Discipline discipline, Language language,
      Date creation, Date modification, int size) {
    this.id = id;
    this.title = title;
    this.description = description;
    this.userid = userid;
    this.discipline = discipline;
    this.language = language;
    this.creation = creation;
    this.modification = modification;
    this.size = size;
  }

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public Discipline getDiscipline() {
    return discipline;
  }
}
