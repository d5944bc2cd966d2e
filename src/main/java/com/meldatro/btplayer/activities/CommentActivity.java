/*
 * Lets the signed-in user send a free-text comment through the send action in the toolbar. Sending
 * hides the keyboard, rejects an empty comment, then posts it with the stored user through
 * WebserviceHelper.comment. On success it shows a confirmation and opens the preferences screen
 * one second later. A "Token Failed" reply deletes the stored user and opens the login screen, and
 * any other failure is shown as an error.
 */
package com.meldatro.btplayer.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.UIHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.User;

import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends BaseActivity {

    EditText etComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No bottom navigation; the Up button this enables is mapped to Back by the base class.
        mDisplayNavigationView = false;
        mDisplayBackButton = true;
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.comment_activity, mContentFrameLayout);

        etComment = findViewById(R.id.comment_comment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.comment_activity_action, menu);

        // Tint menu item
        UIHelper.tintMenuItem(menu, getResources().getColor(R.color.colorBlue));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send:
                View view = this.getCurrentFocus();
                if (view != null) {
                    // Closes the keyboard before sending; this is skipped when no view has focus.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
                sendComment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendComment() {
        final View rootView = findViewById(R.id.activity_comment);
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);

        // Only zero-length text is rejected, so whitespace-only text is still sent.
        if (etComment.getText().toString().isEmpty()) {
            SnackbarHelper.showError(rootView, getString(R.string.comment_error_content));
            progressDialog.dismiss();
            return;
        }

        User user = UserManager.getUser(mContext);
        WebserviceHelper.comment(mContext, user, etComment.getText().toString(), new WebserviceCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                SnackbarHelper.showSuccess(rootView, getString(R.string.comment_success));
                
                // The Timer runs its task on its own background thread one second later, and the
                // task cancels the Timer after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent goToPreferences = new Intent(mContext, PreferencesActivity.class);
                        goToPreferences.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(goToPreferences);
                        timer.cancel();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(String message) {
                // Exact text match. In this case deleteUser removes the stored user before the
                // login screen opens.
                if (message.equals("Token Failed")) {
                    progressDialog.dismiss();
                    UserManager.deleteUser(mContext);
                    Intent goToAuthentication = new Intent(mContext, AuthenticationActivity.class);
                    goToAuthentication.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(goToAuthentication);
                }
                else {
                    progressDialog.dismiss();
                    SnackbarHelper.showError(rootView, message);
                }
            }
        });
    }
}
