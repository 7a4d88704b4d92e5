/*
 * Lists decks grouped under discipline header rows. The elements array, built by
 * DataObjects.createAdapterList, mixes Discipline values and DataDeck objects, and getView picks
 * the header or row layout by the element's type. Deck rows take their font and their download,
 * error and favorite icons from the shared DataObjects state.
 */
package de.PelbeRen.WordDeck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.PelbeRen.WordDeck.DataDeck.Discipline;

public class DeckManagerAdapter extends ArrayAdapter<Object> {
  
  private final Context context;

  public Object[] elements;
  private DataObjects dataobjects;
  
  public DeckManagerAdapter(Context context, DataDeck[] Pantomime, DataDeck[] Describe, DataDeck[] Draw, DataObjects dataObjects) {
    // The superclass gets its own array from a separate call; getCount and getView read only the
    // elements field, so updateData changes what is shown while the superclass array keeps its
    // initial content.
    super(context, R.layout.deckmanager_listrow, DataObjects.createAdapterList(Pantomime, Describe, Draw));
    this.context = context;
    dataobjects = dataObjects;
    
    elements = DataObjects.createAdapterList(Pantomime, Describe, Draw);
  }
  
  /**
   * Replaces the elements array read by getView and getCount.
   */
  public void updateData(DataDeck[] Pantomime, DataDeck[] Describe, DataDeck[] Draw) {
    // Only the array is replaced; nothing here notifies the list view, so the redraw depends on
    // the caller.
    elements = DataObjects.createAdapterList(Pantomime, Describe, Draw);
  }

  @Override
  public int getCount() {
    return elements.length;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is not reused; every call inflates a new row.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView;
    
    if (elements[position] instanceof DataDeck) {
      DataDeck deck = (DataDeck) elements[position]; 
      rowView = inflater.inflate(R.layout.deckmanager_listrow, parent, false);
      
      TextView textView = (TextView) rowView.findViewById(R.id.label);
      TextView textViewIcon = (TextView) rowView.findViewById(R.id.labelIcon);
      // The icon strings set below are drawn with the awesome typeface loaded in
      // DataObjects.onCreate.
      textViewIcon.setTypeface(this.dataobjects.awesome);
      
      switch (deck.getDiscipline()) {
	      case PANTOMIME: textViewIcon.setText(R.string.icon_pantomime); break;
	      case DRAW: textViewIcon.setText(R.string.icon_draw); break;
	      case DESCRIBE: textViewIcon.setText(R.string.icon_describe); break;
	      default: break;
      }

      ImageView imageErrorView = (ImageView) rowView.findViewById(R.id.errorIcon);
      ImageView imageDownView = (ImageView) rowView.findViewById(R.id.downIcon);
      ImageView imageFavoriteView = (ImageView) rowView.findViewById(R.id.favoriteIcon);
      
      textView.setText(deck.getTitle());
      // Check if deck is available offline, than add relevant icons:
      if (dataobjects.isOfflineAvailable(deck.getId())) {
        imageDownView.setImageResource(R.drawable.download);
      }
      // The error icon marks a deck that is downloaded but absent from the online list.
      if (dataobjects.isOfflineAvailable(deck.getId()) && dataobjects.isOnlineAvailable(deck.getId()) == false) {
        imageErrorView.setImageResource(R.drawable.error);
      }
      if (dataobjects.isFavorite(deck.getId())) {
        imageFavoriteView.setImageResource(R.drawable.favorite);
      }
    } else { // Display discipline headline
      rowView = inflater.inflate(R.layout.deckmanager_listheader, parent, false);
      TextView textView = (TextView) rowView.findViewById(R.id.textHeader);
      // Every element that is not a DataDeck is cast to Discipline; a MIX header sets no text and
      // keeps whatever the header layout shows.
      Discipline d = (Discipline) elements[position];
      switch (d) {
        case MIX: break;
        case PANTOMIME: textView.setText("Pantomime"); break;
        case DRAW: textView.setText("Malen"); break;
        case DESCRIBE: textView.setText("Beschreiben"); break;
      }
    }
    

    return rowView;
  }
  
}
