/*
 * Defines the content-provider address and the local database schema. Each nested table class
 * names its table, extends AbstractTable to inherit the _id primary key, and declares its columns
 * as public static final strings tagged with @TableColumn. getCreateStatments reads those
 * annotations by reflection and builds a CREATE TABLE statement, followed by one CREATE INDEX
 * statement for each indexed column. Separately, the Tables static block fills two lookup maps,
 * one from class to table name and one from class to a hand-written column set, which getTables,
 * getTableName and getTableColumns return. The maps are filled when Tables is first initialized,
 * so no setup call is needed before using the getters.
 */
package com.syvero.toon.db;

import android.net.Uri;

import com.syvero.toon.db.ItotemContract.Tables.TableColumn.Types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member here is static: the URI pieces, the path suffixes and the schema version sit at
 * this level, and the table registry and definitions sit in Tables.
 */
public class ItotemContract {

	/**
	 * Authority part of CONTENT_URI; a content provider is reached through such a URI only when
	 * its declared authority matches this string.
	 */
	public static final String AUTHORITY = "com.syvero.toon.db";

	public static final String SCHEME = "content";

	/**
	 * Built as SCHEME, then "://", then AUTHORITY, with no path; each of the *_URL constants below
	 * ends in a slash.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME
			+ "://" + AUTHORITY );

	//通讯录的URL路径
	public static final String CONTACTS_URL = "contacts_url/";

	//聊天内容的URL路径
	public static final String CHARLIST_URL = "charlist_url/";

	//按工作地址分类的URL
	public static final String ADDRESS_URL = "address_url/";

	//compay和userid的URL
	public static final String ADDRESS_AND_USER_URL = "address_and_user_url/";

	//历史搜索的URL
	public static final String HISTORY_SEARCH_URL = "history_search_url/";

	//留言的URL
	public static final String LEAVEMSG_URL = "leavemsg_url/";

	//预覆盖头像数据的URL
	public static final String PREHEAD_URL = "prehead_url/";

	//群聊和p2p聊天的URL
	public static final String GROUPROOM_URL = "grouproom_url/";

	//群成员URL
	public static final String GROUPMEMBERS_URL = "groupmembers_url/";

	//p2p聊天的URL
	public static final String USERBEAN_URL = "userbean_url/";

	//收藏列表的URL
	public static final String MSGCOLLECT_URL = "msgcollect_url/";

	//修改的详细信息
	public static final String MY_DETAIL_URL = "my_detail_url/";

	//需要显示在流动界面的活动
	public static final String PARTICIPANTS_URL = "participants_url/";

	//投票活动
	public static final String EVENTSVOTE_URL = "events_vote_url/";

	//投票活动的评论
	public static final String EVENTSCOMMENT_URL = "eventscomment_url/";

	//投票活动的选项
	public static final String VOTEITEMS_URL = "voteitems_url/";

	//投票活动参加投票的人
	public static final String VOTE_PEOPLE_URL = "vote_people_url/";

	public static final int DB_VERSION = 4;

	/**
	 * Its static initializer runs before any of its static methods can return, so the two maps are
	 * already complete when getTables, getTableName or getTableColumns is called.
	 */
	public static final class Tables {

		/**
		 * Keyed by table class, valued by that class's TABLE_NAME constant; only classes put here
		 * in the static block come back from getTables.
		 */
		private static final HashMap<Class<? extends AbstractTable>, String> tableNames = new HashMap<Class<? extends AbstractTable>, String>();
		private static final HashMap<Class<? extends AbstractTable>, HashSet<String>> tableFields = new HashMap<Class<? extends AbstractTable>, HashSet<String>>();

