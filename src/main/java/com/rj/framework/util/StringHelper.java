/*
 * Copies text to the clipboard and converts Serializable objects to and from Base64 strings.
 * toSerializString and toObject form a round trip: Java serialization to bytes, then Base64 text,
 * and back again. Both return null rather than throw on failure.
 */
package com.rj.framework.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringHelper {

    public static void copy(String values, Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Overwrites whatever the clipboard held. A context without a clipboard service makes this
        // throw.
        cmb.setText(values);
    }

    public static String toSerializString(Object value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Errors from flush and close are ignored because the bytes already sit in the
            // in-memory buffer.
            try {
                oos.flush();
            } catch (Exception e) {
            }
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                bos.close();
            } catch (Exception e) {
            }
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect on its buffer.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when writeObject fails with an IOException, for example a
        // NotSerializableException for a value that does not implement Serializable.
        return null;
    }

    /**
     * Returns null on any failure, such as invalid Base64, corrupt data or an unknown class. A
     * null result therefore cannot be told apart from a serialized null.
     */
    public static Object toObject(String value) {
        Object object = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(
                    value, Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bis);
            object = ois.readObject();
            bis.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
