/*
 * Names the notification permission only.
 */
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

/**
 * Stand-in for XXPermissions' list of permissions.
 */
public class PermissionLists {

    public static IPermission getPostNotificationsPermission() {
        return () -> Manifest.permission.POST_NOTIFICATIONS;
    }
}
