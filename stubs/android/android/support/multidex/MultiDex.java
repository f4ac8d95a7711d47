/*
 * Stand-in for the support library's MultiDex, written from this project's callers. On the JVM
 * every class is on the one classpath, so there are no secondary dex files to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    /**
     * Does nothing, unlike MultiDex, which installs the secondary dex files.
     */
    public static void install(Context context) {
    }
}
