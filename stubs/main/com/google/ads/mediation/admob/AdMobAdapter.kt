// Stand-in for the AdMob mediation adapter (play-services-ads 19.x is not served): only the class,
// which keys the network extras of an ad request.
package com.google.ads.mediation.admob

class AdMobAdapter