		static {
			// Every block below follows the same steps: register the name, fill a fresh set with
			// column constants, then store the set under the same class key. A class put in only
			// one of the two maps would be visible through one getter and return null from the
			// other.
			tableNames.put(UserBeanTable.class, UserBeanTable.TABLE_NAME);
			// HashSet keeps no order, so getTableColumns gives no stable column order; adding the
			// same constant twice leaves one entry.
			HashSet<String> tableUserBeans = new HashSet<>();
			tableUserBeans.add(UserBeanTable.EMAIL);
			tableUserBeans.add(UserBeanTable.GROUP_ID);
			tableUserBeans.add(UserBeanTable.IMG_URL);
			tableUserBeans.add(UserBeanTable.USER_ID);
			tableUserBeans.add(UserBeanTable.USER_NAME);
			// _ID resolves to the field inherited from AbstractTable, so it is the same "_id" name
			// in every set.
			tableUserBeans.add(UserBeanTable._ID);
			tableUserBeans.add(UserBeanTable.PINYIN);
			tableUserBeans.add(UserBeanTable.ISSAVE);
			tableUserBeans.add(UserBeanTable.PHONENO);
			tableUserBeans.add(UserBeanTable.ISBECONTACTS);
			tableUserBeans.add(UserBeanTable.STATUS);
			tableUserBeans.add(UserBeanTable.INVITETIME);
			tableUserBeans.add(UserBeanTable.OPPOSITEID);
			tableUserBeans.add(UserBeanTable.NAME);
			tableUserBeans.add(UserBeanTable.USERID);
			tableUserBeans.add(UserBeanTable.UUID);
			// The set is stored by reference, so changes made through getTableColumns show up here
			// as well.
			tableFields.put(UserBeanTable.class, tableUserBeans);

			tableNames.put(AddressBeanTable.class, AddressBeanTable.TABLE_NAME);
			HashSet<String> tableAddress = new HashSet<>();
			// "id" is its own TEXT column, separate from the inherited "_id" key.
			tableAddress.add(AddressBeanTable.ID);
			tableAddress.add(AddressBeanTable.NO);
			tableAddress.add(AddressBeanTable.NAME);
			tableAddress.add(AddressBeanTable.PID);
			tableAddress.add(AddressBeanTable._ID);
			tableAddress.add(AddressBeanTable.ISHASME);
			tableAddress.add(AddressBeanTable.ROOM_IMAGE_URL);
			// This set holds seven names, while the class also annotates ROOMID and TYPE;
			// getCreateStatments creates those two columns, but getTableColumns does not list
			// them.
			tableFields.put(AddressBeanTable.class, tableAddress);

			tableNames.put(MsgCollectTable.class, MsgCollectTable.TABLE_NAME);
			HashSet<String> tableCollect = new HashSet<>();
			tableCollect.add(MsgCollectTable.CREATEDATE);
			tableCollect.add(MsgCollectTable.ENID);
			tableCollect.add(MsgCollectTable.ID);
			tableCollect.add(MsgCollectTable.MSG_TYPE);
			tableCollect.add(MsgCollectTable.IMG_URL);
			tableCollect.add(MsgCollectTable.SYNOPSIS);
			tableCollect.add(MsgCollectTable.USER_ID);
			tableCollect.add(MsgCollectTable.TITLE);
			tableCollect.add(MsgCollectTable._ID);
			tableFields.put(MsgCollectTable.class, tableCollect);

			tableNames.put(GroupRoomTable.class, GroupRoomTable.TABLE_NAME);
			HashSet<String> tableGroup = new HashSet<>();
			tableGroup.add(GroupRoomTable.GROUP_ID);
			tableGroup.add(GroupRoomTable.USER_ID);
			tableGroup.add(GroupRoomTable.ADMIN_USER_ID);
			tableGroup.add(GroupRoomTable.NAME);
			tableGroup.add(GroupRoomTable.ROOM_IMAGE_URL);
			tableGroup.add(GroupRoomTable.ITEM_TYPE);
			tableGroup.add(GroupRoomTable.ISUP);
			tableGroup.add(GroupRoomTable.ISPUSH);
			tableGroup.add(GroupRoomTable.ISKEEP);
			tableGroup.add(GroupRoomTable.TYPE);
			tableGroup.add(GroupRoomTable.ORGID);
			tableGroup.add(GroupRoomTable.USERSIDS);
			tableGroup.add(GroupRoomTable.ORGSIDS);
			tableGroup.add(GroupRoomTable.MEMBERCOUNT);
			tableGroup.add(GroupRoomTable._ID);
			tableGroup.add(GroupRoomTable.ISCLOSE);
			tableFields.put(GroupRoomTable.class, tableGroup);

			tableNames.put(LeaveMsgTable.class, LeaveMsgTable.TABLE_NAME);
			HashSet<String> tabLeavesMsg = new HashSet<>();
			tabLeavesMsg.add(LeaveMsgTable.LEAVE_COUNT);
			tabLeavesMsg.add(LeaveMsgTable.LEAVE_MSG);
			tabLeavesMsg.add(LeaveMsgTable.LEAVE_TIME);
			tabLeavesMsg.add(LeaveMsgTable.LEAVER_GROUPNAME);
			tabLeavesMsg.add(LeaveMsgTable.LEAVER_ID);
			tabLeavesMsg.add(LeaveMsgTable.LEAVER_IMGURL);
			tabLeavesMsg.add(LeaveMsgTable.LEAVER_NAME);
			tabLeavesMsg.add(LeaveMsgTable.LEAVER_TYPE);
			tabLeavesMsg.add(LeaveMsgTable.TOPMSG);
			tabLeavesMsg.add(LeaveMsgTable.USER_ID);
			tabLeavesMsg.add(LeaveMsgTable.PINYIN);
			tabLeavesMsg.add(LeaveMsgTable.PHOTONO);
			tabLeavesMsg.add(LeaveMsgTable.EMAIL);
			tabLeavesMsg.add(LeaveMsgTable._ID);
			tableFields.put(LeaveMsgTable.class, tabLeavesMsg);

			tableNames.put(ChatListTable.class, ChatListTable.TABLE_NAME);
			HashSet<String> tableChatList = new HashSet<>();
			tableChatList.add(ChatListTable.C_CHAT_TEXT);
			tableChatList.add(ChatListTable.CHAT_DATE);
			tableChatList.add(ChatListTable.CHAT_ISCOMMEG);
			tableChatList.add(ChatListTable.CHAT_ISHASPIC);
			tableChatList.add(ChatListTable.CHAT_ISINVITE);
			tableChatList.add(ChatListTable.CHAT_SEND_STATUS);
			tableChatList.add(ChatListTable.CHAT_ISSHAREFILE);
			tableChatList.add(ChatListTable.CHAT_ISVOICE);
			tableChatList.add(ChatListTable.CHAT_ISVOICEPLAYED);
			tableChatList.add(ChatListTable.CHAT_LONGDATE);
			tableChatList.add(ChatListTable.CHAT_MSGID);
			tableChatList.add(ChatListTable.CHAT_SORTID);
			tableChatList.add(ChatListTable.CHAT_PICSITE);
			tableChatList.add(ChatListTable.CHAT_PICSITEBIG);
			tableChatList.add(ChatListTable.CHAT_PICURL_SMALL);
			tableChatList.add(ChatListTable.CHAT_PICURL_BIG);
			tableChatList.add(ChatListTable.CHAT_IMG_WIDTH);
			tableChatList.add(ChatListTable.CHAT_IMG_HEIGHT);
			tableChatList.add(ChatListTable.CHAT_ROOMID);
			tableChatList.add(ChatListTable.CHAT_ROOMIMAGE);
			tableChatList.add(ChatListTable.CHAT_ROOMNAME);
			tableChatList.add(ChatListTable.CHAT_SEND_USER_ID);
			tableChatList.add(ChatListTable.CHAT_SEND_USER_IMAGE);
			tableChatList.add(ChatListTable.CHAT_SEND_USER_NAME);
			tableChatList.add(ChatListTable.CHAT_SHAREFILE_URL);
			tableChatList.add(ChatListTable.CHAT_TYPE);
			tableChatList.add(ChatListTable.CHAT_USER_ID);
			tableChatList.add(ChatListTable.CHAT_VOICESITE);
			tableChatList.add(ChatListTable.CHAT_VOICETIME);
			tableChatList.add(ChatListTable.CHAT_SHAREFILE_ID);
			tableChatList.add(ChatListTable.CHAT_SHAREFILE_NAME);
			tableChatList.add(ChatListTable.CHAT_SHAREFILE_DATE);
			tableChatList.add(ChatListTable.CHAT_BESHAREDMSG_ID);
			tableChatList.add(ChatListTable._ID);
			// ChatListTable also annotates CHAT_ISSHAREMSG, CHAT_SHAREMSG_PICPATH,
			// CHAT_SHAREFILE_SIZE and CHAT_SHAREFILE_PICPATH. Those columns are created in the
			// table but are not added to this set.
			tableFields.put(ChatListTable.class, tableChatList);

			tableNames.put(HistorySearchTable.class, HistorySearchTable.TABLE_NAME);
			HashSet<String> tableSearch = new HashSet<>();
			tableSearch.add(HistorySearchTable.CONTENT);
			tableSearch.add(HistorySearchTable.USER_ID);
			tableSearch.add(HistorySearchTable._ID);
			tableFields.put(HistorySearchTable.class, tableSearch);

			tableNames.put(AddressAndUserTable.class, AddressAndUserTable.TABLE_NAME);
			HashSet<String> tableAddrAndUser = new HashSet<>();
			tableAddrAndUser.add(AddressAndUserTable.ID);
			tableAddrAndUser.add(AddressAndUserTable.ORGID);
			tableAddrAndUser.add(AddressAndUserTable.USER_ID);
			tableAddrAndUser.add(AddressAndUserTable._ID);
			tableAddrAndUser.add(AddressAndUserTable.POSTNAME);
			tableFields.put(AddressAndUserTable.class, tableAddrAndUser);

			tableNames.put(MyDetailTable.class, MyDetailTable.TABLE_NAME);
			HashSet<String> tableMyDetail = new HashSet<>();
			tableMyDetail.add(MyDetailTable.BMNAME);
			tableMyDetail.add(MyDetailTable.GSNAME);
			tableMyDetail.add(MyDetailTable.ID);
			tableMyDetail.add(MyDetailTable._ID);
			tableMyDetail.add(MyDetailTable.IMGURL);
			tableMyDetail.add(MyDetailTable.INTEREST);
			tableMyDetail.add(MyDetailTable.LOGIN_EMAIL);
			tableMyDetail.add(MyDetailTable.PHONE_NO);
			tableMyDetail.add(MyDetailTable.POSTNAME);
			tableMyDetail.add(MyDetailTable.RONGBAO_PWD_STATUS);
			tableMyDetail.add(MyDetailTable.SIGNATURE);
			tableMyDetail.add(MyDetailTable.SKILL);
			tableMyDetail.add(MyDetailTable.TEL_NO);
			tableMyDetail.add(MyDetailTable.USERNAME);
			tableFields.put(MyDetailTable.class, tableMyDetail);

			tableNames.put(PreHeadTable.class, PreHeadTable.TABLE_NAME);
			HashSet<String> tablePreHead = new HashSet<>();
			tablePreHead.add(PreHeadTable.USER_ID);
			tablePreHead.add(PreHeadTable.PREHEAD_BLOB);
			tablePreHead.add(PreHeadTable._ID);
			tableFields.put(PreHeadTable.class, tablePreHead);

			tableNames.put(EventsCommentTable.class, EventsCommentTable.TABLE_NAME);
			HashSet<String> eventsCommentTable = new HashSet<>();
			eventsCommentTable.add(EventsCommentTable._ID);
			eventsCommentTable.add(EventsCommentTable.EVENTS_ID);
			eventsCommentTable.add(EventsCommentTable.COMMENT_ID);
			eventsCommentTable.add(EventsCommentTable.COMMENT_CONTENT);
			eventsCommentTable.add(EventsCommentTable.COMMENT_TIME);
			eventsCommentTable.add(EventsCommentTable.COMMENT_NAME);
			eventsCommentTable.add(EventsCommentTable.COMMENT_IMAGE_URL);
			tableFields.put(EventsCommentTable.class, eventsCommentTable);

			tableNames.put(VoteItemsTable.class, VoteItemsTable.TABLE_NAME);
			HashSet<String> voteItemsTable = new HashSet<>();
			voteItemsTable.add(VoteItemsTable._ID);
			voteItemsTable.add(VoteItemsTable.EVENTS_ID);
			voteItemsTable.add(VoteItemsTable.VOTE_ITEM_CONTENT);
			voteItemsTable.add(VoteItemsTable.VOTE_ITEM_ORDER);
			voteItemsTable.add(VoteItemsTable.VOTE_NUMBER);
			voteItemsTable.add(VoteItemsTable.CREATE_TIME);
			tableFields.put(VoteItemsTable.class, voteItemsTable);

			tableNames.put(VotePeopleTable.class, VotePeopleTable.TABLE_NAME);
			HashSet<String> votePeopleTable = new HashSet<>();
			votePeopleTable.add(VotePeopleTable._ID);
			votePeopleTable.add(VotePeopleTable.PARTICIPANTS_ID);
			votePeopleTable.add(VotePeopleTable.EVENTS_VOTE_ID);
			votePeopleTable.add(VotePeopleTable.TYPE);
			votePeopleTable.add(VotePeopleTable.PARTICIPANTS_NAME);
			votePeopleTable.add(VotePeopleTable.PARTICIPANTS_IMAGE_URL);
			votePeopleTable.add(VotePeopleTable.ADD_TIME);
			tableFields.put(VotePeopleTable.class, votePeopleTable);

			tableNames.put(EventsVoteBeanTable.class, EventsVoteBeanTable.TABLE_NAME);
			HashSet<String> eventsVoteBeanTable = new HashSet<>();
			eventsVoteBeanTable.add(EventsVoteBeanTable.ID);
			eventsVoteBeanTable.add(EventsVoteBeanTable._ID);
			eventsVoteBeanTable.add(EventsVoteBeanTable.NAME);
			eventsVoteBeanTable.add(EventsVoteBeanTable.EVENTS_INTRODUCTION);
			eventsVoteBeanTable.add(EventsVoteBeanTable.EVENTS_TIME);
			eventsVoteBeanTable.add(EventsVoteBeanTable.PARTICIPANTS_NUMBER);
			eventsVoteBeanTable.add(EventsVoteBeanTable.PRAISE_NUMBER);
			eventsVoteBeanTable.add(EventsVoteBeanTable.CREATE_TIME);
			eventsVoteBeanTable.add(EventsVoteBeanTable.IS_ANONYMOUS_VOTE);
			eventsVoteBeanTable.add(EventsVoteBeanTable.IS_ABLE_SEE_RESULTS);
			eventsVoteBeanTable.add(EventsVoteBeanTable.TYPE);
			eventsVoteBeanTable.add(EventsVoteBeanTable.IS_LATEST);
			eventsVoteBeanTable.add(EventsVoteBeanTable.PICTURE_URLS);
			eventsVoteBeanTable.add(EventsVoteBeanTable.UPDATE_TIME);
			eventsVoteBeanTable.add(EventsVoteBeanTable.STATUS);
			eventsVoteBeanTable.add(EventsVoteBeanTable.CREATERID);
			eventsVoteBeanTable.add(EventsVoteBeanTable.ISMY);
			eventsVoteBeanTable.add(EventsVoteBeanTable.ISPRAISED);
			eventsVoteBeanTable.add(EventsVoteBeanTable.ISJOINTED);
			eventsVoteBeanTable.add(EventsVoteBeanTable.ISVOTED);
			eventsVoteBeanTable.add(EventsVoteBeanTable.VOTEITEM);

			// REGISTRATION_DEADLINE and DATE_STATUS are annotated in EventsVoteBeanTable but are
			// not added here, so they exist in the created table without being listed by
			// getTableColumns.
			tableFields.put(EventsVoteBeanTable.class, eventsVoteBeanTable);

			tableNames.put(ParticipantsBeanTable.class, ParticipantsBeanTable.TABLE_NAME);
			HashSet<String> participatnsBeanTable = new HashSet<>();
			participatnsBeanTable.add(ParticipantsBeanTable.ID);
			participatnsBeanTable.add(ParticipantsBeanTable._ID);
			participatnsBeanTable.add(ParticipantsBeanTable.PARTICIPANT_ID);
			participatnsBeanTable.add(ParticipantsBeanTable.EVENTS_VOTE_ID);
			participatnsBeanTable.add(ParticipantsBeanTable.TYPE);
			participatnsBeanTable.add(ParticipantsBeanTable.PARTICIPANT_NAME);
			participatnsBeanTable.add(ParticipantsBeanTable.PARTICIPANT_IMAGE_URL);
			participatnsBeanTable.add(ParticipantsBeanTable.ADD_TIME);
			tableFields.put(ParticipantsBeanTable.class, participatnsBeanTable);
		}

