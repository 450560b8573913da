/*
 * Opens one local SQLite file and builds or migrates every table and view that the app's
 * data-access classes define. getInstance lazily makes a single shared helper, whose constructor
 * hands DBHelperBase a file path and DBVER. onCreate runs each create statement in one
 * transaction. onUpgrade picks, by old version, either a full drop-and-recreate through
 * rebuildDataBase or a chain of drop-and-recreate steps. The views come from private string
 * builders that left-join a link table to its detail table, and any SQL failure is reported to
 * MobclickAgent and rolled back instead of being thrown.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * Description:数据库帮助类，应用于单个数据库的多版本升级
 * </p>
 * 
 */
public class FixedDBHelper extends DBHelperBase {

	/**
	 * Joined onto the base path by getDBFileName with no separator added, so the base path must
	 * supply its own trailing separator.
	 */
	public static final String DBNAME = "fixeddatadb";

	/**
	 * Passed to the base helper, which compares it with the version stored in the file to decide
	 * between onCreate, onUpgrade and onDowngrade.
	 */
	public static final int DBVER = 1;

	/**
	 * Kept only so the transaction error handlers can pass a context to MobclickAgent.reportError.
	 */
	private Context mContext;

	/**
	 * Shared by every caller of getInstance, so all callers work on one helper and one open
	 * database.
	 */
	private static FixedDBHelper instance = null;

	/**
	 * The context from the first call is kept in the new helper, and contexts passed on later
	 * calls are ignored. The check and assignment are not synchronized.
	 */
	public static IDataHelper getInstance(Context context) {
		if(instance == null) {
			instance = new FixedDBHelper(context);
		}
		return instance;
	}

	/**
	 * 查询好友视图数据总数，判断是否为空
	 */
	public boolean CheckDatabaseIsEmpty() {
		// Stays 0 if the cursor yields no row, so an empty result also counts as an empty
		// database.
		long total = 0;
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		// View_Friends is Friends left-joined to ImAccount, so every Friends row yields at least
		// one view row; with 3 friends the count is 3 and the method returns false.
		builder.append("select count(*) from View_Friends");
		Cursor cursor = db.rawQuery(builder.toString(), null);
		if (cursor.moveToNext()) {
			total = cursor.getLong(0);
		}
		cursor.close();
		// Closes the helper after the read, so the next caller reopens the database through
		// getReadableDatabase or getWritableDatabase.
		close();
		return total == 0 ? true : false;
	}

	/**
	 * Private so that getInstance is the only way to get a helper.
	 */
	private FixedDBHelper(Context context) {
		// getDBFileName is static because arguments to a super call cannot use instance members.
		super(context, FixedDBHelper.getDBFileName(), null, DBVER);
		mContext = context;
	}

