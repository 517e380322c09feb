/*
 * Serves the com.syvero.toon.db authority: each URI path is matched by a static UriMatcher to an
 * integer code, and insert, query, update and delete switch on that code and forward the call to
 * ItotemDB. The selection argument holds a command name rather than SQL, and that name chooses
 * which ItotemDB method runs; the method takes its positional values from selectionArgs, or for
 * queries from projection. One ItotemDB instance is opened in onCreate and shared by every call,
 * and applyBatch and bulkInsert wrap their work in a single ItotemDB transaction. Insert and
 * update notify content observers when they write something; delete and bulkInsert send no
 * notification.
 */
package com.syvero.toon.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Provider whose methods all work the same way: match the URI to a table code, then compare the
 * selection string against fixed command names to pick the ItotemDB call.
 */
public class ItotemContentProvider extends ContentProvider {

	/**
	 * Table codes that sURIMatcher returns for each registered path. Only their distinctness
	 * matters, because every method just switches on them; two equal values would send two tables
	 * into the same branch.
	 */
	private static final int USERBEAN_INFO = 100;
	private static final int MSGCOLLECT_INFO = 200;
	private static final int GROUPROOM_INFO = 300;
	private static final int GROUPMEMBERS_INFO = 400;
	private static final int LEAVEMSG_INFO = 500;
	private static final int CHATLIST_INFO = 600;
	private static final int HISTORY_SEARCH_INFO = 700;
	private static final int ADDRESS_INFO = 800;
	private static final int ADDRESS_AND_USER_INFO = 900;
	private static final int MY_DETAIL_INFO = 1000;
	private static final int PREHEAD_INFO = 1100;
	private static final int EVENTS_COMMENT_INFO = 1200;
	private static final int VOTE_PEOPLE_INFO = 1300;
	private static final int VOTE_ITEM_INFO = 1400;
	private static final int EVENTS_VOTE_INFO = 1500;
	private static final int PARTICIPANTS_INFO = 1600;

	/**
	 * With NO_MATCH, an unregistered URI matches as -1 and reaches each switch's default. Insert,
	 * delete and query then throw IllegalArgumentException, update returns 0 and insertContact
	 * does nothing.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Assigned and opened in onCreate, then used by every request, so all calls share this one
	 * instance.
	 */
	private ItotemDB itotemDB;

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/yuanxin.db";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/yuanxin.db";

	//content://com.syvero.toon.db/userbean_url
	static {
		// The authority here must match the one in buildResultUri. Each path string is also reused
		// by insert when it builds its result URI, so the chat-list table appears as charlist_url/
		// in both places.
		sURIMatcher.addURI("com.syvero.toon.db", "userbean_url/", USERBEAN_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "msgcollect_url/", MSGCOLLECT_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "grouproom_url/", GROUPROOM_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "groupmembers_url/", GROUPMEMBERS_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "leavemsg_url/", LEAVEMSG_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "charlist_url/", CHATLIST_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "history_search_url/", HISTORY_SEARCH_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "address_url/", ADDRESS_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "address_and_user_url/", ADDRESS_AND_USER_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "my_detail_url/", MY_DETAIL_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "prehead_url/", PREHEAD_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "eventscomment_url/", EVENTS_COMMENT_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "voteitems_url/", VOTE_ITEM_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "vote_people_url/", VOTE_PEOPLE_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "events_vote_url/", EVENTS_VOTE_INFO);
		sURIMatcher.addURI("com.syvero.toon.db", "participants_url/", PARTICIPANTS_INFO);
	}

