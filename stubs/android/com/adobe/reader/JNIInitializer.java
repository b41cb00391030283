// Stand-in for the second PDF backend's native loader (com.adobe.reader); this stand-in has no native
// library to load.
package com.adobe.reader;

public class JNIInitializer {
    public static boolean ensureInit(String libraryPath) {
        return true;
    }
}
