// Stand-in for the AdMob mediation adapter class, which only keys network extras on an AdRequest.
package com.google.ads.mediation.admob

class AdMobAdapter
