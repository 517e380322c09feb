/*
 * Checks RequestUtil's URL building and its text checks under Robolectric. Before each test, setUp
 * initialises AppConfig with the application context and stores a loopback server address in
 * UserPrefs. Each test then feeds fixed inputs and compares the results with literal expectations.
 */
package com.syvero.toon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestUtilTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        // Port 4002 is the one the expected URL in the next test contains; 4001 appears in no
        // assertion.
        UserPrefs.getInstance(context).setServerAddress("127.0.0.1", 4001, 4002);
    }

    @Test
    public void urlIsTheConfiguredServerAndPathWithEncodedParametersAndNullsLeftOut() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roomName", "群 a&b");
        params.put("userId", null);
        // Form-style encoding is expected: the Chinese character becomes its UTF-8 percent bytes,
        // the space becomes '+' and '&' becomes %26. The null userId adds no parameter, so the
        // HashMap's iteration order cannot affect the string.
        assertEquals("http://127.0.0.1:4002/mobile/room/update.do?roomName=%E7%BE%A4+a%26b",
                RequestUtil.buildUrl(params, "mobile/room/update.do"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOneAndThreeToNine() {
        assertTrue(RequestUtil.isValidPhone("13800000001"));
        // The second digit 2 lies outside 3 to 9. The next two cases fail on length (ten digits)
        // and on a letter in the last place.
        assertFalse(RequestUtil.isValidPhone("12800000001"));
        assertFalse(RequestUtil.isValidPhone("1380000000"));
        assertFalse(RequestUtil.isValidPhone("1380000000a"));
        assertFalse(RequestUtil.isValidPhone(null));
    }

    @Test
    public void moneyHasAtMostTwoDecimals() {
        assertTrue(RequestUtil.isValidMoney("0.5"));
        assertTrue(RequestUtil.isValidMoney("120.25"));
        assertFalse(RequestUtil.isValidMoney("1.234"));
        // A leading zero before further digits is refused while "0.5" passes, so a zero may only
        // stand alone before the point.
        assertFalse(RequestUtil.isValidMoney("01"));
        assertFalse(RequestUtil.isValidMoney("-1"));
        assertFalse(RequestUtil.isValidMoney("1."));
    }

    @Test
    public void digitsOnlyNeedsAtLeastOneDigitAndNothingElse() {
        assertTrue(RequestUtil.isDigitsOnly("13800000001"));
        // The empty string fails, so at least one digit is required.
        assertFalse(RequestUtil.isDigitsOnly(""));
        assertFalse(RequestUtil.isDigitsOnly("138-0000"));
    }

    @Test
    public void blankTextCountsAsEmpty() {
        assertTrue(RequestUtil.isEmpty(null));
        // Whitespace-only text counts as empty, but spaces around a letter do not.
        assertTrue(RequestUtil.isEmpty("  "));
        assertFalse(RequestUtil.isEmpty(" a "));
    }
}
