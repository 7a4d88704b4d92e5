/*
 * Keeps app-wide state in one Application object: preferences, the icon font, the online and
 * offline deck lists, words by deck id, favorite ids and the game config. onCreate creates empty
 * collections, then fills them from JSON files in internal storage. It reads onlineDecks.json,
 * then offlineDecks.json, writing an empty one if it is missing, then favorites.json. Each "decks"
 * array element wraps a "deck" object. Loading the offline list also loads each deck's words from
 * deck-<id>.json. saveDownloadedDeck and removeOfflineDeck rewrite offlineDecks.json and then
 * reload the offline list. Most failures are printed and swallowed, so callers get no error
 * signal.
 */
package de.PelbeRen.WordDeck;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.PelbeRen.WordDeck.DataDeck.Discipline;

public class DataObjects extends Application {

	// Application specific settings
	public String serverURL = "https://www.cardgame-server.example";
	public String loginPrefs = "loginPrefs";
	public boolean enableAds = true; // Enable ads
	public boolean enableLogin = false; // Enable user login
	public int notificationId = 1;

  public SharedPreferences settings;

  public Typeface awesome;
  public List<Integer> favoriteIds;

  public GameConfig gameConfig; // Holds current game configuration
  public AssetManager am;
  
  // Words of the downloaded decks, by deck id
  public HashMap<Integer, List<DataWord>> words;

	// List of available and downloaded (ready to play) decks for the user
  public List<DataDeck> onlineDecks;
  public List<DataDeck> offlineDecks;
  
