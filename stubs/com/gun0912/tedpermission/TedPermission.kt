// Stand-in for TedPermission's builder (com.gun0912.tedpermission.TedPermission), written from its
// callers. It asks nothing: check() reads which permissions the app already holds, and reports all
// granted, or shows the denied message and reports the missing ones.
package com.gun0912.tedpermission

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast

class TedPermission private constructor(private val context: Context) {
    private var listener: PermissionListener? = null
    private var deniedMessage: String? = null
    private var permissions: List<String> = emptyList()

    fun setPermissionListener(listener: PermissionListener): TedPermission {
        this.listener = listener
        return this
    }

    fun setDeniedMessage(deniedMessage: String): TedPermission {
        this.deniedMessage = deniedMessage
        return this
    }

    fun setPermissions(vararg permissions: String): TedPermission {
        this.permissions = permissions.toList()
        return this
    }

    /**
     * Reports before check() returns, while TedPermission reports after the user answers the
     * system request.
     */
    fun check() {
        val denied = permissions.filter {
            context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            listener?.onPermissionGranted()
        } else {
            // Shown as a toast, while TedPermission shows a dialog that offers the app settings.
            deniedMessage?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
            listener?.onPermissionDenied(denied.toMutableList())
        }
    }

    companion object {
        fun with(context: Context) = TedPermission(context)
    }
}