		/**
		 * Returns the map's key set, which is a view backed by tableNames, so removing a class
		 * from it also unregisters that class; HashMap gives the classes in no fixed order.
		 */
		public static final Set<Class<? extends AbstractTable>> getTables(){
			return tableNames.keySet();
		}

		public static final String getTableName(Class<? extends AbstractTable> clazz){
			return tableNames.get(clazz);
		}

		/**
		 * Returns the stored HashSet itself, not a copy, so adding to or removing from it changes
		 * what later callers see; an unregistered class yields null.
		 */
		public static final HashSet<String> getTableColumns(Class<? extends AbstractTable> clazz){
			return tableFields.get(clazz);
		}

		/**
		 * Builds the DDL for one table by reflection. The first list entry is the CREATE TABLE
		 * statement, and one CREATE INDEX statement follows for each column whose annotation sets
		 * isIndex. Column order follows Class.getFields, which guarantees no order. For
		 * HistorySearchTable the result is a single statement such as "CREATE TABLE
		 * history_search_table (user_id  TEXT NOT NULL, content  TEXT, _id  INTEGER PRIMARY
		 * KEY);", with the columns in whatever order reflection returns and no index statement.
		 */
		public final static List<String> getCreateStatments(Class<? extends AbstractTable> clazz){
			// Table has RUNTIME retention, which is what lets getAnnotation find it here;
			// AbstractTable carries no @Table, so it fails the check below.
			Table annTable = ((Table) clazz.getAnnotation(Table.class));

			List<String> sqls = new ArrayList<String>();
			// Index statements are collected separately and appended after the CREATE TABLE,
			// because a table must exist before an index can be made on it.
			List<String> idxs = new ArrayList<String>();
			if(annTable == null){
				throw new IllegalArgumentException("No 'name' annotation for table: " + clazz.getSimpleName());
			}

			StringBuilder create = new StringBuilder();
			// The name comes from the annotation here, while getTableName reads the map; both are
			// set from the same TABLE_NAME constant in each class.
			String tableName = annTable.name();
			create.append("CREATE TABLE " + tableName + " (");

			// getFields returns the public fields of the class and of its superclasses, which is
			// how the inherited _ID reaches every table.
			for (Field field : clazz.getFields()) {
				field.setAccessible(true);//设置可访问修饰符
				// The constant's value, for example "chat_msgid" for CHAT_MSGID, becomes the SQL
				// column name, not the Java field name.
				String columnName = getFieldValue(field);
				if (columnName != null) {
					// Fields without @TableColumn, such as TABLE_NAME, are skipped here even
					// though their value is non-null.
					TableColumn annColumn = field.getAnnotation(TableColumn.class);
					if (annColumn != null) {
						// This trailing space plus the leading space of each type word gives two
						// spaces, as in "chat_msgid  TEXT"; SQL treats the run of whitespace as
						// one separator.
						create.append(columnName).append(" ");
						// Maps the enum to a SQL type word. DATETIME is reached only through the
						// final else branch, so any value not matched by the three tests becomes
						// DATETIME.
						if(annColumn.type() == Types.INTEGER){
							create.append(" INTEGER");
						} else if(annColumn.type() == Types.BLOB) {
							create.append(" BLOB");
						} else if(annColumn.type() == Types.TEXT) {
							create.append(" TEXT");
						} else {
							create.append(" DATETIME");
						}

						// A primary-key column gets neither NOT NULL nor UNIQUE, whatever its
						// annotation says about them.
						if(annColumn.isPrimary()) create.append(" PRIMARY KEY");
						else{
							// Every shown column has isUnique false, so in practice only NOT NULL
							// is emitted, as in "id  TEXT NOT NULL".
							if(annColumn.isNotNull()) create.append(" NOT NULL");
							if(annColumn.isUnique()) create.append(" UNIQUE");

						}

						if(annColumn.isIndex()){
							// The index name joins column and table, for example
							// "idx_chat_msgid_chatlist_table ON chatlist_table(chat_msgid)". The
							// table part keeps the names apart for the four tables that each index
							// a column called id.
							idxs.add("CREATE INDEX idx_" + columnName + "_" + tableName + " ON " + tableName + "(" + columnName + ");");
						}

						// Every column, the last one included, gets a separator; the extra one is
						// trimmed after the loop.
						create.append(", ");
					}
				}
			}

			// Drops the final ", ". The inherited annotated _ID ensures at least one column was
			// appended, so this always removes a separator rather than part of the opening text.
			create.setLength(create.length()-2);
			create.append(");");
			// CREATE TABLE goes first, so the index statements after it refer to an existing table
			// when the list is run in order.
			sqls.add(create.toString());
			sqls.addAll(idxs);
			return sqls;
		}