	private static String getDBFileName() {
		return FixedDBHelper.getDBFileBasePath() + DBNAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Groups all create statements so that a failure part way leaves no half-built schema. If
		// any statement throws, success is never marked and endTransaction rolls back every
		// earlier statement.
		db.beginTransaction();
		try {
			db.execSQL(IMChatMessageDal.builderCreateSql());
			IMChatMessageDal.buildIndex(db);
			db.execSQL(ImAccountDal.builderCreateSql());
			db.execSQL(PostDal.builderCreateSql());
			db.execSQL(ReviewDal.builderCreateSql());
			db.execSQL(VotesDal.builderCreateSql());
			db.execSQL(ImSessionDal.builderCreateSql());
			db.execSQL(MyFriendsDal.builderCreateSql());
			// Each view statement here comes after the create statements of the tables it selects
			// from.
			db.execSQL(buildMyFriendsView());
			db.execSQL(PushMessagesDal.builderCreateSql());
			db.execSQL(CacheEntityDal.builderCreateSql());
			db.execSQL(ImGroupDal.builderCreateSql());
			db.execSQL(GroupRelationDal.builderCreateSql());
			db.execSQL(buildMyGroupView());
			db.execSQL(GroupMemberDal.builderCreateSql());
			db.execSQL(buildGroupMenberView());
			db.execSQL(AppMsgDal.builderCreateSql());
			db.execSQL(AttentionDal.builderCreateSql());
			db.execSQL(ImSessionItemDal.builderCreateSql());
			db.execSQL(ImOrganizationDal.builderCreateSql());
			db.execSQL(SettingItemDal.builderCreateSql());
			db.execSQL(VCardDal.builderCreateSql());
			db.execSQL(VCardContactDal.builderCreateSql());
			db.execSQL(VCardCompanyDal.builderCreateSql());
			db.execSQL(VCardProductDal.builderCreateSql());
			db.execSQL(VCardPhilanthropyDal.builderCreateSql());
			db.execSQL(AttachmentDal.builderCreateSql());
			db.execSQL(VCardDemandDal.builderCreateSql());
			db.execSQL(VCardBusinessDal.builderCreateSql());
			db.execSQL(AddFriendRecordDal.builderCreateSql());
			db.execSQL(IndustryDal.builderCreateSql());
			db.execSQL(MyOrganizationDal.builderCreateSql());
			db.execSQL(buildOrganizationView());
			db.execSQL(OrganizationMemberDal.builderCreateSql());
			db.execSQL(VcardSchoolDal.builderCreateSql());
			db.execSQL(OrgActivityDal.builderCreateSql());
			db.execSQL(ProductTypeDal.builderCreateSql());
			db.execSQL(MyOrgActivityDal.builderCreateSql());
			db.execSQL(buildMyOrgActivityView());
			db.execSQL(ActivityDynamicsDal.builderCreateSql());
			db.execSQL(GroupRecordDal.builderCreateSql());
			db.execSQL(OrgzationRecordDal.builderCreateSql());
			db.execSQL(ADDal.builderCreateSql());
			db.execSQL(WorkExperienceDal.builderCreateSql());
			db.execSQL(VCardLabelDal.builderCreateSql());
			db.execSQL(VCardDefineLabelDal.builderCreateSql());
			db.execSQL(ProfessionDal.builderCreateSql());
			db.execSQL(ProfessionLabelDal.builderCreateSql());
			db.execSQL(CityDal.builderCreateSql());
			db.execSQL(CardInfoDal.builderCreateSql());
			db.execSQL(FederationDal.builderCreateSql());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is reported and not rethrown, so onCreate returns normally even when
			// the schema was not created.
			MobclickAgent.reportError(mContext, e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Drops and recreates every table and view that onCreate makes. deleteMessage decides whether
	 * the chat message table and its index are rebuilt too: onUpgrade passes false for old
	 * versions 100 and 226, which keeps stored messages, and true for unlisted versions. When
	 * called from onUpgrade this transaction nests inside the outer one. Android then commits only
	 * when the outer transaction ends, and an inner end without success makes the whole outer
	 * transaction roll back.
	 */
	private void rebuildDataBase(SQLiteDatabase db,boolean deleteMessage){
		db.beginTransaction();
		try {
			if(deleteMessage){
				db.execSQL(IMChatMessageDal.builderDropSql());
				db.execSQL(IMChatMessageDal.builderCreateSql());
				IMChatMessageDal.buildIndex(db);
			}
			db.execSQL(ImAccountDal.builderDropSql());
			db.execSQL(ImAccountDal.builderCreateSql());
			db.execSQL(ImSessionDal.builderDropSql());
			db.execSQL(ImSessionDal.builderCreateSql());

			db.execSQL(PostDal.builderDropSql());
			// All three tables are dropped before any is recreated, so none of them holds old rows
			// when the new ones are built.
			db.execSQL(ReviewDal.builderDropSql());
			db.execSQL(VotesDal.builderDropSql());
			db.execSQL(PostDal.builderCreateSql());
			db.execSQL(ReviewDal.builderCreateSql());
			db.execSQL(VotesDal.builderCreateSql());

			db.execSQL(MyFriendsDal.builderDropSql());
			db.execSQL(MyFriendsDal.builderCreateSql());
			// Dropping a table does not remove views that read it in SQLite, and CREATE VIEW fails
			// if the name already exists. Each view is therefore dropped by name before it is
			// rebuilt.
			db.execSQL(buildDropView("View_Friends"));
			db.execSQL(buildMyFriendsView());

			db.execSQL(PushMessagesDal.builderDropSql());
			db.execSQL(PushMessagesDal.builderCreateSql());
			db.execSQL(CacheEntityDal.builderDropSql());
			db.execSQL(CacheEntityDal.builderCreateSql());

			db.execSQL(ImGroupDal.builderDropSql());
			db.execSQL(ImGroupDal.builderCreateSql());
			db.execSQL(GroupRelationDal.builderDropSql());
			db.execSQL(GroupRelationDal.builderCreateSql());
			db.execSQL(buildDropView("View_Group"));
			db.execSQL(buildMyGroupView());
			db.execSQL(GroupMemberDal.builderDropSql());
			db.execSQL(GroupMemberDal.builderCreateSql());
			db.execSQL(buildDropView("View_GroupMenber"));
			db.execSQL(buildGroupMenberView());

			db.execSQL(AppMsgDal.builderDropSql());
			db.execSQL(AppMsgDal.builderCreateSql());
			db.execSQL(AttentionDal.builderDropSql());
			db.execSQL(AttentionDal.builderCreateSql());
			db.execSQL(ImSessionItemDal.builderDropSql());
			db.execSQL(ImSessionItemDal.builderCreateSql());
			db.execSQL(ImOrganizationDal.builderDropSql());
			db.execSQL(ImOrganizationDal.builderCreateSql());
			db.execSQL(SettingItemDal.builderDropSql());
			db.execSQL(SettingItemDal.builderCreateSql());
			db.execSQL(VCardDal.builderDropSql());
			db.execSQL(VCardDal.builderCreateSql());
			db.execSQL(VCardContactDal.builderDropSql());
			db.execSQL(VCardContactDal.builderCreateSql());
			db.execSQL(VCardCompanyDal.builderDropSql());
			db.execSQL(VCardCompanyDal.builderCreateSql());
			db.execSQL(VCardProductDal.builderDropSql());
			db.execSQL(VCardProductDal.builderCreateSql());
			db.execSQL(VCardPhilanthropyDal.builderDropSql());
			db.execSQL(VCardPhilanthropyDal.builderCreateSql());
			db.execSQL(AttachmentDal.builderDropSql());
			db.execSQL(AttachmentDal.builderCreateSql());
			db.execSQL(VCardDemandDal.builderDropSql());
			db.execSQL(VCardDemandDal.builderCreateSql());
			db.execSQL(VCardBusinessDal.builderDropSql());
			db.execSQL(VCardBusinessDal.builderCreateSql());
			db.execSQL(AddFriendRecordDal.builderDropSql());
			db.execSQL(AddFriendRecordDal.builderCreateSql());
			db.execSQL(IndustryDal.builderDropSql());
			db.execSQL(IndustryDal.builderCreateSql());
			db.execSQL(MyOrganizationDal.builderDropSql());
			db.execSQL(MyOrganizationDal.builderCreateSql());
			db.execSQL(buildDropView("View_MyOrganization"));
			db.execSQL(buildOrganizationView());
			db.execSQL(OrganizationMemberDal.builderDropSql());
			db.execSQL(OrganizationMemberDal.builderCreateSql());
			db.execSQL(VcardSchoolDal.builderDropSql());
			db.execSQL(VcardSchoolDal.builderCreateSql());
			db.execSQL(OrgActivityDal.builderDropSql());
			db.execSQL(OrgActivityDal.builderCreateSql());
			db.execSQL(ProductTypeDal.builderDropSql());
			db.execSQL(ProductTypeDal.builderCreateSql());
			db.execSQL(MyOrgActivityDal.builderDropSql());
			db.execSQL(MyOrgActivityDal.builderCreateSql());
			db.execSQL(buildDropView("View_MyOrgActivity"));
			db.execSQL(buildMyOrgActivityView());
			db.execSQL(ActivityDynamicsDal.builderDropSql());
			db.execSQL(ActivityDynamicsDal.builderCreateSql());
			db.execSQL(GroupRecordDal.builderDropSql());
			db.execSQL(GroupRecordDal.builderCreateSql());
			db.execSQL(OrgzationRecordDal.builderDropSql());
			db.execSQL(OrgzationRecordDal.builderCreateSql());
			db.execSQL(ADDal.builderDropSql());
			db.execSQL(ADDal.builderCreateSql());
			db.execSQL(WorkExperienceDal.builderDropSql());
			db.execSQL(VCardLabelDal.builderDropSql());
			db.execSQL(VCardDefineLabelDal.builderDropSql());
			db.execSQL(ProfessionDal.builderDropSql());
			db.execSQL(ProfessionLabelDal.builderDropSql());
			db.execSQL(WorkExperienceDal.builderCreateSql());
			db.execSQL(VCardLabelDal.builderCreateSql());
			db.execSQL(VCardDefineLabelDal.builderCreateSql());
			db.execSQL(ProfessionDal.builderCreateSql());
			db.execSQL(ProfessionLabelDal.builderCreateSql());
			db.execSQL(CityDal.builderDropSql());
			db.execSQL(CityDal.builderCreateSql());

			// These preference writes are not part of the SQLite transaction. If a later statement
			// fails, the tables roll back but the six counters stay at 0.
			PreferenceUtils.getInstance().setCityVersion(0);
			PreferenceUtils.getInstance().setProductTypeVersion(0);
			PreferenceUtils.getInstance().setProfessionLabelVersion(0);
			PreferenceUtils.getInstance().setProfessionVersion(0);
			PreferenceUtils.getInstance().setIndustryVersion(0);
			PreferenceUtils.getInstance().setAdVersion(0);

			db.execSQL(CardInfoDal.builderDropSql());
			db.execSQL(CardInfoDal.builderCreateSql());
			db.execSQL(FederationDal.builderDropSql());
			db.execSQL(FederationDal.builderCreateSql());
			db.setTransactionSuccessful();
		}catch (Exception e) {
			MobclickAgent.reportError(mContext, e);
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every migration step below, including the nested rebuildDataBase, commits or rolls back
		// as one unit when this transaction ends.
		db.beginTransaction();
		try{
			// Versions from 227 on fall through every later migration step
			switch (oldVersion){
			// Old versions 100 and 226 get a full rebuild that keeps chat messages, then stop at
			// the break.
			case 100:
			case 226:
				rebuildDataBase(db,false);
				break;
			// Cases from here to 237 fall through. For example, old version 231 recreates VCard
			// and CardInfo, then VCardContact, the organization table and its view, OrgActivity,
			// and finally the message index.
			case 227:
				db.execSQL(VCardDal.builderDropSql());
				db.execSQL(VCardDal.builderCreateSql());
			case 229:
				db.execSQL(AppMsgDal.builderDropSql());
				db.execSQL(AppMsgDal.builderCreateSql());
			case 230:
				db.execSQL(VCardProductDal.builderDropSql());
				db.execSQL(VCardProductDal.builderCreateSql());
			case 231:
				db.execSQL(VCardDal.builderDropSql());
				db.execSQL(VCardDal.builderCreateSql());
				db.execSQL(CardInfoDal.builderDropSql());
				db.execSQL(CardInfoDal.builderCreateSql());
			case 232:
				db.execSQL(VCardContactDal.builderDropSql());
				db.execSQL(VCardContactDal.builderCreateSql());
			// 233, 234 and 235 share one step: the organization table is recreated, and its view
			// is dropped and rebuilt against the new table.
			case 233:
			case 234:
			case 235:
				db.execSQL(ImOrganizationDal.builderDropSql());
				db.execSQL(ImOrganizationDal.builderCreateSql());
				db.execSQL(buildDropView("View_MyOrganization"));
				db.execSQL(buildOrganizationView());
			case 236:
				db.execSQL(OrgActivityDal.builderDropSql());
				db.execSQL(OrgActivityDal.builderCreateSql());
			case 237:
				// Only this step runs for old version 237, and it ends the fall-through chain.
				IMChatMessageDal.buildIndex(db);
				break;
			default:
				// Any unlisted old version, such as 228 or 238, drops and recreates every table,
				// chat messages included.
				rebuildDataBase(db,true);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			MobclickAgent.reportError(mContext, e);
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * The default SQLiteOpenHelper.onDowngrade throws. This empty override lets a file with a
	 * higher stored version open without any schema change.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The "if exists" clause lets the drop succeed when the view was never made, so rebuild works
	 * on any schema state.
	 */
	private String buildDropView(String viewName){
		return "drop view if exists " + viewName;
	}

	/**
	 * Friends drives the left join, so a friend with no matching ImAccount row still appears, with
	 * every ImAccount column, including KeyId, as null. AddType, setting and parentId come from
	 * Friends.
	 */
	private String buildMyFriendsView() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE VIEW View_Friends AS ");
		sql.append(" select ");
		sql.append("ImAccount.KeyId as KeyId,");
		sql.append("ImAccount.Password as Password,");
		sql.append("ImAccount.Account as Account,");
		sql.append("ImAccount.RecordTime as RecordTime,");
		sql.append("ImAccount.Level as Level,");
		sql.append("ImAccount.Status as Status,");
		sql.append("ImAccount.HeadUrl as HeadUrl,");
		sql.append("ImAccount.SubAccountSid as SubAccountSid,");
		sql.append("ImAccount.SubToken as SubToken,");
		sql.append("ImAccount.DateCreated as DateCreated,");
		sql.append("ImAccount.VoipAccount as VoipAccount,");
		sql.append("ImAccount.VoipPwd as VoipPwd,");
		sql.append("ImAccount.Name as Name,");
		sql.append("ImAccount.Country as Country,");
		sql.append("ImAccount.head360 as head360,");
		sql.append("ImAccount.head150 as head150,");
		sql.append("ImAccount.Parent as Parent,");
		sql.append("ImAccount.BackgroundImage as BackgroundImage,");
		sql.append("ImAccount.EnterpriseName as EnterpriseName,");
		sql.append("ImAccount.Signature as Signature,");
		sql.append("ImAccount.Sex as Sex,");
		sql.append("ImAccount.Industry as Industry,");
		sql.append("ImAccount.Mobile as Mobile,");
		sql.append("ImAccount.Email as Email,");
		sql.append("ImAccount.Profession as Profession,");
		sql.append("ImAccount.Office as Office,");
		sql.append("ImAccount.IsTrue as IsTrue,");
		sql.append("Friends.AddType as AddType,");
		sql.append("Friends.setting as setting,");
		sql.append("Friends.parentId as parentId");
		sql.append(" from Friends ");
		sql.append(" LEFT JOIN ImAccount ON ");
		// Joins Friends.accountId to ImAccount.KeyId. An account that matches several friend rows
		// appears once for each of those rows.
		sql.append(" ImAccount.KeyId =Friends.accountId ");
		return sql.toString();
	}

	/**
	 * GroupRelation drives the join, so each relation row appears even when its ImGroup row is
	 * missing. In that case the group columns are null, while MemberRole, Setting and parentId
	 * still come from the relation.
	 */
	private String buildMyGroupView() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE VIEW View_Group AS ");
		sql.append(" select ");
		sql.append("ImGroup.KeyId as KeyId,");
		sql.append("ImGroup.Name as Name,");
		sql.append("ImGroup.Description as Description,");
		sql.append("ImGroup.Owner as Owner,");
		sql.append("ImGroup.ModifyDate as ModifyDate,");
		sql.append("ImGroup.Type as Type,");
		sql.append("ImGroup.Declared as Declared,");
		sql.append("ImGroup.OrganId as OrganId,");
		sql.append("ImGroup.Categroy as Categroy,");
		sql.append("ImGroup.Head as Head,");
		sql.append("ImGroup.Head150 as Head150,");
		sql.append("ImGroup.Head360 as Head360,");
		sql.append("GroupRelation.MemberRole as MemberRole,");
		sql.append("ImGroup.Parent as Parent,");
		sql.append("GroupRelation.Setting as Setting,");
		sql.append("GroupRelation.parentId as parentId");
		sql.append(" from GroupRelation ");
		sql.append(" LEFT JOIN ImGroup ON ");
		sql.append(" ImGroup.KeyId =GroupRelation.groupId ");
		return sql.toString();
	}

	/**
	 * GroupMenber drives the join to ImAccount on UserId. The member's own KeyId is renamed
	 * GroupMemberId so that the KeyId column in this view holds the account key. Unlike
	 * View_Friends, AddType here comes from ImAccount.
	 */
	private String buildGroupMenberView() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE VIEW View_GroupMenber AS ");
		sql.append(" select ");
		sql.append("GroupMenber.KeyId as GroupMemberId,");
		sql.append("GroupMenber.GroupId as GroupId,");
		sql.append("GroupMenber.UserId as UserId,");
		sql.append("GroupMenber.Role as Role,");
		sql.append("GroupMenber.notalking as notalking,");
		sql.append("ImAccount.KeyId as KeyId,");
		sql.append("ImAccount.Password as Password,");
		sql.append("ImAccount.Account as Account,");
		sql.append("ImAccount.RecordTime as RecordTime,");
		sql.append("ImAccount.Level as Level,");
		sql.append("ImAccount.Status as Status,");
		sql.append("ImAccount.HeadUrl as HeadUrl,");
		sql.append("ImAccount.SubAccountSid as SubAccountSid,");
		sql.append("ImAccount.SubToken as SubToken,");
		sql.append("ImAccount.DateCreated as DateCreated,");
		sql.append("ImAccount.VoipAccount as VoipAccount,");
		sql.append("ImAccount.VoipPwd as VoipPwd,");
		sql.append("ImAccount.Name as Name,");
		sql.append("ImAccount.Country as Country,");
		sql.append("ImAccount.head360 as head360,");
		sql.append("ImAccount.head150 as head150,");
		sql.append("ImAccount.Parent as Parent,");
		sql.append("ImAccount.AddType as AddType,");
		sql.append("ImAccount.BackgroundImage as BackgroundImage,");
		sql.append("ImAccount.EnterpriseName as EnterpriseName,");
		sql.append("ImAccount.Signature as Signature,");
		sql.append("ImAccount.Sex as Sex,");
		sql.append("ImAccount.Industry as Industry,");
		sql.append("ImAccount.Mobile as Mobile,");
		sql.append("ImAccount.Email as Email,");
		sql.append("ImAccount.Profession as Profession,");
		sql.append("ImAccount.Office as Office,");
		sql.append("ImAccount.IsTrue as IsTrue");
		sql.append(" from GroupMenber ");
		sql.append(" LEFT JOIN ImAccount ON ");
		sql.append(" ImAccount.KeyId =GroupMenber.UserId ");
		return sql.toString();
	}

	/**
	 * The join runs the other way from the other views: OrganizationCache drives it. Every cached
	 * organization appears, and Job, ParentId and messageCount are null when no MyOrganization row
	 * has a matching OrgId.
	 */
	private String buildOrganizationView() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE VIEW View_MyOrganization AS ");
		sql.append(" select ");
		sql.append("OrganizationCache.KeyId as KeyId,");
		sql.append("OrganizationCache.Name as Name,");
		sql.append("OrganizationCache.Description as Description,");
		sql.append("OrganizationCache.Type as Type,");
		sql.append("OrganizationCache.OnwerAccount as OnwerAccount,");
		sql.append("OrganizationCache.OnwerUser as OnwerUser,");
		sql.append("OrganizationCache.Area as Area,");
		sql.append("OrganizationCache.Head as Head,");
		sql.append("OrganizationCache.Head150 as Head150,");
		sql.append("OrganizationCache.Head360 as Head360,");
		sql.append("OrganizationCache.MemberCnt as MemberCnt,");
		sql.append("OrganizationCache.Address as Address,");
		sql.append("OrganizationCache.ShortName as ShortName,");
		sql.append("OrganizationCache.CreateTime as CreateTime,");
		sql.append("OrganizationCache.IsTrue as IsTrue,");
		sql.append("OrganizationCache.Website as Website,");
		sql.append("OrganizationCache.AreaCode as AreaCode,");
		sql.append("OrganizationCache.Status as Status,");
		sql.append("OrganizationCache.Industry as Industry,");
		sql.append("OrganizationCache.Waiter as Waiter,");
		sql.append("OrganizationCache.WaiterTel as WaiterTel,");
		sql.append("OrganizationCache.HadConstitution as HadConstitution,");
		sql.append("MyOrganization.Job as Job,");
		sql.append("MyOrganization.ParentId as ParentId,");
		sql.append("MyOrganization.messageCount as messageCount");
		sql.append(" from OrganizationCache ");
		sql.append(" LEFT JOIN MyOrganization ON ");
		sql.append(" OrganizationCache.KeyId = MyOrganization.OrgId ");
		return sql.toString();
	}

	/**
	 * MyOrgActivity drives the join, so each accountId-to-activity link appears, with the activity
	 * columns null when OrgActivity has no row for that activityId.
	 */
	private String buildMyOrgActivityView() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE VIEW View_MyOrgActivity AS ");
		sql.append(" select ");
		sql.append("OrgActivity.KeyId as KeyId,");
		sql.append("OrgActivity.Name as Name,");
		sql.append("OrgActivity.Description as Description,");
		sql.append("OrgActivity.Charge as Charge,");
		sql.append("OrgActivity.Status as Status,");
		sql.append("OrgActivity.StartDate as StartDate,");
		sql.append("OrgActivity.EndDate as EndDate,");
		sql.append("OrgActivity.Icon as Icon,");
		sql.append("OrgActivity.Type as Type,");
		sql.append("OrgActivity.ParentId as ParentId,");
		sql.append("OrgActivity.RecordTime as RecordTime,");
		sql.append("OrgActivity.Picture as Picture,");
		sql.append("MyOrgActivity.accountId as accountId");
		sql.append(" from MyOrgActivity ");
		sql.append(" LEFT JOIN OrgActivity ON ");
		sql.append(" OrgActivity.KeyId = MyOrgActivity.activityId ");
		return sql.toString();
	}
}
