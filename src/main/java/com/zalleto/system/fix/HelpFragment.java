/*
 * Fragment that, on each resume, notifies Appodeal and fills four text views with details of the
 * installed system UI package: its package name, version code and name, last update date and first
 * install date. Views are bound in onCreateView. The root view is kept from onViewCreated so
 * hideBtnRemoveAds can find the remove-ads button later. Any exception while reading package data
 * is logged.
 */
package com.zalleto.system.fix;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appodeal.ads.Appodeal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HelpFragment extends Fragment {
    private static final String TAG = "HelpFragment";

    private MainActivity activity;
    /**
     * Assigned in onViewCreated, not in onCreateView, where a local variable of the same name
     * shadows it; it stays null until then.
     */
    private View view;

    @BindView(R.id.txt_status)
    TextView txtStatus;
    @BindView(R.id.txt_version_name)
    TextView txtVersionName;
    @BindView(R.id.txt_install_date)
    TextView txtInstallationDate;
    @BindView(R.id.txt_last_update)
    TextView txtLastUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_help, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom-banner flag is passed on every resume.
        Appodeal.onResume(activity, Appodeal.BANNER_BOTTOM);

        getPackageInfo();
    }

    /**
     * Has no effect if called before the view exists; the call is not remembered for a view
     * created later.
     */
    public void hideBtnRemoveAds() {
        Log.d(TAG, "hideBtnRemoveAds");
        if (view != null) {
            Button btnRemoveAds = view.findViewById(R.id.btn_adfree);
            btnRemoveAds.setVisibility(View.GONE);
        }
    }

    public void getPackageInfo() {
        Log.d("MainActivity", "getPackageInfo");
        try {
            final PackageManager pm = activity.getPackageManager();
            // Scans every installed app rather than looking up the package directly; the block
            // below runs only for com.android.systemui, and if that package is absent no text
            // changes.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.android.systemui")) {
                    Log.d("MainActivity", "getPackageInfo");
                    // A second lookup is needed because ApplicationInfo lacks the version fields
                    // and install timestamps that PackageInfo carries.
                    PackageInfo pInfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                    SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");

                    txtStatus.setText(pInfo.packageName);
                    // Example: version code 28 with version name "9" is shown as "28 (9)".
                    final String sVersionCode = pInfo.versionCode + " (" + pInfo.versionName + ")";
                    txtVersionName.setText(sVersionCode);
                    // Both timestamps are milliseconds since the epoch; they are shown as
                    // two-digit day, two-digit month and four-digit year in the default time zone.
                    final Date updateDate = new Date(pInfo.lastUpdateTime);
                    final String sLastUpdateDate = sf.format(updateDate);
                    txtLastUpdate.setText(sLastUpdateDate);

                    final Date installDate = new Date(pInfo.firstInstallTime);
                    final String sFirstInstallDate = sf.format(installDate);
                    txtInstallationDate.setText(sFirstInstallDate);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "getPackageInfo, NameNotFoundException ");
        } catch (Exception e) {
            Log.e("MainActivity", "getPackageInfo, Exception");
        }
    }
}