		/**
		 * Reads a field's value as text. Passing null as the target works only for static fields,
		 * and any reflection failure is swallowed, so that field is treated as not being a column.
		 */
		private static final String getFieldValue(Field field){
			Object value = null;
			try {
				// For an instance field this call throws, and the catch below turns that into a
				// null result.
				value = field.get(null);
				if(value == null) return null;

				// toString on a String constant returns the same text, so the cast below succeeds;
				// a non-String constant is turned into its text form.
				value = value.toString();
			}catch(Exception ignored){}
			return (String)value;
		}

		/**
		 * 操作数据库基本元素：表名、列名、类型与约束
		 */
		public static abstract class AbstractTable {

			/**
			 * 基类公用字段 _id 为整数自增变量，并为主键。
			 */
			@TableColumn(type = Types.INTEGER, isPrimary = true)
			public static final String _ID = "_id";
		}

		/**
		 * id is NOT NULL but neither indexed nor unique, so several rows may share one id; rows
		 * are told apart by the inherited _id.
		 */
		@Table(name = AddressAndUserTable.TABLE_NAME)
		public static class AddressAndUserTable extends AbstractTable {

			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "address_and_user_table";

			/**用户自己的id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String ID = "id";

			/**公司id*/
			@TableColumn(type = Types.TEXT)
			public static final String ORGID = "orgid";

