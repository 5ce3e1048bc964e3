// Stand-in for Play services ads (see com.google.android.gms.ads.AdView): names the network whose
// extras a request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
