/*
 * Builds the settings screen as a vertical list of PreferenceItem rows and sends each tap to the
 * callback attached to the tapped row. getItems reads the current user once and adds rows in a
 * fixed order: domain, app version, free and occupied internal storage, the wifi-only toggle,
 * comment, help and terms. The logout row is added last, and only when WebserviceHelper.isCallable
 * is true at build time. The list is kept in the items field and the same reference is passed to
 * PreferencesAdapter, so a touch position indexes both. A callback may change its item in place;
 * the click handler then asks the adapter to redraw that row.
 */
package com.meldatro.btplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.BuildConfig;
import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.PreferencesAdapter;
import com.meldatro.btplayer.helpers.MemoryHelper;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.PreferenceCallback;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.items.PreferenceItem;
import com.meldatro.btplayer.listeners.RecyclerListener;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.List;

// This activity contains all the settings the user can modify
public class PreferencesActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<PreferenceItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init default values
        mCurrentItemMenu = R.id.action_settings;

        // mCurrentItemMenu is assigned before this call, so the base setup already sees the
        // settings entry if it reads that field.
        super.onCreate(savedInstanceState);

        // The layout must be inflated into the base content frame before findViewById below can
        // find the RecyclerView.
        getLayoutInflater().inflate(R.layout.preferences_activity, mContentFrameLayout);

        // Init a new RecyclerView and a new adapter containg the list of items
        mRecyclerView = (RecyclerView) findViewById(R.id.preferences_recyclerview);

        // Tells the RecyclerView that changes to the adapter's content never change its own size,
        // so item updates skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Load the items and init a new adapter
        items = getItems();
        // The adapter gets the same list instance as the items field, so any change a callback
        // makes to an item is visible to the adapter.
        mAdapter = new PreferencesAdapter(items);

        mRecyclerView.setAdapter(mAdapter);

        // RecyclerListener turns raw touches on the RecyclerView into tap and long-press events
        // carrying the adapter position.
        mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
            // Call the appropriate callback of each preference item
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and indexes items directly; this works
                // because the list is never reordered after creation.
                PreferenceItem item = items.get(position);

                // The domain, version and storage rows get no setCallback call in this class, so
                // tapping them does nothing.
                if (item.getCallback() != null) {
                    // The callback runs before notifyItemChanged, so the redraw shows the state it
                    // just set, such as the toggle's new checked value.
                    item.getCallback().onCall(item);

                    // Notify the adapter that the item has changed
                    mAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press runs the same handling as a tap.
                onItemClick(view, position);
            }
        }));
    }

    /**
     * Load the items to display in the RecyclerView
     *
     * @return A list of PreferenceItem
     */
    private List<PreferenceItem> getItems() {
        List<PreferenceItem> items = new ArrayList<>();

        // The user is read once; the wifi toggle and logout callbacks both capture this same
        // instance.
        User user = UserManager.getUser(mContext);

        // The user must have a non-null domain here, or building the list fails.
        PreferenceItem domain = new PreferenceItem(getString(R.string.preferences_domain), user.getDomain().getName());
        items.add(domain);

        PreferenceItem version = new PreferenceItem(getString(R.string.preferences_version), BuildConfig.VERSION_NAME);
        items.add(version);

        // Free space is read once when the list is built and is not refreshed while the screen
        // stays open.
        PreferenceItem freeSpace = new PreferenceItem(getString(R.string.preferences_free_space), MemoryHelper.formatSize(MemoryHelper.getAvailableInternalMemorySize()));
        items.add(freeSpace);

        PreferenceItem occupiedSpace = new PreferenceItem(getString(R.string.preferences_occupied_space), MemoryHelper.formatSize(MemoryHelper.getOccupiedInternalMemorySize(mContext)));
        items.add(occupiedSpace);

        PreferenceItem wifiOnly = getWifiOnlyPreference(user);
        items.add(wifiOnly);

        items.add(getSendCommentPreference());

        PreferenceItem helpItem = getHelpPreference();
        items.add(helpItem);

        PreferenceItem tosItem = getTosPreference();
        items.add(tosItem);

        // The logout row exists only if the webservice is callable when the list is built; the
        // list is not rebuilt here if that changes later.
        if (WebserviceHelper.isCallable(mContext)) {
            PreferenceItem disconnect = getLogoutPreference(user);
            items.add(disconnect);
        }

        return items;
    }

    /**
     * Get the preference of the toggle for wifi only downloads
     *
     * @param user Current connected user
     * @return Filled item with the callback
     */
    private PreferenceItem getWifiOnlyPreference(final User user) {
        // The toggle starts from the user's stored wifi-only setting.
        PreferenceItem preference = new PreferenceItem(getString(R.string.preferences_wifi_download), user.getSetting().getWifiOnly(), 2);

        preference.setCallback(new PreferenceCallback() {
            @Override
            public void onCall(PreferenceItem item) {
                // Invert the current toggle value
                item.setChecked(!item.getChecked());

                // Update the user
                user.getSetting().setWifiOnly(item.getChecked());
                // The flag is flipped first and then read back, so the saved value matches the
                // displayed one. For example, a stored true becomes false on the item, is copied
                // into the user's settings and is persisted with saveUser.
                UserManager.saveUser(mContext, user);
            }
        });

        return preference;
    }

    /**
     * Get the preference of the item for sending a comment
     *
     * @return Filled item with the callback
     */
    private PreferenceItem getSendCommentPreference() {
        PreferenceItem preference = new PreferenceItem(getString(R.string.preferences_send_comment), R.drawable.ic_comment, 3);

        preference.setCallback(new PreferenceCallback() {
            @Override
            public void onCall(PreferenceItem item) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                // Opens CommentActivity without a transition animation; each launcher in this
                // class adds the same flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        return preference;
    }

    /**
     * Builds the help row, whose tap opens HelpActivity.
     */
    private PreferenceItem getHelpPreference() {
        PreferenceItem preference = new PreferenceItem(getString(R.string.preferences_help), R.drawable.ic_help, 3);

        preference.setCallback(new PreferenceCallback() {
            @Override
            public void onCall(PreferenceItem item) {
                Intent intent = new Intent(mContext, HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        return preference;
    }

    /**
     * Get the preference of the item for displaying the general terms of use
     *
     * @return Filled item with the callback
     */
    private PreferenceItem getTosPreference() {
        PreferenceItem preference = new PreferenceItem(getString(R.string.preferences_cgu), R.drawable.ic_tos, 3);

        preference.setCallback(new PreferenceCallback() {
            @Override
            public void onCall(PreferenceItem item) {
                Intent intent = new Intent(mContext, TosActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Class.toString gives "class " followed by the fully qualified name, and that
                // exact string is sent as the origin extra.
                intent.putExtra("origin", PreferencesActivity.class.toString());
                startActivity(intent);
            }
        });

        return preference;
    }

    /**
     * Get the preference item allowing the user to logout
     *
     * @param user Current connected user
     * @return Filled item with the callback
     */
    private PreferenceItem getLogoutPreference(final User user) {
        // The logout row only shows a confirmation dialog; the network calls start from its
        // positive button.
        PreferenceItem item = new PreferenceItem(getString(R.string.preferences_logout), R.drawable.ic_logout, 3);

        item.setCallback(new PreferenceCallback() {
            @Override
            public void onCall(PreferenceItem item) {
                // Display a dialog to choose from
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setTitle(getString(R.string.preferences_logout));
                alertBuilder.setIcon(R.drawable.ic_logout);
                alertBuilder.setMessage(getString(R.string.preferences_logout_dialog_content));
                // With cancelable off, the back key and taps outside the dialog do not close it,
                // so the user must choose a button.
                alertBuilder.setCancelable(false);

                // Cancel only closes the dialog and leaves all data as it is.
                alertBuilder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // If yes, send the progress of all downloaded courses before logging out
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The ids of all downloaded courses are gathered for tracking; if none are
                        // downloaded, an empty list is still sent.
                        List<Course> downloadedCourses = CourseManager.getDownloadedCourses();
                        List<Integer> courseIds = new ArrayList<>();

                        for (int i = 0; i < downloadedCourses.size(); i++) {
                            courseIds.add(downloadedCourses.get(i).getId());
                        }

                        // Save the ends of courses for the current user
                        WebserviceHelper.tracking(mContext, user, courseIds, new WebserviceCallback() {
                            @Override
                            public void onSuccess() {
                                // Logout the user and delete its data
                                WebserviceHelper.logout(mContext, user, new WebserviceCallback() {
                                    @Override
                                    public void onSuccess(User user) {
                                        // Local cleanup happens only after the server confirms the
                                        // logout. The stored user is removed first, then the whole
                                        // Realm database is wiped.
                                        UserManager.deleteUser(mContext);

                                        Realm realm = null;

                                        // If the default configuration needs a migration, a
                                        // configuration that deletes the Realm file in that case
                                        // is opened instead, so the wipe below can still run.
                                        try {
                                            realm = Realm.getDefaultInstance();
                                        } catch (RealmMigrationNeededException e) {
                                            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
                                        }

                                        // deleteAll must run inside a transaction; closing
                                        // afterwards releases this Realm instance.
                                        realm.beginTransaction();
                                        realm.deleteAll();
                                        realm.commitTransaction();
                                        realm.close();

                                        // After the wipe, the user is sent to the authentication
                                        // screen.
                                        Intent intent = new Intent(mContext, AuthenticationActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        // A failed logout leaves the local user and database as
                                        // they were.
                                        SnackbarHelper.showError(mContentFrameLayout, errorMessage);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                // The dialog is cancelled before the error is shown so the
                                // snackbar is not covered.
                                dialog.cancel();
                                SnackbarHelper.showError(mContentFrameLayout, errorMessage);
                            }
                        });
                    }
                });
                // The dialog is built anew on every tap of the logout row.
                alertBuilder.show();
            }
        });

        return item;
    }
}
