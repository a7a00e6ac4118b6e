/*
 * Checks token handling through CgiFinanceApi calls made after an AppHost login. A stale token
 * must be replaced and the call still succeed, while a renewal that cannot succeed or a stopped
 * server must surface as MultipartUtility.CallException.
 */
package com.android.orca.cgifinance.distant;

import com.android.orca.cgifinance.AppHost;
import com.android.orca.cgifinance.Constants;
import com.android.orca.cgifinance.MaqueActivity;
import com.android.orca.cgifinance.model.Site;
import com.android.orca.cgifinance.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The transport under every back-office call: a refused token is renewed and the call replayed; failures throw. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MultipartUtilityTest {
    /**
     * Kept so the second test can stop the server and start it again.
     */
    private static BackOffice backOffice;

    @BeforeClass
    public static void backOffice() {
        backOffice = BackOffice.start(8089);
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallReplayed() throws Exception {
        MaqueActivity home = AppHost.login("rs.sud", "Sud2026!");
        // An unknown token makes the back office refuse getVendeur with 401.
        Constants.token = "jeton-expire";

        GetVendeurs vendeurs = CgiFinanceApi.getInstance(home).getVendeur("BO_STANDARD");

        // A new token replaced the stale one, and the replayed call returned vendeurs of the RS's
        // sites.
        assertNotEquals("jeton-expire", Constants.token);
        List<String> logins = new ArrayList<>();
        for (Site site : vendeurs.getmListSite()) {
            for (User user : site.getListUser()) {
                logins.add(user.getUserLogin());
            }
        }
        assertTrue(logins.toString(), logins.containsAll(java.util.Arrays.asList("vendeur.sud", "vendeur.cap", "super.nice")));
    }

    @Test
    public void refusedCallsThrowCallException() throws Exception {
        MaqueActivity home = AppHost.login("vendeur.sud", "Vente2026!");
        // A wrong saved password makes the renewal fail, so the token must stay unchanged.
        home.getSharedPreferences("CGIFinance", 0).edit().putString("password", "Ancien2025!").commit();
        Constants.token = "jeton-expire";
        try {
            CgiFinanceApi.getInstance(home).getVendeur("BO_STANDARD");
            fail("a token refused for good must throw");
        } catch (MultipartUtility.CallException e) {
            assertEquals("jeton-expire", Constants.token);
        }

        backOffice.stop();
        try {
            CgiFinanceApi.getInstance(home).getBareme("BO_STANDARD");
            fail("a network failure must throw");
        } catch (MultipartUtility.CallException e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        } finally {
            // Restarted in finally so later tests in this JVM find a server on 8089.
            backOffice = BackOffice.start(8089);
        }
    }
}
