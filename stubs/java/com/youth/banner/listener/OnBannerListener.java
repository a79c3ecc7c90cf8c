// Stand-in for the youth Banner library (not served here): only the members this app calls.
package com.youth.banner.listener;

/** Told which page was on screen when the banner was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
