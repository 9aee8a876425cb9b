/*
 * Full-screen activity that owns the ad helper and the billing start-up: onCreate installs the ad
 * helper and starts billing once the panel is attached, onQueryFinished stores each billing status
 * and shows or hides the banner, and onDestroy tears both down.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import inapppurchases.BillingClientHelper;
import inapppurchases.IabStatusData;
import inapppurchases.InAppBillingManager;
import net.galdero.magicuniversalviewfinder.R;

public class FullscreenActivity extends Activity implements InAppBillingManager.IabCallback {

    private RelativeLayout mainLayout;
    private View upperInfoPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        mainLayout = findViewById(R.id.main_layout);
        upperInfoPanel = findViewById(R.id.upper_info_panel);
        // Stored statically, so other code reaches the helper through Application; it is ended in
        // this activity's onDestroy.
        Application.adHelper = new MockAdHelper(this, new Handler(Looper.getMainLooper()));
        // Billing answers on its own threads and posts on upper_info_panel: start it once the panel is attached.
        upperInfoPanel.post(() -> BillingClientHelper.init(this));
    }

    @Override
    public void onQueryFinished(IabStatusData isd) {
        // Every status overwrites the previous one, so UserStatus always holds the latest answer.
        UserStatus.iabStatus = isd;
        if (isd.isPro) {
            Application.adHelper.deactivateBannerAd(mainLayout, upperInfoPanel);
        } else {
            Application.adHelper.activateAdBanner(mainLayout, upperInfoPanel, false);
        }
    }

    @Override
    protected void onDestroy() {
        BillingClientHelper.onDestroy();
        Application.adHelper.onDestroy();
        super.onDestroy();
    }
}
