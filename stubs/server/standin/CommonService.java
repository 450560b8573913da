package standin;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in server (see StandInServer): appservice/CommonService.ashx.
 * The reference data (tables in every language; the app keeps those of its own), the
 * data versions that tell the app to reload them, the latest app version and the feedback
 * contacts (the customer-service account by its login) are the seed file's, and so are the pages
 * that the app opens in a web view (GET Doc/Protocol.aspx, the registration agreement;
 * AppPage/about.aspx, About, also the page the app shares by default) and the latest version's
 * package that AppVersion.Link names (GET download/AppDownload.aspx).
 */
public class CommonService extends Service {
    public CommonService(Store store) {
        super(store);
        mode("getzone", r -> store.table("Country"));
        mode("getindustry", r -> store.table("Industry"));
        mode("getallproducttype", r -> store.table("ProductType"));
        mode("getprofession", r -> store.table("Profession"));
        mode("getprofessionlabel", r -> store.table("ProfessionLabel"));
        mode("getcity", r -> store.table("City"));
        mode("getadlist", r -> store.table("AD"));
        mode("gethotnews", r -> store.table("HotNews"));
        mode("getdataversion", r -> store.object("DataVersion"));
        mode("getfeedbacksetting", r -> feedbackSetting());
        // The latest version; the app compares it with its own.
        mode("checkversion2", r -> store.object("AppVersion"));
        if (store.file("seed/Protocol.html") != null) {
            store.putFile("Doc/Protocol.aspx", store.file("seed/Protocol.html"));
        }
        mode("getattentionuserlist", r -> FriendModes.followers(store, r));
        new CommentModes(this);
        ProductModes.registerCommon(this);
        publish("About.html", "AppPage/about.aspx");
        publish("AppDownload.apk", "download/AppDownload.aspx");
    }

    /** Serves a file of the seed folder at that path, when the seed has it. */
    private void publish(String seedFile, String path) {
        if (store.file("seed/" + seedFile) != null) {
            store.putFile(path, store.file("seed/" + seedFile));
        }
    }

    /** The seed names the customer-service account by its login; the app gets its IM id ("" while there is none). */
    private JsonObject feedbackSetting() {
        JsonObject setting = store.object("FeedbackSetting");
        Account service = store.findLogin(setting.get("systemservice").getAsString());
        setting.addProperty("systemservice", service == null ? "" : service.KeyId);
        return setting;
    }
}