			/**用户自己的id */
			@TableColumn(type = Types.TEXT)
			public static final String USER_ID = "user_id";

			/**职位名称*/
			@TableColumn(type = Types.TEXT)
			public static final String POSTNAME = "postname";

		}

		/**
		 * Indexes id as idx_id_address_table. Besides the seven registered columns, it declares
		 * roomid and type, which getCreateStatments also creates.
		 */
		@Table(name = AddressBeanTable.TABLE_NAME)
		public static class AddressBeanTable extends AbstractTable {

			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "address_table";

			/**公司的id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false, isIndex = true)
			public static final String ID = "id";

			/**公司的no*/
			@TableColumn(type = Types.TEXT)
			public static final String NO = "no";

			/**公司的name*/
			@TableColumn(type = Types.TEXT)
			public static final String NAME = "name";

			/**公司的pid*/
			@TableColumn(type = Types.TEXT)
			public static final String PID = "pid";

			/** 是否已加入公司*/
			@TableColumn(type = Types.TEXT)
			public static final String ISHASME = "ishasme";

			/** 群聊图片*/
			@TableColumn(type = Types.TEXT)
			public static final String ROOM_IMAGE_URL = "room_image_url";

			/**聊天室id*/
			@TableColumn(type = Types.TEXT)
			public static final String ROOMID = "roomid";

			/**顶级公司是否是个人(group) 或者公司 (company)*/
			@TableColumn(type = Types.TEXT)
			public static final String TYPE = "type";

		}

		/**
		 * 创建表
		 */
		@Table(name = ChatListTable.TABLE_NAME)
		public static class ChatListTable extends AbstractTable {

			public static final String TABLE_NAME = "chatlist_table";

			/** 聊天内容 */
			@TableColumn(type = Types.TEXT)
			public static final String C_CHAT_TEXT = "c_chat_text";

			/** 发送时间 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_DATE = "chat_date";

			/** 是否是发送消息 1是，自己发送0是，对方发送*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISCOMMEG = "chat_isComMeg";

			/** 是否有图片 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISHASPIC = "chat_ishasPic";

			/** 群聊是否邀约 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISINVITE = "chat_isInvite";


			/**
			 * Stored as INTEGER, like chat_sortid, while the flag-like columns in this table are
			 * TEXT.
			 */
			@TableColumn(type = Types.INTEGER)
			public static final String CHAT_SEND_STATUS = "chat_send_status";

			/** 是否是共享文件 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISSHAREFILE = "chat_isSharefile";

			/** 是否是语音*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISVOICE = "chat_isVoice";

			/**是否已播放*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISVOICEPLAYED = "chat_isvoiceplayed";

			/** 聊天时间*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_LONGDATE = "chat_longdate";

			/**消息id*/
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false, isIndex = true)
			public static final String CHAT_MSGID = "chat_msgid";

			/**图片地址*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_PICSITE = "chat_picsite";

			/**大图*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_PICSITEBIG = "chat_picsitebig";

			/**　小图*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_PICURL_SMALL = "chat_picurl_small";


			@TableColumn(type = Types.TEXT)
			public static final String CHAT_PICURL_BIG = "chat_picurl_big";

			/**
			 * Image width and height are TEXT, so SQL sorting or comparison on them works on
			 * strings unless the values are cast; "100" sorts before "99".
			 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_IMG_WIDTH = "chat_img_width";

			/**
			 * Same TEXT handling as chat_img_width.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_IMG_HEIGHT = "chat_img_height";


			/** 聊天室id*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ROOMID = "chat_roomid";

			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ROOMIMAGE = "chat_roomimage";

			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ROOMNAME = "chat_roomname";

			/**是否是分享内容->文件，地图等*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_ISSHAREMSG = "chat_isShareMsg";

			/**发送消息人的ID*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SEND_USER_ID = "chat_send_user_id";

			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SEND_USER_IMAGE = "chat_send_user_image";

			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SEND_USER_NAME = "chat_send_user_name";

			/**sharefile 地址*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_URL = "chat_sharefile_url";

			/**分享内容：分享消息 分享列表*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_TYPE = "chat_type";

			/**登陆用户ID*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_USER_ID = "chat_user_id";

			/**语音的地址*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_VOICESITE = "chat_voicesite";

			/**
			 * TEXT, so durations compare as strings; "9" orders after "10" without a cast.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_VOICETIME = "chat_voicetime";

			/**
			 * INTEGER, so ordering by chat_sortid is numeric, unlike the TEXT date and time
			 * columns in this table.
			 */
			@TableColumn(type = Types.INTEGER)
			public static final String CHAT_SORTID = "chat_sortid";

			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_ID = "chat_sharefile_id";

