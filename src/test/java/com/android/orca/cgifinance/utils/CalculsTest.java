package com.android.orca.cgifinance.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The financial formulas the pricing screens rest on, against values worked out by hand:
 * 10 000 € at 1 % a period over 12 periods is paid by 10 000 × 0.01 / (1 − 1.01^−12) = 888.4879 a period.
 */
public class CalculsTest {

    @Test
    public void levelPaymentInArrearsAndInAdvance() {
        assertEquals(-888.4879, Calculs.calculVPM(0.01, 12, 10000, 0, 0), 1e-4);
        // In advance, each rent is discounted one period more: 888.4879 / 1.01.
        assertEquals(-879.6910, Calculs.calculVPM(0.01, 12, 10000, 0, 1), 1e-4);
        // A residual value of 1 000 € adds its discounted share: 1000 × 1.01^−12 × 0.01 / (1 − 1.01^−12).
        assertEquals(-888.4879 - 78.8488, Calculs.calculVPM(0.01, 12, 10000, 1000, 0), 1e-4);
        assertEquals(-1.0, Calculs.calculVPM(0.01, 12, 10000, 0, 2), 0);
    }

    @Test
    public void capitalAndMonthlyPaymentAreInverse() {
        // 12 % a year is 1 % a month; a first payment at 30 days carries no deferral.
        assertEquals(10000.0, Calculs.getCapital(12, 888.4878867834, 12, 0, 30), 1e-6);
        assertEquals(888.4879, Calculs.calculMensualiteAvecReport(10000, 12, 12, 30, 0), 1e-4);
        // A first payment at 60 days: one month of interest more, 10 000 × 1.01 financed.
        assertEquals(897.3728, Calculs.calculMensualiteAvecReport(10000, 12, 12, 60, 0), 1e-4);
    }

    @Test
    public void capitalOutstandingAfterSomePayments() {
        // 10 000 × 1.01^6 − 888.49 × (1.01^6 − 1) / 0.01, rounded to the cent.
        assertEquals(5149.20, Calculs.calculCRD_i(10000, 1, 6, 888.49), 1e-9);
        assertEquals(0.0, Calculs.calculCRD_i(10000, 1, 12, 888.4878867834), 1e-9);
        // For a lease the rent is paid in advance: after the first rent nothing has accrued.
        assertEquals(10000.0, Calculs.calculCRD_i_FOR_LOCATION(10000, 1, 1, 888.49), 1e-9);
    }

    @Test
    public void internalRateOfReturn() {
        // −1000 then +1100 one period later, each discounted from period 1: the rate is 10 %.
        double[] flows = {-1000, 1100};
        assertEquals(0.0, Calculs.NPV(0.1, flows, 2), 1e-9);
        assertEquals(0.1, Calculs.IRR(flows, 0.05, 2), 1e-6);
        // All flows of one sign have no rate.
        assertEquals(-1.0, Calculs.IRR(new double[]{100, 100}, 0.05, 2), 0);
    }

    @Test
    public void mechanicalBreakdownMonthlyAmount() {
        // 10 010 × 1.2 % / 12 = 10.01, and the majored option is half as much again.
        assertEquals(10.01, Calculs.calculMensualitePanneMecanique(10010, 0.012, false), 1e-9);
        assertEquals(15.015, Calculs.calculMensualitePanneMecanique(10010, 0.012, true), 1e-9);
    }
}
