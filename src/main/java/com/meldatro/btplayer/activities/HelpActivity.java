/*
 * Shows the help questions from QuestionHelper in a list and opens QuestionActivity for the one
 * tapped.
 */
package com.meldatro.btplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.adapters.HelpAdapter;
import com.meldatro.btplayer.helpers.QuestionHelper;
import com.meldatro.btplayer.listeners.RecyclerListener;

public class HelpActivity extends BaseActivity
{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mDisplayBackButton = true;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.help_activity, mContentFrameLayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.faq_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerListener(mContext, mRecyclerView, new RecyclerListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position)
            {
                Intent activity = new Intent(mContext, QuestionActivity.class);
                activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The question id sent is the row position, i.e. the index in the list given to
                // the adapter, so reordering that list changes which id each row sends.
                activity.putExtra("questionId", position);
                startActivity(activity);
            }

            @Override
            public void onLongItemClick(View view, final int position)
            {
                // Long taps open the question just like a tap.
                onItemClick(view, position);
            }
        }));

        mAdapter = new HelpAdapter(mContext, QuestionHelper.getItems());
        mRecyclerView.setAdapter(mAdapter);
    }
}
