/*
 * Shows an introduction as a pager of pages with a row of four indicator dots, where only the dot
 * of the selected page is drawn as checked. The skip button moves forward one page at a time and
 * opens AuthenticationActivity from the last page. The login button opens AuthenticationActivity
 * from any page. Back moves to the previous page and leaves the screen only from the first page.
 */
package com.meldatro.btplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.PresentationAdapter;

public class PresentationActivity extends BaseActivity {

    private ViewPager mPager;
    private Button mSkipBtn;
    private Button mLoginBtn;
    private PagerAdapter mPagerAdapter;
    /**
     * There is one dot per page, indexed by pager position; its length also defines the last page
     * for the skip button.
     */
    private ImageView[] mPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide the actionbar and the navigationView
        mDisplayActionBar = false;
        // Both flags are set before super.onCreate so the base setup already sees them.
        mDisplayNavigationView = false;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.presentation_activity, mContentFrameLayout);

        // Initialize a ViewPager with adapter
        mPager = (ViewPager) findViewById(R.id.tos_pager);
        mPagerAdapter = new PresentationAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Check the indicator dot of the selected page
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, when page 2 is selected, dot 2 gets the checked image and dots 0, 1
                // and 3 get the empty one.
                for (int i = 0; i < mPagerIndicator.length; i++) {
                    if (i == position) {
                        mPagerIndicator[i].setImageResource(R.drawable.ic_circle_checked);
                    } else {
                        mPagerIndicator[i].setImageResource(R.drawable.ic_circle_empty);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Save each dot of the indicator in an array
        mPagerIndicator = new ImageView[4];
        // The array is filled with exactly four dots, so the code assumes the adapter has four
        // pages.
        mPagerIndicator[0] = (ImageView) findViewById(R.id.presentation_indicator_page_1);
        mPagerIndicator[1] = (ImageView) findViewById(R.id.presentation_indicator_page_2);
        mPagerIndicator[2] = (ImageView) findViewById(R.id.presentation_indicator_page_3);
        mPagerIndicator[3] = (ImageView) findViewById(R.id.presentation_indicator_page_4);

        // Skip the current page until the last then show the connexion page
        mSkipBtn = (Button) findViewById(R.id.presentation_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four dots, page index 3 is the last one: from there the button opens
                // authentication, and from pages 0 to 2 it advances one page.
                if (mPager.getCurrentItem() == mPagerIndicator.length - 1) {
                    Intent intent = new Intent(mContext, AuthenticationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        mLoginBtn = (Button) findViewById(R.id.presentation_login);
        // Login skips the rest of the introduction.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AuthenticationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the first page back works as usual; otherwise it steps back one page, for example
        // from page 2 to page 1.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }
}
