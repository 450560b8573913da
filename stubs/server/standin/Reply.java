package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Part of the stand-in server (see StandInServer): the three reply shapes of the app's backend.
 * The envelope {success, msg, errorCode} with an optional payload, a bare object, a bare array.
 * errorCode 1 is the app's own "no network" code and is never sent.
 */
public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Reply() {
    }

    /** {success:true, msg:"", errorCode:0} */
    public static JsonObject ok() {
        return envelope(true, 0, "");
    }

    /** The envelope with the payload under "item". */
    public static JsonObject ok(Object item) {
        return with(ok(), "item", item);
    }

    /** A refusal the app shows as it is: {success:false, msg, errorCode:0}. */
    public static JsonObject fail(String msg) {
        return envelope(false, 0, msg);
    }

    /** A refusal with a code the app acts on (10000 on login, 20000 on org applications). */
    public static JsonObject fail(int errorCode, String msg) {
        if (errorCode == 1) {
            throw new IllegalArgumentException("errorCode 1 is the client's no-network code");
        }
        return envelope(false, errorCode, msg);
    }

    /** Adds a payload field to an envelope or object. */
    public static JsonObject with(JsonObject object, String name, Object value) {
        object.add(name, json(value));
        return object;
    }

    /** An entity as JSON (its fields under their own names; transient fields left out). */
    public static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** An entity as a JSON object, to add fields that depend on the viewer. */
    public static JsonObject object(Object value) {
        return json(value).getAsJsonObject();
    }

    /** A bare array of entities. */
    public static JsonArray array(Collection<?> values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(json(value));
        }
        return array;
    }

    private static JsonObject envelope(boolean success, int errorCode, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("success", success);
        object.addProperty("msg", msg);
        object.addProperty("errorCode", errorCode);
        return object;
    }
}