			/**分享内容:分享文件，图片等里面的text  share msg中的图片地址*/
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREMSG_PICPATH = "chat_shareMsg_picpath";

			/**分享内容：分享文件 文件名称 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_NAME = "chat_sharefile_name";

			/**分享内容：分享文件 文件大小 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_SIZE = "chat_sharefile_size";

			/**分享内容：分享文件 文件上传时间 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_DATE = "chat_sharefile_date";

			/**分享内容：分享文件 file缩略图 */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_SHAREFILE_PICPATH = "chat_sharefile_picpath";

			/**分享内容：被分享的消息id */
			@TableColumn(type = Types.TEXT)
			public static final String CHAT_BESHAREDMSG_ID = "chat_besharedmsg_id";

		}

		/**
		 * Apart from the _id key, this table has no required or indexed column; every other column
		 * is nullable TEXT.
		 */
		@Table(name = EventsCommentTable.TABLE_NAME)
		public static class EventsCommentTable extends AbstractTable {
			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "events_comment_table";


			/**
			 * events_id has no index, so lookups by event do not get index support.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_ID = "events_id";

			@TableColumn(type = Types.TEXT)
			public static final String COMMENT_ID = "comment_id";

			@TableColumn(type = Types.TEXT)
			public static final String COMMENT_CONTENT = "comment_content";

			@TableColumn(type = Types.TEXT)
			public static final String COMMENT_TIME = "comment_time";

			@TableColumn(type = Types.TEXT)
			public static final String COMMENT_NAME = "comment_name";

			@TableColumn(type = Types.TEXT)
			public static final String COMMENT_IMAGE_URL = "comment_image_url";
		}

		/**
		 * Only id is indexed and required; every other column, counts and flags included, is
		 * nullable TEXT.
		 */
		@Table(name = EventsVoteBeanTable.TABLE_NAME)
		public static class EventsVoteBeanTable extends AbstractTable {
			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "events_vote_table";


