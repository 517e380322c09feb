/*
 * Covers the wallet screen, launched by its intent after login, against the test server's wallet
 * handlers. The first test withdraws 100.5 from the 1000.00 balance, which first routes through
 * setting a payment password. It then lists the trades, changes the payment password and waits out
 * the idle close. Meanwhile a replacement ProxySelector records every URI the app connects to, so
 * the payment password can be checked absent from all of them. The second test drives the local
 * amount checks, then the server's checks of the current password, the payment password and the
 * balance. stop restores the JVM's default selector.
 */
package com.syvero.toon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.AppDriver;
import com.syvero.toon.R;
import com.syvero.toon.activity.BindBankCardActivity;
import com.syvero.toon.activity.ChangeYuanXinPwdActivity;
import com.syvero.toon.activity.DallDetailActivity;
import com.syvero.toon.activity.MyRongxintActivity;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.MeHandlers;

/**
 * The wallet (nothing in the program opens it: started by its intent): load, set the payment
 * password on the way to a withdrawal, withdraw, the transactions, change the payment password, the
 * idle close; then the amounts and payment passwords refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver().start();
        MeFlow.login(d);
    }

    @After
    public void stop() {
        // The default selector is JVM-wide, so the recording one that addresses installs must not
        // outlive the test.
        ProxySelector.setDefault(proxies);
        d.stop();
    }

    /**
     * Captured when the test instance is built, before addresses replaces the default, so it holds
     * the JVM's own selector.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    /** Each address the app's requests go to, as a proxy on the way would see and log it. */
    private List<String> addresses() {
        // Synchronized because the app's requests call the selector on other threads while the
        // test reads the list.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                seen.add(uri.toString());
                // Delegating to the saved selector leaves the routing as it was; the recorder only
                // watches.
                return proxies.select(uri);
            }

            // Failed connections are not recorded.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return seen;
    }

    private MyRongxintActivity wallet() throws Exception {
        // A balance of 1000.00 is user 1001's starting amount on the test server; waiting for it
        // shows that the load has finished.
        final MyRongxintActivity wallet = d.launch(MyRongxintActivity.class);
        waitForBalance(wallet, "1000.00");
        return wallet;
    }

    /**
     * Polls the shown text for up to 5000 ms and compares strings, so the balance must be
     * formatted exactly, with two decimals.
     */
    private void waitForBalance(final MyRongxintActivity wallet, final String balance) throws Exception {
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return balance.equals(MeFlow.text(wallet, R.id.tv_money));
            }
        });
    }

    @Test
    public void walletWithdrawsAfterSettingThePaymentPasswordListsTradesAndClosesWhenIdle() throws Exception {
        List<String> addresses = addresses();
        MyRongxintActivity wallet = wallet();
        assertEquals("张伟", MeFlow.text(wallet, R.id.tv_names));
        assertEquals("中国工商银行 6222 0202 0000 1001", MeFlow.text(wallet, R.id.tv_bank_num));

        // No payment password is set yet, so next leads to setting one first; after its success
        // dialog the flow goes on to the withdrawal screen, which receives "100.5" formatted as
        // "100.50".
        AppDriver.type(wallet, R.id.et_money, "100.5");
        d.click(wallet, R.id.btn_next);
        ChangeYuanXinPwdActivity setPwd = MeFlow.next(d, ChangeYuanXinPwdActivity.class);
        // The server checks the current-password field: abc123 passes here, while wrong1 fails in
        // the second test.
        payPassword(setPwd, "abc123", "123456", "123456");
        MeFlow.press(d, "密码修改成功", "确定");
        BindBankCardActivity withdraw = MeFlow.next(d, BindBankCardActivity.class);
        assertEquals("100.50", withdraw.getIntent().getStringExtra("money"));
        AppDriver.type(withdraw, R.id.et_pwd, "123456");
        d.click(withdraw, R.id.btn_commit);
        MeFlow.press(d, "转出成功，金额100.50元将转入尾号1001的银行卡", "确定");
        assertTrue(withdraw.isFinishing());
        // 1000.00 minus 100.50 leaves 899.50 on the server.
        assertEquals("899.50", MeHandlers.of(d.server).balance("1001"));
        // The recorded URIs are joined and searched, so the payment password may appear in no URL
        // of any request.
        assertFalse("no payment password in an address: " + addresses, addresses.toString().contains("123456"));
        d.backTo(wallet);
        // The wallet reloads after coming back and must show the reduced balance.
        waitForBalance(wallet, "899.50");

        // iv_right reveals the buttons clicked next: the trades here and the password change
        // below.
        d.click(wallet, R.id.iv_right);
        d.click(wallet, R.id.btn_rongbao_detail);
        final DallDetailActivity trades = MeFlow.next(d, DallDetailActivity.class);
        final ListView list = (ListView) trades.findViewById(R.id.lv_detail);
        // Waits for exactly two trades; the first must be the withdrawal just made.
        d.waitFor(5000, new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("转出 转出到中国工商银行(尾号1001)", ((TextView) first.findViewById(R.id.tv_dall_type)).getText().toString());
        assertEquals("100.50", ((TextView) first.findViewById(R.id.tv_dall_amount)).getText().toString());

        d.click(wallet, R.id.iv_right);
        d.click(wallet, R.id.btn_change_pwd);
        ChangeYuanXinPwdActivity changePwd = MeFlow.next(d, ChangeYuanXinPwdActivity.class);
        payPassword(changePwd, "123456", "654321", "654321");
        MeFlow.press(d, "密码修改成功", "确定");
        assertTrue(changePwd.isFinishing());
        // Changing an existing password only closes its screen, unlike the setting of one before
        // the first withdrawal, which went on to the withdrawal screen.
        assertNull("changing only closes", shadowOf(d.app).getNextStartedActivity());

        // After 90000 ms of idle the wallet is still open; 30000 more, 120000 in all, closes it
        // together with the trades screen, so the timeout lies between the two.
        d.idleFor(90000);
        assertFalse(wallet.isFinishing());
        d.idleFor(30000);
        assertTrue(wallet.isFinishing());
        assertTrue(trades.isFinishing());
        assertEquals("长时间未操作，已退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountsAboveTheBalanceZeroOrMalformedAndAWrongPaymentPasswordAreRefused() throws Exception {
        MyRongxintActivity wallet = wallet();
        // Each pair is an amount and its toast: 1000.01 is one cent above the balance, 0.00 and 0
        // are zero, "01" has a leading zero, and an empty field asks for an amount; none of them
        // may start a screen.
        String[][] refused = {{"1000.01", "转出金额不能大于余额"}, {"0.00", "金额不能为0"}, {"0", "金额不能为0"},
                {"01", "金额格式不正确"}, {"", "请输入金额"}};
        for (String[] amount : refused) {
            AppDriver.type(wallet, R.id.et_money, amount[0]);
            d.click(wallet, R.id.btn_next);
            assertEquals(amount[0], amount[1], ShadowToast.getTextOfLatestToast());
            assertNull(amount[0], shadowOf(d.app).getNextStartedActivity());
        }
        AppDriver.type(wallet, R.id.et_money, "1.239");
        // The field itself cuts input to two decimals, so 1.239 reads 1.23 before any click.
        assertEquals("a third decimal is cut", "1.23", MeFlow.text(wallet, R.id.et_money));

        // the server's own checks, with the payment password set: a wrong one, then an amount above the balance
        AppDriver.type(wallet, R.id.et_money, "1");
        d.click(wallet, R.id.btn_next);
        ChangeYuanXinPwdActivity setPwd = MeFlow.next(d, ChangeYuanXinPwdActivity.class);
        payPassword(setPwd, "wrong1", "123456", "123456");
        // A wrong current password fails on the server, while the mismatched confirmation next is
        // caught on the screen, which also shows no_same.
        MeFlow.waitForToast(d, "当前密码错误");
        payPassword(setPwd, "abc123", "123456", "123457");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setPwd.findViewById(R.id.no_same).getVisibility());
        payPassword(setPwd, "abc123", "123456", "123456");
        MeFlow.press(d, "密码修改成功", "确定");
        BindBankCardActivity withdraw = MeFlow.next(d, BindBankCardActivity.class);
        AppDriver.type(withdraw, R.id.et_pwd, "111111");
        d.click(withdraw, R.id.btn_commit);
        MeFlow.press(d, "支付密码错误", "确定");
        // After the server refuses the payment password the field is emptied and the screen stays
        // open.
        assertEquals("", ((TextView) withdraw.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(withdraw.isFinishing());

        // Launching the withdrawal screen directly with 1000.01 skips the wallet's own amount
        // check, so only the server can refuse it, and the balance must stay 1000.00.
        Intent above = new Intent(d.app, BindBankCardActivity.class).putExtra("money", "1000.01")
                .putExtra("card", "6222 0202 0000 1001");
        BindBankCardActivity tooMuch = d.launch(BindBankCardActivity.class, above);
        AppDriver.type(tooMuch, R.id.et_pwd, "123456");
        d.click(tooMuch, R.id.btn_commit);
        MeFlow.press(d, "转出金额不能大于余额", "确定");
        assertEquals("1000.00", MeHandlers.of(d.server).balance("1001"));
    }

    /**
     * Fills the current, new and repeated payment password and commits; setting and changing use
     * the same field ids.
     */
    private void payPassword(Activity screen, String now, String fresh, String again) {
        AppDriver.type(screen, R.id.et_now_pwd, now);
        AppDriver.type(screen, R.id.et_new_pwd, fresh);
        AppDriver.type(screen, R.id.et_sure_pwd, again);
        d.click(screen, R.id.btn_commit);
    }
}
