package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server (see StandInServer): the product modes of
 * appservice/VcardService.ashx (a product's page, a user's products, taking a
 * like back) and of appservice/CommonService.ashx (the product search), which those two
 * services register. The products are the Store's rows that VcardService saves; a product's page
 * adds for the viewer its newest comments (CommentModes), its followers and its likes (the
 * Store's votes, made by FriendsService.ashx's addvote).
 */
final class ProductModes {
    /** How many comments a product's page shows. */
    private static final int PAGE_COMMENTS = 5;

    private ProductModes() {
    }

    static void registerCard(Service service) {
        Store store = service.store;
        service.mode("getproduct", r -> page(store, r.get("keyid"), r.get("userId")));
        service.mode("getporductlistbyuserid", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : store.products.values()) {
                if (row.get("UserId").getAsString().equals(r.get("userid"))) {
                    list.add(product(store, row));
                }
            }
            return list;
        });
        service.mode("deleteproductvote", r -> store.votes.values().removeIf(v ->
                v.PostId.equals(r.get("productid")) && v.UserId.equals(r.get("userid"))) ? Reply.ok() : Reply.fail("You don't like this product."));
    }

    static void registerCommon(Service service) {
        service.mode("findproduct", r -> find(service.store, r));
    }

    /** A product as the lists show it: with its photos, its owner's names and its service account's name. */
    static JsonObject product(Store store, JsonObject row) {
        JsonObject product = row.deepCopy();
        Account owner = store.account(row.get("UserId").getAsString());
        Account service = store.account(row.get("ServiceAccount").getAsString());
        product.add("photos", Reply.array(store.attachments(row.get("KeyId").getAsString())));
        product.addProperty("UserName", owner == null ? "" : owner.Name);
        product.addProperty("Company", owner == null ? "" : owner.EnterpriseName);
        product.addProperty("ServiceUserName", service == null ? "" : service.Name);
        return product;
    }

    /** A product's page for the viewer; null for an unknown product. */
    private static Object page(Store store, String keyId, String viewer) {
        JsonObject row = store.products.get(keyId);
        if (row == null) {
            return null;
        }
        JsonObject product = product(store, row);
        JsonArray comments = new JsonArray();
        for (Comment c : CommentModes.comments(store, keyId)) {
            if (comments.size() < PAGE_COMMENTS) {
                comments.add(CommentModes.json(store, c, true, true));
            }
        }
        product.add("CommentList", comments);
        List<Account> followers = store.followers(keyId);
        product.addProperty("AttentionCount", followers.size());
        product.add("AttentionUserList", Reply.array(followers));
        boolean liked = false;
        for (Vote v : store.votes(keyId)) {
            liked |= v.UserId.equals(viewer);
        }
        product.addProperty("IsVote", liked ? 1 : 0);
        product.addProperty("VoteCount", store.votes(keyId).size());
        return product;
    }

    /** The products whose name, description or area holds the keyword (all for none), newest first, a page of them. */
    private static Object find(Store store, Request r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : store.products.values()) {
            String text = (row.get("Name").getAsString() + "\n" + row.get("ProductDesc").getAsString() + "\n"
                    + row.get("Area").getAsString()).toLowerCase(Locale.ROOT);
            if (text.contains(keyword)) {
                found.add(0, row);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, r.getInt("start", 0)); i < found.size() && page.size() < r.getInt("size", 10); i++) {
            page.add(product(store, found.get(i)));
        }
        return page;
    }
}
