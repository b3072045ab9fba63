package security;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device the app runs on has been opened up (rooted): a build signed with the
 * public test keys, or a su binary or superuser app in the places root tools install them.
 */
public class SecurityState {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    public static boolean isCompromised() {
        // Either sign alone counts. Nothing is cached, so each call checks the files again.
        return hasTestKeys() || hasRootFiles();
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        // Builds without tags are not counted as compromised.
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasRootFiles() {
        for (String path : ROOT_PATHS) {
            // Only existence is tested; the file need not be executable.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
