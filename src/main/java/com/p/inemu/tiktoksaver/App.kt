/*
 * Holds app-wide setup for ads, download history and in-app review. The first tryToInit configures
 * ADSAPI with test devices, a repeatable ad and a splash ad. It then registers this object as the
 * ADSAPI listener and starts ADSAPI initialization. When ADSAPI reports back through
 * onAdsInitialized, onInitialized flips isInitialized and calls ADSAPI.allow. Other helpers show
 * the repeatable ad, open the store page or the privacy page, and run the review flow. tryReview
 * relies on tryToInit having created reviewManager, and reports false otherwise.
 */
package com.p.inemu.tiktoksaver

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.p.inemu.adsapi.ADSAPI
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory

object App:ADSAPIListener {

     var isInitializing = false
     var isInitialized = false
     var isReview = false
     var isTestAds =  false
     var testDeviceList = mutableListOf<String>().apply{
          add("F6032AFFF4AB478FD4169F69ADD5D1EA")
          add("E3217A96B40443DDE78345389196A748")
          add("EA61E0AE4D62950BCF46852F2255FF1D")
          add("556452D17A2DC15A6B93306D5B4F9F52")
     }
     var repeatableAdInterval = 10
     var reviewManager:ReviewManager? = null

     fun tryToInit(activity: Activity){
          val applicationContext = activity.applicationContext
          // This sits outside the isInitializing guard, so it runs on every call, not just the
          // first.
          DownloadsHistory.tryToInit(applicationContext)

          // isInitializing is set and never cleared here, so the block below runs at most once per
          // process.
          if(!isInitializing){
               isInitializing = true
               reviewManager = ReviewManagerFactory.create(activity)

               isTestAds = false

               ADSAPI.apply {
                    isDebug = false
                    isTest = isTestAds
                    isTestDevices = true
                    // The qualifier is needed because inside apply the receiver is ADSAPI, which
                    // has its own testDeviceList.
                    this.testDeviceList = this@App.testDeviceList
                    addListener(this@App)
                    // The interval value is passed here once, so changing repeatableAdInterval
                    // later does not affect the registered ad.
                    simpleRepeatableAd("YOUR_REPEATABLE_AD_UNIT_ID", repeatableAdInterval)
                    simpleSplashAd(activity, "YOUR_SPLASH_AD_UNIT_ID", 5)
                    tryToInit(activity)
               }
          }
     }

     override fun onAdsInitialized(context: Context) {
         onInitialized(context)
     }

     fun onInitialized(context: Context) {
          // Both flags are checked so that allow runs only once and only after ADSAPI itself
          // reports initialized.
          if(!isInitialized && ADSAPI.isInitialized){
               isInitialized = true
               ADSAPI.allow(context)
          }
     }

     fun tryToShowRepeatableAd(activity: Activity, ignoreTimer: Boolean = false, onCompleteAction: ((Boolean)->Unit)? = null):Boolean{
          // The result is false when ADSAPI has no repeatable ad configured, because the safe call
          // yields null.
          return ADSAPI.simpleRepeatable?.tryToShow(activity, ignoreTimer, onCompleteAction)?:false
     }

     fun openGooglePlay(context: Context) {
          val packageName = context.applicationContext.packageName
          Log.e("App", "openGooglePlay packageName $packageName")
          // The market scheme targets the store app. If no activity handles it, the catch retries
          // with the web page for the same package.
          try {
               context.startActivity(
                    Intent(
                         Intent.ACTION_VIEW,
                         Uri.parse("market://details?id=$packageName")
                    )
               )
          } catch (anfe: ActivityNotFoundException) {
               context.startActivity(
                    Intent(
                         Intent.ACTION_VIEW,
                         Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
               )
          }
     }

     fun showPrivacyPolicy(context: Context) {
          context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/")))
     }

     fun tryReview(activity: Activity, onCompleteAction: ((Boolean)->Unit)?){
          // isReview works as a lock against overlapping flows. Every finishing path below resets
          // it so that a later call can start again.
          if(!isReview){
               isReview = true
               reviewManager?.also {reviewManager->
                    val requestReviewFlow = reviewManager.requestReviewFlow()
                    requestReviewFlow.addOnCompleteListener { task ->
                         if (task.isSuccessful) {
                              val reviewInfo = task.result
                              // Launching the review flow is posted to the main looper, since the
                              // completion listener gives no thread guarantee here.
                              val mainHandler = Handler(Looper.getMainLooper())
                              val runnable = Runnable {
                                   val flow = this@App.reviewManager!!.launchReviewFlow(activity, reviewInfo)
                                   // The callback gets true whatever the flow's task result is,
                                   // because the listener ignores its argument.
                                   flow.addOnCompleteListener { _->
                                        onCompleteAction?.invoke(true)
                                        isReview = false
                                   }
                              }
                              mainHandler.post(runnable)
                         }
                         else{
                              task.exception?.also{
                                   Log.e("tryReview", it.stackTraceToString())
                              }
                              onCompleteAction?.invoke(false)
                              isReview = false
                         }
                    }
               }?:let{
                    // reviewManager is still null when tryToInit was never called, so the caller
                    // is told false right away.
                    onCompleteAction?.invoke(false)
                    isReview = false
               }
          }
     }
}
