/*
 * Fragment that inflates the download layout, binds its two buttons, and makes both visible only
 * when the device's default language is German; otherwise they keep the visibility the layout
 * gives them. The activity reference is captured in onCreate.
 */
package com.zalleto.system.fix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

public class DownloadFragment extends Fragment {
    private static final String TAG = "DownloadFragment";
    private MainActivity activity;
    private View view;

    @BindView(R.id.btn_spencer_terence)
    Button btnSpencer;
    @BindView(R.id.btn_werner)
    Button btnWerner;

    /**
     * Returns the view stored by onCreateView instead of the base class's own reference; it is
     * null until onCreateView runs.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_download, container, false);
        ButterKnife.bind(this, view);

        // Must run after binding, because it touches the bound buttons.
        checkLanguage();

        return view;
    }

    private void checkLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared, so any German region, such as Austria or
        // Switzerland, also matches.
        if (language.equals("de")) {
            btnSpencer.setVisibility(View.VISIBLE);
            btnWerner.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "checkLanguage: " + language);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "on ViewCreated");

    }
}
