/*
 * Immutable pair of a permission string and an int request value, both fixed by the constructor,
 * since there are no setters.
 */
package com.meldatro.btplayer.items;

public class PermissionItem {
    private String permission;
    private int request;

    public PermissionItem(String permission, int request) {
        this.permission = permission;
        this.request = request;
    }

    public String getPermission() {
        return permission;
    }

    public int getRequest() {
        return request;
    }
}
