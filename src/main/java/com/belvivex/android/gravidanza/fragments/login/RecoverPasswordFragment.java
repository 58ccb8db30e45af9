/*
 * Lets a user set a new password during password recovery. The two password fields must be
 * non-empty and equal; they are then sent with the static code and userId to
 * ApiDispatcher.resetPsw while a non-cancelable progress dialog is shown. On success the new
 * password is written to the locally stored registration user and a confirmation dialog finishes
 * the host activity. On failure a generic error dialog is shown. The static code and userId are
 * read only when the confirm button is pressed, so other code must set them before then.
 */
package com.belvivex.android.gravidanza.fragments.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvivex.android.gravidanza.R;
import com.belvivex.android.gravidanza.model.api.ApiDispatcher;
import com.belvivex.android.gravidanza.model.api.ApiErrorListener;
import com.belvivex.android.gravidanza.model.api.ApiResponseListener;
import com.belvivex.android.gravidanza.model.db.dao.UserDao;
import com.belvivex.android.gravidanza.model.db.vo.User;

public class RecoverPasswordFragment extends Fragment {

    EditText password;
    EditText password2;
    ImageView bt_prev;
    RelativeLayout bt_accedi;

    View view;
    /**
     * Created anew on each valid submit and dismissed in both the success and the error callback.
     */
    ProgressDialog Dialog;

    /**
     * Static, so it is shared by every instance of this fragment and is set outside it; it is
     * passed unchanged to resetPsw together with userId.
     */
    public static String code;
    public static String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        // Inflate the layout for this fragment

        password = (EditText) view.findViewById(R.id.password);
        password2 = (EditText) view.findViewById(R.id.password2);
        bt_prev = (ImageView) view.findViewById(R.id.bt_prev);
        bt_accedi = (RelativeLayout) view.findViewById(R.id.bt_accedi);

        bt_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        bt_accedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked only for emptiness; a password made only of spaces
                // passes this test.
                if (password.getText().length() < 1 || password2.getText().length() < 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.error))
                            .setMessage(getResources().getString(R.string.recover_password_empty))
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }
                else if (!password2.getText().toString().equals(password.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.error))
                            .setMessage(getResources().getString(R.string.recover_password_wrong))
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }
                else {
                    Dialog = new ProgressDialog(getActivity());
                    Dialog.setMessage(getActivity().getResources().getString(R.string.login_loading));
                    // Back cannot close this dialog, so it goes away only when one of the two
                    // callbacks below runs.
                    Dialog.setCancelable(false);
                    Dialog.show();
                    ApiDispatcher apiDispatcher = new ApiDispatcher();
                    apiDispatcher.resetPsw(
                            getActivity(),
                            code,
                            userId,
                            password.getText().toString(),
                            password2.getText().toString(),
                            new ApiResponseListener() {
                                @Override
                                public void onResponse(String response) {

                                    Dialog.dismiss();

                                    // Reuses the stored registration user when one exists, so only
                                    // its password changes.
                                    User recoverUser = UserDao.getRegistrationUser();

                                    // With no stored user, a new one is created with active and
                                    // deleted both 0, so the password can still be saved locally.
                                    if (recoverUser == null) {
                                        recoverUser = new User();
                                        recoverUser.setActive(0);
                                        recoverUser.setDeleted(0);
                                    }

                                    recoverUser.setPassword(password.getText().toString());
                                    recoverUser.save();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.reset_password_title))
                                            .setMessage(getResources().getString(R.string.reset_password_success_message))
                                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    // The activity closes only after the user
                                                    // acknowledges the success dialog.
                                                    getActivity().finish();
                                                }
                                            });
                                    builder.create().show();
                                }
                            },
                            new ApiErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError response) {

                                    // The dialog must be dismissed before the error alert is
                                    // shown, because it cannot be closed by the user.
                                    Dialog.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.error))
                                            .setMessage(getResources().getString(R.string.recover_password_generic_error))
                                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.create().show();
                                }
                            });
                }
            }
        });

        return view;
    }
}
