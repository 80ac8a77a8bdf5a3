/*
 * Hosts the app's main screen: a three-page pager with a bottom tab bar, a blurred side drawer,
 * header buttons and an exit dialog that can carry a native ad. onCreate wires everything once.
 * The pager's page-change callback keeps the tab highlight and the title in step with the visible
 * page. The tab buttons and side menu only move the pager or start other screens. The native ad
 * and the exit dialog are created separately and meet in whichever callback runs second, so the ad
 * reaches the dialog whether it loads before or after the dialog opens.
 */
package com.p.inemu.tiktoksaver.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.nativead.NativeAd
import com.p.inemu.adsapi.SimpleNativeAd
import com.p.inemu.tiktokapi.InemuTikTokApiUtils
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import com.p.inemu.tiktoksaver.ui.dialogs.DialogExit
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageDownloads
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageHot
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageMain
import com.p.inemu.tiktoksaver.ui.views.SideMenu
import com.p.inemu.ui.SystemUi
import com.p.inemu.ui.UniversalTabsAdapter

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

class ActivityMain : AppCompatActivity() {

    companion object {

        /**
         * Held in the companion object, so this flag and urlFromSend are shared by every instance
         * and outlive any single activity.
         */
        var isUrlFromSend = false;

        var urlFromSend = "";

    }

    var drawerLayout: DrawerLayout? = null;
    var sideMenuBlurView: BlurView? = null;
    var sideMenu: SideMenu? = null;
    var header: View? = null;
    var buttonSideMenu: View? = null;
    var textTitle: TextView? = null;
    var buttonTikTok: View? = null;
    var buttonGuide: View? = null;
    var viewPager: ViewPager2? = null;
    var buttonTabs: MutableList<View> = mutableListOf();
    var buttonTabsContents: MutableList<View> = mutableListOf();
    /**
     * Stays -1 until the pager reports its first selected page; afterwards it is always an index
     * into buttonTabsContents.
     */
    var currentPage = -1;

    /**
     * Reassigned by the adapter factory each time it builds a page, so each of these three fields
     * refers to the most recently created fragment for its position.
     */
    var pageMain: FragmentPageMain? = null;
    var pageDownloads: FragmentPageDownloads? = null;
    var pageHot: FragmentPageHot? = null;

    /**
     * Caches the loaded ad so that a dialog opened after loading can receive it in onBackPressed.
     */
    var nativeAdExit: NativeAd? = null;
    var simpleNativeAdExit: SimpleNativeAd? = null;

    var dialogExit: DialogExit? = null;

    /**
     * When set, the back key runs this instead of opening the exit dialog, unless the drawer is
     * open.
     */
    var onBackPressedActionOverride: (() -> Unit)? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Runs first so that app-wide setup is in place before the rest of onCreate uses App.
        App.tryToInit(this);

        // Cancels this notification on creation, and onResume repeats it whenever the screen
        // returns to the foreground.
        TikTokCopiedLinkPush.cancel(this);

        this.setContentView(R.layout.activity_main);
        SystemUi.hide(this.window);

        drawerLayout = findViewById(R.id.drawerLayout);
        val drawerScrimColor = ContextCompat.getColor(
                this.applicationContext, R.color.accent
        );
        val drawerScrimColorR = Color.red(drawerScrimColor);
        val drawerScrimColorG = Color.green(drawerScrimColor);
        val drawerScrimColorB = Color.blue(drawerScrimColor);
        // Keeps the accent's RGB but uses alpha 20 of 255, so the scrim dims the content by about
        // 8%.
        drawerLayout?.setScrimColor(
                Color.argb(20, drawerScrimColorR, drawerScrimColorG, drawerScrimColorB)
        );

        // Blur
        val blurColor = ContextCompat.getColor(
                this.applicationContext, R.color.sideMenuBg
        );
        val blurColorR = Color.red(blurColor);
        val blurColorG = Color.green(blurColor);
        val blurColorB = Color.blue(blurColor);
        sideMenuBlurView = findViewById(R.id.sideMenuBlurView);
        // Blurs the app root behind the drawer at radius 20 with a sideMenuBg overlay at alpha
        // 200, about 78% opaque; auto-update keeps the blur live while the content changes.
        sideMenuBlurView?.setupWith(
                findViewById(R.id.app)
        )?.setFrameClearDrawable(
                findViewById<View>(R.id.app).background
        )?.setBlurAlgorithm(
                RenderScriptBlur(this)
        )?.setBlurRadius(20f)?.setOverlayColor(
                Color.argb(
                        200, blurColorR, blurColorG, blurColorB
                )
        )?.setBlurAutoUpdate(true);

        buttonSideMenu = findViewById(R.id.buttonSideMenu);
        buttonSideMenu?.setOnClickListener {
            drawerLayout?.openDrawer(GravityCompat.START);
        };

        buttonTikTok = findViewById(R.id.buttonTikTok);
        buttonTikTok?.setOnClickListener {
            InemuTikTokApiUtils.openTikTok(this);
        }

