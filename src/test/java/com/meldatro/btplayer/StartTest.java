/*
 * Starts the splash screen twice to check both start paths. With no stored user it leads to login,
 * whose domain spinner has 13 entries, the last at index 12 being Partner B / Portal. Both fields,
 * the login button, and the terms and tour links are shown there. With a user stored by
 * Steps.loggedIn, the splash leads to the dashboard instead.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.SplashscreenActivity;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutUserShowsTheLoginScreen() throws Exception {
        Steps.portal();
        SplashscreenActivity splash = Steps.start(SplashscreenActivity.class);
        AuthenticationActivity login = Steps.follow(splash, AuthenticationActivity.class);

        BetterSpinner domains = login.findViewById(R.id.authentication_domain);
        ListAdapter adapter = domains.getAdapter();
        assertEquals(13, adapter.getCount());
        assertEquals("Partner B / Portal", adapter.getItem(12));
        assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.authentication_username)).getVisibility());
        assertEquals(View.VISIBLE, ((EditText) login.findViewById(R.id.authentication_password)).getVisibility());
        assertEquals(login.getString(R.string.authentication_login), ((Button) login.findViewById(R.id.authentication_login)).getText().toString());
        assertTrue(login.findViewById(R.id.authentication_terms).isShown());
        assertTrue(login.findViewById(R.id.authentication_tour).isShown());
    }

    @Test
    public void startWithStoredUserOpensTheDashboard() throws Exception {
        PortalServer portal = Steps.portal();
        Steps.loggedIn(portal);
        SplashscreenActivity splash = Steps.start(SplashscreenActivity.class);
        Steps.next(splash, DashboardActivity.class);
    }
}
