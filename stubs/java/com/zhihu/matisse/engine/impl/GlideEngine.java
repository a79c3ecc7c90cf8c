// Stand-in for Matisse (not served here): only the members this app calls.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/** Glide-backed image engine choice; nothing to configure. */
public class GlideEngine implements ImageEngine {
    public GlideEngine() {
    }
}
