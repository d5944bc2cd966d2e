/*
 * Builds the FAQ as a list of eight QuestionItem pairs, each a title and a content string
 * resource. The list is created on first access and cached in a static field for the life of the
 * process.
 */
package com.meldatro.btplayer.helpers;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionHelper {

    /**
     * Null until getItems first runs; after that the same list object goes to every caller, so a
     * change made by one caller is seen by all.
     */
    private static List<QuestionItem> items;


    public static List<QuestionItem> getItems() {
        if(items == null) {
            items = new ArrayList<>();
            items.add(new QuestionItem(R.string.faq_question_1_title, R.string.faq_question_1_content));
            items.add(new QuestionItem(R.string.faq_question_2_title, R.string.faq_question_2_content));
            items.add(new QuestionItem(R.string.faq_question_3_title, R.string.faq_question_3_content));
            items.add(new QuestionItem(R.string.faq_question_4_title, R.string.faq_question_4_content));
            items.add(new QuestionItem(R.string.faq_question_5_title, R.string.faq_question_5_content));
            items.add(new QuestionItem(R.string.faq_question_6_title, R.string.faq_question_6_content));
            items.add(new QuestionItem(R.string.faq_question_7_title, R.string.faq_question_7_content));
            items.add(new QuestionItem(R.string.faq_question_8_title, R.string.faq_question_8_content));
        }

        return items;
    }

    /**
     * Positions run from 0 to 7; any other value throws IndexOutOfBoundsException from the list.
     */
    public static QuestionItem getItem(int position) {
        return getItems().get(position);
    }

}
