/*
 * Replaces Environment.getExternalStoragePublicDirectory in tests with a plain path under external
 * storage that nothing creates.
 */
package com.zentazo.a1statussaver;

import android.os.Environment;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Makes the host's public folders behave as on a phone: a path under external storage, created by
 * nobody. Robolectric's own ShadowEnvironment creates every folder asked for, file names included,
 * and puts names that start with "/" at the file system's root.
 */
@Implements(Environment.class)
public class PhoneEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        // A null type becomes an empty name, since new File(parent, null) throws
        // NullPointerException.
        return new File(Environment.getExternalStorageDirectory(), type == null ? "" : type);
    }
}
