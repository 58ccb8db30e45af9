/*
 * Builds the navigation drawer. Its header holds the profile photo from internal storage, the
 * user's name and a last-access date; below it are a list of MenuElement entries and a logout row
 * that asks for confirmation. A tap on a list row goes through DrawerItemClickListener to
 * selectItem. A pregnancy entry starts PregnancyActivity and finishes the host. A fragment entry
 * replaces content_frame, sets the title and closes the drawer. Any other active entry starts its
 * activity. The DrawerLayout must be injected with newInstance or setMDrawerLayout before items
 * are selected, and the host must be a MainActivity.
 */
package com.belvivex.android.gravidanza.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.activities.MainActivity;
import com.belvivex.android.gravidanza.activities.PregnancyActivity;
import com.belvivex.android.gravidanza.activities.login.LoginActivity;
import com.belvivex.android.gravidanza.activities.login.LoginWebActivity;
import com.belvivex.android.gravidanza.fragments.home.HomeFragment;
import com.belvivex.android.gravidanza.model.db.dao.InternalSettingsDao;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.menu.MenuElement;
import com.belvivex.android.gravidanza.model.menu.MenuElementAdapter;
import com.belvivex.android.gravidanza.model.menu.MenuList;
import com.belvivex.android.gravidanza.model.utils.Analytics;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MenuDrawerFragment extends Fragment {

    /**
     * Set only through newInstance or setMDrawerLayout. It stays null when the framework
     * re-creates the fragment through the no-argument constructor.
     */
    public DrawerLayout mDrawerLayout;
    public LinearLayout layoutMenuExit;
    public ListView mDrawerList;
    public View view;
    public List<MenuElement> menuList;
    /**
     * Builds the list lazily and rebuilds it while it is null or empty, so an empty result is
     * retried on the next call. selectItem indexes this cached list with adapter positions, while
     * the adapter gets its own MenuList result in onCreateView. Both lists must therefore have the
     * same order.
     */
    public List<MenuElement> getMenuList() {
        if( ( menuList == null ) || ( menuList.size() < 1 ) ) {
            menuList = MenuList.getMenuList( getActivity() );
        }
        return menuList;
    }
    ImageView uploadedAvatar;
    LinearLayout left_drawer_menu_top_ll;

    public static MenuDrawerFragment newInstance(DrawerLayout mDrawerLayout) {
        MenuDrawerFragment fragment = new MenuDrawerFragment();
        fragment.setMDrawerLayout( mDrawerLayout );
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment after a
     * configuration change or process death.
     */
    public MenuDrawerFragment() {
    }

    public void setMDrawerLayout( DrawerLayout mDrawerLayout ) {
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * Both inner branches are empty, so a missing layout comes back as null. Callers in selectItem
     * either check for null or catch the resulting exception.
     */
    public DrawerLayout getMDrawerLayout() {
        if( this.mDrawerLayout == null ) {
            if( view == null ) {

            } else {

            }
        }
        return this.mDrawerLayout;
    }

    /**
     * Splits the format_date string on '/' and turns each token into a word, joined by single
     * spaces. A token containing m or M becomes a name from the months array, indexed by the
     * zero-based Calendar.MONTH. A token containing y or Y prints the year only when it differs
     * from the current one. Any other token goes to DateHelper.date2TexualDate. For example, with
     * dd/MM/yyyy and a March date in the current year, the result is the dd text, a space,
     * months[2] and a trailing space. A date of zero or below, or any exception, gives an empty
     * string.
     */
    public String getTextualDate( long date ) {
        String output = "";
        if( date > 0 ) {
            try {
                String formatDate_ = getActivity().getResources().getString(R.string.format_date);
                String[] formatDate = formatDate_.split("\\/");
                for (String string : formatDate) {
                    if (output.length() > 0) {
                        output += " ";
                    }
                    if (string.toLowerCase().contains("m")) {
                        Calendar c = new GregorianCalendar();
                        c.setTime(DateHelper.timestamp2Date(date));
                        output += getActivity().getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)];
                    } else if (string.toLowerCase().contains("y")) {
                        Calendar c = new GregorianCalendar();
                        c.setTime(new Date() );
                        int currentYear = c.get(Calendar.YEAR);
                        c.setTime(DateHelper.timestamp2Date(date));
                        int contractionsYear = c.get(Calendar.YEAR);
                        if (currentYear != contractionsYear) {
                            output += contractionsYear;
                        }
                    } else {
                        output += DateHelper.date2TexualDate(DateHelper.timestamp2Date(date), string);
                    }
                }
            } catch( Exception e ) {
                output = "";
            }
        }
        return output;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        view = inflater.inflate( R.layout.fragment_drawer_menu, container, false );
        left_drawer_menu_top_ll = (LinearLayout)view.findViewById( R.id.left_drawer_menu_top_ll );
        mDrawerList = (ListView)view.findViewById( R.id.left_drawer_menu_list );
        uploadedAvatar = (ImageView)view.findViewById( R.id.uploaded_avatar );
        uploadedAvatar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                ( (MainActivity)getActivity() ).addPhotoToProfile();
            }
        });
        // The adapter gets a separate MenuList result rather than the getMenuList cache. See
        // getMenuList for why both lists must match.
        MenuElementAdapter menuElementAdapter = new MenuElementAdapter(
                getActivity(),
                R.layout.item_list_drawer_menu, MenuList.getMenuList( getActivity() ) );
        mDrawerList.setAdapter( menuElementAdapter );
        mDrawerList.setOnItemClickListener( new DrawerItemClickListener() );
        User user = UserDao.getCurrentUser();
        TextView txViewusername = (TextView)view.findViewById( R.id.menu_username );
        // This placeholder remains unless the user exists and both name parts are non-empty. The
        // product of the two lengths is positive only when neither length is zero.
        String username = "Nome Cognome";
        if( user != null ) {
            if( ( user.getNome() != null ) && ( user.getCognome() != null ) ) {
                if(( user.getNome().length()*user.getCognome().length()) > 0) {
                    username = user.getNome() + " " + user.getCognome();
                }
            }
        }
        // Defaults to today's date in drawer format. It is replaced only when the stored user has
        // a positive access timestamp.
        String lastAccess = getTextualDate( DateHelper.date2TimeStamp( new Date() ) );
        if( user != null) {
            if( user.getAdate() > 0 ) {
                lastAccess = getTextualDate( user.getAdate() );
            }
        }
        txViewusername.setText( username );
        TextView txViewLastAccess = (TextView)view.findViewById( R.id.menu_last_access );
        txViewLastAccess.setText( lastAccess );
        layoutMenuExit = (LinearLayout)view.findViewById( R.id.left_drawer_menu_esci );
        layoutMenuExit.setVisibility( View.VISIBLE );
        layoutMenuExit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Handles both dialog buttons. Yes logs the event, clears the stored user and
                // opens either the native or the web login screen, depending on
                // useNativeRegistration. NEW_TASK together with CLEAR_TASK empties the back stack,
                // so Back cannot return to logged-in screens, and the host is then finished.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                Analytics.logEvent("Esci", "Esci");
                                // rimuovi utente
                                UserDao.logout();
                                if( LoginWebActivity.useNativeRegistration() ) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    Intent intent = new Intent( getActivity(), LoginWebActivity.class );
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity( intent );
                                    getActivity().finish();
                                }
                                break;

                            // No is a no-op here; AlertDialog dismisses itself after any button
                            // press.
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                builder.setMessage( getActivity().getResources().getString( R.string.message_logout ) )
                        .setPositiveButton( getActivity().getResources().getString( R.string.yes ),dialogClickListener )
                        .setNegativeButton( getActivity().getResources().getString(R.string.no ), dialogClickListener).show();
            }
        } );
        // Must run after uploadedAvatar is assigned, because updateFoto does nothing while that
        // field is null.
        updateFoto();
        // The empty listener makes the header clickable, so taps on it are consumed instead of
        // reaching views underneath.
        left_drawer_menu_top_ll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }
        );
        return view;
    }

    /**
     * Forwards only the tapped row's position; the id and view are ignored.
     */
    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem( position );
        }

    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void selectItem( int position ) {
        // The position comes from the adapter and indexes the cached list, so a position past its
        // end throws IndexOutOfBoundsException.
        MenuElement menuElement = getMenuList().get(position);
        // A non-null pregnancy value takes priority over every other element setting: the host is
        // finished and PregnancyActivity takes its place.
        if( (menuElement!= null) && (menuElement.getPregnancy() != null) ) {
            Intent intent = new Intent(getActivity(), PregnancyActivity.class);
            startActivity( intent );
            getActivity().finish();
        } else {
            // Tapping an inactive element changes nothing except the menu reset at the end of this
            // branch.
            if (menuElement.isActive()) {
                if (menuElement.getFragment() != null) {
                    Fragment fragment = menuElement.getFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    // commit schedules the replacement rather than running it immediately, so the
                    // new fragment's view may not exist yet when the title code below runs.
                    fragmentTransaction.commit();
                    // HomeFragment gets a fixed title and reloads its own menu; other fragments
                    // take the element's label. Any failure here is swallowed, so the screen
                    // change still stands.
                    try {
                        if (fragment instanceof HomeFragment) {
                            ((MainActivity) getActivity()).setTitle(getActivity().getResources().getString(R.string.home_fragment_title));
                            ((HomeFragment) fragment).loadMenu();
                        } else {
                            ((MainActivity) getActivity()).setTitle(menuElement.getLabel());
                        }
                    } catch (Exception e) {
                    }
                    // When the DrawerLayout was never injected, closeDrawer throws a
                    // NullPointerException, which is caught here. The drawer then simply stays
                    // open.
                    try {
                        View menuContentLayout = getActivity().findViewById(R.id.left_drawer_frame);
                        DrawerLayout drawerLayout = getMDrawerLayout();
                        drawerLayout.closeDrawer(menuContentLayout);
                    } catch( Exception e ) {
                    }
                } else {
                    // The result for request code 10 reaches onActivityResult, which only passes
                    // it to super.
                    Intent intent = new Intent(getActivity(), getMenuList().get(position).getActivity() );
                    startActivityForResult(intent, 10);
                    // Finishing after startActivityForResult leaves the new activity in place of
                    // the host.
                    if( menuElement.isReplaceMainActivity() ) {
                        getActivity().finish();
                    }
                    FrameLayout menuContentLayout = (FrameLayout)getActivity().findViewById( R.id.left_drawer_frame );
                    DrawerLayout drawerLayout = getMDrawerLayout();
                    if( (drawerLayout != null) && (menuContentLayout != null) ) {
                        drawerLayout.closeDrawer(menuContentLayout);
                    }
                }
            }
            ( (MainActivity)getActivity() ).setMenuItemsNoVisibility();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the profile image from the stored directory and filename. When no bitmap loads or any
     * exception occurs, it shows the photo_button drawable. Because it is public, other classes
     * can call it again to refresh the header.
     */
    public void updateFoto() {
        if( uploadedAvatar != null ) {
            try {
                String filename = InternalSettingsDao.getProfileFileName();
                String path = InternalSettingsDao.getProfileDirectory();
                Bitmap bmp = Utils.loadImageFromStorage(filename, path);
                if (bmp != null) {
                    uploadedAvatar.setImageBitmap(bmp);
                } else {
                    uploadedAvatar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photo_button));
                }
            } catch(Exception e ) {
                uploadedAvatar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photo_button));
            }
        }
    }

}
