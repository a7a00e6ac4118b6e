package com.android.orca.cgifinance;

import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, login, home and menu jobs, from the app's start, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class StartJobsTest {
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    @Test
    public void vendeurLogsInAndReachesHomeWithMarkets() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        assertTrue(((TextView) home.findViewById(R.id.tv_username)).getText().toString().startsWith("Bonjour"));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.cgi).getVisibility());
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.sgb).getVisibility());
    }
}
