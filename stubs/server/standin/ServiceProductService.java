package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): appservice/ServiceProductService.ashx,
 * the service products that organizations publish (finance, Type 0;
 * team buying, Type 1), from the seed's "ServiceProduct" table, and the orders of the accounts.
 * A sign-up (ActionType 1) is for one of the activities the product is offered in, when it has
 * any: with several and none chosen, the sign-up is refused with the activities to choose from.
 * Each sign-up and each order placed (addorder) is an order of the account, waiting (Status 0)
 * until it is handled; its owner may cancel it while it waits (Status -1). An order's
 * ProductType is its product's Type.
 */
public class ServiceProductService extends Service {
    /** The orders, by KeyId, oldest first. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The sign-ups: "productId userId" to the activity signed up for. */
    private final Map<String, String> signups = new LinkedHashMap<>();

    public ServiceProductService(Store store) {
        super(store);
        for (JsonElement product : store.table("ServiceProduct")) {
            store.serviceProducts.put(product.getAsJsonObject().get("KeyId").getAsString(), product.getAsJsonObject());
        }
        mode("getallserviceproductlist", r -> products(r.getInt("type", 0), 0, Integer.MAX_VALUE));
        mode("getserviceproductlist", r -> products(r.getInt("type", 0), r.getInt("start", 0), r.getInt("size", 10)));
        mode("getserviceproduct", r -> product(r.get("keyId")));
        mode("signup", this::signUp);
        mode("addorder", r -> {
            Account a = store.account(r.get("userId"));
            JsonObject product = product(r.get("serviceProductId"));
            return a == null || product == null ? Reply.fail("Unknown account or product.")
                    : Reply.ok(order(a, product, r.get("remark")));
        });
        mode("getorderlist", this::orderList);
        mode("cancelorder", this::cancel);
    }

    /** A published product as the app reads it (without its activities); null for an unknown one. */
    private JsonObject product(String keyId) {
        JsonObject product = store.serviceProducts.get(keyId);
        if (product == null) {
            return null;
        }
        product = product.deepCopy();
        product.remove("Activities");
        return product;
    }

    /** The products of that type in their order (Sort), a page of them. */
    private JsonArray products(int type, int start, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.serviceProducts.values()) {
            if (p.get("Type").getAsInt() == type) {
                found.add(product(p.get("KeyId").getAsString()));
            }
        }
        found.sort((a, b) -> a.get("Sort").getAsInt() - b.get("Sort").getAsInt());
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < found.size() && page.size() < size; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    private Object signUp(Request r) {
        Account a = store.account(r.get("userId"));
        JsonObject product = store.serviceProducts.get(r.get("serviceProductId"));
        if (a == null || product == null) {
            return Reply.fail("Unknown account or product.");
        }
        if (product.get("ActionType").getAsInt() != 1) {
            return Reply.fail("This product takes no sign-ups.");
        }
        String key = product.get("KeyId").getAsString() + " " + a.KeyId;
        if (signups.containsKey(key)) {
            return Reply.fail("You have already signed up for this.");
        }
        JsonArray activities = product.has("Activities") ? product.getAsJsonArray("Activities") : new JsonArray();
        String activityId = r.get("activityId");
        if (activities.size() == 1) {
            activityId = activities.get(0).getAsJsonObject().get("ActivityId").getAsString();
        } else if (activities.size() > 1 && !offers(activities, activityId)) {
            return Reply.with(Reply.fail("Choose the activity you sign up for."), "items", activities);
        }
        signups.put(key, activityId);
        order(a, product(product.get("KeyId").getAsString()), "");
        return Reply.ok();
    }

    private static boolean offers(JsonArray activities, String activityId) {
        for (JsonElement activity : activities) {
            if (activity.getAsJsonObject().get("ActivityId").getAsString().equals(activityId)) {
                return true;
            }
        }
        return false;
    }

    /** A new waiting order of the account for the product. */
    private JsonObject order(Account a, JsonObject product, String remark) {
        JsonObject order = new JsonObject();
        order.addProperty("KeyId", Store.newId());
        order.addProperty("OrderNo", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", orders.size() + 1));
        order.addProperty("RecordTime", Store.now());
        order.addProperty("ModifTime", Store.now());
        order.addProperty("Price", product.has("FromPrice") ? product.get("FromPrice").getAsDouble() : 0);
        order.addProperty("Status", 0);
        order.addProperty("ProductId", product.get("KeyId").getAsString());
        order.addProperty("ProductType", product.get("Type").getAsInt());
        order.addProperty("ProductName", product.get("Title").getAsString());
        order.addProperty("Remark", remark);
        order.addProperty("HandleMessage", "");
        order.addProperty("UserId", a.KeyId);
        orders.put(order.get("KeyId").getAsString(), order);
        return withProduct(order);
    }

    private JsonObject withProduct(JsonObject order) {
        JsonObject shown = order.deepCopy();
        shown.add("ServiceProduct", product(order.get("ProductId").getAsString()));
        return shown;
    }

    /** The account's orders, newest first, a page of them. */
    private Object orderList(Request r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("UserId").getAsString().equals(r.get("userId"))) {
                mine.add(0, order);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, r.getInt("start", 0)); i < mine.size() && page.size() < r.getInt("size", 10); i++) {
            page.add(withProduct(mine.get(i)));
        }
        return page;
    }

    private Object cancel(Request r) {
        JsonObject order = orders.get(r.get("orderId"));
        if (order == null || !order.get("UserId").getAsString().equals(r.get("userId"))) {
            return Reply.fail("No such order.");
        }
        if (order.get("Status").getAsInt() != 0) {
            return Reply.fail("Only a waiting order can be cancelled.");
        }
        order.addProperty("Status", -1);
        order.addProperty("ModifTime", Store.now());
        return Reply.ok(withProduct(order));
    }
}
