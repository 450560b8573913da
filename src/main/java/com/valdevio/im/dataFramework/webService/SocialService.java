/*
 * Client for the social topic endpoints of a remote service: each public method builds a string
 * parameter map, sets a mode value that names the operation, and posts it to the path chosen in
 * the constructor. Every method starts from getBaseParame, which this class overrides to add the
 * current account id. A request therefore carries accountId unless the method later puts its own
 * value over it. Methods that call post get the response as a model class such as SocialList or
 * Tieba, while postResult returns a ResultEx, or a typed result when a class is passed. The three
 * upload methods pass a second map holding the file under the key file.
 */
package com.valdevio.im.dataFramework.webService;

import com.valdevio.im.dataFramework.model.Social;
import com.valdevio.im.dataFramework.model.Tieba;
import com.valdevio.im.dataFramework.model.list.SocialList;
import com.valdevio.im.dataFramework.model.queryResult.MyTiebaResult;
import com.valdevio.im.dataFramework.model.queryResult.SocialAttachmentResult;
import com.valdevio.im.dataFramework.model.queryResult.SocialResult;
import com.valdevio.im.dataFramework.util.Config;
import com.rj.framework.structs.ResultEx;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SocialService extends WebServiceBase {
	
	/**
	 * Binds this instance to the social service path, read from Config once at construction.
	 */
	public SocialService(){
		this.setServicePath(Config.getSocialPath());
	}
	
	/**
	 * Creates a topic; compared with newfloor it also sends toId and TopicType. Key names are
	 * case-sensitive and mixed: keyid and userId are lower camel case while SocialId and TopicType
	 * are capitalized, and the server receives exactly these names. The three has flags, SocialId
	 * and TopicType are converted to text with String.valueOf.
	 */
	public SocialResult newtopic(Social item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "newtopic");
		parames.put("keyid", item.getKeyId());
		parames.put("fromTopic", item.getFromTopic());
		parames.put("userId", item.getUserId());
		parames.put("toId", item.getToId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		parames.put("SocialId", String.valueOf(item.getSocialId()));
		parames.put("TopicType", String.valueOf(item.getTopicType()));
		return this.postResult(parames, SocialResult.class);
	}
	
	/**
	 * Adds a floor under the topic given by fromTopic; unlike newtopic it sends no toId or
	 * TopicType.
	 */
	public SocialResult newfloor(Social item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "newfloor");
		parames.put("keyid", item.getKeyId());
		parames.put("fromTopic", item.getFromTopic());
		parames.put("userId", item.getUserId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		parames.put("SocialId", String.valueOf(item.getSocialId()));
		return this.postResult(parames, SocialResult.class);
	}
	
	/**
	 * Same fields as newfloor plus toId, which names the floor being replied to.
	 */
	public SocialResult replyfloor(Social item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "replyfloor");
		parames.put("keyid", item.getKeyId());
		parames.put("fromTopic", item.getFromTopic());
		parames.put("toId", item.getToId());
		parames.put("userId", item.getUserId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		parames.put("SocialId", String.valueOf(item.getSocialId()));
		return this.postResult(parames, SocialResult.class);
	}
	
	/**
	 * Extends replyfloor with toUserId, so the reply is addressed to one user inside the floor
	 * named by toId.
	 */
	public SocialResult replyuser(Social item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "replyuser");
		parames.put("keyid", item.getKeyId());
		parames.put("fromTopic", item.getFromTopic());
		parames.put("toId", item.getToId());
		parames.put("userId", item.getUserId());
		parames.put("toUserId", item.getToUserId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		parames.put("SocialId", String.valueOf(item.getSocialId()));
		return this.postResult(parames, SocialResult.class);
	}
	
	/**
	 * Paged query: start and size are sent as given, with no range check, so any validation of
	 * negative or zero values is left to the server.
	 */
	public SocialList getorgtopic(String orgid, int sorttype, int start, int size){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "getorgtopic");
		parames.put("orgid", orgid);		
		parames.put("sorttype", String.valueOf(sorttype));
		parames.put("start", String.valueOf(start));
		parames.put("size", String.valueOf(size));
		return this.post(parames, SocialList.class);
	}
	
	public SocialList getfloor(String topicid, int sorttype, int start, int size){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "getfloor");
		parames.put("topicid", topicid);
		parames.put("sorttype", String.valueOf(sorttype));
		parames.put("start", String.valueOf(start));
		parames.put("size", String.valueOf(size));
		return this.post(parames, SocialList.class);
	}

    /**
     * Returns a single Social rather than a list and takes no start offset. The id goes under
     * topicId, with a capital I, unlike getfloor's topicid. The accountId put here writes the same
     * current-account value that getBaseParame already added.
     */
    public Social gettopic(String topicid, int sorttype, int size){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "gettopic");
        parames.put("topicId", topicid);
        parames.put("accountId", getCurrentAccountId());
        parames.put("sorttype", String.valueOf(sorttype));
        parames.put("size", String.valueOf(size));
        return this.post(parames, Social.class);
    }
	
	/**
	 * The topicid argument is sent under the key floorid, so callers pass the id of a floor, not
	 * of a topic.
	 */
	public SocialList getfloorsub(String topicid, int sorttype, int start, int size){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "getfloorsub");
		parames.put("floorid", topicid);
		parames.put("sorttype", String.valueOf(sorttype));
		parames.put("start", String.valueOf(start));
		parames.put("size", String.valueOf(size));
		return this.post(parames, SocialList.class);
	}
	
	public SocialList getmytopicinsocial(String socialId,String accountId, int start, int size){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "getmytopicinsocial");
        // The explicit accountId below replaces the current account added by getBaseParame, so
        // this can list the topics of any given account.
        parames.put("socialId", socialId);
        parames.put("accountId", accountId);
		parames.put("start", String.valueOf(start));
		parames.put("size", String.valueOf(size));
		return this.post(parames, SocialList.class);
	}
	
	/**
	 * Sends the id under keyId, with a capital I, whereas the create methods use keyid.
	 */
	public ResultEx deletetopic(String keyId){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deletetopic");
		parames.put("keyId", keyId);
		return this.postResult(parames);
	}
	
	/**
	 * Same request shape as deletetopic; only the mode differs.
	 */
	public ResultEx shiledtopic(String keyId){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "shiledtopic");
		parames.put("keyId", keyId);
		return this.postResult(parames);
	}
	
	/**
	 * The duration argument is sent under the parameter key width.
	 */
	public SocialAttachmentResult uploadvoice(String topicid, File file, int duration) {
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "uploadvoice");
		parames.put("topicid", topicid);
		parames.put("width", String.valueOf(duration));
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		return this.postResult(parames, files,
				SocialAttachmentResult.class);
	}
	
	public SocialAttachmentResult uploadphoto(String topicid, File file) {
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "uploadphoto");
		parames.put("topicid", topicid);
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		return this.postResult(parames, files,
				SocialAttachmentResult.class);
	}
	
	public SocialAttachmentResult uploadfile(String topicid, File file) {
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "uploadfile");
		parames.put("topicid", topicid);
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		return this.postResult(parames, files,
				SocialAttachmentResult.class);
	}
	
	/**
	 * Sends the source topic under fromtopic, all lower case, while the other create methods use
	 * fromTopic.
	 */
	public SocialResult newcontinue(Social item) {
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "newcontinue");
		parames.put("fromtopic", item.getFromTopic());
		parames.put("keyid", item.getKeyId());
		parames.put("userId", item.getUserId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		parames.put("SocialId", String.valueOf(item.getSocialId()));
		parames.put("TopicType", String.valueOf(item.getTopicType()));
		return this.postResult(parames, SocialResult.class);
	}
	
	public ResultEx deletefile(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "deletefile");
		parames.put("keyid", keyid);
		return this.postResult(parames);
	}
	
	/**
	 * Updates the contents and attachment flags of the existing item named by keyid; no SocialId,
	 * toId or userId field is sent, beyond the accountId from getBaseParame.
	 */
	public ResultEx savecontents(Social item){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "savecontents");
		parames.put("keyid", item.getKeyId());
		parames.put("contents", item.getContents());
		parames.put("hasPhoto", String.valueOf(item.getHasPhoto()));
		parames.put("hasFile", String.valueOf(item.getHasFile()));
		parames.put("hasVoice", String.valueOf(item.getHasVoice()));
		return this.postResult(parames);
	}

	public ResultEx finishtopic(String keyid){
		Map<String, String> parames = this.getBaseParame();
		parames.put("mode", "finishtopic");
		parames.put("keyid", keyid);
		return this.postResult(parames);
	}

    /**
     * The server mode is getsocial and the id is sent as keyId; the accountId argument replaces
     * the current account from getBaseParame.
     */
    public Tieba getTieba(String tiebaId,String accountId){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "getsocial");
        parames.put("keyId", tiebaId);
        parames.put("accountId", accountId);
        return this.post(parames, Tieba.class);
    }
    /**
     * Any account can be queried, because the argument overwrites the base accountId.
     */
    public MyTiebaResult getMyTieba(String accountId){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "getmysocial");
        parames.put("accountId", accountId);
        return this.post(parames, MyTiebaResult.class);
    }
    /**
     * Follows the social space given by tiebaId, which is sent under the key socialId, on behalf
     * of accountId.
     */
    public ResultEx attention(String accountId,String tiebaId){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "attention");
        parames.put("accountId", accountId);
        parames.put("socialId", tiebaId);
        return this.postResult(parames);
    }
    /**
     * Mirror of attention with mode cancelattention and the same two keys.
     */
    public ResultEx cancelAttention(String accountId,String tiebaId){
        Map<String, String> parames = this.getBaseParame();
        parames.put("mode", "cancelattention");
        parames.put("accountId", accountId);
        parames.put("socialId", tiebaId);
        return this.postResult(parames);
    }
    /**
     * Adds the current account id to the base parameters of every request in this class. A method
     * that later puts accountId again replaces this value, because Map.put overwrites an existing
     * key.
     */
    @Override
    public Map<String, String> getBaseParame(){
        Map<String, String> parame = super.getBaseParame();
        parame.put("accountId",getCurrentAccountId());
        return parame;
    }
}
