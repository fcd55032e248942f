// Stand-in for Google Mobile Ads' AdMobAdapter: the AdMob network whose request extras (such as
// "npa") are keyed by this class.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
