/*
 * Holds process-wide ad state as a singleton: test and default ad unit IDs, the consent flag
 * isAllowed, an ads-enabled flag saved in SharedPreferences, and a list of ADSAPIListener objects
 * that receive its events. tryToInit must run first, because it creates prefs, which
 * wasBeenDisabled reads and writes; it then starts the Mobile Ads SDK and a one-second ticker.
 * allow and tryToDisableAds change the enabled and allowed flags and notify listeners, and a
 * disable is saved only once isAllowed is true. Every broadcast iterates a copy of listeners, so a
 * listener may remove itself during its own callback.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

object ADSAPI{
    var isTest:Boolean=true
    var testDeviceList:List<String> = listOf()
    var isDebug:Boolean = true
    val testBannerAdUnit="ca-app-pub-3940256099942544/6300978111"
    val testRewardedAdUnit="ca-app-pub-3940256099942544/5224354917"
    val testInterstitialAdUnit="ca-app-pub-3940256099942544/1033173712"
    val testNativeAdUnit="ca-app-pub-3940256099942544/2247696110"
    var defaultBannerAdUnit:String="ca-app-pub-3940256099942544/6300978111"
    var defaultRewardedAdUnit:String="ca-app-pub-3940256099942544/5224354917"
    var defaultInterstitialAdUnit:String="ca-app-pub-3940256099942544/1033173712"
    var defaultNativeAdUnit:String="ca-app-pub-3940256099942544/2247696110"
    var isAdsEnabled:Boolean = true
    /**
     * Set by tryToDisableAds or restored from prefs, so allow() can tell a disable requested by
     * the app from the default state.
     */
    private var isDisabledFromApp:Boolean=false

    var prefs: SharedPreferences? =null
    // Persisted across launches so disabled ads stay disabled
    var wasBeenDisabled: Boolean
        get() = prefs!!.getBoolean("ads was been disabled",false)
        set(value) {
            // commit writes synchronously on the calling thread, and prefs must already be set by
            // tryToInit or the !! throws NullPointerException.
            prefs!!.edit().putBoolean("ads was been disabled",value).commit()
        }

    var isAllowed:Boolean = false
    var isInitializing:Boolean = false
    var isInitialized:Boolean = false
    var isTestDevices:Boolean = false
    var listeners:MutableList<ADSAPIListener> = mutableListOf()

    fun tryToInit(context: Context){
        // Blocks a second start while the SDK start is pending, because isInitializing is cleared
        // only inside the initialize callback.
        if(!isInitializing){
            isInitializing=true

            prefs = context.applicationContext.getSharedPreferences("ADSAPI by inemu",Context.MODE_PRIVATE)
            // Example: if an earlier run stored true, isAdsEnabled starts false and
            // isDisabledFromApp starts true, so allow() will broadcast the disable again.
            isAdsEnabled = !wasBeenDisabled
            isDisabledFromApp = wasBeenDisabled

            if(isTestDevices){
                val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build()
                MobileAds.setRequestConfiguration(configuration)
            }

            MobileAds.initialize(context.applicationContext){
                isInitialized=true
                isInitializing=false
                listeners.toList().forEach {
                    it.onAdsInitialized(context.applicationContext)
                }
            }
            resumeTimer()
        }
    }

    fun allow(context: Context){
        if(!isAllowed){
            isAllowed=true
            // Example: tryToDisableAds called before consent set isAdsEnabled to false but skipped
            // the listeners and storage; calling it again now that isAllowed is true notifies
            // listeners and saves the flag.
            if(isDisabledFromApp){
                if(!isAdsEnabled) tryToDisableAds()
            }else{
                // Without an earlier disable, consent turns ads on and clears the stored flag,
                // which needs prefs, so tryToInit must have run.
                isAdsEnabled=true
                wasBeenDisabled=false
            }

            listeners.toList().forEach {
                it.onAllowed(context)
            }
        }
    }

    fun tryToDisableAds(){
        isAdsEnabled=false
        isDisabledFromApp=true
        if(isAllowed) {
            listeners.toList().forEach { it.onAdsDisabled() }
            // This always stores true, because isAdsEnabled was set false a few lines above.
            wasBeenDisabled=!isAdsEnabled
        }
    }

    var simpleRepeatable:SimpleRepeatableAd?=null
    fun simpleRepeatableAd(adUnit:String="",intervalSec:Int=60){
        // Each call replaces the instance held in simpleRepeatable.
        simpleRepeatable=SimpleRepeatableAd(adUnit,intervalSec)
    }

    var simpleSplash: SimpleSplashAd?=null
    fun simpleSplashAd(activity: Activity,adUnit: String="",delaySec:Int=5){
        simpleSplash=SimpleSplashAd(WeakReference(activity),adUnit,delaySec)
    }

    var simpleRewarded:SimpleRewardedAd? = null
    fun simpleRewardedAd(adUnit:String="",intervalSec:Int=60, destroyIfAdsDisabled:Boolean=false){
        simpleRewarded=SimpleRewardedAd(adUnit,intervalSec,destroyIfAdsDisabled)
    }

    var isTimerActive:Boolean=false
    var timer: Timer?=null
    fun pauseTimer(){
        isTimerActive=false
        // A cancelled java.util.Timer cannot schedule again, so it is dropped and resumeTimer
        // builds a new one.
        if(timer!=null) timer!!.cancel()
        timer=null
    }
    // Notifies listeners with onSecond on the main thread once per second
    fun resumeTimer(){
        isTimerActive=true
        if(timer!=null) timer!!.cancel()
        timer=Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's own background thread, so each tick is posted
                    // to the main looper; the first tick comes 1000 ms after resumeTimer, then
                    // every 1000 ms.
                    Handler(Looper.getMainLooper()).post{
                        listeners.toList().forEach {
                            it.onSecond()
                        }
                    }
                }
            }, 1000, 1000)
        }
    }

    fun onFullscreenAdShowInvoke(){
        listeners.toList().forEach {
            it.onFullscreenAdShow()
        }
    }

    fun invokeEventOnAdsDisabled(){
        listeners.toList().forEach {
            it.onAdsDisabled()
        }
    }

    fun addListener(listener: ADSAPIListener){
        listeners.add(listener)
    }
    fun removeListener(listener: ADSAPIListener){
        listeners.remove(listener)
    }
}
