package permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Stand-in for XXPermissions' result callback, under the name the app calls it by.
 */
public interface PermissionResultListener {

    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