			@TableColumn(isIndex = true, type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String ID = "id";

			@TableColumn(type = Types.TEXT)
			public static final String NAME = "name";

			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_INTRODUCTION = "events_introduction";

			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_TIME = "events_time";

			/**
			 * Counts such as participants_number are TEXT, so SQL sums or sorts on them act on
			 * strings unless the values are cast.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANTS_NUMBER = "participants_number";

			@TableColumn(type = Types.TEXT)
			public static final String PRAISE_NUMBER = "praise_number";

			@TableColumn(type = Types.TEXT)
			public static final String CREATE_TIME = "create_time";

			@TableColumn(type = Types.TEXT)
			public static final String IS_ANONYMOUS_VOTE = "is_anonymous_vote";//是否是匿名投票（0表示非匿名，1表示匿名）

			@TableColumn(type = Types.TEXT)
			public static final String IS_ABLE_SEE_RESULTS = "is_able_see_results";//是否能查看投票结果(1表示能，0表示不能)

			/**
			 * Annotated, so getCreateStatments creates this column, but the static block does not
			 * add it to this class's column set.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String REGISTRATION_DEADLINE = "registration_deadline";//报名截止时间

			@TableColumn(type = Types.TEXT)
			public static final String TYPE = "type";

			@TableColumn(type = Types.TEXT)
			public static final String IS_LATEST = "is_latest";//是否是最新一条

			@TableColumn(type = Types.TEXT)
			public static final String PICTURE_URLS = "picture_urls";

			@TableColumn(type = Types.TEXT)
			public static final String UPDATE_TIME = "update_time";

			@TableColumn(type = Types.TEXT)
			public static final String STATUS = "status";

			/**
			 * The column name keeps its mixed case, as in createrId; unquoted SQL identifiers
			 * match regardless of case, so createrid names the same column.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String CREATERID = "createrId";

			/**
			 * Same as REGISTRATION_DEADLINE: created in the table but left out of the registered
			 * column set.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String DATE_STATUS = "date_status";

			@TableColumn(type = Types.TEXT)
			public static final String ISMY = "isMy";

			@TableColumn(type = Types.TEXT)
			public static final String ISPRAISED = "ispraised";

			/**
			 * The constant ISJOINTED holds the value "isJoined", and that value is what
			 * getCreateStatments writes and what queries must use.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String ISJOINTED = "isJoined";

			@TableColumn(type = Types.TEXT)
			public static final String ISVOTED = "isVoted";

			@TableColumn(type = Types.TEXT)
			public static final String VOTEITEM = "voteItem";
		}

		/**
		 * 创建表
		 */
		@Table(name = GroupRoomTable.TABLE_NAME)
		public static class GroupRoomTable extends AbstractTable {

			/**
			 * group_id is indexed and NOT NULL but not unique, so several rows may carry the same
			 * group_id.
			 */
			public static final String TABLE_NAME = "groupslist_table";

			/** 聊天室id*/
			@TableColumn(isIndex = true, isNotNull = true, isUnique = false, type = Types.TEXT)
			public static final String GROUP_ID = "group_id";


			@TableColumn(type = Types.TEXT)
			public static final String USER_ID = "user_id";


			/**
			 * The column name is "admin_user_Id" as written; SQL matching of unquoted identifiers
			 * ignores case.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String ADMIN_USER_ID = "admin_user_Id";

			/**群名称*/
			@TableColumn(type = Types.TEXT)
			public static final String NAME = "name";


			@TableColumn(type = Types.TEXT)
			public static final String ROOM_IMAGE_URL = "room_image_url";

			/**类型 0代表p2p 1 代表 群*/
			@TableColumn(type = Types.TEXT)
			public static final String ITEM_TYPE= "item_type";

			/** 是否置顶聊天 */
			@TableColumn(type = Types.TEXT)
			public static final String ISUP= "isup";

			/**是否接收通知*/
			@TableColumn(type = Types.TEXT)
			public static final String ISPUSH = "ispush";

			@TableColumn(type = Types.TEXT)
			public static final String ISKEEP = "iskeep";

			/**是否是群组*/
			@TableColumn(type = Types.TEXT)
			public static final String TYPE = "type";

			@TableColumn(type = Types.TEXT)
			public static final String ORGID = "orgid";

			/**
			 * isclose is INTEGER while isup, ispush and iskeep are TEXT, so it is the only flag in
			 * this table that compares numerically.
			 */
			@TableColumn(type = Types.INTEGER)
			public static final String ISCLOSE = "isclose";

			@TableColumn(type = Types.TEXT)
			public static final String USERSIDS = "users_ids";

			@TableColumn(type = Types.TEXT)
			public static final String ORGSIDS = "orgs_ids";

			/**
			 * membercount is INTEGER, so counts sort numerically here.
			 */
			@TableColumn(type = Types.INTEGER)
			public static final String MEMBERCOUNT = "membercount";

		}

		/**
		 * user_id is required but not indexed, and content has no constraint.
		 */
		@Table(name = HistorySearchTable.TABLE_NAME)
		public static class HistorySearchTable extends AbstractTable {

			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "history_search_table";

			// 用户id
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String USER_ID = "user_id";

			//搜索的历史内容
			@TableColumn(type = Types.TEXT)
			public static final String CONTENT = "content";



		}

		/**
		 * leaver_id is indexed and NOT NULL; user_id on the same rows is neither.
		 */
		@Table(name = LeaveMsgTable.TABLE_NAME)
		public static class LeaveMsgTable extends AbstractTable {

			public static final String TABLE_NAME = "leavemsg_table";

			/**留言人的id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false, isIndex = true)
			public static final String LEAVER_ID = "leaver_id";

			/**留言的数量*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVE_COUNT = "leave_count";

			/**留言的内容*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVE_MSG = "leave_msg";

			/**留言时间*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVE_TIME = "leave_time";

			/**留言人的頭像地址*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVER_IMGURL = "leaver_imgurl";


			/**留言人的名字*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVER_NAME = "leaver_name";

			/**留言人的类型*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVER_TYPE = "leaver_type";

			/**留言人的部门和公司*/
			@TableColumn(type = Types.TEXT)
			public static final String LEAVER_GROUPNAME = "leaver_groupname";

			/**最上层的那条留言*/
			@TableColumn(type = Types.TEXT)
			public static final String TOPMSG = "topmsg";

			/**查询用户名字的拼音*/
			@TableColumn(type = Types.TEXT)
			public static final String PINYIN = "pinyin";

			/**电话号码*/
			@TableColumn(type = Types.TEXT)
			public static final String PHOTONO = "phono_no";

			/**邮箱*/
			@TableColumn(type = Types.TEXT)
			public static final String EMAIL = "email";

			/** 所属的用户id */
			@TableColumn(type = Types.TEXT)
			public static final String USER_ID = "user_id";


		}

		/**
		 * 创建表
		 */
		@Table(name = MsgCollectTable.TABLE_NAME)
		public static class MsgCollectTable extends AbstractTable {

			public static final String TABLE_NAME = "msgcollect_table";

			@TableColumn(type = Types.TEXT)
			public static final String ENID = "enid";

			/**
			 * createdate is TEXT, so SQL ordering on it depends on the string format the stored
			 * values use.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String CREATEDATE = "createdate";

			/**消息的id*/
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false, isIndex = true)
			public static final String ID = "id";

			/**消息的类型*/
			@TableColumn(type = Types.TEXT)
			public static final String MSG_TYPE = "msg_type";

			/**消息内容的图片地址*/
			@TableColumn(type = Types.TEXT)
			public static final String IMG_URL = "img_url";

			/**消息的内容*/
			@TableColumn(type = Types.TEXT)
			public static final String SYNOPSIS = "synopsis";

			/** 用户id*/
			@TableColumn(type = Types.TEXT)
			public static final String USER_ID = "user_id";

			/**msg title*/
			@TableColumn(type = Types.TEXT)
			public static final String TITLE = "title";

		}

		/**
		 * id is required but not indexed, and with isUnique false the schema allows two rows with
		 * the same id.
		 */
		@Table(name = MyDetailTable.TABLE_NAME)
		public static class MyDetailTable extends AbstractTable {

			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "my_detail_table";

			/**用户的id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String ID = "id";

			@TableColumn(type = Types.TEXT)
			public static final String GSNAME = "gsname";

			@TableColumn(type = Types.TEXT)
			public static final String BMNAME = "bmname";

			@TableColumn(type = Types.TEXT)
			public static final String POSTNAME = "postname";

			@TableColumn(type = Types.TEXT)
			public static final String PHONE_NO = "phone_no";

			@TableColumn(type = Types.TEXT)
			public static final String TEL_NO = "tel_no";

			@TableColumn(type = Types.TEXT)
			public static final String SIGNATURE = "signature";

			@TableColumn(type = Types.TEXT)
			public static final String INTEREST = "interest";

			/**
			 * The column name is "uscername" as written; queries reach it through this constant's
			 * value.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String USERNAME = "uscername";

			@TableColumn(type = Types.TEXT)
			public static final String SKILL = "skill";

			@TableColumn(type = Types.TEXT)
			public static final String IMGURL = "imgUrl";

			@TableColumn(type = Types.TEXT)
			public static final String RONGBAO_PWD_STATUS = "rongbao_pwd_status";

			@TableColumn(type = Types.TEXT)
			public static final String LOGIN_EMAIL = "login_email";

		}

		/**
		 * Indexes id as idx_id_participants_table; the table name in the index name keeps it apart
		 * from the other tables that index an id column.
		 */
		@Table(name = ParticipantsBeanTable.TABLE_NAME)
		public static class ParticipantsBeanTable extends AbstractTable {
			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "participants_table";


