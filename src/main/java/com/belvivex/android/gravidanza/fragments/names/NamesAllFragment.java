/*
 * Shows the list of baby names filtered by sex and by search text, with tabs to the origin and
 * favorites screens. It also offers a way to assign a typed name that is not in the list.
 * onCreateView binds the views (loadUI), wires the listeners (loadListener) and fills the list
 * (loadList). loadUI has to come first, because the other two use the fields it sets. Each change
 * of sex, each edit of the search text and each press of the search button queries NameDao again
 * and replaces the adapter. NameAdapter draws each row with a favorite checkbox that saves its
 * changes, and adds a letter header with a count taken from the static groups map.
 */
package com.belvivex.android.gravidanza.fragments.names;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.BaseActivity;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.names.NameDetailActivity;
import com.belvivex.android.gravidanza.model.db.dao.NameDao;
import com.belvivex.android.gravidanza.model.db.dao.NameGroupsDao;
import com.belvivex.android.gravidanza.model.db.vo.Name;
import com.belvivex.android.gravidanza.model.db.vo.NameGroups;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.UIUtility;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamesAllFragment extends Fragment {

    /**
     * Bar modes passed to displayBar; loadList only shows the not-found panel in FILTERBAR_SEARCH
     * mode.
     */
    public static final int FILTERBAR_SEX = 0;
    public static final int FILTERBAR_SEARCH = 1;

    /**
     * Static, so the chosen sex survives the new fragment instances created by the tab buttons.
     * The radio listeners set 2 for the female button and 1 for the male button.
     */
    public static int selectedSex = 2;

    public int selectedBar = FILTERBAR_SEX;

    /**
     * Static cache of group name to total, built lazily by getGroups and replaceable through
     * setGroups.
     */
    public  static Map<String, Long> groups = null;

    LinearLayout llSearchBar;
    LinearLayout llSexBar;
    RadioButton uiSexMale;
    RadioButton uiSexFemale;

    TextView bt_name_chose_text;

    EditText uiSearchBar_value;
    ImageButton uiSearchBar_search;
    ImageButton uiSearchBar_close;
    ImageButton uiOpenSearchBar;

    RelativeLayout allNames;
    RelativeLayout originNames;
    RelativeLayout favoritesNames;

    LinearLayout viewNameNotFound;
    ImageButton btnChooseName;

    TextView textNameNotFound;

    LinearLayout uiResultBar;

    ListView lvNames;

    View view;

    /**
     * Builds the cache only while it is null, with lowercased group names as keys and their totals
     * as values. Later calls return the same map without touching the database, unless
     * setGroups(null) forces a rebuild.
     */
    public static Map<String, Long> getGroups() {
        if (groups == null) {
            groups = new HashMap<>();
            // the groups and their counts are stored on first use
            NameGroupsDao.initialize();
            List<NameGroups> nameGroups = NameGroupsDao.getAlphabeticalGroups();
            for (NameGroups n : nameGroups) {
                groups.put(n.getName().toLowerCase(), n.getTot());
            }
        }
        return groups;
    }

    /**
     * The lookup ignores case, so "M" and "m" both read the "m" entry; an unknown group yields 0.
     */
    public static Long getGroupCount(String groupName) {
        if (getGroups() != null && getGroups().containsKey(groupName.toLowerCase())) {
            return getGroups().get(groupName.toLowerCase()).longValue();
        }
        return 0L;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen("Nomi");
        ((BaseActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.menu_nomi));

        // Syncs the radios with the static selectedSex, where any value other than 2 checks male.
        // If a button's state actually changes, its check listener fires and reloads the list.
        if (selectedSex == 2) {
            uiSexFemale.setChecked(true);
            uiSexMale.setChecked(false);
        } else {
            uiSexFemale.setChecked(false);
            uiSexMale.setChecked(true);
        }

        loadMenu();

    }

    /**
     * Requires the host to be a MainActivity. It hides every menu item and then makes only
     * menu_option_null visible.
     */
    public void loadMenu () {

        ((MainActivity) getActivity()).setMenuItemsNoVisibility();
        ((MainActivity) getActivity()).setMenuItemVisibility(R.id.menu_option_null);
    }

    public static void setGroups(Map<String, Long> groups) {
        NamesAllFragment.groups = groups;
    }

    public NamesAllFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_names_all, container, false);

        loadUI();
        loadListener();
        loadList();

        return view;
    }

    public void loadUI () {
        llSearchBar = (LinearLayout) view.findViewById(R.id.search_bar);
        llSexBar = (LinearLayout) view.findViewById(R.id.sex_bar);
        uiSexFemale = (RadioButton) view.findViewById(R.id.radio_sex_female);
        uiSexMale = (RadioButton) view.findViewById(R.id.radio_sex_male);
        uiOpenSearchBar = (ImageButton) view.findViewById(R.id.button_search_name);
        uiSearchBar_search = (ImageButton) view.findViewById(R.id.ib_search_start);
        uiSearchBar_close = (ImageButton) view.findViewById(R.id.ib_close_search);
        uiSearchBar_value = (EditText) view.findViewById(R.id.search_value);

        viewNameNotFound = (LinearLayout) view.findViewById(R.id.view_name_not_found);
        textNameNotFound = (TextView) view.findViewById(R.id.tx_name_not_found);
        btnChooseName = (ImageButton) view.findViewById(R.id.bt_name_chose);
        bt_name_chose_text = (TextView) view.findViewById(R.id.bt_name_chose_text);

        allNames = (RelativeLayout) view.findViewById(R.id.rl_tabbar_name_all);
        originNames = (RelativeLayout) view.findViewById(R.id.rl_tabbar_name_origin);
        favoritesNames = (RelativeLayout) view.findViewById(R.id.rl_tabbar_name_favorites);

        lvNames = (ListView) view.findViewById(R.id.lv_results);
    }

    /**
     * Records the mode so that loadList can decide whether to show the not-found panel; only one
     * of the two bars is visible at a time.
     */
    public void displayBar (int barType) {

        selectedBar = barType;

        switch (barType) {
            case FILTERBAR_SEX: {

                RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UIUtility.dp2Pixel(getActivity(), 40.0F));

                llSexBar.setVisibility(View.VISIBLE);
                llSearchBar.setVisibility(View.GONE);
            } break;
            case FILTERBAR_SEARCH: {

                llSexBar.setVisibility(View.GONE);
                llSearchBar.setVisibility(View.VISIBLE);
            } break;
        }
    }

    public void goTo(Fragment fragment, boolean saveCurrentFragment) {
        goTo(fragment, saveCurrentFragment, true);
    }

    /**
     * With saveCurrentFragment false the transaction is not put on the back stack, so Back does
     * not return to the replaced fragment. The tab buttons use this so that switching tabs does
     * not stack entries.
     */
    public void goTo(Fragment fragment, boolean saveCurrentFragment, boolean replaceFragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (saveCurrentFragment) {
            fragmentTransaction.addToBackStack("pregnancy");
        }
        if (replaceFragment) {
            fragmentTransaction.replace(R.id.content_frame, fragment);
        } else {
            fragmentTransaction.add(R.id.content_frame, fragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * When saveCurrentActivity is false, the host is cast to ActionBarActivity and finished after
     * the new activity starts.
     */
    public void goTo(Class activity, boolean saveCurrentActivity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);

        if (!saveCurrentActivity) {
            ((ActionBarActivity) getActivity()).finish();
        }
    }

    public void goTo(Class activity) {
        goTo(activity, true);
    }

    public void loadListener () {
        // Even the tab for this screen replaces the fragment with a fresh instance; the new
        // instance reads the static selectedSex again in onResume.
        allNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(new NamesAllFragment(), false);
            }
        });

        favoritesNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(new NamesFavoritesFragment(), false);
            }
        });

        originNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(new NamesOriginFragment(), false);
            }
        });

        uiOpenSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayBar(FILTERBAR_SEARCH);
            }
        });

        uiSearchBar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayBar(FILTERBAR_SEX);
            }
        });

        uiSearchBar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadList();
            }
        });

        // Only the button that becomes checked acts. The other button's unchecked callback is
        // ignored, so each switch of sex reloads the list once.
        uiSexFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedSex = 2;
                    loadList();
                }
            }
        });

        uiSexMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedSex = 1;
                    loadList();
                }
            }
        });

        // The list is reloaded after every edit of the search text, so results update without
        // pressing the search button.
        uiSearchBar_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                loadList();
            }
        });
    }

    /**
     * Queries names for the current sex and search text and installs a new adapter. Each call also
     * resets the search bar colour and hides the not-found panel, and re-shows the panel only when
     * the search comes back empty.
     */
    public void loadList() {
        List<Name> names = NameDao.getAll(selectedSex, uiSearchBar_value.getText().toString(), "name", false);
        lvNames.setAdapter(new NameAdapter(getActivity(), names));

        llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.mouse_gray));
        viewNameNotFound.setVisibility(View.GONE);

        lvNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Any exception while reading the tapped item or opening the detail screen is
                // swallowed, so such a tap simply does nothing.
                try {

                    NameDetailActivity.setName(((NameAdapter) lvNames.getAdapter()).getItem(position));
                    goTo(NameDetailActivity.class);
                } catch (Exception ex) {}
            }
        });

        // For example, typing a name with no match while the search bar is open turns the bar
        // purple and offers the typed text as a choice. When the sex bar is shown instead, an
        // empty result just leaves the list blank.
        if ((names == null || names.size() < 1) && selectedBar == FILTERBAR_SEARCH) {
            llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.purple));
            viewNameNotFound.setVisibility(View.VISIBLE);
            textNameNotFound.setText(uiSearchBar_value.getText() + " " +
                    getActivity().getResources().getString(R.string.name_not_present_in_belvivex_list) );
            btnChooseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseThisName();
                }
            });
            bt_name_chose_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseThisName();
                }
            });
        }
    }

    /**
     * The title appends the typed text. The message uses the female wording when selectedSex is 2
     * and the male wording otherwise. Confirming assigns the typed text and the current
     * selectedSex to the pregnancy wheel.
     */
    public void chooseThisName() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(getActivity().getResources().getString(R.string.name_chosen_dialog_title) + " " + uiSearchBar_value.getText());
        builder.setInverseBackgroundForced(true);
        if (selectedSex == 2){
            builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_f));
        } else {
            builder.setMessage(getActivity().getResources().getString(R.string.name_chosen_dialog_message_m));
        }
        builder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (uiSearchBar_value.getText() != null) {
                            PregnancyWheel.assignChildName(uiSearchBar_value.getText().toString(), selectedSex);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getActivity().getResources().getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds Name items to rows. Headers are worked out from each item's neighbour in the adapter,
     * so the list's sort order decides where they appear.
     */
    private class NameAdapter extends ArrayAdapter<Name> {

        List<Name> names;
        Context mContext;

        public NameAdapter(Context context, List<Name> names) {

            // getView below inflates its own row layout and never calls the superclass version, so
            // the id passed here is not used to build rows.
            super(context, R.id.lv_results, names);

            mContext = context;
            this.names = names;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(
                    getContext().LAYOUT_INFLATER_SERVICE);

            final Name name = getItem(position);

            ViewHolder viewHolder = null;
            // A view is reused only when its tag is a ViewHolder; any other view gets a freshly
            // inflated row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewHolder == null) {
                convertView = mInflater.inflate(R.layout.item_list_name, null);

                viewHolder = new ViewHolder();
                viewHolder.favorite = (CheckBox) convertView.findViewById(R.id.ck_name_favorite);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.row_container = (RelativeLayout) convertView.findViewById(R.id.row_container);
                viewHolder.detail = (ImageButton) convertView.findViewById(R.id.bt_name_detail);

                viewHolder.name.setText(name.getName());
                viewHolder.position = position;

                viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.group_layout);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                viewHolder.groupCount = (TextView) convertView.findViewById(R.id.group_count);

                convertView.setTag(viewHolder);
            }

            // A recycled row still carries the listener bound to its previous name
            viewHolder.favorite.setOnCheckedChangeListener(null);

            // The checkbox state is set while no listener is attached, so binding a row never
            // writes to the database.
            if (name.getFavorite() > 0) {
                viewHolder.favorite.setChecked(true);
            } else {
                viewHolder.favorite.setChecked(false);
            }

            viewHolder.name.setText(name.getName());

            viewHolder.detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    NameDetailActivity.setName(name);
                    goTo(NameDetailActivity.class);

                }
            });

            viewHolder.row_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    NameDetailActivity.setName(name);
                    goTo(NameDetailActivity.class);

                }
            });

            // Saves only when the stored value differs from the new one. For example, stored 1
            // with the box checked gives 1 - 1 = 0, so nothing is saved. Unchecking gives 1 - 0 =
            // 1, so favorite becomes 0 and is saved.
            viewHolder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int favoriteValue = 0;
                    if (isChecked) {
                        favoriteValue = 1;
                    }

                    if (name.getFavorite() - favoriteValue != 0) {

                        name.setFavorite(favoriteValue);
                        name.save();
                    }
                }
            });

            // A header is shown when a row's first letter differs, ignoring case, from the
            // previous row's. For rows "Anna", "andrea", "Bruno": position 0 compares "" with "A"
            // and shows header "A"; "andrea" matches "A" and hides its header; "Bruno" shows "B".
            // A row with a null or empty name has the group "", so it shows a header unless the
            // row before it is also empty.
            String lastGroup = "";
            String currentGroup = "";

            if (position != 0) {
                if (getItem(position - 1) != null &&
                        getItem(position - 1).getName() != null &&
                        getItem(position - 1).getName().length() > 0) {
                    lastGroup = getItem(position - 1).getName().charAt(0) + "";
                }
            }

            if (getItem(position).getName() != null &&
                    getItem(position).getName().length() > 0) {
                currentGroup = getItem(position).getName().charAt(0) + "";
            }

            if (!lastGroup.toLowerCase().equals(currentGroup.toLowerCase())) {
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
                viewHolder.groupName.setText(currentGroup.toUpperCase());
                // The count comes from the cached groups map rather than from counting rows, so it
                // does not change with the sex or search filter.
                viewHolder.groupCount.setText(getGroupCount(currentGroup) + "");

            } else {
                viewHolder.groupLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        CheckBox favorite;
        TextView name;
        RelativeLayout row_container;
        ImageButton detail;
        int position;

        LinearLayout groupLayout;
        TextView groupName;
        TextView groupCount;
    }
}
