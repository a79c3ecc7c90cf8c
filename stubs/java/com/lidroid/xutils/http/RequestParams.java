// Stand-in for xUtils 2 (not served here): only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Body parameters of a request, in the order they were added. */
public class RequestParams {
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<>();

    public void addBodyParameter(String name, File file) {
        fileParams.add(new AbstractMap.SimpleImmutableEntry<>(name, file));
    }

    /** Read by HttpUtils to build the multipart body. */
    public List<Map.Entry<String, File>> getFileParameters() {
        return Collections.unmodifiableList(fileParams);
    }
}
