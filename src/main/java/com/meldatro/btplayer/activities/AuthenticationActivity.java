/*
 * Login screen where the user enters a username and password and picks a portal from a dropdown;
 * the choice sets the Domain whose API and asset URLs the request uses. Logging in validates the
 * form, calls the authenticate web service and, on success, fetches the profile, saves it through
 * UserManager and opens the dashboard. A failure reply of "Already Connected" opens a dialog that
 * asks for the password again and retries with force set. It hides both the action bar and the
 * bottom navigation by clearing the base-class flags before the base onCreate, and Back sends the
 * user to the home screen instead of returning.
 */
package com.meldatro.btplayer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.UIHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Domain;
import com.meldatro.btplayer.models.User;
import com.weiwangcn.betterspinner.library.BetterSpinner;

public class AuthenticationActivity extends BaseActivity {

    private TextView tvTos;
    private TextView tvPresentation;

    /**
     * Null until a dropdown entry is picked; validateForm refuses to log in while it is null, so
     * choosing a portal is required.
     */
    private Domain domain;
    private EditText etUsername;
    private EditText etPassword;
    private BetterSpinner bsDomain;
    private Button btnLogin;
    /**
     * Created anew each time the force dialog is shown, and read by the positive-button listener
     * of that dialog.
     */
    private EditText etForcePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are read inside the base onCreate, so they have to be set before the super
        // call.
        mDisplayActionBar = false;
        mDisplayNavigationView = false;
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.authentication_activity, mContentFrameLayout);

        // Username
        etUsername = findViewById(R.id.authentication_username);

        // Password
        etPassword = findViewById(R.id.authentication_password);

        // Domain
        String[] domains = getResources().getStringArray(R.array.authentication_domains);
        bsDomain = findViewById(R.id.authentication_domain);
        // Entries come from a string array resource. Their order must match the positions in the
        // switch below, because only the index picks the Domain.
        ArrayAdapter<String> arrayAdapterDomains = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, domains);
        bsDomain.setAdapter(arrayAdapterDomains);
        bsDomain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 and any position above 12 fall to the default branch, which uses the
                // same URLs as position 1 under the name "Default". Positions 2, 5, 6, 10, 11 and
                // 12 use one mobile endpoint for both asset and API URL. The others use the site
                // root for assets and an en/api/ path for the API.
                switch (position) {
                    case 1:
                        domain = new Domain().setName("Portal-fr")
                                .setAssetUrl("https://www.portal-fr.example/")
                                .setApiUrl("https://www.portal-fr.example/en/api/");
                        break;
                    case 2:
                        domain = new Domain().setName("Portal-us")
                                .setAssetUrl("https://trainee.portal-us.example/api/mobile/")
                                .setApiUrl("https://trainee.portal-us.example/api/mobile/");
                        break;
                    case 3:
                        domain = new Domain().setName("Portal-ie")
                                .setAssetUrl("https://www.portal-ie.example/")
                                .setApiUrl("https://www.portal-ie.example/en/api/");
                        break;
                    case 4:
                        domain = new Domain().setName("Portal-es")
                                .setAssetUrl("https://www.portal-es.example/")
                                .setApiUrl("https://www.portal-es.example/en/api/");
                        break;
                    case 5:
                        domain = new Domain().setName("Portal-uk")
                                .setAssetUrl("https://trainee.portal-uk.example/api/mobile/")
                                .setApiUrl("https://trainee.portal-uk.example/api/mobile/");
                        break;
                    case 6:
                        domain = new Domain().setName("Portal-eu")
                                .setAssetUrl("https://trainee.portal-eu.example/api/mobile/")
                                .setApiUrl("https://trainee.portal-eu.example/api/mobile/");
                        break;
                    case 7:
                        domain = new Domain().setName("Portal-de")
                                .setAssetUrl("https://www.portal-de.example/")
                                .setApiUrl("https://www.portal-de.example/en/api/");
                        break;
                    case 8:
                        domain = new Domain().setName("Portal-bg")
                                .setAssetUrl("https://www.portal-bg.example/")
                                .setApiUrl("https://www.portal-bg.example/en/api/");
                        break;
                    case 9:
                        domain = new Domain().setName("Portal-pl")
                                .setAssetUrl("https://www.portal-pl.example/")
                                .setApiUrl("https://www.portal-pl.example/en/api/");
                        break;
                    case 10:
                        domain = new Domain().setName("Portal-asia")
                                .setAssetUrl("https://trainee.portal-asia.example/api/mobile/")
                                .setApiUrl("https://trainee.portal-asia.example/api/mobile/");
                        break;
                    case 11:
                        domain = new Domain().setName("Partner A / Portal")
                                .setAssetUrl("https://trainee.partner-a.portal-us.example/api/mobile/")
                                .setApiUrl("https://trainee.partner-a.portal-us.example/api/mobile/");
                        break;
                    case 12:
                        domain = new Domain().setName("Partner B / Portal")
                                .setAssetUrl("https://trainee.partner-b.portal-fr.example/api/mobile/")
                                .setApiUrl("https://trainee.partner-b.portal-fr.example/api/mobile/");
                        break;
                    default:
                        domain = new Domain().setName("Default")
                                .setAssetUrl("https://www.portal-fr.example/")
                                .setApiUrl("https://www.portal-fr.example/en/api/");
                }
            }
        });

        // Login
        btnLogin = findViewById(R.id.authentication_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A normal login never forces; only the already-connected dialog passes true.
                authenticate(false);
            }
        });

        // Terms of services
        tvTos = findViewById(R.id.authentication_terms);
        tvPresentation = findViewById(R.id.authentication_tour);
        tvTos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tos = new Intent(mContext, TosActivity.class);
                tos.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Class.toString adds a prefix, so the extra reads "class
                // com.meldatro.btplayer.activities.AuthenticationActivity".
                tos.putExtra("origin", AuthenticationActivity.class.toString());
                startActivity(tos);
            }
        });
        tvPresentation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent presentation = new Intent(mContext, PresentationActivity.class);
                presentation.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(presentation);
            }
        });
    }

    /**
     * When validation fails, only the message is shown and no request is sent. force goes straight
     * to the authenticate service call and is true only on the retry from the already-connected
     * dialog.
     */
    private void authenticate(final boolean force) {
        String validated = validateForm();
        if (!validated.isEmpty()) {
            SnackbarHelper.showError(mContentFrameLayout, validated);
        }
        else {
            // Indeterminate progress dialog. Every callback path dismisses it before showing a
            // message or navigating.
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
            // Two chained calls: authenticate yields a User, which is then passed to profile to
            // fetch the rest of the account data. Only the result of the second call is saved.
            WebserviceHelper.authenticate(
                    mContext,
                    etUsername.getText().toString(),
                    etPassword.getText().toString(),
                    domain,
                    force,
                    new WebserviceCallback() {
                        @Override
                        public void onSuccess(final User user) {
                            WebserviceHelper.profile(mContext, user, new WebserviceCallback() {
                                @Override
                                public void onSuccess(User userWithInfo) {
                                    // This saved user is what AccountActivity and CommentActivity
                                    // later read through UserManager.getUser.
                                    UserManager.saveUser(mContext, userWithInfo);
                                    Intent goToDashboard = new Intent(mContext, DashboardActivity.class);
                                    goToDashboard.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    progressDialog.dismiss();
                                    startActivity(goToDashboard);
                                }

                                @Override
                                public void onFailure(String message) {
                                    progressDialog.dismiss();
                                    SnackbarHelper.showError(mContentFrameLayout, message);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String message) {
                            progressDialog.dismiss();
                            // The exact message text selects the force path; any other failure
                            // text is shown as is.
                            if (message.equals("Already Connected")) {
                                showForceAuthenticationDialog();
                            }
                            else {
                                SnackbarHelper.showError(mContentFrameLayout, message);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Checks the fields in a fixed order and returns the message for the first problem, or an
     * empty string when all checks pass; authenticate treats any non-empty result as an error. For
     * example, with an empty username and no domain chosen, only the username error is returned.
     */
    private String validateForm() {
        if (etUsername.getText().length() == 0) {
            return getString(R.string.authentication_username_error);
        }
        if (etPassword.getText().length() == 0) {
            return getString(R.string.authentication_password_error);
        }
        if (domain == null) {
            return getString(R.string.authentication_domain_error);
        }
        return "";
    }

    /**
     * Asks for the password again before a forced login. The positive button gets a null listener
     * here and is wired in onShow instead, because a builder listener would close the dialog on
     * every click; wired this way, an empty password leaves the dialog open.
     */
    private void showForceAuthenticationDialog() {
        // Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(R.string.authentication_already_connected_warning);
        dialogBuilder.setIcon(R.drawable.ic_error);
        dialogBuilder.setMessage(R.string.authentication_already_connected_explaination);
        // Not cancelable, so Back or a touch outside does not close it; only Close or a force
        // attempt with a non-empty password does.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.authentication_already_connected_force), null);

        // Custom view
        etForcePassword = new EditText(mContext);
        etForcePassword.setSingleLine();
        etForcePassword.setHint(getString(R.string.authentication_password));
        etForcePassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etForcePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The input type and the transformation together mask the text and turn off suggestions.
        etForcePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Padding is given in dp and converted to pixels: 20 left, 10 top, 20 right, 0 bottom.
        dialogBuilder.setView(etForcePassword,
                UIHelper.dpToPx(20),
                UIHelper.dpToPx(10),
                UIHelper.dpToPx(20),
                0);

        dialogBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button exists only once the dialog is shown, which is why it is fetched
                // inside onShow.
                Button forceConnection = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                forceConnection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (etForcePassword.getText().length() > 0) {
                            // Copies the new password into the main form, because authenticate
                            // reads etPassword; the username and domain still come from the form.
                            etPassword.setText(etForcePassword.getText());
                            alertDialog.dismiss();
                            authenticate(true);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Opens the launcher home screen in a new task instead of finishing, so Back never returns
     * from here to earlier screens.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }
}
