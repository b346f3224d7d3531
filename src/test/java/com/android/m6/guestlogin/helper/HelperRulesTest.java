/*
 * Checks with Robolectric how DynamicLayout caps its measured width on phone and tablet screens,
 * and the fixed lookup tables in HashMapUti, ErrorCode and M6_ErrorCode. Widths are offered as
 * exact fractions of the screen width and read back in thousandths of it, so the assertions hold
 * whatever pixel size the emulated screen has.
 */
package com.android.m6.guestlogin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View.MeasureSpec;

import com.android.m6.guestlogin.ui.DynamicLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    /**
     * Builds a fresh activity, offers the layout EXACTLY specs sized as the given fractions of the
     * screen width, and returns the measured width in thousandths of that screen width. On a 1000
     * px wide screen, a measured 869 px returns 869. The integer division truncates, which is why
     * every assertion allows a delta of 1.
     */
    private static int measuredWidth(float offeredWidthFactor, float offeredHeightFactor) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        int w = act.getResources().getDisplayMetrics().widthPixels;
        DynamicLayout layout = new DynamicLayout(act);
        layout.measure(MeasureSpec.makeMeasureSpec((int) (w * offeredWidthFactor), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (w * offeredHeightFactor), MeasureSpec.EXACTLY));
        return layout.getMeasuredWidth() * 1000 / w;
    }

    /**
     * A height twice the width stands for portrait and half the width for landscape. The third
     * case shows that the cap never widens a parent that is already narrower than it.
     */
    @Test
    public void phoneWidthCaps() {
        assertEquals(869, measuredWidth(1, 2), 1);   // portrait: 87% of the screen width
        assertEquals(549, measuredWidth(1, 0.5f), 1); // landscape: 55%
        assertEquals(500, measuredWidth(0.5f, 2), 1); // narrower than the cap: the parent's width
    }

    /**
     * With the sw720dp qualifier the cap is close to 40% of the width in both orientations.
     */
    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp")
    public void tabletWidthCap() {
        assertEquals(399, measuredWidth(1, 2), 1);
        assertEquals(399, measuredWidth(1, 0.5f), 1);
    }

    /**
     * Each channel code maps back to its display label. An unknown country name yields null, a
     * known error code with no text yields an empty string, and M6_ErrorCode has no text for
     * ErrorCode's codes.
     */
    @Test
    public void codeTables() {
        HashMapUti maps = HashMapUti.Instance();
        assertEquals("GU_ZL", maps.getZaloSocialType("GUEST"));
        String[][] channels = {{"ZALO", "Zalo"}, {"GOOGLE", "Google"}, {"FACEBOOK", "Facebook"},
                {"ZINGME", "ZingMe"}, {"GUEST", "Guest"}};
        for (String[] channel : channels) {
            assertEquals(channel[1], maps.getZaloSocialTypeString(maps.getZaloSocialType(channel[0])));
        }
        assertEquals("VN", maps.getCountryCode(Constants.C_VIETNAM));
        assertEquals("OT", maps.getCountryCode(Constants.COUNTRY_OTHER));
        assertNull(maps.getCountryCode("france"));

        assertEquals("Internet connection error", ErrorCode.getErrorMessage(ErrorCode.NOT_CONNECTION));
        assertEquals("", ErrorCode.getErrorMessage(ErrorCode.FACEBOOK_LOGIN_ERROR));
        assertTrue(M6_ErrorCode.getErrorMessage(M6_ErrorCode.ERROR_MISSING_SENDER_ID).contains("sender_id"));
        assertTrue(M6_ErrorCode.getErrorMessage(M6_ErrorCode.ERROR_MISSING_GAME_ID).contains("gameID"));
        assertEquals("", M6_ErrorCode.getErrorMessage(ErrorCode.NOT_CONNECTION));
    }
}
