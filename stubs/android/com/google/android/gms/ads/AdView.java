/*
 * Stand-in for the banner view of Google's ad SDK, which is not rebuilt here: a view that shows
 * nothing. A requested ad never arrives, so the view stays loading.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  private boolean loading;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
    loading = true;
  }

  public boolean isLoading() {
    return loading;
  }
}
