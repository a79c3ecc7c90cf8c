// Stand-in for Matisse (not served here): only the members this app calls.
package com.zhihu.matisse.internal.entity;

/** Where camera captures would be stored: public storage or not, and the FileProvider authority. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
