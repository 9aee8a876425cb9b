/*
 * Implements AdHelperInterface with empty method bodies, so every banner, tracking and lifecycle
 * call made through it returns without effect. The constructor keeps neither its context nor its
 * handler, so instances hold no state.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public class MockAdHelper implements AdHelperInterface {
    public MockAdHelper(Context context, Handler handler) {

    }

    @Override
    public void sendTrackerInfo(String featureID) {

    }

    @Override
    public void activateAdBanner(RelativeLayout relativeLayout, View topPanelView, boolean withImage) {

    }

    @Override
    public void onPause(Boolean useTrackerInfo) {

    }

    @Override
    public void deactivateBannerAd(RelativeLayout relativeLayout, View topPanelView) {

    }

    @Override
    public void onResume(Boolean useTrackerInfo) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void activateDOFBannerAd(RelativeLayout relativeLayout, View topPanelView, int previewWidth) {

    }

    @Override
    public void onDismissDOFBanner() {

    }
}
