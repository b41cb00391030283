// Stand-in for the second PDF backend's per-document view manager (com.adobe.reader); the app only
// passes it to ARViewer.trimCache, and this stand-in keeps no page cache.
package com.adobe.reader;

public class ARDocViewManager {
}
