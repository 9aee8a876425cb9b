/*
 * Declares the ad and tracking calls the app makes. These cover banner show and hide on a layout
 * and top panel, a banner sized to the preview width, its dismissal, lifecycle hooks and feature
 * tracking.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.view.View;
import android.widget.RelativeLayout;

interface AdHelperInterface {
    void sendTrackerInfo(String featureID);
    void activateAdBanner(RelativeLayout relativeLayout, View topPanelView, boolean withImage);
    void onPause(Boolean useTrackerInfo);
    void deactivateBannerAd(RelativeLayout relativeLayout, View topPanelView);
    void onResume(Boolean useTrackerInfo);
    void onDestroy();

    void activateDOFBannerAd(RelativeLayout relativeLayout, View topPanelView, int previewWidth);

    void onDismissDOFBanner();
}
