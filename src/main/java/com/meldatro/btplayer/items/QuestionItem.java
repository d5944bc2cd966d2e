/*
 * Immutable pair of two int ids, for a question's title and its content, set once in the
 * constructor and only read afterwards.
 */
package com.meldatro.btplayer.items;

public class QuestionItem {
    private int titleId;
    private int contentId;

    public QuestionItem(int titleId, int contentId) {
        this.titleId = titleId;
        this.contentId = contentId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getContentId() {
        return contentId;
    }
}
