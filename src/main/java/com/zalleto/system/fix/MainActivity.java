package com.zalleto.system.fix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.zalleto.system.fix.iab.IabHelper;

/**
 * The one screen: help and download fragments, purchase, rate and store buttons, and the ad views.
 */
public class MainActivity extends FragmentActivity {
    private HockeyAppController hockeyAppController;
    private FacebookController facebookController;
    private InAppBillingController inAppBillingController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        hockeyAppController = new HockeyAppController(this);
        facebookController = new FacebookController(this);
        inAppBillingController = new InAppBillingController(this);
    }

    View getMainLayout() {
        return findViewById(R.id.main_layout);
    }

    View getBannerView() {
        return findViewById(R.id.appodealBannerView);
    }

    /**
     * Finds the help fragment by its layout id and casts it, so that id must hold a HelpFragment
     * when this is called.
     */
    void hideBtnRemoveAds() {
        ((HelpFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_help)).hideBtnRemoveAds();
    }

    public void onClickAdfree(View view) {
        inAppBillingController.purchase(InAppBillingController.ITEM_AD_FREE);
    }

    public void onClickCoffee(View view) {
        inAppBillingController.purchase(InAppBillingController.ITEM_COFFEE);
    }

    public void onClickMeal(View view) {
        inAppBillingController.purchase(InAppBillingController.ITEM_MEAL);
    }

    public void onClickRate(View view) {
        facebookController.logRatingEvent();
        openStore("details?id=" + getPackageName());
    }

    public void onClickPlayServices(View view) {
        facebookController.logPlayServicesEvent();
        openStore("details?id=com.google.android.gms");
    }

    public void onClickDownload(View view) {
        String app = ((Button) view).getText().toString();
        facebookController.logDownloadEvent(app);
        openStore("search?q=" + Uri.encode(app));
    }

    private void openStore(String query) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper doesn't claim, or any result while there is no helper, goes on to
        // FragmentActivity's default handling.
        IabHelper iabHelper = inAppBillingController.getIabHelper();
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // This shutdown unbinds the billing service: leavingDisposesBilling expects exactly one
        // unbound connection after destroy.
        inAppBillingController.shutdown();
        hockeyAppController.unregisterHockeyApp();
        super.onDestroy();
    }
}
