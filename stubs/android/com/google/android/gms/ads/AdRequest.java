/*
 * Stand-in for the ad request of Google's ad SDK, which is not rebuilt here: it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

  private AdRequest() {
  }

  public static class Builder {

    public Builder addTestDevice(String deviceId) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