			@TableColumn(isIndex = true, type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String ID = "id";

			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANT_ID = "participant_id";

			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_VOTE_ID = "events_vote_id";

			@TableColumn(type = Types.TEXT)
			public static final String TYPE = "type";

			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANT_NAME = "participant_name";

			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANT_IMAGE_URL = "participant_image_url";

			@TableColumn(type = Types.TEXT)
			public static final String ADD_TIME = "add_time";
		}

		/**
		 * The only table with a BLOB column; user_id is required but not indexed.
		 */
		@Table(name = PreHeadTable.TABLE_NAME)
		public static class PreHeadTable extends AbstractTable {

			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "prehead_table";

			/** 用户id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false)
			public static final String USER_ID = "user_id";

			/**预图片数据*/
			@TableColumn(type = Types.BLOB)
			public static final String PREHEAD_BLOB = "prehead";

		}

		/**
		 * 数据库表
		 */
		@Retention(RetentionPolicy.RUNTIME)
		public @interface Table {

			/**
			 * 表的名称
			 */
			String name();

		}

		/**
		 * 数据库表的字段声明
		 */
		@Retention(RetentionPolicy.RUNTIME)
		public @interface TableColumn {

			/**
			 * 数据库字段类型
			 */
			public enum Types
			{
				/**
				 * Each constant is emitted by getCreateStatments as the SQL type word of the same
				 * name.
				 */
				INTEGER,//整型
				TEXT,//文本
				BLOB,//二进制数据
				/**
				 * Never tested by name in getCreateStatments; DATETIME comes out of the final else
				 * branch.
				 */
				DATETIME;//日期时间
			}

			/**
			 * 字段对应的类型
			 */
			Types type();

			/**
			 * 是否是主健
			 */
			boolean isPrimary() default false;

			/**
			 * 是否不可以为NULL
			 */
			boolean isNotNull() default false;

			/**
			 * 是否是唯一的
			 */
			boolean isUnique() default false;

			/**
			 * 根据列的内容建立索引（可能需要额外的磁盘空间）。如果需要快速地对特定列进行 查询、匹配，或者排序，可以使用
			 */
			boolean isIndex() default false;
		}

		/**
		 * Indexes user_id as idx_user_id_userbean_table. USER_ID ("user_id") and USERID ("userid")
		 * are two separate columns.
		 */
		@Table(name = UserBeanTable.TABLE_NAME)
		public static class UserBeanTable extends AbstractTable {

			public static final String TABLE_NAME = "userbean_table";

			/**联系人的id */
			@TableColumn(type = Types.TEXT, isNotNull = true, isUnique = false, isIndex = true)
			public static final String USER_ID = "user_id";

			/**联系人的email*/
			@TableColumn(type = Types.TEXT)
			public static final String EMAIL = "email";

			/**id 类型 toon -群id ，otherplatform- user id*/
			@TableColumn(type = Types.TEXT)
			public static final String GROUP_ID = "group_id";

			/**图片的地址*/
			@TableColumn(type = Types.TEXT)
			public static final String IMG_URL = "img_url";

			/**联系人名字*/
			@TableColumn(type = Types.TEXT)
			public static final String USER_NAME = "user_name";

			/**
			 * pinyin is plain TEXT with no index, so searches on it do not get index support.
			 */
			@TableColumn(type = Types.TEXT)
			public static final String PINYIN = "pinyin";

			@TableColumn(type = Types.TEXT)
			public static final String ISSAVE = "issave";

			/**手机号码*/
			@TableColumn(type = Types.TEXT)
			public static final String PHONENO = "phone_no";

			/**是否已经是联系人*/
			@TableColumn(type = Types.TEXT)
			public static final String ISBECONTACTS = "isbecontacts";

			@TableColumn(type = Types.TEXT)
			public static final String STATUS = "status";

			/**邀请的时间*/
			@TableColumn(type = Types.TEXT)
			public static final String INVITETIME = "invitetime";

			/** 当前用户的id*/
			@TableColumn(type = Types.TEXT)
			public static final String OPPOSITEID = "oppositeid";

			/** 全局用户的uuid*/
			@TableColumn(type = Types.TEXT)
			public static final String UUID = "uuid";

			/** 朋友的用户ID*/
			@TableColumn(type = Types.TEXT)
			public static final String USERID = "userid";

			/**群聊名字*/
			@TableColumn(type = Types.TEXT)
			public static final String NAME = "name";

		}

		/**
		 * vote_item_order and vote_number are TEXT, so SQL ordering by them compares strings; "10"
		 * sorts before "2" unless the values are cast.
		 */
		@Table(name = VoteItemsTable.TABLE_NAME)
		public static class VoteItemsTable extends AbstractTable {
			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "vote_items_table";


			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_ID = "events_id";

			@TableColumn(type = Types.TEXT)
			public static final String VOTE_ITEM_CONTENT = "vote_item_content";

			@TableColumn(type = Types.TEXT)
			public static final String VOTE_ITEM_ORDER = "vote_item_order";

			@TableColumn(type = Types.TEXT)
			public static final String VOTE_NUMBER = "vote_number";

			@TableColumn(type = Types.TEXT)
			public static final String CREATE_TIME = "create_time";
		}

		/**
		 * Has columns close to ParticipantsBeanTable's under plural names (participants_id,
		 * participants_name), but no id column, so nothing here besides _id is required or
		 * indexed.
		 */
		@Table(name = VotePeopleTable.TABLE_NAME)
		public static class VotePeopleTable extends AbstractTable {
			/**
			 * 表名
			 */
			public static final String TABLE_NAME = "vote_people_table";


			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANTS_ID = "participants_id";

			@TableColumn(type = Types.TEXT)
			public static final String EVENTS_VOTE_ID = "events_vote_id";

			@TableColumn(type = Types.TEXT)
			public static final String TYPE = "type";

			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANTS_NAME = "participants_name";

			@TableColumn(type = Types.TEXT)
			public static final String PARTICIPANTS_IMAGE_URL = "participants_image_url";

			@TableColumn(type = Types.TEXT)
			public static final String ADD_TIME = "add_time";

		}
	}
}
