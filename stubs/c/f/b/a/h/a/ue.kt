// Stand-in for the Google Mobile Ads SDK's rewarded-ad reward: none is ever granted.
package c.f.b.a.h.a

class ue