  public void onCreate() {
  	settings = PreferenceManager.getDefaultSharedPreferences(this);
    super.onCreate();
    am = getAssets();
    
    gameConfig = new GameConfig();
    awesome = Typeface.createFromAsset(am, "awesome.ttf");

    // Initialize global lists
    onlineDecks = new ArrayList<DataDeck>();
    offlineDecks = new ArrayList<DataDeck>();
    favoriteIds = new ArrayList<Integer>();
    // The words map must exist before loadDecks(OFFLINE) below, which adds an empty list per deck
    // and fills it through loadWords.
    words = new HashMap<Integer, List<DataWord>>();

    // Load deck information needed form files
    if (getFileStreamPath("onlineDecks.json").exists()) {
      loadDecks(DeckLocation.ONLINE);
    }
    
    // When the file is missing, an empty decks array is written so later reads of
    // offlineDecks.json find a parsable file; offlineDecks stays the empty list created above.
    if (getFileStreamPath("offlineDecks.json").exists() == false) {
    	try {
				FileOutputStream fos = openFileOutput("offlineDecks.json", Context.MODE_PRIVATE);
				String raw = "{\"decks\":[]}";
				byte[] buffer = raw.getBytes();
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    } else {
    	loadDecks(DeckLocation.OFFLINE);
    }
    
    // Without the file favoriteIds stays empty, so isFavorite returns false for every id.
    if (getFileStreamPath("favorites.json").exists()) {
      loadFavorites();
    }
  }
  
  // Get a deck and return it for further use. Return null if not found
  public DataDeck getOnlineDeck(int id) {
  	return getDeck(id, onlineDecks);
  }
  
  /**
   * Linear scan returning the first deck with a matching id; used for both the online and the
   * offline list.
   */
  public DataDeck getDeck(int id, List<DataDeck> decklist) {
  	for (DataDeck d : decklist) {
			if (d.getId() == id) {
				return d;
			}
		}
		return null;
  }
  
  // Decides whether we need ads or not. If not they get removed, if we need them they get loaded
  public void checkAds(View adscontainer, View admobAds) {
  	// The casts require adscontainer to be a LinearLayout and admobAds an AdView, or they throw
  	// ClassCastException.
  	if (enableAds == false) {
			((LinearLayout) adscontainer).removeView(admobAds);
		} else {
	    AdView mAdView = (AdView) admobAds;
	      AdRequest adRequest = new AdRequest.Builder().build();
	      mAdView.loadAd(adRequest);
		}
    
  }
  
  // Method returns words hashmap by the selected discipline decks
  public HashMap<Integer, List<DataWord>> disciplineWords(Discipline d) {
  	// Each matching offline deck id maps to the same list object held in words, not a copy; MIX
  	// selects every offline deck, and a deck with no words entry maps to null.
  	HashMap<Integer, List<DataWord>> selectedWords = new HashMap<Integer, List<DataWord>>();
    for (DataDeck currD : offlineDecks) { // Check every deck
      if (currD.getDiscipline() == d || d == Discipline.MIX) { // Filter discipline
        selectedWords.put(currD.getId(), words.get(currD.getId()));
      }
    }
    return selectedWords;
  }

  // Pre-filtering decks by selected discipline
  public List<DataDeck> disciplineDecks(Discipline d) {
    // Same filter as disciplineWords, but collects the deck objects instead of their words.
    List<DataDeck> selectedDecks = new ArrayList<DataDeck>();
    
    Discipline deckDiscipline;
    
    for (DataDeck currD : offlineDecks) { // Check every deck
      deckDiscipline = currD.getDiscipline();  // Read deck discipline
      if (deckDiscipline == d || d == Discipline.MIX) { // Filter discipline
        selectedDecks.add(currD);
      }
    }
    return selectedDecks;
  }

  // Saves an online deck as downloaded/available to json
  public void saveDownloadedDeck(int id) {
    // Reads offlineDecks.json into one buffer sized by available(), appends the entry from
    // onlineDecks.json with this id, writes the whole object back and reloads the offline list.
    // Nothing checks whether the id is already listed, so a second call appends a second entry.
    try {
      FileInputStream fis = openFileInput("offlineDecks.json");
      int size = fis.available();
      byte[] buffer = new byte[size];
      fis.read(buffer);
      fis.close();
      
      String s = new String(buffer, "UTF-8");
      JSONObject object = new JSONObject(s);
      JSONArray arr = object.getJSONArray("decks");
      JSONObject deckInfo = getOnlineDeckInfo(id);
      if (deckInfo == null) return; // Not listed online: the file gets no null entry
      arr.put(deckInfo);
      
      // DELETE AND REBUILD FILE
			File dir = getFilesDir();
			File file = new File(dir + "/" + "offlineDecks.json");
			file.delete();

      FileOutputStream fos = openFileOutput("offlineDecks.json", Context.MODE_PRIVATE);
    	fos.write(object.toString().getBytes());
    	fos.close();
    	// The reload also runs loadWords for the new id, so deck-<id>.json should already be on
    	// disk; otherwise that deck's word list ends up empty.
    	loadDecks(DeckLocation.OFFLINE); // Reload all decks in offline library
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The delete sits in its own try, so a failed delete still lets the write run. writeObject uses
   * Java serialization, so GameConfig must be Serializable or the exception is printed and nothing
   * is saved.
   */
  public void saveGameConfig() {
  	try {
    	File dir = this.getFilesDir();
    	File file = new File(dir + "/" + "gameConfig.object");
    	file.delete();
    } catch (Exception e) {
      e.printStackTrace();
    }
  	
  	try {
    	FileOutputStream fos = openFileOutput("gameConfig.object", Context.MODE_PRIVATE);
    	ObjectOutputStream os = new ObjectOutputStream(fos);
    	os.writeObject(gameConfig); // write the class as an 'object'
      os.close();
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * On a missing file or any read failure the current gameConfig, the fresh one from onCreate,
   * stays in place.
   */
  public void loadGameConfig() {
  	 try (FileInputStream fis = openFileInput("gameConfig.object")) {
       ObjectInputStream is = new ObjectInputStream(fis);
       gameConfig = (GameConfig) is.readObject();
       is.close();
   } catch (Exception e) {
       e.printStackTrace();
   }
  }
  
  // Get information for an online deck as json object
  public JSONObject getOnlineDeckInfo(int id) {
    // Returns the whole array element, the wrapper holding "deck", so saveDownloadedDeck appends
    // it in the wrapped form loadDecks expects. Returns null when no id matches or reading or
    // parsing fails.
    try {
      FileInputStream fis = openFileInput("onlineDecks.json");
      int size = fis.available();
      byte[] buffer = new byte[size];
      fis.read(buffer);
      fis.close();
 
      String s = new String(buffer, "UTF-8");
      JSONObject object = new JSONObject(s);
      JSONArray arr = object.getJSONArray("decks");
      
      for (int i = 0; i < arr.length(); i++) {
        JSONObject jsonDeck = arr.getJSONObject(i).getJSONObject("deck");
        if (jsonDeck.getInt("id") == id) {
          return arr.getJSONObject(i);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  // Remove (delete) a downloaded offline deck
  public void removeOfflineDeck(int id) {
    try {
      FileInputStream fis = openFileInput("offlineDecks.json");
      int size = fis.available();
      byte[] buffer = new byte[size];
      fis.read(buffer);
      fis.close();
      
      String s = new String(buffer, "UTF-8");
      JSONObject object = new JSONObject(s);
      JSONArray arr = object.getJSONArray("decks");
      
      // Each match builds its replacement from the unchanged arr. When an id occurs twice, for
      // example at indexes 0 and 1, the written array keeps the first entry and drops only the
      // later one.
      for (int i = 0; i < arr.length(); i++) {
	      JSONObject jsonDeck = arr.getJSONObject(i).getJSONObject("deck");
	      if (jsonDeck.getInt("id") == id) {
	        object.remove("decks");
	        object.put("decks", remove(i, arr));
	      }
      }
      
  		// DELETE AND REBUILD OFFLINE DECK FILE WITHOUT THE CURRENT VERSION OF THE DECK
    	File dir = this.getFilesDir();
    	File file = new File(dir + "/" + "offlineDecks.json");
    	file.delete();
      
      FileOutputStream fos = openFileOutput("offlineDecks.json", Context.MODE_PRIVATE);
      fos.write(object.toString().getBytes());
      fos.close();
      
      // DELETE WORD FILE FROM LOCAL STORAGE
    	dir = this.getFilesDir();
    	// The deck's word file is deleted along with its listing.
    	file = new File(dir + "/" + "deck-" + id + ".json");
    	file.delete();
      
    	loadDecks(DeckLocation.OFFLINE); // Reload all decks in offline library
    	// loadDecks only adds words entries for decks still listed and never drops old ones, so
    	// the removed deck's entry is dropped here.
    	words.remove(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // HELPER
  public static JSONArray remove(int idx, JSONArray from) {
	    List<JSONObject> objs = asList(from);
	    objs.remove(idx);
	
	    JSONArray ja = new JSONArray();
	    for (JSONObject obj : objs) {
	        ja.put(obj);
	    }
	
	    return ja;
	}

  // HELPER
	public static List<JSONObject> asList(JSONArray ja) {
	    int len = ja.length();
	    ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
	    for (int i = 0; i < len; i++) {
	        // optJSONObject yields null for elements that are not objects, and these are left out.
	        JSONObject obj = ja.optJSONObject(i);
	        if (obj != null) {
	            result.add(obj);
	        }
	    }
	    return result;
	}

  /**
   * Selects which list and which file loadDecks works on.
   */
  enum DeckLocation {
    ONLINE, OFFLINE
  }

  // Transfer JSON information to Deck objects and put them to lists
  public void loadDecks(DeckLocation deckLocation) {
    DataDeck deck;
  	try {
      String loca; // File location
      
      // Reset lists
      if (deckLocation == DeckLocation.ONLINE) {
        onlineDecks = new ArrayList<DataDeck>();
        loca = "onlineDecks";
      } else {
        offlineDecks = new ArrayList<DataDeck>();
        loca = "offlineDecks";
      }

      // When rawToString fails it returns null, parsing then throws, and the catch below leaves
      // the list empty.
      JSONObject object = new JSONObject(rawToString(loca + ".json"));
      JSONArray arr = object.getJSONArray("decks");
            
      for (int i = 0; i < arr.length(); i++) {
        JSONObject jsonDeck = arr.getJSONObject(i).getJSONObject("deck");
        // creation and modification are read as long values and passed to Date as epoch
        // milliseconds.
        deck = new DataDeck(jsonDeck.getInt("id"), jsonDeck.getString("title"), jsonDeck.getString("description"), jsonDeck.getInt("userid"),
            Discipline.valueOf(jsonDeck.getString("discipline")), DataDeck.Language.valueOf(jsonDeck.getString("language")),
            new Date(jsonDeck.getLong("creation")), new Date(jsonDeck.getLong("modification")), jsonDeck.getInt("size"));

        // Put deck away in the correct list
        if (deckLocation == DeckLocation.ONLINE) {
          onlineDecks.add(deck);
        } else {
          offlineDecks.add(deck);
          // An existing list is kept rather than replaced, so loadWords clears and refills the
          // same object that maps from disciplineWords may already hold.
          if (words.keySet().contains(deck.getId()) == false) {
          	// Words for this deck are not yet loaded
          	words.put(deck.getId(), new ArrayList<DataWord>());
          }
          loadWords(deck.getId());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
	}

  // Transfers favorites information in a favoriteIds list
  public void loadFavorites() {
    // favoriteIds is replaced only after the file parses and has a "decks" array; each id is read
    // from the element's "deck" object.
    try {
      JSONObject object = new JSONObject(rawToString("favorites.json"));
      JSONArray arr = object.getJSONArray("decks");
      favoriteIds = new ArrayList<Integer>();
            
      for (int i = 0; i < arr.length(); i++) {
        JSONObject jsonDeck = arr.getJSONObject(i).getJSONObject("deck");
        favoriteIds.add(jsonDeck.getInt("id"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Read out the content of a local file (offline) to a string
  public String rawToString(String filename) {
    // Reads the whole file in one call into a buffer sized by available() and decodes it as UTF-8;
    // returns null on any failure.
    String s = null;

    try {
      FileInputStream fis = openFileInput(filename);
      int size = fis.available();
      byte[] buffer = new byte[size];
      fis.read(buffer);
      fis.close();
      s = new String(buffer, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return s;
  }

  /**
   * Expects a words entry for id, which loadDecks creates. The deck reference comes from
   * offlineDecks, where loadDecks puts the deck before its words are loaded.
   */
  public void loadWords(int id) {
    try {
    	DataDeck deck = getDeck(id, offlineDecks);
    	// clear any content of the current actual located words
    	words.get(id).clear();
    	System.out.println(words.get(id).size());
    	
      String loca = "deck-" + id;      
      JSONObject object = new JSONObject(rawToString(loca + ".json"));
      JSONArray arr = object.getJSONArray("words");
      
      for (int i = 0; i < arr.length(); i++) {
        JSONObject jsonDeck = arr.getJSONObject(i).getJSONObject("word");
        List<String> forbidden = new ArrayList<String>();
        // Add forbidden words to list
        if (jsonDeck.isNull("forbidden0") == false) {
          forbidden.add(jsonDeck.getString("forbidden0"));
        }
        if (jsonDeck.isNull("forbidden1") == false) {
          forbidden.add(jsonDeck.getString("forbidden1"));
        }
        if (jsonDeck.isNull("forbidden2") == false) {
          forbidden.add(jsonDeck.getString("forbidden2"));
        }
        if (jsonDeck.isNull("forbidden3") == false) {
          forbidden.add(jsonDeck.getString("forbidden3"));
        }
        
        // Each word keeps the deck object from offlineDecks, or null if the id is not in that
        // list.
        DataWord word = new DataWord(jsonDeck.getInt("id"), jsonDeck.getString("word"), forbidden, deck);
        words.get(id).add(word);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  // Get an online deck by id, null if not found
  DataDeck getDeck(int id) {
  	for (DataDeck d : onlineDecks) {
      if (id == d.getId()) {
        return d;
      }
    }
  	return null;
  }
  
  boolean isOfflineAvailable(int id) {
    for (DataDeck d : offlineDecks) {
      if (d.getId() == id) {
        return true;
      }
    }
    return false;
  }
  
  boolean isOnlineAvailable(int id) {
    for (DataDeck d : onlineDecks) {
      if (d.getId() == id) {
        return true;
      }
    }
    return false;
  }

  boolean isFavorite(int id) {
    return favoriteIds.contains(id);
  }
  
  /**
   * Online decks come first, then offline decks not found online, so a deck in both lists appears
   * once, as its online object. With online ids [1, 2] and offline ids [2, 3] the result holds 1,
   * 2 (online), 3.
   */
  List<DataDeck> getOnAndOfflineDecks() {
    List<DataDeck> result = new ArrayList<DataDeck>();
    for (DataDeck d : onlineDecks) {
      result.add(d);
    }
    for (DataDeck d : offlineDecks) {
      if (isOnlineAvailable(d.getId()) == false) {
        result.add(d);
      }
    }
    return result;
  }
  
  /**
   * Exact match only: unlike disciplineDecks, passing MIX selects only decks whose discipline is
   * MIX.
   */
  public static List<DataDeck> filterDeck(List<DataDeck> decks, Discipline discipline) {
    List<DataDeck> result = new ArrayList<DataDeck>();
    for (DataDeck d : decks) {
      if (d.discipline == discipline) {
        result.add(d);
      }
    }
    return result;
  }
  
  /**
   * Output order is PANTOMIME, DRAW, DESCRIBE whatever the parameter order, and each header is
   * added even when its array is empty. With Pantomime [a, null], Describe [] and Draw [b] the
   * result is [PANTOMIME, a, DRAW, b, DESCRIBE].
   */
  public static Object[] createAdapterList(DataDeck[] Pantomime, DataDeck[] Describe, DataDeck[] Draw) {
    List<Object> elementsList = new ArrayList<Object>();
    
    elementsList.add(Discipline.PANTOMIME); 
    for (DataDeck d : Pantomime) { if (d != null) { elementsList.add(d); } }
    elementsList.add(Discipline.DRAW); 
    for (DataDeck d : Draw) { if (d != null) { elementsList.add(d); } }
    elementsList.add(Discipline.DESCRIBE);
    for (DataDeck d : Describe) { if (d != null) { elementsList.add(d); } }
    
    Object[] elements = new Object[elementsList.size()];
    elementsList.toArray(elements);
    
    return elements;
  }
  
  public void sendTokenToServer(String regId) {
    SharedPreferences prefs = getSharedPreferences(loginPrefs, Context.MODE_PRIVATE); 
  	// JSONObject.quote adds quotes and escapes both values; with no stored email the user field is
  	// an empty string.
  	String json = "{\"token\":" + JSONObject.quote(regId) + ", \"user\":" + JSONObject.quote(prefs.getString("email", "")) + "}";
  	
  	// ApiConnector receives the JSON body and runs with the gcmtoken endpoint URL.
  	ApiConnector downloadTask = new ApiConnector(null, null, null, null, null, json);
  	downloadTask.execute(new String[] {serverURL + "/api/gcmtoken"});
  }
  
}
