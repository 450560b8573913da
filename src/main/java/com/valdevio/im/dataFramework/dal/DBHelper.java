/*
 * Opens the app's single SQLite database through a lazily created singleton, and uses the Android
 * open-helper callbacks to build, rebuild or migrate its tables and the joined views over them.
 * createTables and removeTables take each table's create or drop statement from its Dal class, and
 * each view is dropped before it is recreated. onUpgrade starts at the stored version and falls
 * through the switch, so every later step also runs, all inside one transaction. Errors during
 * create, rebuild or upgrade are reported to MobclickAgent and are not rethrown.
 * CheckDatabaseIsEmpty counts the rows of the friends view.
 */
package com.valdevio.im.dataFramework.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdevio.im.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

public class DBHelper extends DBHelperBase {

	/**
	 * File name of the database, appended to the base path by getDBFileName.
	 */
	public static final String DBNAME = "datadb";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version as oldVersion. Add a
	 * case for the previous value: upgrading a 251 database to 252 with no case 251 lands in
	 * default and rebuilds every table.
	 */
	public static final int DBVER = 251;

	/**
	 * Shared helper created on first request and kept for the life of the process.
	 */
	private static DBHelper instance = null;

	/**
	 * Kept only so MobclickAgent.reportError has a context when a transaction fails.
	 */
	private Context mContext;

	/**
	 * Synchronized so two threads asking at once cannot create two helpers on the same file. Only
	 * the first caller's context is stored, and contexts passed later are ignored.
	 */
	public static synchronized IDataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	// 检测好友视图数据是否为空
	public boolean CheckDatabaseIsEmpty() {

		// True when View_Friends has no rows. Also true when the query throws, because count keeps
		// its initial 0.
		boolean result;

		long count = 0;
		SQLiteDatabase db = null;

		try {
			db = this.getReadableDatabase();
			// Takes an extra reference on the connection, which the close in the finally block
			// gives back.
			db.acquireReference();

			StringBuilder sql = new StringBuilder();
			sql.append("select count(*) from View_Friends");
			Cursor cursor = db.rawQuery(sql.toString(), null);

			// count(*) returns exactly one row, so this only guards against an empty cursor.
			if (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}

			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing here releases only the reference taken above, so the helper's
			// shared connection stays open for other users.
			if (db != null)
				db.close();
		}

		if (count == 0)
			result = true;
		else
			result = false;

		return result;
	}

	/**
	 * Private so that instances come only from getInstance. The full path is passed as the name,
	 * with no cursor factory.
	 */
	private DBHelper(Context context) {
		super(context, getDBFileName(), null, DBVER);
		mContext = context;
	}

	/**
	 * Path comes from getDBFileBasePath plus DBNAME, so the file name is fixed for every caller.
	 */
	private static String getDBFileName() {
		return getDBFileBasePath() + DBNAME;
	}

	@Override
	protected void createTables(SQLiteDatabase db) {
		db.execSQL(IMChatMessageDal.builderCreateSql());
		// Index creation is handed the connection directly rather than returning SQL to execute.
		IMChatMessageDal.buildIndex(db);
		db.execSQL(ImAccountDal.builderCreateSql());
		db.execSQL(PostDal.builderCreateSql());
		db.execSQL(ReviewDal.builderCreateSql());
		db.execSQL(VotesDal.builderCreateSql());
		db.execSQL(ImSessionDal.builderCreateSql());
		db.execSQL(MyFriendsDal.builderCreateSql());
		// Dropping first with "if exists" lets this run on a database where the view is still
		// present, as in a rebuild, without a "view already exists" error.
		db.execSQL(buildDropView("View_Friends"));
		db.execSQL(buildMyFriendsView());
		db.execSQL(PushMessagesDal.builderCreateSql());
		db.execSQL(CacheEntityDal.builderCreateSql());
		db.execSQL(ImGroupDal.builderCreateSql());
		db.execSQL(GroupRelationDal.builderCreateSql());
		db.execSQL(buildDropView("View_Group"));
		db.execSQL(buildMyGroupView());
		db.execSQL(GroupMemberDal.builderCreateSql());
		db.execSQL(buildDropView("View_GroupMenber"));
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
		// Like the chat message index, the Industry index is built by its Dal against the
		// connection.
		IndustryDal.buildIndex(db);
		db.execSQL(MyOrganizationDal.builderCreateSql());
		db.execSQL(buildDropView("View_MyOrganization"));
		db.execSQL(buildOrganizationView());
		db.execSQL(OrganizationMemberDal.builderCreateSql());
		db.execSQL(VcardSchoolDal.builderCreateSql());
		db.execSQL(OrgActivityDal.builderCreateSql());
		db.execSQL(ProductTypeDal.builderCreateSql());
		db.execSQL(MyOrgActivityDal.builderCreateSql());
		db.execSQL(buildDropView("View_MyOrgActivity"));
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
		db.execSQL(MessageTipsDal.builderCreateSql());
		db.execSQL(MessageRecordDal.builderCreateSql());
		db.execSQL(HotNewsDal.builderCreateSql());
		db.execSQL(MeetingDal.builderCreateSql());
	}

