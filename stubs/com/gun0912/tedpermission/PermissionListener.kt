// Stand-in for TedPermission's result listener (com.gun0912.tedpermission.PermissionListener),
// written from its callers.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: MutableList<String>?)
}
