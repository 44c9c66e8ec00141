// Stand-in for the Google Mobile Ads SDK's rewarded-ad reward: none is ever granted.
package com.google.android.gms.ads.reward

/**
 * Has no type or amount, unlike the SDK's RewardItem.
 */
class RewardItem
