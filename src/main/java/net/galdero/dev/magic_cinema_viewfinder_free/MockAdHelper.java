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
    public void activateAdBanner(RelativeLayout topPanelView, View mainView, boolean withImage) {

    }

    @Override
    public void onPause(Boolean useTrackerInfo) {

    }

    @Override
    public void deactivateBannerAd(RelativeLayout topPanelView, View mainView) {

    }

    @Override
    public void onResume(Boolean useTrackerInfo) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void activateDOFBannerAd(RelativeLayout topPanelView, View mainView, int previewWidth) {

    }

    @Override
    public void onDismissDOFBanner() {

    }
}
