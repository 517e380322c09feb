/*
 * Checks SMS invites from the add-friend screens: rows from the phone book and the SIM, both
 * served by PhoneBook, become an invite list, and one row is texted after a confirm dialog. Typed
 * numbers go to the server before any SMS, and a wrong-looking number is refused with a toast and
 * no SMS. The second test opens the typed-number screen directly and covers a number the server
 * refuses and one that belongs to a registered user, who ends up with a pending friend request as
 * well as the SMS.
 */
package com.syvero.toon.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.InputAddFriendActivity;
import com.syvero.toon.bean.UserBean;
import com.syvero.toon.db.DBUtil;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

/** Invite by SMS from the phone's and SIM's contacts, or a typed number. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends ContactsBase {

    @Test
    public void inviteAPhoneContactAndATypedNumber() throws Exception {
        // Each provider instance keeps its own rows, so registering one under the contacts
        // authority and another under icc gives the app two separate books.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get()
                .add("周一", "13900000011").add("座机", "01012345678").add("国外", "+8613900000012");
        Robolectric.buildContentProvider(PhoneBook.class).create("icc").get()
                .add("吴二", "139 0000 0013").add("周一卡", "13900000011");
        Activity msgTab = ((ActivityGroup) main).getLocalActivityManager().getActivity("msg");
        msgTab.findViewById(R.id.iv_right).performClick();
        // The add-friend entry lives in the popup that the message tab's right icon opens.
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_addfriend).performClick();
        final Activity book = d.followNext(3000);
        final ListView list = (ListView) book.findViewById(R.id.lv_addfriend);
        // The list fills after the screen opens, so the test waits for a first row before reading
        // it.
        d.waitFor(3000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        d.idle();
        // Five rows across both books give three invite rows: the landline is left out, the +86
        // prefix and the spaces are removed, and the SIM row repeating a phone contact's number is
        // dropped.
        assertEquals(Arrays.asList("周一", "13900000011", "邀请", "国外", "13900000012", "邀请", "吴二", "13900000013", "邀请"),
                texts(list));

        // tap, confirm: the invite SMS goes to that number
        shadowOf(list).performItemClick(2);
        // Item 2 is the third contact, whose SIM number had spaces; the SMS address below shows
        // them removed.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000013", sms.getDestinationAddress());
        assertEquals(book.getString(R.string.invite_sms), sms.getText());

        // 输入号码: a wrong number is refused; a right one is told to the server, then texted
        d.click(book, R.id.tv_right);
        Activity input = d.followNext(3000);
        // Clearing the earlier SMS lets the null check after the five-digit number prove that
        // number sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        AppDriver.type(input, R.id.et_inputnumber, "12345");
        d.click(input, R.id.bt_inputnumber);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        AppDriver.type(input, R.id.et_inputnumber, "13900000009");
        d.click(input, R.id.bt_inputnumber);
        // A valid number is sent to the server first and texted only after its reply, so the SMS
        // is polled for.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        assertEquals("13900000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("短信邀请已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedByTheServerNoSmsAUsersNumberBecomesAFriendRequest() throws Exception {
        final Activity input = d.launch(InputAddFriendActivity.class);
        // The logged-in user's own number: the server refuses it and the app shows that refusal as
        // a toast.
        AppDriver.type(input, R.id.et_inputnumber, "13800000001");
        d.click(input, R.id.bt_inputnumber);
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return "不能邀请自己".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refusal also means no SMS goes out.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // 赵磊's number: texted, and the server's addfriend push leaves him as asked ("1")
        AppDriver.type(input, R.id.et_inputnumber, "13800000006");
        d.click(input, R.id.bt_inputnumber);
        // The SMS and the server's push that sets the contact's status can arrive in either order,
        // so the poll waits for both.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                UserBean zhao = DBUtil.get_UserBeanfromContancts_fromDB(d.app, "1006");
                return "1".equals(zhao.status) && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        assertEquals("13800000006", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
