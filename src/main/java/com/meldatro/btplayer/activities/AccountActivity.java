/*
 * Shows the signed-in user's profile as a vertical list. The user saved through UserManager is
 * read once at creation, turned into five titled rows and handed to an adapter. It plugs into the
 * shared base layout: it sets its bottom-navigation item before the base onCreate runs, then
 * inflates its own content into the base frame.
 */
package com.meldatro.btplayer.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.AccountAdapter;
import com.meldatro.btplayer.items.AccountItem;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.User;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because the base class checks the matching navigation
        // item during its own onCreate.
        mCurrentItemMenu = R.id.action_account;
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.account_activity, mContentFrameLayout);

        // Set up recyclerview
        mRecyclerView = findViewById(R.id.account_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The rows are built only once, here, so later changes to the stored user are not shown
        // until the activity is created again.
        mAdapter = new AccountAdapter(getItems());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the rows in display order from the saved user. Only the username row carries initials
     * and the login type; the other four use the plain type.
     */
    private List<AccountItem> getItems() {
        List<AccountItem> accountItems = new ArrayList<>();
        User user = UserManager.getUser(mContext);

        accountItems.add(new AccountItem().setTitle(getString(R.string.account_username)).setContent(user.getUsername()).setInitials(user.getInitials()).setType(AccountItem.ACCOUNT_TYPE_LOGIN));
        accountItems.add(new AccountItem().setTitle(getString(R.string.account_firstname)).setContent(user.getFirstname()).setType(AccountItem.ACCOUNT_TYPE_NONE));
        accountItems.add(new AccountItem().setTitle(getString(R.string.account_lastname)).setContent(user.getLastname()).setType(AccountItem.ACCOUNT_TYPE_NONE));
        accountItems.add(new AccountItem().setTitle(getString(R.string.account_address_mail)).setContent(user.getEmail()).setType(AccountItem.ACCOUNT_TYPE_NONE));
        accountItems.add(new AccountItem().setTitle(getString(R.string.account_phone_number)).setContent(user.getPhone()).setType(AccountItem.ACCOUNT_TYPE_NONE));

        return accountItems;
    }
}
