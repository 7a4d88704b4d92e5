/*
 * Stand-in for the ad listener of Google's ad SDK, which is not rebuilt here: no ad ever loads,
 * so none is ever closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

  public void onAdClosed() {
  }
}
