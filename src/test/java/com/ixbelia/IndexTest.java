/*
 * Robolectric tests of the launcher activity Index, the app's first screen. On a fresh install it
 * shows a four-page guide pager and stores version "1.0" in preferences, and the button on the
 * last page starts Login and finishes Index. When preferences already hold that version and a
 * remembered login, Index skips the guide and starts Service. It passes the stored merchant number
 * and phone as extras and fills Login's static login type and message. Each test writes
 * preferences before building the activity, because Index reads them during setup.
 */
package com.ixbelia;

import static com.ixbelia.TestSupport.next;
import static com.ixbelia.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixbelia.ui.Index;
import com.ixbelia.ui.Login;
import com.ixbelia.ui.Service;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job: the launcher's first screen. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        JazzyViewPager pager = index.findViewById(R.id.jazzyViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1.0", prefs().getString("version", ""));

        // The taste button is only reached on the last page, index 3, so the pager jumps there
        // without a smooth scroll before the click.
        pager.setCurrentItem(3, false);
        index.findViewById(R.id.taste).performClick();
        assertEquals(Login.class.getName(), next(index).getComponent().getClassName());
        assertTrue(index.isFinishing());
    }

    @Test
    public void laterLaunchWithARememberedLoginGoesStraightToService() {
        // The value stored under name2 comes back as the "phone" extra, and mchtNo is passed
        // through under its own key.
        prefs().edit().putString("version", "1.0").putInt("loginType", 2).putString("mchtNo", "M0001")
                .putString("name2", "13800000002").putInt("checkState", 2).putString("msg", "欢迎").commit();
        Index index = Robolectric.buildActivity(Index.class).setup().get();
        Intent started = next(index);
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("M0001", started.getStringExtra("mchtNo"));
        assertEquals("13800000002", started.getStringExtra("phone"));
        // Login is never opened here, yet its static fields are filled from the stored loginType
        // and msg.
        assertEquals(2, Login.loginType);
        assertEquals("欢迎", Login.lastMessage);
    }
}
