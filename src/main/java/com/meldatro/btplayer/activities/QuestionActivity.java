package com.meldatro.btplayer.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.QuestionHelper;
import com.meldatro.btplayer.items.QuestionItem;

public class QuestionActivity extends BaseActivity {

    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Allow back button
        mDisplayBackButton = true;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.question_activity, mContentFrameLayout);

        // Load the current question from the question id contained in the intent
        int questionId = getIntent().getIntExtra("questionId", 0);

        QuestionItem questionItem = QuestionHelper.getItem(questionId);

        this.setTitle(questionItem.getTitleId());

        tvContent = (TextView) findViewById(R.id.question_content);

        // Display the answer of the current question
        tvContent.setText(getString(questionItem.getContentId()));
    }
}
