/*
 * Adds an empty department, 140 under 100, to the server before login, then checks the org-tree
 * picker on it. The first test reaches it through the picker's org row and a stacked panel, the
 * second opens Tab_AddressMessageActivity directly on 140. Both pick a person through search and
 * drop her by tapping her head, then check the OK button's count and that the screen keeps its
 * levels.
 */
package com.syvero.toon.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.LetterMessageContactActivity;
import com.syvero.toon.activity.Tab_AddressMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** The org-tree picker on a department with nobody in it yet (财务部, added to the company). */
@RunWith(RobolectricTestRunner.class)
public class PickerEmptyLevelTest extends ContactsBase {

    @Override
    void prepare(State state) {
        // prepare runs inside startApp while it holds the server state's lock and before login, so
        // the app sees the department on its first fetch.
        State.Org empty = new State.Org();
        empty.id = "140";
        empty.pid = "100";
        empty.name = "财务部";
        empty.type = "false";
        state.orgs.put(empty.id, empty);
    }

    @Test
    public void anEmptyLevelStillPicksBySearchAndDropsAHead() throws Exception {
        // 财务部 opened as a level over the company
        Activity picker = d.launch(LetterMessageContactActivity.class,
                new Intent(d.app, LetterMessageContactActivity.class).putExtra("tab_type", 1));
        ((ListView) picker.findViewById(R.id.lvContact)).findViewById(R.id.tv_clear_seachresult1).performClick();
        // The picker starts the tree for a result; it is paused before the tree is followed, as it
        // would be once the tree covered it.
        Intent opened = shadowOf(picker).getNextStartedActivityForResult().intent;
        d.controller(picker).pause();
        Activity tree = d.follow(opened);
        ListView root = (ListView) tree.findViewById(R.id.listView);
        // The department is found by its shown name, so its position does not depend on how many
        // other departments the root lists.
        shadowOf(root).performItemClick(texts(root).indexOf("财务部"));
        ViewGroup panels = (ViewGroup) tree.findViewById(R.id.rl_contacts);
        // The newest panel is the last child, and it shows its no-data view because 140 has nobody
        // in it.
        assertEquals(View.VISIBLE, panels.getChildAt(panels.getChildCount() - 1).findViewById(R.id.ll_no_data).getVisibility());
        // 李 searched, 李娜 picked from the results, her head tapped away
        AppDriver.type(tree, R.id.tv_searchs, "李");
        d.idle();
        // Search reaches people outside the empty level, so item 0, the only match, can still be
        // picked there.
        shadowOf((ListView) tree.findViewById(R.id.lv_sreach)).performItemClick(0);
        Button ok = (Button) tree.findViewById(R.id.btn_checkcontacts_ok);
        assertEquals("确定(1)", ok.getText().toString());
        ((AdapterView<?>) tree.findViewById(R.id.horListview_userheads)).performItemClick(null, 0, 0);
        // Dropping the only pick removes the count suffix from the button.
        assertEquals("确定", ok.getText().toString());
    }

    /** 财务部 opened as its own screen, as the org list opens it: a head picked, the level closed, the head dropped. */
    @Test
    public void anEmptyBaseLevelStaysWhenItsLastHeadIsDropped() throws Exception {
        Activity tree = d.launch(Tab_AddressMessageActivity.class,
                new Intent(d.app, Tab_AddressMessageActivity.class).putExtra("id", "140").putExtra("tab_type", 1));
        AppDriver.type(tree, R.id.tv_searchs, "李");
        d.idle();
        shadowOf((ListView) tree.findViewById(R.id.lv_sreach)).performItemClick(0);
        // Back is pressed after the pick, before the head is tapped away.
        tree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AdapterView<?>) tree.findViewById(R.id.horListview_userheads)).performItemClick(null, 0, 0);
        assertEquals("确定", ((Button) tree.findViewById(R.id.btn_checkcontacts_ok)).getText().toString());
        // Dropping the last head leaves rl_contacts with its one base view, so the level opened as
        // its own screen stays.
        assertEquals(1, ((ViewGroup) tree.findViewById(R.id.rl_contacts)).getChildCount());
    }
}
