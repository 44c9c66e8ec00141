package app.actions

import android.util.Log
import c.f.b.a.a.t.c_2
import c.f.b.a.h.a.ue

class RewardedVideoListener : c_2 {

    val TAG = "VideoAdListener"

    override fun a(reward: ue?) {
    }


    override fun m() {

    }

    override fun I() {

    }

    override fun F() {

    }

    override fun H() {

    }

    override fun l() {
    }

    /**
     * The only callback with an effect: it logs the failure code under TAG.
     */
    override fun b(code: Int) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad. Code = $code")

    }

    override fun M() {

    }

}
