// Stand-in for the Google Mobile Ads SDK's rewarded video ad listener. b(code) is the failed
// load, a(reward) the reward; the others are the ad's life-cycle events.
package c.f.b.a.a.t

import c.f.b.a.h.a.ue

interface c_2 {
    fun a(reward: ue?)
    fun m()
    fun I()
    fun F()
    fun H()
    fun l()
    fun b(code: Int)
    fun M()
}
