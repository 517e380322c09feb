/*
 * Feeds JsonParser hand-written reply strings and checks the beans it returns. Nested objects and
 * arrays must land in the matching fields, and missing fields must leave the bean's own defaults.
 * Null or empty input gives null, while input of the wrong JSON shape raises JSONException.
 */
package com.syvero.toon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.syvero.toon.bean.GroupInfoBean;
import com.syvero.toon.bean.MsgCollectAdd_resBean;
import com.syvero.toon.bean.MsgDetails_resBean;
import com.syvero.toon.bean.MsgList_resBean;
import com.syvero.toon.bean.NormalBean;
import com.syvero.toon.bean.RecentFile_resBean;
import com.syvero.toon.bean.SucDetailDataBean;
import com.syvero.toon.bean.SucGroupMessageBean;
import com.syvero.toon.bean.TabMsg_resBean;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs on the plain android.app.Application rather than whatever application the manifest names,
 * since these tests only parse strings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserTest {

    @Test
    public void resultRepliesFillTheNestedObjects() throws JSONException {
        // One reply fills three levels: the top-level counts, the fileurl object and the
        // list_message object.
        NormalBean upload = JsonParser.parseNormalBean("{\"result_code\":0,\"usercount\":3,"
                + "\"fileurl\":{\"original\":\"http://h/f/a.jpg\",\"thumbnail\":\"http://h/f/a_s.jpg\"},"
                + "\"list_message\":{\"push_state\":\"1\",\"top_state\":\"0\"}}");
        assertEquals(0, upload.result_code);
        assertEquals(3, upload.usercount);
        assertEquals("http://h/f/a.jpg", upload.fileurl.original);
        assertEquals("http://h/f/a_s.jpg", upload.fileurl.thumbnail);
        assertEquals("1", upload.list_message.push_state);

        GroupInfoBean group = JsonParser.parseGroupInfo("{\"result_code\":0,"
                + "\"roominfo\":{\"roomid\":\"r1\",\"name\":\"项目组\",\"usercount\":2},"
                + "\"roomusers\":[\"u1\",\"u2\"]}");
        assertEquals("r1", group.roominfo.roomid);
        assertEquals("项目组", group.roominfo.name);
        assertEquals(2, group.roominfo.usercount);
        // roomusers, a JSON array of strings, is read into a list; index 1 is its second element.
        assertEquals("u2", group.roomusers.get(1));

        // gsnames, nested inside user, also becomes a list.
        SucDetailDataBean user = JsonParser.parseUserDetail(
                "{\"result_code\":0,\"user\":{\"id\":\"u1\",\"username\":\"张三\",\"gsnames\":[\"A\",\"B\"]}}");
        assertEquals("张三", user.user.username);
        assertEquals("B", user.user.gsnames.get(1));

        MsgDetails_resBean detail = JsonParser.parseMsgDetails(
                "{\"result_code\":0,\"message\":{\"id\":\"m1\",\"title\":\"公告\",\"enId\":\"e1\"}}");
        assertEquals("公告", detail.message.title);
        assertEquals("e1", detail.message.enId);

        MsgCollectAdd_resBean collect = JsonParser.parseMsgCollectAdd(
                "{\"result_code\":0,\"message\":{\"id\":\"c9\"}}");
        assertEquals("c9", collect.message.id);
    }

    @Test
    public void listRepliesFillTheItems() throws JSONException {
        // Each item of messagelist becomes one element with its string fields copied.
        TabMsg_resBean tabs = JsonParser.parseTabMsg(
                "{\"result_code\":0,\"messagelist\":[{\"id\":\"1\",\"messageName\":\"公告\",\"isRead\":\"1\"}]}");
        assertEquals("公告", tabs.messagelist.get(0).messageName);
        assertEquals("1", tabs.messagelist.get(0).isRead);

        // Two items, the second carrying only an id; islast is kept as the string "1".
        MsgList_resBean page = JsonParser.parseMsgList("{\"result_code\":0,\"islast\":\"1\","
                + "\"list_message\":[{\"id\":\"s1\",\"title\":\"t\"},{\"id\":\"s2\"}]}");
        assertEquals("1", page.islast);
        assertEquals(2, page.list_message.size());
        assertEquals("s2", page.list_message.get(1).id);

        // A list inside a list item: the userIds of the first room.
        SucGroupMessageBean rooms = JsonParser.parseGroupMessage(
                "{\"result_code\":0,\"roomlist\":[{\"roomid\":\"r1\",\"iskeep\":\"1\",\"userIds\":[\"u1\"]}]}");
        assertEquals("r1", rooms.roomlist.get(0).roomid);
        assertEquals("u1", rooms.roomlist.get(0).userIds.get(0));

        RecentFile_resBean files = JsonParser.parseRecentFiles(
                "{\"result_code\":0,\"list_message\":[{\"id\":\"f1\",\"filename\":\"a.pdf\",\"size\":\"12K\"}]}");
        assertEquals("a.pdf", files.list_message.get(0).filename);
    }

    @Test
    public void fieldsMissingFromTheReplyKeepTheBeanDefaults() throws JSONException {
        // A reply without result_code must not read as success (0).
        assertEquals(-1, JsonParser.parseNormalBean("{\"error\":\"x\"}").result_code);
        // The item lacks isRead and the reply lacks islast, so both keep the bean default "0".
        MsgList_resBean page = JsonParser.parseMsgList("{\"result_code\":0,\"list_message\":[{\"id\":\"s1\"}]}");
        assertEquals("0", page.list_message.get(0).isRead);
        assertEquals("0", page.islast);
        // With no ispush in roominfo, the default "1" is kept; this reply has no result_code
        // either and still parses.
        assertEquals("1", JsonParser.parseGroupInfo("{\"roominfo\":{\"roomid\":\"r\"}}").roominfo.ispush);
    }

    @Test
    public void emptyReplyGivesNullAndMalformedReplyThrows() throws JSONException {
        // Null and empty input return null instead of throwing.
        assertNull(JsonParser.parseNormalBean(null));
        assertNull(JsonParser.parseTabMsg(""));
        // The bad inputs are text that is not JSON, a top-level array, a non-numeric result_code,
        // and roomusers given as a string instead of an array; each one must throw.
        String[] bad = {"not json", "[1,2]", "{\"result_code\":\"abc\"}", "{\"roomusers\":\"u1\"}"};
        for (String reply : bad) {
            try {
                JsonParser.parseGroupInfo(reply);
                // Reached only if parsing did not throw, and the failure message names the reply.
                fail("no JSONException for " + reply);
            } catch (JSONException expected) {
            }
        }
    }
}
