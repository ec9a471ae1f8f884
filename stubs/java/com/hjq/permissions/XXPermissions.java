/*
 * Gathers permissions, registers a one-off launcher under a unique key, launches it, then
 * unregisters and splits the asked permissions into granted and denied.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions: asks Android for the runtime permissions through the activity and
 * splits the answer into granted and denied.
 */
public class XXPermissions {

    private final ComponentActivity activity;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName()) == PackageManager.PERMISSION_GRANTED;
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback listener) {
        String key = "XXPermissions" + System.nanoTime();
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getPermissionName();
        }
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    List<IPermission> granted = new ArrayList<>();
                    List<IPermission> denied = new ArrayList<>();
                    for (IPermission permission : permissions) {
                        (Boolean.TRUE.equals(result.get(permission.getPermissionName())) ? granted : denied).add(permission);
                    }
                    listener.onResult(granted, denied);
                });
        launcher[0] = request;
        request.launch(names);
    }
}
