package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): one .ashx service of the app's backend. A
 * subclass is named after its path (UserService serves appservice/userservice.ashx), takes the
 * Store in its public constructor and registers its modes there; the server finds it by that
 * name (StandInServer.SERVICES), so a new service is one new file.
 */
public abstract class Service {
    /** A mode's handler: its reply is an envelope, an entity, a list, a JsonElement or null. */
    public interface Mode {
        Object answer(Request request) throws Exception;
    }

    protected final Store store;
    private final Map<String, Mode> modes = new HashMap<>();

    protected Service(Store store) {
        this.store = store;
    }

    /** Registers a mode; modes are matched without regard to case. */
    protected void mode(String name, Mode handler) {
        modes.put(name.toLowerCase(Locale.ROOT), handler);
    }

    Object answer(Request request) throws Exception {
        Mode handler = modes.get(request.mode().toLowerCase(Locale.ROOT));
        if (handler == null) {
            System.out.println("stand-in server: no mode '" + request.mode() + "' at " + request.path);
            return Reply.fail("Unknown mode: " + request.mode());
        }
        return handler.answer(request);
    }
}
