/*
 * Mutable holder for one account entry's display text (title, content, initials) and a numeric
 * type. Every setter returns the same instance, so values can be chained in one expression.
 */
package com.meldatro.btplayer.items;

public class AccountItem {
    private String title;
    private String content;
    private String initials;
    /**
     * Compared against the two constants below; it starts at 0, which matches neither constant
     * until setType is called.
     */
    private int type;

    public static final int ACCOUNT_TYPE_LOGIN = 2;
    public static final int ACCOUNT_TYPE_NONE = 1;

    public String getTitle() {
        return title;
    }

    public AccountItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getContent() {
        return content;
    }

    public AccountItem setContent(String content) {
        this.content = content;

        return this;
    }

    public String getInitials() {
        return initials;
    }

    public AccountItem setInitials(String initials) {
        this.initials = initials;

        return this;
    }

    public int getType() {
        return type;
    }

    public AccountItem setType(int type) {
        this.type = type;

        return this;
    }
}
