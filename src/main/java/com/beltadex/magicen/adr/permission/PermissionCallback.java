/*
 * Two-way result handed back by PermissionUtils once a permission request finishes.
 */
package com.beltadex.magicen.adr.permission;

/**
 * 权限申请结果：全部授予为 onGranted，否则 onDenied
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
