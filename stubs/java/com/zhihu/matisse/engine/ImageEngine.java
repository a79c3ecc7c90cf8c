// Stand-in for Matisse (not served here): only the members this app calls.
package com.zhihu.matisse.engine;

/** Marker for the picker's image loader; the system picker used here draws its own thumbnails. */
public interface ImageEngine {
}