        buttonGuide = findViewById(R.id.buttonGuide);
        buttonGuide?.setOnClickListener {
            // Open guide.
            startActivity(Intent(this, ActivityGuide::class.java));
        }

        sideMenu = findViewById(R.id.sideMenu);
        // Positions 0 to 3 map to guide, downloads, review and privacy policy, and any other
        // position does nothing. Each branch closes the drawer before acting.
        sideMenu?.onButtonPressedAction = { position ->
            // Open guide.
            if (position == 0) {
                drawerLayout?.closeDrawer(GravityCompat.START);
                startActivity(Intent(this, ActivityGuide::class.java));
            }
            // Open downloads.
            if (position == 1) {
                drawerLayout?.closeDrawer(GravityCompat.START);
                viewPager?.setCurrentItem(1, true);
            }
            // Review.
            if (position == 2) {
                drawerLayout?.closeDrawer(GravityCompat.START);
                // The callback gets false when the review flow did not succeed, and only then is
                // the store page opened instead.
                App.tryReview(this) {
                    if (!it) App.openGooglePlay(this);
                }
            }
            // Privacy policy.
            if (position == 3) {
                drawerLayout?.closeDrawer(GravityCompat.START);
                App.showPrivacyPolicy(this);
            }
        }

        header = findViewById(R.id.header);
        textTitle = findViewById(R.id.textTitle);

        viewPager = findViewById(R.id.viewPager);
        // The count of 3 must match the three entries in buttonTabs and buttonTabsContents. Any
        // position other than 0 or 1 yields the hot page.
        viewPager?.adapter = UniversalTabsAdapter(this, 3) { position ->
            return@UniversalTabsAdapter when (position) {
                0 -> {
                    pageMain = FragmentPageMain();
                    pageMain!!;
                }

                1 -> {
                    pageDownloads = FragmentPageDownloads();
                    pageDownloads!!;
                }

                else -> {
                    pageHot = FragmentPageHot();
                    pageHot!!;
                }
            }
        }

        buttonTabs.add(findViewById(R.id.buttonTabHome));
        buttonTabs.add(findViewById(R.id.buttonTabDownload));
        buttonTabs.add(findViewById(R.id.buttonTabHot));

        buttonTabsContents.add(findViewById(R.id.buttonTabHomeContent));
        buttonTabsContents.add(findViewById(R.id.buttonTabDownloadContent));
        buttonTabsContents.add(findViewById(R.id.buttonTabHotContent));

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position);
                currentPage = position;

                // Dims every tab to 30% and then restores the selected one; for example, selecting
                // page 2 leaves home and downloads at 0.3 and hot at 1.
                for (button in buttonTabsContents)
                    button.alpha = 0.3f;
                buttonTabsContents[currentPage].alpha = 1f;

                if (currentPage == 0)
                    textTitle?.text = resources.getString(R.string.app_name);
                else if (currentPage == 1)
                    textTitle?.text = resources.getString(R.string.downloads);
                else if (currentPage == 2)
                    textTitle?.text = resources.getString(R.string.hot);
            }

        });

        // The list order (home, download, hot) is what links each tab to its pager index.
        buttonTabs.forEachIndexed { position, button ->
            button.setOnClickListener {
                viewPager?.setCurrentItem(position, true);
            }
        }

        // Ads.
        simpleNativeAdExit = SimpleNativeAd(
                "ca-app-pub-0000000000000000/0000000000", this
        );

        // Stores the loaded ad and, if the exit dialog is currently showing, hands the ad to it at
        // once.
        simpleNativeAdExit!!.onShowAction = onShowAction@{
            if (simpleNativeAdExit == null) return@onShowAction;

            nativeAdExit = simpleNativeAdExit!!.ad;
            // The dialog reference is null whenever no exit dialog is open, because its dismiss
            // action clears it.
            if (dialogExit == null) return@onShowAction;
            dialogExit!!.setNativeAd(nativeAdExit!!);
        }
    }

    // Handle back button and
    // side menu open check.
    override fun onBackPressed() {
        // An open drawer absorbs the back press, so neither the exit dialog nor the override runs.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout?.closeDrawer(GravityCompat.START);
            return;
        }

        if (onBackPressedActionOverride == null) {
            // Creates a new dialog on each back press; clearing the reference on dismiss stops
            // onShowAction from updating a closed dialog.
            dialogExit = DialogExit(this);
            dialogExit?.onDismissAction = {
                dialogExit = null;
            }
            dialogExit?.show();

            // Covers the case where the ad had already loaded before the dialog was opened.
            if (nativeAdExit != null) dialogExit?.setNativeAd(nativeAdExit!!);
            return;
        }

        onBackPressedActionOverride?.let { it() };
    }

    override fun onResume() {
        super.onResume();

        TikTokCopiedLinkPush.cancel(this);
    }

    override fun onDestroy() {
        super.onDestroy();

        // Releases the ad and drops the reference, so no later onShowAction can reach a destroyed
        // ad.
        if (simpleNativeAdExit != null) {
            simpleNativeAdExit?.destroy();
            simpleNativeAdExit = null;
        }
    }

}
