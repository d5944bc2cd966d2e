/*
 * Shared shell for the app's screens. It sets a layout with a content frame and bottom navigation,
 * and subclasses inflate their own views into mContentFrameLayout after calling this onCreate.
 * Subclasses configure it by setting the protected flags and mCurrentItemMenu before
 * super.onCreate, which reads them to show or hide the navigation, hide the action bar or enable
 * the Up button. Each created screen also sends a screen-view and a download event to the
 * application's Matomo tracker.
 */
package com.meldatro.btplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meldatro.btplayer.R;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.MatomoApplication;
import org.matomo.sdk.extra.TrackHelper;

public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected FrameLayout mContentFrameLayout;
    protected ActionBar mActionBar;

    protected BottomNavigationView mBottomNavigationView;
    /**
     * Resource id of the navigation item to mark as checked; the subclass must set it before
     * super.onCreate.
     */
    protected int mCurrentItemMenu;
    protected boolean mDisplayNavigationView = true;
    protected boolean mDisplayActionBar = true;
    protected boolean mDisplayBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so listeners and subclasses can use mContext as the Context.
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        // Set up content frame layout
        mContentFrameLayout = findViewById(R.id.base_activity_content);

        // Set up BottomNavigationView
        mBottomNavigationView = findViewById(R.id.base_activity_bottom_navigation);

        if (mDisplayNavigationView) {
            // Each selection starts a new activity; a copy of it already in the stack is finished,
            // with every screen above it.
            mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    Intent intent = null;
                    // Any id outside the three cases leaves intent null, so nothing starts, yet
                    // the selection is still accepted by returning true.
                    switch (item.getItemId()) {
                        case R.id.action_dashboard:
                            intent = new Intent(mContext, DashboardActivity.class);
                            break;

                        case R.id.action_account:
                            intent = new Intent(mContext, AccountActivity.class);
                            break;

                        case R.id.action_settings:
                            intent = new Intent(mContext, PreferencesActivity.class);
                            break;
                    }

                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    return true;
                }
            });

            // Checks only the item whose id equals mCurrentItemMenu. If it is left at 0, no
            // generated id matches and the first item stays checked.
            setSelectedItemMenu();
        }
        else {
            mBottomNavigationView.setVisibility(View.GONE);
        }

        mActionBar = getSupportActionBar();

        // The action bar is touched only when it exists and at least one flag asks for a change;
        // with the default flags it is left as is.
        if (mActionBar != null && (!mDisplayActionBar || mDisplayBackButton)) {
            if (!mDisplayActionBar) {
                mActionBar.hide();
            }
            if (mDisplayBackButton) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // The cast requires the application class to extend MatomoApplication, as App does.
        Tracker tracker = ((MatomoApplication) this.getApplication()).getTracker();
        TrackHelper.track().screen(this).with(tracker);
        TrackHelper.track().download().with(tracker);
    }

    protected void setSelectedItemMenu() {
        for (int i = 0; i < mBottomNavigationView.getMenu().size(); i++) {
            MenuItem item = mBottomNavigationView.getMenu().getItem(i);
            // The items form an exclusive group, where setChecked(false) checks the item too, so
            // only the current one is set.
            if (item.getItemId() == mCurrentItemMenu) {
                item.setChecked(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled by mDisplayBackButton acts like Back, so a subclass that
                // overrides onBackPressed also controls Up.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
