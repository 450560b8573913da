package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (see StandInServer): appservice/VcardService.ashx, the business
 * card. One card per account (its KeyId is the account's), with the rows the
 * save modes keep: contacts, companies, businesses, demands, schools, work and products (products
 * are in the Store, since other services read them too). Every save is an upsert by the KeyId the
 * app made, owned by the account it names, and answers the stored row. The card that "vcard"
 * answers is built for the viewer (myId) from these rows, the account, its settings (Show* flags)
 * and its photos (the attachments whose parent is the account). Level is the viewer's relation:
 * 1 the owner, 2 a friend, 3 a member of one of the owner's organizations, 4 a stranger; the Show*
 * flags say which of them see what (shows).
 */
public class VcardService extends Service {
    /** The row fields the save modes take, as the app's models name them (":i" an int). */
    static final String[] CARD = {"Account", "CName", "EName", "Sex:i", "Sign1", "Sign2", "Sign3", "Sign4", "Sign5",
            "NativePlace", "Industry", "BindingMobile", "School", "Business", "Profession"};
    static final String[] CONTACT = {"UserId", "Contact", "ContactType", "IsFirst:i", "Privacy:i"};
    static final String[] COMPANY = {"UserId", "Name", "Office", "Address", "UrlAddress", "IsFirst:i", "Mobile", "Email",
            "IndustryCode", "EName"};
    static final String[] BUSINESS = {"VCardId", "Contents"};
    static final String[] SCHOOL = {"UserId", "School", "Professional", "Year:i", "FromYear:i", "Education:i", "Remark"};
    static final String[] WORK = {"UserId", "Name", "Profession", "FromYear:i", "ToYear:i", "Description"};
    public static final String[] PRODUCT = {"UserId", "Name", "ProductDesc", "ProductType", "Area", "ServiceAccount", "ServiceTel"};

    /** The card rows, by account id; labels are kept apart (codes, and the user's own words). */
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final Map<String, List<String>> labels = new LinkedHashMap<>();
    private final Map<String, List<String>> defineLabels = new LinkedHashMap<>();
    private final Map<String, JsonObject> contacts = new LinkedHashMap<>();
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Map<String, JsonObject> businesses = new LinkedHashMap<>();
    private final Map<String, JsonObject> demands = new LinkedHashMap<>();
    private final Map<String, JsonObject> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> works = new LinkedHashMap<>();

    public VcardService(Store store) {
        super(store);
        mode("vcard", this::vcard);
        mode("savevcard", r -> saveCard(r, false));
        mode("savevcardex", r -> saveCard(r, true));
        mode("savecontact", r -> save(contacts, CONTACT, "UserId", r));
        mode("deletecontact", r -> delete(contacts, r));
        mode("savemorecontact", this::saveMoreContact);
        mode("saveenterprise", this::saveCompany);
        mode("deleteenterprise", r -> delete(companies, r));
        mode("savebusiness", r -> save(businesses, BUSINESS, "VCardId", r));
        mode("deletebusiness", r -> delete(businesses, r));
        mode("savedemand", r -> save(demands, BUSINESS, "VCardId", r));
        mode("deletedemand", r -> delete(demands, r));
        mode("saveschool", r -> save(schools, SCHOOL, "UserId", r));
        mode("deleteschool", r -> delete(schools, r));
        mode("savework", r -> save(works, WORK, "UserId", r));
        mode("deletework", r -> delete(works, r));
        mode("saveproduct", r -> save(store.products, PRODUCT, "UserId", r));
        mode("deleteproduct", r -> delete(store.products, r));
        ProductModes.registerCard(this);
    }

    /** The account's card as the viewer (myId) may see it; null for an unknown account. */
    private Object vcard(Request r) {
        Account a = store.account(r.get("accountId"));
        if (a == null) {
            return null;
        }
        int level = level(a, r.get("myId"));
        AccountSetting s = a.setting;
        JsonObject card = card(a).deepCopy();
        card.addProperty("KeyId", a.KeyId);
        card.addProperty("Account", a.KeyId);
        card.add("contactList", Reply.array(contacts(a, level)));
        card.add("enterpriseList", shown(shows(level, s.ShowCompany), rows(companies, "UserId", a.KeyId)));
        card.add("productList", shows(level, s.ShowProduct) ? products(a.KeyId) : new JsonArray());
        card.add("businessList", shown(shows(level, s.ShowBusiness), rows(businesses, "VCardId", a.KeyId)));
        card.add("demandList", shown(shows(level, s.ShowDemand), rows(demands, "VCardId", a.KeyId)));
        card.add("schoolList", shown(shows(level, s.ShowEducation), rows(schools, "UserId", a.KeyId)));
        card.add("workList", shown(shows(level, s.ShowWork), rows(works, "UserId", a.KeyId)));
        card.add("philanthropyList", new JsonArray());
        card.add("organizationList", shows(level, s.ShowOrg) ? OrganizationModes.mine(store, a.KeyId) : new JsonArray());
        card.add("photos", Reply.array(store.attachments(a.KeyId)));
        card.add("labelList", labels(a, r.get("language")));
        card.add("defineLabelList", defineLabels(a));
        card.add("CardInfo", cardInfo(a, level));
        card.addProperty("AllowJoin", flag(shows(level, s.CanJoin)));
        card.addProperty("ShowUserInfo", flag(shows(level, s.ShowPersionInfo)));
        card.addProperty("MemberTalk", flag(shows(level, s.MemberTalk)));
        card.addProperty("AllowCall", flag(shows(level, s.ShowMobile)));
        card.addProperty("Level", level);
        return card;
    }

    /** The stored card row of the account, made from the account the first time. */
    private JsonObject card(Account a) {
        JsonObject card = cards.get(a.KeyId);
        if (card == null) {
            card = new JsonObject();
            card.addProperty("CName", a.Name);
            card.addProperty("Sex", a.Sex);
            card.addProperty("Industry", a.Industry);
            card.addProperty("Profession", a.Profession);
            cards.put(a.KeyId, card);
        }
        return card;
    }

    /** savevcard / savevcardex: the card's fields (and labels), mirrored onto the account. */
    private Object saveCard(Request r, boolean withLabels) {
        Account a = store.account(r.has("Account") ? r.get("Account") : r.get("KeyId"));
        if (a == null) {
            return Reply.fail("Unknown account.");
        }
        JsonObject card = card(a);
        take(card, CARD, r);
        card.addProperty("UpdateTime", Store.now());
        a.Name = card.get("CName").getAsString();
        a.Sex = card.get("Sex").getAsInt();
        a.Industry = card.get("Industry").getAsString();
        a.Profession = card.get("Profession").getAsString();
        if (withLabels) {
            labels.put(a.KeyId, split(r.get("lableList"), ","));
            defineLabels.put(a.KeyId, split(r.get("defineLableList"), String.valueOf((char) 31)));
        }
        return Reply.ok();
    }

    /** saveenterprise; the first company gives the account its company name and office. */
    private Object saveCompany(Request r) {
        JsonObject reply = (JsonObject) save(companies, COMPANY, "UserId", r);
        JsonElement saved = reply.get("item");
        if (saved != null && r.getInt("IsFirst", 0) == 1) {
            for (JsonObject other : rows(companies, "UserId", r.get("UserId"))) {
                other.addProperty("IsFirst", other == saved ? 1 : 0);
            }
            Account a = store.account(r.get("UserId"));
            a.EnterpriseName = r.get("Name");
            a.Office = r.get("Office");
        }
        return reply;
    }

    /**
     * savemorecontact: the values become the account's typed-in contacts (FromType 0); values that
     * the account or its companies already give (read-only on the card) are not kept twice.
     */
    private Object saveMoreContact(Request r) {
        Account a = store.account(r.get("accountId"));
        if (a == null) {
            return Reply.fail("Unknown account.");
        }
        List<String> given = new ArrayList<>();
        for (JsonObject c : contacts(a, 1)) {
            given.add(c.get("Contact").getAsString());
        }
        contacts.values().removeAll(rows(contacts, "UserId", a.KeyId));
        for (String value : split(r.get("contacts"), ",")) {
            if (!given.contains(value)) {
                given.add(value);
                JsonObject c = contact(a.KeyId, Store.newId(), value, 0);
                contacts.put(c.get("KeyId").getAsString(), c);
            }
        }
        return Reply.ok();
    }

    /** The card's contacts: the account's mobile and e-mail, its companies', then the typed-in ones. */
    private List<JsonObject> contacts(Account a, int level) {
        List<JsonObject> list = new ArrayList<>();
        if (shows(level, a.setting.ShowMobile)) {
            addContact(list, contact(a.KeyId, a.KeyId + "-mobile", a.Mobile, 1));
        }
        if (shows(level, a.setting.ShowEmail)) {
            addContact(list, contact(a.KeyId, a.KeyId + "-email", a.Email, 1));
        }
        for (JsonObject company : rows(companies, "UserId", a.KeyId)) {
            String id = company.get("KeyId").getAsString();
            addContact(list, contact(a.KeyId, id + "-mobile", company.get("Mobile").getAsString(), 2));
            addContact(list, contact(a.KeyId, id + "-email", company.get("Email").getAsString(), 2));
        }
        list.addAll(rows(contacts, "UserId", a.KeyId));
        return list;
    }

    private static void addContact(List<JsonObject> list, JsonObject contact) {
        if (!contact.get("Contact").getAsString().isEmpty()) {
            contact.addProperty("IsReadOnly", 1);
            list.add(contact);
        }
    }

    private static JsonObject contact(String userId, String keyId, String value, int fromType) {
        JsonObject c = new JsonObject();
        c.addProperty("KeyId", keyId);
        c.addProperty("UserId", userId);
        c.addProperty("Contact", value);
        c.addProperty("ContactType", value.contains("@") ? "email" : "mobile");
        c.addProperty("RecordTime", Store.now());
        c.addProperty("FromType", fromType);
        return c;
    }

    /** The account's products, each with its photos and its owner's names. */
    private JsonArray products(String accountId) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows(store.products, "UserId", accountId)) {
            list.add(ProductModes.product(store, row));
        }
        return list;
    }

    /** The label codes with their names from the reference table (in the app's language when it has one). */
    private JsonArray labels(Account a, String language) {
        JsonArray list = new JsonArray();
        List<String> codes = labels.containsKey(a.KeyId) ? labels.get(a.KeyId) : new ArrayList<String>();
        for (int i = 0; i < codes.size(); i++) {
            String value = codes.get(i);
            for (JsonElement e : store.table("ProfessionLabel")) {
                JsonObject known = e.getAsJsonObject();
                if (known.get("Code").getAsString().equals(codes.get(i))
                        && (value.equals(codes.get(i)) || text(known, "Language").equals(language))) {
                    value = known.get("Value").getAsString();
                }
            }
            list.add(label(a, codes.get(i), i, value, "Code"));
        }
        return list;
    }

    private JsonArray defineLabels(Account a) {
        JsonArray list = new JsonArray();
        List<String> values = defineLabels.containsKey(a.KeyId) ? defineLabels.get(a.KeyId) : new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            list.add(label(a, values.get(i), i, values.get(i), null));
        }
        return list;
    }

    private static JsonObject label(Account a, String id, int sort, String value, String codeField) {
        JsonObject label = new JsonObject();
        label.addProperty("KeyId", a.KeyId + "-" + id);
        label.addProperty("UserId", a.KeyId);
        if (codeField != null) {
            label.addProperty(codeField, id);
        }
        label.addProperty("Sort", sort);
        label.addProperty("Value", value);
        return label;
    }

    /** The card's header: names, sex, head, the first company, and the mobile and e-mail shown. */
    private JsonObject cardInfo(Account a, int level) {
        JsonObject card = card(a);
        JsonObject first = null;
        for (JsonObject company : rows(companies, "UserId", a.KeyId)) {
            if (first == null || company.get("IsFirst").getAsInt() == 1) {
                first = company;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("UserId", a.KeyId);
        info.addProperty("Name", text(card, "CName"));
        info.addProperty("Ename", text(card, "EName"));
        info.addProperty("Sex", card.get("Sex").getAsInt());
        info.addProperty("CompanyName", first == null ? "" : text(first, "Name"));
        info.addProperty("CompanyEname", first == null ? "" : text(first, "EName"));
        info.addProperty("Job", first == null ? "" : text(first, "Office"));
        info.addProperty("Mobile", shows(level, a.setting.ShowMobile) ? a.Mobile : "");
        info.addProperty("Email", shows(level, a.setting.ShowEmail) ? a.Email : "");
        info.addProperty("Head", a.HeadUrl);
        return info;
    }

    // ---- rows

    /**
     * Upserts the row of the KeyId sent (a new id when none is sent), for the account named by
     * ownerField; answers it under "item".
     */
    private Object save(Map<String, JsonObject> table, String[] fields, String ownerField, Request r) {
        String keyId = r.has("KeyId") ? r.get("KeyId") : Store.newId();
        JsonObject row = table.get(keyId);
        if (store.account(r.get(ownerField)) == null) {
            return Reply.fail("Unknown account.");
        }
        if (row != null && !row.get(ownerField).getAsString().equals(r.get(ownerField))) {
            return Reply.fail("This item is someone else's.");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("KeyId", keyId);
            row.addProperty(table == store.products ? "RecordDate" : "RecordTime", Store.now());
            table.put(keyId, row);
        }
        take(row, fields, r);
        return Reply.ok(table == store.products ? ProductModes.product(store, row) : row);
    }

    private static Object delete(Map<String, JsonObject> table, Request r) {
        return table.remove(r.get("KeyId")) == null ? Reply.fail("No such item.") : Reply.ok();
    }

    /** The rows whose ownerField is that account, oldest first. */
    private static List<JsonObject> rows(Map<String, JsonObject> table, String ownerField, String accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : table.values()) {
            if (row.get(ownerField).getAsString().equals(accountId)) {
                list.add(row);
            }
        }
        return list;
    }

    /** Sets the fields from the request, ints as numbers ("" and "null" read as empty or 0). */
    private static void take(JsonObject row, String[] fields, Request r) {
        for (String field : fields) {
            if (field.endsWith(":i")) {
                String name = field.substring(0, field.length() - 2);
                row.addProperty(name, r.getInt(name, 0));
            } else {
                row.addProperty(field, r.get(field));
            }
        }
    }

    private static JsonArray shown(boolean show, List<JsonObject> rows) {
        return show ? Reply.array(rows) : new JsonArray();
    }

    private static String text(JsonObject row, String name) {
        JsonElement value = row.get(name);
        return value == null ? "" : value.getAsString();
    }

    /** The account's organizations, each with its job there (none when they are not shown). */
    /** The viewer's relation to the account: 1 the account itself, 2 a friend, 3 one of its organizations' members, 4 a stranger. */
    private int level(Account a, String viewer) {
        if (a.KeyId.equals(viewer)) {
            return 1;
        } else if (store.friendsOf(a.KeyId).containsKey(viewer)) {
            return 2;
        }
        for (Organization org : store.organizationsOf(a.KeyId)) {
            if (org.member(viewer) != null) {
                return 3;
            }
        }
        return 4;
    }

    /**
     * Whether a Show* (or CanJoin, MemberTalk) setting lets the viewer of that level see the item:
     * the setting is "friends,members,strangers", each 1 (shown) or 0 as the app's privacy screen
     * writes it; the account sees all of its own.
     */
    static boolean shows(int level, String setting) {
        String[] audiences = setting.split(",");
        return level == 1 || level - 2 < audiences.length && "1".equals(audiences[level - 2].trim());
    }

    private static int flag(boolean on) {
        return on ? 1 : 0;
    }

    private static List<String> split(String text, String separator) {
        List<String> list = new ArrayList<>();
        for (String piece : text.split(Pattern.quote(separator))) {
            if (!piece.trim().isEmpty()) {
                list.add(piece.trim());
            }
        }
        return list;
    }
}
