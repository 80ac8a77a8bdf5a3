/*
 * Callbacks from ADSAPI; each has an empty default, so implementers override only what they need.
 */
package com.p.inemu.adsapi.interfaces

import android.content.Context

interface ADSAPIListener{
    fun onSecond(){}
    fun onAdsInitialized(context: Context){}
    fun onAllowed(context: Context){}
    fun onAdsDisabled(){}
    fun onFullscreenAdShow(){}
}