	private Uri buildResultUri(String action, long id) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority("com.syvero.toon.db");
		builder.path(action);
		builder.appendPath(String.valueOf(id));
		return builder.build();
	}

	@Override
	public ContentProviderResult[] applyBatch(
		 ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The transaction is opened before the framework's applyBatch runs, so every operation in
		// the batch shares it.
		itotemDB.beginTransaction();
		try {
			// The base implementation applies each operation in turn, which calls back into this
			// provider's insert, update or delete. If any of them throws, setTransactionSuccessful
			// is skipped and the finally block ends the transaction without marking it successful.
			ContentProviderResult[] results = super.applyBatch(operations);
			itotemDB.setTransactionSuccessful();
			return results;
		} finally {
			itotemDB.endTransaction();
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		// All rows share one transaction; if insertContact throws part way through, the
		// transaction ends unmarked and the exception propagates.
		itotemDB.beginTransaction();
		try {
			for (ContentValues values : valuesArray) {
				// Rows go through insertContact, not insert, so they use the ...Contact variants
				// of ItotemDB and send no change notification.
				insertContact(uri, values);
			}
			itotemDB.setTransactionSuccessful();
		} finally {
			itotemDB.endTransaction();
		}
		// The count is the array length, not the number of rows stored. For MY_DETAIL_INFO, or any
		// URI with no case in insertContact, nothing is written but the length is still returned.
		return valuesArray.length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		// Delete never notifies observers, whatever it removes.
		int uriType = sURIMatcher.match(uri);

		switch (uriType) {
		case USERBEAN_INFO:
			
			// Every selection here is compared with equals, so a null selection throws
			// NullPointerException; an unrecognised name leaves result at 0.
			if(selection.equals("delAllUserBean")){
				result = itotemDB.deleteAllUserBean();
			}else if(selection.equals("delUserBeanByUserId")){
				result = itotemDB.deleteUserBeanByUserId(selectionArgs[0]);
			}
			
			// Returning here has the same effect as break, because result is returned after the
			// switch as well.
			return result;
			
		case MSGCOLLECT_INFO:
			if(selection.equals("deletemsg")){
				// The order is reversed on purpose: element 1 is passed before element 0, while
				// deletenotice passes elements 0 and 1 in order. Callers must build the array to
				// suit each command.
				result = itotemDB.deleteMsgList(selectionArgs[1],selectionArgs[0]);
				return result;
			}else if (selection.equals("deletenotice")) {//通知
				result = itotemDB.deleteNoticeMsgList(selectionArgs[0], selectionArgs[1]);
			}
			
			break;
		case GROUPROOM_INFO:
			if( selection.equals("delGroup")){
				result = itotemDB.deleteGroup(selectionArgs[0],selectionArgs[1]);
			}
			
			break;
		// No command is handled for this table, so delete returns 0; the same holds for
		// EVENTS_VOTE_INFO and PARTICIPANTS_INFO.
		case GROUPMEMBERS_INFO:
			
			break;
		case LEAVEMSG_INFO:
			if(selection.equals("del_levemsg_fromDB")){
				// Three arguments pick one overload of deleteLeaveMsg, and delLeaveMsg below picks
				// the two-argument one.
				result = itotemDB.deleteLeaveMsg(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				return result;
			}else if(selection.equals("delLeaveMsg")){
				result = itotemDB.deleteLeaveMsg(selectionArgs[0], selectionArgs[1]);
				return result;
			}else if(selection.equals("delLeavemsgByUserIdAndGroupType")){
				result = itotemDB.deleteLeaveMsgByType(selectionArgs[0], selectionArgs[1]);
			}
			
			break;
		case CHATLIST_INFO:
			if(selection.equals("delChatList")){
				result = itotemDB.deleteChatList(selectionArgs[0], selectionArgs[1], selectionArgs[2]);
			}else if(selection.equals("del_ChatItem")){
				// This command reads four array elements, so a shorter selectionArgs throws
				// ArrayIndexOutOfBoundsException.
				result = itotemDB.del_ChatItem(selectionArgs[0],selectionArgs[1],selectionArgs[2],selectionArgs[3]);
			}else if(selection.equals("delChatListByUserId")){
				result = itotemDB.deleteChatListByUserId(selectionArgs[0]);
			}
			
			break;
		case HISTORY_SEARCH_INFO:
			
			if (selection.equals("del_history_search_fromDB")) {
				result = itotemDB.deleteHistorySearch(selectionArgs[0],selectionArgs[1]);
			} else if (selection.equals("del_history_search_all_fromDB")){
				result = itotemDB.deleteHistorySearchAll(selectionArgs[0]);
			}
			
			
			break;
			
		case ADDRESS_INFO:
			if(selection.equals("delAllAddressBean")){
				result = itotemDB.delAllAddressBean();
			}else if(selection.equals("delAddressBeanById")){
				result = itotemDB.delAddressBeanById(selectionArgs[0]);
			}
			break;
			
		case ADDRESS_AND_USER_INFO:
			if(selection.equals("delAddressAndUserBeanById")){
				result = itotemDB.delAddressAndUserById(selectionArgs[0]);
			}else if(selection.equals("delAddressAndUserBeanByUserId")){
				result = itotemDB.delAddressAndUserByUserId(selectionArgs[0]);
			}else if(selection.equals("delAllAddressAndUserBean")){
				result = itotemDB.delAllAddressAndUserBean();
			}
			
			break;
		case PREHEAD_INFO:
			if (selection.equals("delPreHeadList")) {
				result = itotemDB.delPreHeadList(selectionArgs[0]);
			}
			// The two checks are separate ifs, not else-if, but they compare the same selection,
			// so at most one of them runs. The delParticipantsPid command is also accepted under
			// VOTE_PEOPLE_INFO.
			if(selection.equals("delParticipantsPid")){
				result = itotemDB.delParticipantsPid(selectionArgs[0]);
			}
			
			break;
		case VOTE_PEOPLE_INFO:
			if(selection.equals("delParticipantsPid")){
				result = itotemDB.delParticipantsPid(selectionArgs[0]);
			}

			break;
		case EVENTS_VOTE_INFO:

			break;
		case PARTICIPANTS_INFO:

			break;

		// MY_DETAIL_INFO, EVENTS_COMMENT_INFO and VOTE_ITEM_INFO have no delete case, so like an
		// unregistered URI they land here and throw.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return result;

	}

	@Override
	public String getType(Uri uri) {
		// The switch holds only a default that breaks, so every URI, registered or not, reaches
		// the throw below.
		int uriType = sURIMatcher.match(uri);

		switch (uriType) {
		
		default:
			break;
		
		}
		throw new IllegalArgumentException("Unknown URI " + uri);

	}

	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The id stays 0 when no add call runs, which the check after the switch treats as
		// failure.
		long id = 0;
		Uri result = null;

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {

		case USERBEAN_INFO:
			id = itotemDB.addUserBean(values);
			result = buildResultUri("userbean_url/", id);
			break;
		case MSGCOLLECT_INFO:
			id = itotemDB.addMsgList(values);
			result = buildResultUri("msgcollect_url/", id);
			break;
		case GROUPROOM_INFO:
			id = itotemDB.addGroupRoom(values);
			result = buildResultUri("grouproom_url/", id);
			break;
		// Nothing is stored for this table; id stays 0, so insert returns null without notifying.
		case GROUPMEMBERS_INFO:
			
			break;
		
		case LEAVEMSG_INFO:
			id = itotemDB.addLeaveMsg(values);
			result = buildResultUri("leavemsg_url/", id);
			break;
		
		case CHATLIST_INFO:
			id = itotemDB.addChatList(values);
			result = buildResultUri("charlist_url/", id);
			break;
		
		case HISTORY_SEARCH_INFO:
			
			id = itotemDB.addHistorySearch(values);
			result = buildResultUri("history_search_url/", id);
			
			break;
		case ADDRESS_INFO:
			
			id = itotemDB.addAddress(values);
			result = buildResultUri("address_url/", id);
			break;
			
		case ADDRESS_AND_USER_INFO:
			
			id = itotemDB.addAddressAndUser(values);
			result = buildResultUri("address_and_user_url/", id);
			
			break;
		case MY_DETAIL_INFO:
			
			id = itotemDB.addMyDetail(values);
			result = buildResultUri("my_detail_url/", id);
			break;
		case PREHEAD_INFO:
			id = itotemDB.addPreHead(values);
			result = buildResultUri("prehead_url/", id);
			
			break;

		case EVENTS_COMMENT_INFO:

			id = itotemDB.AddEventsCommentBean(values);
			result = buildResultUri("eventscomment_url/", id);
			break;

		case VOTE_PEOPLE_INFO:

			id = itotemDB.AddVotePeopleBean(values);
			result = buildResultUri("vote_people_url/", id);
			break;
		case VOTE_ITEM_INFO:

			id = itotemDB.AddVoteItemBean(values);
			result = buildResultUri("voteitems_url/", id);
			break;
		case EVENTS_VOTE_INFO:

			id = itotemDB.AddEventsVoteBean(values);
			result = buildResultUri("events_vote_url/", id);
			break;

		case PARTICIPANTS_INFO:

			id = itotemDB.addParticipants(values);
			result = buildResultUri("participants_url/", id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Ids of 0 and -1 both count as failure: the caller gets null and no notification is sent.
		if (id == 0 || id == -1) {
			return null;
		}
		
		// The notification goes to the row URI, not the table URI. An observer registered on the
		// table path receives it only if it registered with notifyForDescendants set to true.
		getContext().getContentResolver().notifyChange(result, null);
		
		
		return result;
	}

	/**
	 * Used by bulkInsert inside its transaction. It returns nothing and sends no notification, and
	 * URIs with no case, including unregistered ones, are skipped silently rather than throwing.
	 */
	public void insertContact(Uri uri, ContentValues values) {

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {

		// MY_DETAIL_INFO is accepted but nothing is stored.
		case MY_DETAIL_INFO:
			

			break;

		case USERBEAN_INFO:

			itotemDB.addUserBeanContact(values);
			break;
		case ADDRESS_INFO:
			
			itotemDB.addAddressContact(values);
			break;
			
		// This is the last case, so it needs no break.
		case ADDRESS_AND_USER_INFO:
			itotemDB.addAddressAndUserContact(values);
		}
		
	}

	@Override
	public boolean onCreate() {
		// The provider keeps this database object for its whole life, and every other method
		// depends on the open call below having run.
		itotemDB = new ItotemDB(getContext().getApplicationContext());
		itotemDB.open();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Stays null when no command name matches along the fall-through chain, so callers must
		// handle a null cursor.
		Cursor cursor = null;
		int uriType = sURIMatcher.match(uri);
		// DBUtil passes a query's argument values in the projection slot.
		selectionArgs = projection;

		// A selection not handled by its own table falls through to the checks of the following cases.
		switch (uriType) {

		// Because of the fall-through, a command name resolves according to the case it starts in.
		// For example, user_id on userbean_url runs getUserBeanByUserId, while on msgcollect_url
		// it runs getMsgList. A name from a later table, such as get_history_search_fromDB sent to
		// userbean_url, falls through until it reaches HISTORY_SEARCH_INFO and runs there.
		case USERBEAN_INFO:
			if (selection.equals("username")) {
				cursor = itotemDB.getUserBeanList(selectionArgs[0]);
				break;
			} else if(selection.equals("user_id")){
				cursor = itotemDB.getUserBeanByUserId(selectionArgs[0]);
				break;
			}else if(selection.equals("get_UserBeanfromContanctsByEmail_fromDB")){
				cursor = itotemDB.getUserBeanByUserEmail(selectionArgs[0]);
				break;
			}else if(selection.equals("getUserBean")){
				cursor = itotemDB.getUserBean();
				break;
			}else if(selection.equals("initUserBeanIsSave")){
				cursor = itotemDB.initUserBean();
				break;
			}else if(selection.equals("getUserBeanBySave")){
				cursor = itotemDB.getUserBeanBySave(selectionArgs[0]);
				break;
			}else if(selection.equals("phone_no")){
				cursor = itotemDB.getIsFirend(selectionArgs[0]);
				break;
			}else if(selection.equals("get_newfriend_fromDB")){
				cursor = itotemDB.get_newFriend();
				break;
			}
		case MSGCOLLECT_INFO:
			if (selection.equals("user_id")) {
				cursor = itotemDB.getMsgList(selectionArgs[0]);
				break;
			} else if (selection.equals("id")){
				cursor = itotemDB.isMsgCollect_inDB(selectionArgs[0], selectionArgs[1]);
				break;
			}else if(selection.equals("getNoticeMsgList")){
				cursor = itotemDB.getNoticeMsgList(selectionArgs[0]);
				break;
			}
		case GROUPROOM_INFO:
			if (selection.equals("get_by_group_id")) {
				cursor = itotemDB.getGroupRoomByGroupId(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;
			} else if(selection.equals("getLeavemsgtopset")) {
				cursor = itotemDB.getLeaveMsgTopSet(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;
			}else if (selection.equals("get_groupSetting_topMsg_fromDB")) {
				cursor = itotemDB.get_groupSetting_topMsg_fromDB(selectionArgs[0],selectionArgs[1]);
				break;
			}else if (selection.equals("getGroup_By_UserId")) {
				cursor = itotemDB.getGroup_By_UserId(selectionArgs[0]);
				break;
			}
		// This case has no checks of its own, so a query on this table starts matching at
		// LEAVEMSG_INFO's commands.
		case GROUPMEMBERS_INFO:
			
		case LEAVEMSG_INFO:
			if( selection.equals("isHasLeavemsg")){
				cursor = itotemDB.isHasLeaveMsg(selectionArgs[0], selectionArgs[1], selectionArgs[2]);
				break;
			}else if(selection.equals("get_leavemsgnum")){
				cursor = itotemDB.get_leavemsgnum(selectionArgs[0], selectionArgs[1], selectionArgs[2]);
				break;
			}else if(selection.equals("get_leaveMsgList_fromDB")){
				cursor = itotemDB.getLeaveMsgList(selectionArgs[0]);
				break;
			}else if(selection.equals("get_leaveMsgSearchList_fromDB")){
				cursor = itotemDB.getLeaveMsgSearchList(selectionArgs[0], selectionArgs[1]);
				break;
			}else if(selection.equals("get_leaveMsgByIdAndType_fromDB")){
				cursor = itotemDB.getleaveMsgByIdAndType(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;
			}else if(selection.equals("getLeaveMsgListByType")){
				cursor = itotemDB.getLeaveMsgByType(selectionArgs[0],selectionArgs[1]);
				break;
			}
			
		case CHATLIST_INFO:
			if (selection.equals("get_chatListInfo_fromDB")) {
				cursor = itotemDB.getChatList(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;
			} else if(selection.equals("get_chatMsgEntityInfo_fromDB")) {
				cursor = itotemDB.getChatMsgEntity(selectionArgs[0],selectionArgs[1],selectionArgs[2],selectionArgs[3]);
				break;
			}else if (selection.equals("get_chatListInfo_fromDBasNum")) {
				cursor = itotemDB.getChatListasNum(selectionArgs[0],selectionArgs[1],selectionArgs[2],selectionArgs[3]);
				break;

			}else if (selection.equals("get_ChatSortId")) {
				cursor = itotemDB.getChatSortId_asc(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;

			}else if (selection.equals("get_ChatSortId_desc")) {
				cursor = itotemDB.getChatSortId_desc(selectionArgs[0],selectionArgs[1],selectionArgs[2]);
				break;

			}
		case HISTORY_SEARCH_INFO:
			if (selection.equals("get_history_search_fromDB")) {
				cursor = itotemDB.getHistorySearch(selectionArgs[0]);
				break;
			} else if (selection.equals("get_history_search_by_fromDB")) {
				
				cursor = itotemDB.getHistorySearchByContent(selectionArgs[0],selectionArgs[1]);
				break;
			}
			
		case ADDRESS_INFO:
			
			if (selection.equals("getAddressBeanAll")) {
				cursor = itotemDB.getAddress();
				break;
			} else if (selection.equals("getAddressBeanByPid")) {
				cursor = itotemDB.getAddressByPid(selectionArgs[0]);
				break;
			}else if (selection.equals("getAddressBeanById")) {
				cursor = itotemDB.getAddressById(selectionArgs[0]);
				break;
			}else if (selection.equals("getAddressBeanByType")) {
				cursor = itotemDB.getAddressByType(selectionArgs[0]);
				break;
			}else if (selection.equals("initAddress")) {
				cursor = itotemDB.initAddress();
				break;
			}else if (selection.equals("getAddressBeanByRoomId")) {
				cursor = itotemDB.getAddressByRoomId(selectionArgs[0]);
				break;
			}
			
		case ADDRESS_AND_USER_INFO:
			if(selection.equals("getAddressAndUserBeanByOrgid")){
				cursor = itotemDB.getAddressAndUserByOrgid(selectionArgs[0]);
				break;
			}else if(selection.equals("getAddressAndUserBeanByUserId")){
				cursor = itotemDB.getAddressAndUserByUserId(selectionArgs[0]);
				break;
			}
			
		case MY_DETAIL_INFO:
			if( selection.equals("getDetailData")){
				cursor = itotemDB.getMyDetail(selectionArgs[0]);
				break;
			}
		case PREHEAD_INFO:
			if (selection.equals("getPreHeadList")) {
				cursor = itotemDB.getPreHeadList(selectionArgs[0]);
				// Returning directly has the same effect as break, since the cursor is returned
				// after the switch anyway.
				return cursor;
			}

		case EVENTS_COMMENT_INFO:

			if (selection.equals("getEventsCommentBeanByEventsCommentId")) {
				cursor = itotemDB.getEventsCommentBeanByEventsCommentId(selectionArgs[0]);
				break;
			}

		case VOTE_ITEM_INFO:

			if (selection.equals("getVoteItemBeanByEventsId")) {
				cursor = itotemDB.getVoteItemBeanByEventsId(selectionArgs[0]);
				break;
			}

		// This case ends the chain with an unconditional break, so an unmatched name from any
		// earlier case stops here. It returns null unless the name is getAllParticipants.
		case VOTE_PEOPLE_INFO:
			if( selection.equals("getAllParticipants")){
				cursor = itotemDB.getAllParticipants();
			}

			break;
		// Queries on EVENTS_VOTE_INFO and PARTICIPANTS_INFO always return null.
		case EVENTS_VOTE_INFO:

			break;
		case PARTICIPANTS_INFO:

			break;

		// Every registered code has a case above, so only unregistered URIs reach this throw.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
			
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int rowsUpdated = 0;
		// Each ItotemDB update method receives null as its where clause and the caller's
		// selectionArgs as its arguments, so the matching rows are chosen inside ItotemDB.
		int uriType = sURIMatcher.match(uri);

		switch (uriType) {

		case USERBEAN_INFO:
			
			// As in delete, a null selection throws NullPointerException here, but only for tables
			// whose case tests the selection; the other cases just return 0.
			if(selection.equals("updateUserBeanIsSave")){
				rowsUpdated = itotemDB.updateUserBeanIsSave(values, null, selectionArgs);
			}else if(selection.equals("updateUserBeanIsFriend")){
				rowsUpdated = itotemDB.updateUserBeanIsFriend(values, null, selectionArgs);
			}else if(selection.equals("del_newfriend_fromdb")){
				rowsUpdated = itotemDB.del_newfriendByUUid(values, null, selectionArgs);
			}
			
			
			
			break;
		case MSGCOLLECT_INFO:
			
			break;
		case GROUPROOM_INFO:
			if (selection.equals("updateGroupHeader")) {
				rowsUpdated = itotemDB.updateGroupRoomHeader(values, null, selectionArgs);
			}else if (selection.equals("updateRoom")) {
				// The commands updateRoom and updatagroup both call updateGroupRoomByAddUser, so
				// they behave identically.
				rowsUpdated = itotemDB.updateGroupRoomByAddUser(values, null, selectionArgs);
			}else if (selection.equals("updatagroup")) {
				rowsUpdated = itotemDB.updateGroupRoomByAddUser(values, null, selectionArgs);
			}
			
			break;
		case GROUPMEMBERS_INFO:
			
			break;
		case LEAVEMSG_INFO:
			if (selection.equals("changeGroupBeandata")) {
				// The commands changeGroupBeandata and updateLeaveMsgCornerNum both call
				// updateLeaveMsg2.
				rowsUpdated = itotemDB.updateLeaveMsg2(values, null, selectionArgs);
			}else if (selection.equals("updateLeaveMsgHeader")) {
				rowsUpdated = itotemDB.updateLeaveMsgHeader(values, null, selectionArgs);
			}else if (selection.equals("updateLeaveMsgCornerNum")) {
				rowsUpdated = itotemDB.updateLeaveMsg2(values, null, selectionArgs);
			}else if (selection.equals("updateLeaveMsgTopMsg")) {
				rowsUpdated = itotemDB.updateLeaveMsgTopMsg(values, null, selectionArgs);
			}
			
			break;
		case CHATLIST_INFO:
			if (selection.equals("updateChatListHeader")) {
				rowsUpdated = itotemDB.updateChatListHeader(values, null, selectionArgs);
			} else if (selection.equals("updateChatListVoiceStatus")) {
				rowsUpdated = itotemDB.updateChatListVoiceStatus(values, null, selectionArgs);
			}else if (selection.equals("updateChatListMyHeader")) {
				rowsUpdated = itotemDB.updateChatListMyHeader(values, null, selectionArgs);
			}else if (selection.equals("updateChatStatus")) {
				rowsUpdated = itotemDB.updateChatStatus(values, null, selectionArgs);
			}else if (selection.equals("updateChatStatusById")) {
				rowsUpdated = itotemDB.updateChatStatusById(values, null, selectionArgs);
			}else if (selection.equals("updateChatStatusFail")) {
				rowsUpdated = itotemDB.updateChatStatusFail(values, null, selectionArgs);
			}else if (selection.equals("updateChatUploadImageUrl")) {
				rowsUpdated = itotemDB.updateChatUploadImageUrl(values, null, selectionArgs);
			}
			
			else if (selection.equals("update_chatDate_toDB")) {
				rowsUpdated = itotemDB.updatechatDate(values, null, selectionArgs);
			}
			
			break;
		case HISTORY_SEARCH_INFO:
			
			
			break;
		case ADDRESS_INFO:
			
			break;
		case ADDRESS_AND_USER_INFO:
			
			break;
		case MY_DETAIL_INFO:
			if (selection.equals("updateDetailData")) {
				rowsUpdated = itotemDB.updateMyDetailByUserId(values, null, selectionArgs);
			}
			
			break;
			
		case PREHEAD_INFO:
			break;

		case EVENTS_COMMENT_INFO:

			if (selection.equals("UpdateEventsCommentBeanByEventsCommentBeanId")) {
				rowsUpdated = itotemDB.UpdateEventsCommentBeanByEventsCommentBeanId(values, null, selectionArgs);
			}
			break;

		case VOTE_PEOPLE_INFO:

			break;
		case EVENTS_VOTE_INFO:

			break;
		case VOTE_ITEM_INFO:

			if (selection.equals("UpdateVoteItemBeanByEventsId")) {
				rowsUpdated = itotemDB.UpdateVoteItemBeanByEventsId(values, null, selectionArgs);
			}
			break;
		case PARTICIPANTS_INFO:

			break;

		}

		// The switch has no default, so an unregistered URI returns 0 here instead of throwing.
		// The notification goes to the request URI and only when at least one row changed.
		if (rowsUpdated > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsUpdated;

	}

}
