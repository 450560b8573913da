/*
 * Maps file extensions to MIME types and MIME types to icon resource ids. put fills both tables,
 * and getMimeType asks the platform MimeTypeMap before the local table.
 */
package com.valdevio.im.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    private Map<String, String> mMimeTypes = new HashMap<>();
    private Map<String, Integer> mIcons = new HashMap<>();

    public void put(String mimetype, String extension, int resId) {
        put(mimetype, extension);
        mIcons.put(mimetype, resId);
    }

    public void put(String mimetype, String extension) {
        String key = extension.toLowerCase();
        mMimeTypes.put(key, mimetype);
    }

    /**
     * @return The MIME type for the given file.
     */
    public String getMimeType(String path) {
        // Get the file extension.
        String extension = FileUtils.getExtension(path);
        if (extension.length() > 0) {
            // substring(1) drops the first character of the extension for the platform lookup,
            // while the local table is queried with the whole lowercased extension.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (type != null) {
                return type;
            }
        }
        extension = extension.toLowerCase();
        String mimetype = mMimeTypes.get(extension);
        if (mimetype == null) {
            mimetype = "*/*";
        }
        return mimetype;
    }

    public int getIcon(String mimetype) {
        Integer value = mIcons.get(mimetype);
        // Returns 0 when no icon was registered for the type.
        return value == null ? 0 : value;
    }

}