	@Override
	protected void removeTables(SQLiteDatabase db) {

		// Drops each table. The views are dropped and recreated along the way, and createTables
		// then drops and recreates them again.
		db.execSQL(IMChatMessageDal.builderDropSql());
		IMChatMessageDal.dropIndex(db);
		db.execSQL(ImAccountDal.builderDropSql());
		db.execSQL(ImSessionDal.builderDropSql());
		db.execSQL(PostDal.builderDropSql());
		db.execSQL(ReviewDal.builderDropSql());
		db.execSQL(VotesDal.builderDropSql());

		db.execSQL(MyFriendsDal.builderDropSql());
		// The friends view is recreated here straight after its drop, so it exists again before
		// createTables runs.
		db.execSQL(buildDropView("View_Friends"));
		db.execSQL(buildMyFriendsView());

		db.execSQL(PushMessagesDal.builderDropSql());
		db.execSQL(CacheEntityDal.builderDropSql());

		db.execSQL(ImGroupDal.builderDropSql());
		db.execSQL(GroupRelationDal.builderDropSql());
		db.execSQL(buildDropView("View_Group"));
		db.execSQL(buildMyGroupView());

		db.execSQL(GroupMemberDal.builderDropSql());
		db.execSQL(buildDropView("View_GroupMenber"));
		db.execSQL(buildGroupMenberView());

		db.execSQL(AppMsgDal.builderDropSql());
		db.execSQL(AttentionDal.builderDropSql());
		db.execSQL(ImSessionItemDal.builderDropSql());
		db.execSQL(ImOrganizationDal.builderDropSql());
		db.execSQL(SettingItemDal.builderDropSql());
		db.execSQL(VCardDal.builderDropSql());
		db.execSQL(VCardContactDal.builderDropSql());
		db.execSQL(VCardCompanyDal.builderDropSql());
		db.execSQL(VCardProductDal.builderDropSql());
		db.execSQL(VCardPhilanthropyDal.builderDropSql());
		db.execSQL(AttachmentDal.builderDropSql());
		db.execSQL(VCardDemandDal.builderDropSql());
		db.execSQL(VCardBusinessDal.builderDropSql());
		db.execSQL(AddFriendRecordDal.builderDropSql());
		db.execSQL(IndustryDal.builderDropSql());
		db.execSQL(MyOrganizationDal.builderDropSql());
		db.execSQL(buildDropView("View_MyOrganization"));
		db.execSQL(buildOrganizationView());
		db.execSQL(OrganizationMemberDal.builderDropSql());
		db.execSQL(VcardSchoolDal.builderDropSql());
		db.execSQL(OrgActivityDal.builderDropSql());
		db.execSQL(ProductTypeDal.builderDropSql());
		db.execSQL(MyOrgActivityDal.builderDropSql());
		db.execSQL(buildDropView("View_MyOrgActivity"));
		db.execSQL(buildMyOrgActivityView());
		db.execSQL(ActivityDynamicsDal.builderDropSql());
		db.execSQL(GroupRecordDal.builderDropSql());
		db.execSQL(OrgzationRecordDal.builderDropSql());
		db.execSQL(ADDal.builderDropSql());
		db.execSQL(WorkExperienceDal.builderDropSql());
		db.execSQL(VCardLabelDal.builderDropSql());
		db.execSQL(VCardDefineLabelDal.builderDropSql());
		db.execSQL(ProfessionDal.builderDropSql());
		db.execSQL(ProfessionLabelDal.builderDropSql());
		db.execSQL(CityDal.builderDropSql());
		// Resets the stored versions of the City, ProductType, ProfessionLabel, Profession,
		// Industry and AD data to 0 alongside dropping their tables. These preference writes are
		// outside SQLite, so rolling back the surrounding transaction does not undo them.
		PreferenceUtils.getInstance().setCityVersion(0);
		PreferenceUtils.getInstance().setProductTypeVersion(0);
		PreferenceUtils.getInstance().setProfessionLabelVersion(0);
		PreferenceUtils.getInstance().setProfessionVersion(0);
		PreferenceUtils.getInstance().setIndustryVersion(0);
		PreferenceUtils.getInstance().setAdVersion(0);
		db.execSQL(CardInfoDal.builderDropSql());
		db.execSQL(FederationDal.builderDropSql());
		db.execSQL(MessageTipsDal.builderDropSql());
		db.execSQL(MessageRecordDal.builderDropSql());
		db.execSQL(HotNewsDal.builderDropSql());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An explicit transaction, so a failing statement leaves none of the tables. The exception
		// is reported rather than thrown to the helper.
		db.beginTransaction();
		try {
			createTables(db);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			MobclickAgent.reportError(mContext, ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Drop-then-create in one transaction. onUpgrade uses it for versions 100 and 226 and for
	 * every version it has no case for, and all rows stored in the dropped tables are lost.
	 */
	private void rebuildDataBase(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			removeTables(db);
			createTables(db);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			MobclickAgent.reportError(mContext, ex);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			// 从旧版本开始逐级向下执行各版本的升级步骤
			switch (oldVersion) {

			case 100:
			case 226:
				// The break skips the incremental steps below, since the rebuild already produced
				// the current schema.
				rebuildDataBase(db);
				break;
			case 227:
				db.execSQL(VCardDal.builderDropSql());
				db.execSQL(VCardDal.builderCreateSql());
			// A 227 database also comes through here, so it gets every step from 229 up.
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
			case 233:
			// Versions 233, 234 and 235 share one step. That step recreates the organization table
			// and then the View_MyOrganization view built on it.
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
				// From 237 onward only the chat message index is added, and that table's data is
				// kept.
				IMChatMessageDal.buildIndex(db);
			case 238:
				db.execSQL(VCardProductDal.builderDropSql());
				db.execSQL(VCardProductDal.builderCreateSql());
			case 239:
				db.execSQL(PostDal.builderDropSql());
				db.execSQL(PostDal.builderCreateSql());
			case 240:
				db.execSQL(MessageTipsDal.builderCreateSql());
			case 241:
				db.execSQL(MessageRecordDal.builderCreateSql());
			case 242:
				db.execSQL(OrgActivityDal.builderDropSql());
				db.execSQL(OrgActivityDal.builderCreateSql());
			case 243:
				db.execSQL(MessageRecordDal.builderDropSql());
				db.execSQL(MessageRecordDal.builderCreateSql());
			case 244:// 会议
				db.execSQL(MeetingDal.builderCreateSql());
			case 245:// 热点资讯
				db.execSQL(HotNewsDal.builderCreateSql());
			case 246:
				db.execSQL(AppMsgDal.builderDropSql());
				db.execSQL(AppMsgDal.builderCreateSql());
			case 247:
				db.execSQL(OrganizationMemberDal.builderDropSql());
				db.execSQL(OrganizationMemberDal.builderCreateSql());
			// Versions 248 to 250 share this last step. A new version step goes above the break,
			// so that every older version still falls through to it.
			case 248:
			case 249:
			case 250:
				db.execSQL(MessageTipsDal.builderDropSql());
				db.execSQL(MessageTipsDal.builderCreateSql());
				break;
			default:
				// Rebuilds from scratch for any version without a case, including ones newer than
				// DBVER.
				rebuildDataBase(db);
				break;
			}

			// Reached only when every step succeeded. If any step throws, the catch skips this,
			// endTransaction rolls the upgrade back, and the exception is reported.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			MobclickAgent.reportError(mContext, ex);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 删除视图的语句
	private String buildDropView(String viewName) {
		// Concatenates the name directly, and is only called with the fixed view names below.
		return "drop view if exists " + viewName;
	}

	// 创建View_Friends视图的语句
	private String buildMyFriendsView() {
		// One row per Friends row. The LEFT JOIN keeps friends that have no matching ImAccount
		// row, with null account columns. Account fields come from ImAccount, and AddType, setting
		// and parentId come from Friends. Only the last column has no trailing comma before the
		// from clause.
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
		sql.append(" ImAccount.KeyId =Friends.accountId ");
		return sql.toString();
	}

	// 创建View_Group视图的语句
	private String buildMyGroupView() {
		// One row per GroupRelation row, joined to ImGroup on groupId. MemberRole, Setting and
		// parentId come from the relation, and everything else comes from ImGroup, which is null
		// when the group row is missing.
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

	// 创建View_GroupMenber视图的语句
	private String buildGroupMenberView() {
		// The member's own KeyId is exposed as GroupMemberId. KeyId therefore holds the joined
		// account's id, matching the column names of View_Friends. Unlike View_Friends, AddType
		// here is read from ImAccount.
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

	// 创建View_MyOrganization
	private String buildOrganizationView() {
		// Unlike the other views, the driving table is OrganizationCache. Every cached
		// organization appears even with no MyOrganization row, and then Job, ParentId and
		// messageCount are null.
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

	// 创建View_MyOrgActivity
	private String buildMyOrgActivityView() {
		// One row per MyOrgActivity entry, with its accountId, joined to OrgActivity on
		// activityId. The activity columns are null when the activity row is missing.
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
