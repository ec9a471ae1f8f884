package permissionlist;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

/**
 * Stand-in for XXPermissions' list of permissions, under the name the app calls it by.
 */
public class PermissionNames {

    public static IPermission getPostNotifications() {
        return () -> Manifest.permission.POST_NOTIFICATIONS;
    }
}
