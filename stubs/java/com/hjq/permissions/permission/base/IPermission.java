package com.hjq.permissions.permission.base;

/**
 * Stand-in for XXPermissions' permission type: one Android runtime permission.
 */
public interface IPermission {

    String getPermissionName();
}
