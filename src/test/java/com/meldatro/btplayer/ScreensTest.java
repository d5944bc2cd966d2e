/*
 * Opens each secondary screen under Robolectric, mostly after Steps.loggedIn has stored a user,
 * and checks what its rows show and where taps lead. Lists are read through row(), which lays out
 * the RecyclerView before asking its layout manager for a position. The three comment tests share
 * commentFromPreferences, then check the server's comments list or the screen that follows. The
 * terms and tour tests start from the login screen, without a user at first.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meldatro.btplayer.activities.AccountActivity;
import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.CommentActivity;
import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.HelpActivity;
import com.meldatro.btplayer.activities.PreferencesActivity;
import com.meldatro.btplayer.activities.PresentationActivity;
import com.meldatro.btplayer.activities.QuestionActivity;
import com.meldatro.btplayer.activities.TosActivity;
import com.meldatro.btplayer.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/**
 * Help, account, preferences, comment, terms, tour and the bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Reassigned before every test by setUp; comment tests read its comments list, and one clears
     * its sessions.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = Steps.portal();
    }

    /**
     * Returns the view bound to an adapter position, or null if that position is not laid out.
     * Layout runs on every call, so a view changed by a tap is read after rebinding.
     */
    private static View row(RecyclerView rows, int position) {
        Steps.layout(rows);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void helpListsTheQuestionsAndOpensTheAnswer() {
        Steps.loggedIn(portal);
        HelpActivity help = Steps.start(HelpActivity.class);
        RecyclerView rows = help.findViewById(R.id.faq_recyclerview);
        // Eight questions; position 2 is the third one, which is why the strings end in _3.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertTrue(Steps.shows(row(rows, 2), help.getString(R.string.faq_question_3_title)));

        Steps.tap(rows, 2, false);
        // The tapped question opens with its title as the screen title and its content as the body
        // text.
        QuestionActivity question = Steps.follow(help, QuestionActivity.class);
        assertEquals(help.getString(R.string.faq_question_3_title), question.getTitle().toString());
        assertEquals(help.getString(R.string.faq_question_3_content),
                ((TextView) question.findViewById(R.id.question_content)).getText().toString());
    }

    @Test
    public void accountShowsTheUserWithNcForAnEmptyPhone() {
        // Replaces the stored user with one whose phone is empty before the account screen starts.
        // setPhone's return value is what gets saved.
        UserManager.saveUser(org.robolectric.RuntimeEnvironment.getApplication(),
                Steps.loggedIn(portal).setPhone(""));
        AccountActivity account = Steps.start(AccountActivity.class);
        RecyclerView rows = account.findViewById(R.id.account_recyclerview);
        // Row 0 shows the username and the initials JD. Rows 1 to 3 show Jane, Doe and the email,
        // and row 4 shows the nc string for the empty phone.
        assertTrue(Steps.shows(row(rows, 0), "learner"));
        assertTrue(Steps.shows(row(rows, 0), "JD"));
        assertTrue(Steps.shows(row(rows, 1), "Jane"));
        assertTrue(Steps.shows(row(rows, 2), "Doe"));
        assertTrue(Steps.shows(row(rows, 3), "jane.doe@example.com"));
        assertTrue(Steps.shows(row(rows, 4), account.getString(R.string.nc)));
    }

    @Test
    public void preferencesShowTheSettingsAndTheWifiSwitchIsSaved() {
        Steps.loggedIn(portal);
        PreferencesActivity preferences = Steps.start(PreferencesActivity.class);
        RecyclerView rows = preferences.findViewById(R.id.preferences_recyclerview);
        // domain, version, free, used, wifi, comment, help, terms, log out
        assertEquals(9, rows.getAdapter().getItemCount());
        assertTrue(Steps.shows(row(rows, 0), "Portal-fr"));
        assertTrue(Steps.shows(row(rows, 1), "1.3.2"));
        assertTrue(Steps.shows(row(rows, 2), "512 Mo"));
        assertTrue(Steps.shows(row(rows, 8), preferences.getString(R.string.preferences_logout)));

        // Tapping row 4 turns its switch on and saves the setting into the stored user, read back
        // through UserManager.
        Steps.tap(rows, 4, false);
        assertTrue(((Switch) row(rows, 4).findViewById(R.id.preference_listview_switch)).isChecked());
        assertTrue(UserManager.getUser(preferences).getSetting().getWifiOnly());

        // Row 6 opens help.
        Steps.tap(rows, 6, false);
        Steps.next(preferences, HelpActivity.class);
    }

    /**
     * Logs in, opens preferences and taps row 5, then returns the comment screen that opens.
     */
    private CommentActivity commentFromPreferences() {
        Steps.loggedIn(portal);
        PreferencesActivity preferences = Steps.start(PreferencesActivity.class);
        Steps.tap(preferences.findViewById(R.id.preferences_recyclerview), 5, false);
        return Steps.follow(preferences, CommentActivity.class);
    }

    @Test
    public void sendingACommentPostsItAndGoesBackToPreferences() {
        CommentActivity comment = commentFromPreferences();
        ((EditText) comment.findViewById(R.id.comment_comment)).setText("Great courses");
        assertTrue(shadowOf(comment).clickMenuItem(R.id.action_send));

        // After the success message, the server holds the text under description and the app goes
        // back to preferences.
        Steps.waitForText(comment, R.string.comment_success);
        assertEquals("Great courses", portal.comments.get(0).get("description"));
        Steps.next(comment, PreferencesActivity.class);
    }

    @Test
    public void aCommentWithAClosedSessionOpensTheLoginAndClosesItsDialog() {
        CommentActivity comment = commentFromPreferences();
        // Clearing every session after the screen opens makes the send fail for the session, so
        // the app goes to login and no dialog may be left showing.
        portal.sessions.clear();
        ((EditText) comment.findViewById(R.id.comment_comment)).setText("Great courses");
        shadowOf(comment).clickMenuItem(R.id.action_send);
        Steps.next(comment, AuthenticationActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        CommentActivity comment = commentFromPreferences();
        // The field is left empty, so the app shows its content error and posts nothing.
        shadowOf(comment).clickMenuItem(R.id.action_send);
        Steps.waitForText(comment, R.string.comment_error_content);
        assertTrue(portal.comments.isEmpty());
    }

    @Test
    public void termsShowTheBottomNavigationOnlyFromPreferences() {
        // Terms opened from login hide the bottom navigation, while terms opened from preferences
        // row 7 after login show it.
        AuthenticationActivity login = Steps.start(AuthenticationActivity.class);
        login.findViewById(R.id.authentication_terms).performClick();
        TosActivity fromLogin = Steps.follow(login, TosActivity.class);
        assertEquals(View.GONE, fromLogin.findViewById(R.id.base_activity_bottom_navigation).getVisibility());
        assertTrue(Steps.shows(fromLogin.getWindow().getDecorView(), fromLogin.getString(R.string.tos_content)));

        Steps.loggedIn(portal);
        PreferencesActivity preferences = Steps.start(PreferencesActivity.class);
        Steps.tap(preferences.findViewById(R.id.preferences_recyclerview), 7, false);
        TosActivity fromPreferences = Steps.follow(preferences, TosActivity.class);
        assertEquals(View.VISIBLE, fromPreferences.findViewById(R.id.base_activity_bottom_navigation).getVisibility());
    }

    /**
     * True when the dot's drawable was created from ic_circle_checked, which marks the current
     * page.
     */
    private static boolean dotChecked(PresentationActivity tour, int id) {
        ImageView dot = tour.findViewById(id);
        return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.ic_circle_checked;
    }

    @Test
    public void tourPagesThroughItsFourPagesThenOpensTheLogin() {
        AuthenticationActivity login = Steps.start(AuthenticationActivity.class);
        login.findViewById(R.id.authentication_tour).performClick();
        PresentationActivity tour = Steps.follow(login, PresentationActivity.class);
        ViewPager pager = tour.findViewById(R.id.tos_pager);
        assertEquals(4, pager.getAdapter().getCount());

        View skip = tour.findViewById(R.id.presentation_skip);
        // Skip moves one page, from 0 to 1, and the checked dot moves to the page_2 indicator,
        // since indicators count from 1. Back then returns to page 0.
        skip.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dotChecked(tour, R.id.presentation_indicator_page_2));
        assertFalse(dotChecked(tour, R.id.presentation_indicator_page_1));
        tour.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(dotChecked(tour, R.id.presentation_indicator_page_1));

        // Three more skips go from page 0 to page 3, the last of four pages, and start nothing.
        // One more skip on the last page opens login.
        skip.performClick();
        skip.performClick();
        skip.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shadowOf(tour).getNextStartedActivity() == null);
        skip.performClick();
        Steps.next(tour, AuthenticationActivity.class);

        // The tour's login button also opens the login screen.
        tour.findViewById(R.id.presentation_login).performClick();
        Steps.next(tour, AuthenticationActivity.class);
    }

    @Test
    public void bottomNavigationOpensItsScreensWithTheCurrentOneChecked() {
        // The account screen checks its own bottom-navigation item. Selecting another item starts
        // that screen, and selecting account again still starts a new AccountActivity.
        Steps.loggedIn(portal);
        AccountActivity account = Steps.start(AccountActivity.class);
        BottomNavigationView navigation = account.findViewById(R.id.base_activity_bottom_navigation);
        MenuItem current = navigation.getMenu().findItem(R.id.action_account);
        assertTrue(current.isChecked());
        assertFalse(navigation.getMenu().findItem(R.id.action_dashboard).isChecked());

        navigation.setSelectedItemId(R.id.action_settings);
        Steps.next(account, PreferencesActivity.class);
        navigation.setSelectedItemId(R.id.action_dashboard);
        Steps.next(account, DashboardActivity.class);
        navigation.setSelectedItemId(R.id.action_account);
        Steps.next(account, AccountActivity.class);
    }
}
