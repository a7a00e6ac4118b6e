/*
 * Runs under Robolectric with the back office started once on port 8089; only the barème test
 * talks to it, while the date tests work on java.util.Date values built locally. The barème test
 * must download both files and copy them to preferences before any getListBaremeMarche call,
 * because those calls read the cached JSON by preference key (vac_json, loa_ballon_json).
 */
package com.android.orca.cgifinance.utils;

import android.content.Context;
import android.os.Environment;

import com.android.orca.cgifinance.distant.CgiFinanceApi;
import com.android.orca.cgifinance.distant.GetBareme;
import com.android.orca.cgifinance.model.Bareme;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stub.backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The barème selection and the month arithmetic the pricing screens rest on. The barèmes are the stand-in's
 * files (data.json), fetched and cached in the "CGIFinance" preferences as the home screen's sync does it:
 * vac.json holds 1101 (10 000–500 000 €), 1102 (30 000–500 000 €), 1103 (20 000–300 000 €, Bénéteau and
 * Jeanneau only) for CGI and 2101, 2102 for SGB; loaballon.json holds 1701 (CGI, 15 000–250 000 €, new
 * motor boats of Quicksilver or Capelli only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class UtilsTest {
    @BeforeClass
    public static void backOffice() {
        BackOffice.start(8089);
    }

    @Test
    public void baremesKeptForTheBoatAndAmounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // External storage is reported mounted before the files are downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GetBareme urls = CgiFinanceApi.getInstance(context).getBareme("BO_STANDARD");
        Utils.DownloadFiles(urls.getVac(), "vac.json", null);
        Utils.DownloadFiles(urls.getLoaBallon(), "loaballon.json", null);
        Utils.saveFilesInPrefs(context);

        assertEquals(Arrays.asList(1101, 1102, 1103), ids(Utils.getListBaremeMarche(context, 1, "vac_json")));
        assertEquals(Arrays.asList(2101, 2102), ids(Utils.getListBaremeMarche(context, 2, "vac_json")));
        // The strings "null" and -1, 0, 0 apply no filter, giving the same list as the unfiltered
        // call above.
        assertEquals(Arrays.asList(1101, 1102, 1103),
                ids(Utils.getListBaremeMarche(context, 1, "vac_json", "null", "null", "null", -1, 0, 0)));
        // 40 000 € with 10 000 € down: 1103 is for other brands than Zodiac (4).
        assertEquals(Arrays.asList(1101, 1102),
                ids(Utils.getListBaremeMarche(context, 1, "vac_json", "BN", "BM", "4", 30000, 40000, 10000)));
        // A used boat of the other type, brand 1, keeps all three credit barèmes: state and type
        // do not filter them here, while the LOA Ballon checks below do.
        assertEquals(Arrays.asList(1101, 1102, 1103),
                ids(Utils.getListBaremeMarche(context, 1, "vac_json", "BO", "VO", "1", 30000, 40000, 10000)));
        // 25 000 € is below 1102's 30 000 €; 8 000 € is below every CGI credit.
        assertEquals(Arrays.asList(1101, 1103),
                ids(Utils.getListBaremeMarche(context, 1, "vac_json", "BN", "BM", "1", 20000, 25000, 5000)));
        assertEquals(Arrays.asList(),
                ids(Utils.getListBaremeMarche(context, 1, "vac_json", "BN", "BM", "1", 6000, 8000, 2000)));

        // 1701 is kept only when state, type and brand all fit; BO, VO and brand 1 each drop it in
        // turn.
        assertEquals(Arrays.asList(1701),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", "BN", "BM", "3", 30000, 40000, 10000)));
        assertEquals(Arrays.asList(),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", "BO", "BM", "3", 30000, 40000, 10000)));
        assertEquals(Arrays.asList(),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", "BN", "VO", "3", 30000, 40000, 10000)));
        assertEquals(Arrays.asList(),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", "BN", "BM", "1", 30000, 40000, 10000)));
        assertEquals(Arrays.asList(1701),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", "null", "null", "null", -1, 0, 0)));
        // Tarifications' form: price, apport in %, brand, state, type, financed amount.
        assertEquals(Arrays.asList(1701),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", 40000, 25, "8", "BN", "BM", 30000)));
        // 300 000 € with 25 % down finances 225 000 €, but the price is above 1701's 250 000 €
        // ceiling, so nothing is kept.
        assertEquals(Arrays.asList(),
                ids(Utils.getListBaremeMarche(context, 1, "loa_ballon_json", 300000, 25, "8", "BN", "BM", 225000)));
        // Market 2 has no LOA Ballon barème.
        assertEquals(Arrays.asList(), ids(Utils.getListBaremeMarche(context, 2, "loa_ballon_json")));
    }

    @Test
    public void palierDatesAddPeriodsInMonths() {
        // The third argument is periods per year, each of 12 / p months: 3 quarterly periods add 9
        // months, 3 half-years add 18, 5 annual periods add 60, and the year carries.
        assertEquals("8/2025", DateUtils.addMonthsToDate("11/2024", 3, 4));
        assertEquals("1/2025", DateUtils.addMonthsToDate("12/2024", 1, 12));
        assertEquals("12/2025", DateUtils.addMonthsToDate("12/2024", 12, 12));
        assertEquals("9/2026", DateUtils.addMonthsToDate("3/2025", 3, 2));
        assertEquals("6/2031", DateUtils.addMonthsToDate("6/2026", 5, 1));
    }

    @Test
    public void boatAgeInYearsAndMonths() {
        Date built = month(2020, 3);
        // The deprecated Date constructor takes years since 1900 and a zero-based month, so month
        // index 1 is the second month.
        Date today = new Date(2026 - 1900, 1, 15);
        assertEquals(5, DateUtils.getYearsBetweenDates(built, today));
        assertEquals(11, DateUtils.getMonthBetweenDates(built, today));
        // Whole months between the dates: 5 years and 11 months make 5 × 12 + 11 = 71.
        assertEquals(71, DateUtils.getMonthBetweenDatesSettings(built, today));

        assertEquals(4, DateUtils.getYearsBetweenDates(month(2022, 6), month(2026, 6)));
        assertEquals(0, DateUtils.getMonthBetweenDates(month(2022, 6), month(2026, 6)));
        assertEquals(48, DateUtils.getMonthBetweenDatesSettings(month(2022, 6), month(2026, 6)));
        // 47 months old keeps Locassurance, 48 loses it (SaisieDonnesActivity: age > 47).
        assertEquals(47, DateUtils.getMonthBetweenDatesSettings(month(2022, 7), new Date(2026 - 1900, 5, 30)));
        // The first of today's own month gives zero months.
        assertEquals(0, DateUtils.getMonthBetweenDatesSettings(month(2026, 2), today));
    }

    @Test
    public void constructionAndDeliveryMonthsAgainstToday() {
        Date today = new Date(2026 - 1900, 1, 15);
        // Only the month counts: a construction month after today's is later, the first of today's
        // month is not.
        assertTrue(DateUtils.isLaterThan(today, month(2026, 3)));
        assertFalse(DateUtils.isLaterThan(today, month(2026, 2)));
        assertFalse(DateUtils.isLaterThan(today, month(2025, 12)));
        assertTrue(DateUtils.isLaterThan(today, month(2027, 1)));

        assertTrue(DateUtils.isEarlierThanOrEqualToLivraison(today, month(2026, 1)));
        assertTrue(DateUtils.isEarlierThanOrEqualToLivraison(today, month(2025, 12)));
        // Delivery must fall in a month before today's; the first of today's month fails like any
        // later month.
        assertFalse(DateUtils.isEarlierThanOrEqualToLivraison(today, month(2026, 2)));
        assertFalse(DateUtils.isEarlierThanOrEqualToLivraison(today, month(2026, 9)));
    }

    /** The first day of the month, as the date dialogs build it. */
    private static Date month(int year, int month) {
        // Converts the 1-based month to Date's zero-based one.
        return new Date(year - 1900, month - 1, 1);
    }

    /**
     * Keeps the list order, so each assertion checks both which barèmes come back and their order.
     */
    private static List<Integer> ids(ArrayList<Bareme> baremes) {
        List<Integer> ids = new ArrayList<>();
        for (Bareme bareme : baremes) {
            ids.add(bareme.getXmlTarificationId());
        }
        return ids;
    }
}
