/*
 * Shows an informational screen whose buttons lead out of the app or to other screens: the
 * developer's store page, the contact screen, an email recommendation sent through a chooser, and
 * a rating page. onResume sets the title, logs the screen view and resets the host's action-bar
 * menu each time the fragment comes back to the foreground. The host must be a MainActivity,
 * because both loadMenu and the contact button cast getActivity() to it.
 */
package com.belvivex.android.gravidanza.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.model.utils.Analytics;

public class BelviVexFragment extends Fragment {
    private TextView scopriLabel;
    private TextView belvivexLabel;
    private TextView delLabel;
    private Button consiglia;
    private Button contattaci;
    private Button valuta;
    private ImageView googleplay;

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_belvivex));
        Analytics.logScreen("BelviVex");
        loadMenu();
    }

    /**
     * Hides every menu item first and then shows only menu_option_null. The order matters, because
     * the reverse would hide that item again. Any host other than MainActivity throws
     * ClassCastException here.
     */
    public void loadMenu(){
        ((MainActivity) getActivity()).setMenuItemsNoVisibility();
        ((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_pink_up, container, false);
        scopriLabel = (TextView)view.findViewById(R.id.belvivex_scopri);
        belvivexLabel = (TextView)view.findViewById(R.id.belvivex_belvivex);
        delLabel = (TextView)view.findViewById(R.id.belvivex_del_mondo);
        consiglia = (Button)view.findViewById(R.id.belvivex_consiglia);
        contattaci = (Button)view.findViewById(R.id.belvivex_contattaci);
        valuta = (Button)view.findViewById(R.id.belvivex_valuta);
        googleplay = (ImageView)view.findViewById(R.id.belvivex_googleplay);
        googleplay.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Disponibili su Google Play Store", "Disponibili su Google Play Store");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            }
        });
        // The contact screen stays inside the current activity: a fresh ContattaciFragment is
        // handed to the host's goTo instead of starting a new activity.
        contattaci.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goTo(new ContattaciFragment(), false);
            }
        });
        consiglia.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Consiglia agli amici", "Consiglia agli amici");
                Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 MIME type limits the chooser to apps that accept email-style
                // messages.
                emailIntent2.setType("message/rfc822");
                emailIntent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.belvivex_mail_subject));
                // The belvivex_mail_message string must contain one %s, which receives the store
                // link for this package.
                emailIntent2.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.belvivex_mail_message), "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                // createChooser always shows a picker titled with the belvivex_consiglia string,
                // even when the user has set a default email app.
                startActivity(Intent.createChooser(emailIntent2, getString(R.string.belvivex_consiglia)));
            }
        });
        valuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Valuta l'applicazione", "Valuta l'applicazione");
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });
        return view;
    }
}
