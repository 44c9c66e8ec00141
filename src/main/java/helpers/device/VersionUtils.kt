/*
 * Holds one device check on the running Android API level.
 */
package helpers.device

import android.os.Build

object VersionUtils {
    /**
     * True on Android 8.1 (API 27) and later.
     */
    fun just27orGreater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
}
