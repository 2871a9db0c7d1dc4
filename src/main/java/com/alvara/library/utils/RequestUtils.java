package com.alvara.library.utils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Bodies for multipart requests.
 */
public class RequestUtils {

    /**
     * A plain text form part.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * One file part per file, all under the form name key. For a @PartMap the file name rides in
     * the map key, which also keeps the keys apart.
     */
    public static Map<String, RequestBody> getPartMap(List<File> files, String key) {
        Map<String, RequestBody> map = new LinkedHashMap<>();
        for (File file : files) {
            map.put(key + "\"; filename=\"" + file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return map;
    }
}
