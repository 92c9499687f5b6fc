/*
 * Checks the rate-us dialog shown on the menu through its dismiss, nextime and goRate buttons.
 * Each choice carries over to later menu starts, which are reached by going back to the welcome
 * screen and on again. A start that shows nothing leaves the earlier dialog as the latest one,
 * which assertSame detects.
 */
package com.norvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RateUsTest extends AppTestBase {

    // back to the welcome screen and on to the menu again: the menu's next start
    private static preExamActivity startAgain(preExamActivity menu) throws Exception {
        return tapAndOpen(tapAndOpen(menu, R.id.backTXT), R.id.continueTxt);
    }

    private static Dialog rateDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void neverIsRememberedOnTheNextStart() throws Exception {
        preExamActivity menu = menu();
        Dialog first = rateDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.dismiss).performClick();

        startAgain(menu);
        // The same dialog as before means no new one was shown after never was chosen.
        assertSame(first, rateDialog());
    }

    @Test
    public void nextTimeComesBackWhenTheRunCountReachesSeven() throws Exception {
        preExamActivity menu = menu();
        Dialog first = rateDialog();
        first.findViewById(R.id.nextime).performClick();
        // Runs 2 to 6 show nothing, and the seventh start, after the loop, shows a new dialog.
        for (int run = 2; run < 7; run++) {
            menu = startAgain(menu);
            assertSame(first, rateDialog());
        }
        startAgain(menu);
        assertNotSame(first, rateDialog());
        assertTrue(rateDialog().isShowing());
    }

    @Test
    public void goRateOpensTheStorePage() throws Exception {
        menu();
        rateDialog().findViewById(R.id.goRate).performClick();
        Intent rate = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page is opened with a market URI that names the app's package.
        assertEquals("market://details?id=com.norvalio.app", rate.getDataString());
    }
}
