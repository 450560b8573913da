package standin;

/**
 * Part of the stand-in server (see StandInServer): a news issue or one of its articles (ParentID
 * is the KeyId), as the app's Information JSON; Items, the articles, is added per
 * reply. Type 0 is the system's news, 1 an organization's (OrganId). The news is written in the
 * backend's web console, which the stand-in doesn't have: it is kept here as it is put.
 */
public class Information {
    public String KeyId = Store.newId();
    public String ParentID = "";
    public String Title = "";
    public String Cover = "";
    public String Author = "";
    public String Description = "";
    public String Contents = "";
    public String CreateDate = Store.now();
    public int Type;
    public String Sort = "";
    public String OrganId = "";
    public String UTCTime = String.valueOf(System.currentTimeMillis());
}
