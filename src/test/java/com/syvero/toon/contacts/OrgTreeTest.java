/*
 * Walks the organisation tree held by the server: the contacts tab's org row opens the tree, a
 * department with departments below adds a panel to rl_contacts, and one without opens a separate
 * employee list that can be searched. Back removes the top panel, and MyOrgActivity started with
 * id 0 lists root organisations, each of which opens the tree for its own id.
 */
package com.syvero.toon.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.MyOrgActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The org tree from the contacts tab down to a person's profile. */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest extends ContactsBase {

    @Test
    public void departmentsToPeopleToProfile() throws Exception {
        ListView header = (ListView) contactsTab().findViewById(R.id.lvContact);
        header.findViewById(R.id.tv_clear_seachresult1).performClick();
        Activity tree = d.followNext(3000);
        assertEquals(Arrays.asList("组织架构", "研发部", "移动开发组", "市场部", "行政部"), texts(tree));

        // 研发部 has departments below: a panel with its people (王芳) and 移动开发组
        shadowOf((ListView) tree.findViewById(R.id.listView)).performItemClick(0);
        d.idle();
        ViewGroup panels = (ViewGroup) tree.findViewById(R.id.rl_contacts);
        // The new panel is child 1 of rl_contacts; back below brings the count down to 1 again.
        assertEquals(2, panels.getChildCount());
        ListView panel = (ListView) panels.getChildAt(1).findViewById(R.id.lv_one);
        assertEquals(Arrays.asList("王芳", "移动开发组"), texts(panel));
        ((ViewGroup) panel.getChildAt(0).findViewById(R.id.ll_address_users)).getChildAt(0).performClick();
        // The department's people are child views of ll_address_users inside the panel's row 0;
        // tapping the first starts that person's profile with id 1003.
        Intent profile = started();
        assertEquals("com.syvero.toon.activity.DetailMessageActivity", profile.getComponent().getClassName());
        assertEquals("1003", profile.getStringExtra("userId"));

        // 移动开发组 (no departments below) opens its employee list, searchable
        shadowOf(panel).performItemClick(1);
        Activity staff = d.followNext(3000);
        // Time is advanced 300 ms before the employee list is read.
        d.idleFor(300);
        assertEquals(Arrays.asList("员工列表", "L", "李娜", "Z", "张伟"), texts(staff));
        // The Latin query li still matches the one person 1002, so search is not limited to the
        // shown characters.
        AppDriver.type(staff, R.id.tv_searchs, "li");
        d.idle();
        ListView found = (ListView) staff.findViewById(R.id.lv_sreach);
        assertEquals(Arrays.asList("李娜"), texts(found));
        shadowOf(found).performItemClick(0);
        assertEquals("1002", started().getStringExtra("userId"));

        // back closes the panel; 行政部 from the root list lists 陈静
        tree.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back removes only the top panel and leaves the root list in place.
        assertEquals(1, panels.getChildCount());
        // Position 3 is the fourth department of the root list checked at the top.
        shadowOf((ListView) tree.findViewById(R.id.listView)).performItemClick(3);
        Activity admin = d.followNext(3000);
        d.idleFor(300);
        assertEquals(Arrays.asList("员工列表", "C", "陈静"), texts(admin));

        // several roots open MyOrgActivity {id "0"}: the roots, each opening its tree
        Intent roots = new Intent(d.app, MyOrgActivity.class).putExtra("id", "0");
        Activity orgs = d.launch(MyOrgActivity.class, roots);
        assertEquals(Arrays.asList("我的组织", "星河科技有限公司"), texts(orgs));
        shadowOf((ListView) orgs.findViewById(R.id.listView)).performItemClick(0);
        Intent root = started();
        assertEquals("com.syvero.toon.activity.Tab_AddressActivity", root.getComponent().getClassName());
        assertEquals("100", root.getStringExtra("id"));
    }
}
