package com.android.orca.cgifinance.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Classe ToolKit qui permet une utilisation general des conversion.
 * 
 */
public final class ToolKit {
    /**
     * Constante monnaie.
     */
    public static final String EURO = "\u20ac";
    /**
     * Constante %.
     */
    public static final String PERCENT = "%";
    /**
     * Constante retour a la ligne.
     */
    public static final String NEWLINE = "\n";
    /**
     * Constante retour a la ligne.
     */
    public static final String RNL = "\r\n";
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_X = 30;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_Y = 0;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_MENU_Y = 7;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_WIDTH = 42;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_HEIGHT = 42;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ICON_ADJUST = 5;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int INPUT_X = 184;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int INPUT_Y = 5;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int INPUT_ADJUST = 1;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ELEMENT_X = 6;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ELEMENT_Y = 2;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ELEMENT_ADJUST = 5;
    /**
     * Constante des positions de la ligne par resolutions.
     */
    public static final int ELEMENT_HEIGHT = 30;

    /**
     * convertion d'un String en int.
     * 
     * @param str
     *            String
     * @return int
     */
    public static int str2int(final String str) {

        // Null or unparsable input gives 0, so a real 0 cannot be told from an error. Surrounding
        // spaces also fail, e.g. " 5" gives 0.
        int ret = 0;

        try {
            ret = Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            ret = 0;
        } catch (final Exception e) {
            ret = 0;
        }

        return ret;
    }

    /**
     * convertion d'un int en String.
     * 
     * @param i
     *            int
     * @return String
     */
    public static String int2str(final int i) {

        return String.valueOf(i);
    }

    /**
     * convertion d'un String en double.
     * 
     * @param str
     *            String
     * @return double
     */
    public static double str2dbl(final String str) {

        // Null, empty or unparsable input gives 0. A comma decimal such as "1,5" also gives 0.
        double ret = 0;

        if (str != null && str.length() != 0) {
            try {
                ret = Double.parseDouble(str);
            } catch (final NumberFormatException nfe) {
                ret = 0;
            } catch (final Exception e) {
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * convertion d'un double en String tronqué à deux décimales.
     * 
     * @param dbl
     *            double
     * @return String
     */
    public static String dbl2str(final double dbl) {

        // Truncates and never rounds: 2.999 gives "2.99".
        return tronquerAff(Double.isNaN(dbl) || Double.isInfinite(dbl) ? String.valueOf(dbl)
                : BigDecimal.valueOf(dbl).toPlainString());
    }

    /**
     * round a double every time.
     * @param aum
     *            value
     * @return double
     */
    public static double roundDouble(final double aum) {

        // Adds 0.005 away from zero, then cuts the text after two decimals: 1.006 gives 1.01,
        // 1.004 gives 1.0, -1.006 gives -1.01. Zero stays 0.
        double ret = 0;

        String aumcent = "";
        String deche = "";
        int indexPoit = 0;

        try {
            if (aum > 0) {
                aumcent = BigDecimal.valueOf(aum + 0.005).toPlainString();
            } else if (aum < 0) {
                aumcent = BigDecimal.valueOf(aum - 0.005).toPlainString();
            } else {
                aumcent = "0.00";
            }

            indexPoit = aumcent.indexOf('.', 0) + 1;
            deche = aumcent.substring(indexPoit).concat("00");
            aumcent = aumcent.substring(0, (indexPoit - 1)) + "." + deche.substring(0, 2);

            ret = str2dbl(aumcent);
        } catch (final Exception e) {
            ret = 0;
        }

        return ret;
    }

    /**
     * round a double to decimals every time.
     * @param aum
     *            value
     * @param decimalPlace
     *            decimale place
     * @return double
     */
    public static double roundD(final double aum, final int decimalPlace) {

        // A negative place throws here. NaN or infinite values make BigDecimal throw inside the
        // try, and those return 0.
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bd;
        final double ret;

        try {
            // BigDecimal(double) keeps the exact binary value, so 2.675 at two places gives 2.67,
            // not 2.68.
            bd = new BigDecimal(aum);
            bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
            ret = bd.doubleValue();
        } catch (final Exception e) {
            return 0;
        }

        return ret;
    }

    /**
     * round a double every time.
     * @param aum 
     *            value
     * @param place 
     *            decimale place
     * @return double
     */
    public static double round(final double aum, final int place) {

        // place is a multiplier, not a digit count: round(1.239, 100) gives 1.23. floor goes
        // toward negative infinity, so round(-1.231, 100) gives -1.24. A place of 0 gives NaN.
        final double d = Math.floor(aum * place);
        return d / place;
    }
    /**
     * Tronquer une information.
     * 
     * @param aum
     *            valeur a tronquer
     * @return String
     */
    public static String tronquerAff(final String aum) {

        // Pads with zeros, then keeps two digits after the point without rounding: "5" gives
        // "5.00", "2.5" gives "2.50", "3.14159" gives "3.14".
        String retour = "";
        int i = aum.indexOf('.');

        if (i == -1) { // le . n'existe pas

            retour = aum.concat(".000");

        } else { // le . existe

            retour = aum.concat("000");
        }

        i = retour.indexOf('.');

        return retour.substring(0, i + 1 + 2);
    }

    /**
     * teste si la chaine est vide.
     * 
     * @param s
     *            String
     * @return boolean
     */
    public static boolean isEmpty(final String s) {
        // A blank string such as " " is not empty.
        if (s == null || s.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Transformation du premier caractère en majuscule.
     * 
     * @param chaine
     *            String
     * @return String
     */
    public static String firstuppercase(final String chaine) {
        // Throws on an empty or null string. Upper-casing uses the default locale.
        return chaine.substring(0, 1).toUpperCase() + chaine.substring(1);
    }

    /**
     * converti un enumeration en vector.
     * 
     * @param e
     *            enumeration
     * @return Vector
     */
    public static Vector enumToVector(final Enumeration e) {
        // A null enumeration yields a new empty vector, never null.
        final Vector vector = new Vector();
        if (e == null) {
            return vector;
        }
        while (e.hasMoreElements()) {
            vector.addElement(e.nextElement());
        }
        return vector;
    }

    /**
     * Ajout des espace pour que la valeur fasse 10 caractères.
     * 
     * @param valeur
     *            valeur
     * @return String
     */
    public static String formatValueTableauMail(final String valeur) {
        // Left-pads to exactly 10 characters. Longer values lose their leading characters, e.g.
        // "12345678901" gives "2345678901".
        final String ret = "          ".concat(valeur);
        return ret.substring(ret.length() - 10, ret.length());
    }

    /**
     * arrondi une valeur à deux chiffres.
     * 
     * @param valeur
     *            montant à arrondir
     * @return String
     */
    public static String formatNumberTo3(final double valeur) {

        // NaN gives "0.00".
        if (Double.isNaN(valeur)) {
            return "0.00";
        }

        // formatter
        DecimalFormat nf = null;
        String ret = "";

        // French symbols apply. The decimal comma is turned into a point below, but the locale's
        // grouping separator stays. Output always has two decimals, HALF_UP, e.g. 1234.567 gives
        // "1 234.57" with that separator.
        nf = (DecimalFormat) NumberFormat.getInstance(Locale.FRANCE);
        nf.applyPattern("###,###.00");
        nf.setRoundingMode(RoundingMode.HALF_UP);

        ret = nf.format(valeur).replace(",", ".");

        // The pattern has no required integer digit, so 0.5 formats as ".50" and -0.5 as "-.50".
        // The leading zero is restored below.
        int index = ret.indexOf(".");

        if (index == 0) {
            ret = "0" + ret;
        }

        if (ret.startsWith("-") && index == 1) {
            ret = "-0" + ret.substring(index, ret.length());
        }

        return ret;
    }

    /**
     * converti un number en double.
     * 
     * @param valeur
     *            montant à convertir
     * @return double
     */
    public static double formatStringToDouble(final String valeur) {
        Number res;
        double ret = 0.0;

        // Points become commas so "12.5" parses as 12.5 under French rules. Parsing stops at the
        // first unreadable character, e.g. "12.5abc" gives 12.5. Null or unparsable input gives
        // 0.0.
        if (valeur != null) {
            try {
                res = NumberFormat.getInstance(Locale.FRANCE).parse(valeur.replace(".", ","));
                ret = res.doubleValue();
            } catch (final Exception e) {
                try {
                    ret = Double.parseDouble(valeur);
                } catch (final Exception e1) {
                    ret = 0.0;
                }
            }
        }

        return ret;
    }

    /**
     * arrondi une valeur à trois décimales et la convertit en String.
     * 
     * @param valeur
     *            montant à convertir
     * @return String
     */
    public static String formatDecimalTo3(final double valeur) {

        // NaN gives "0.00", with two decimals unlike the padded results below.
        if (Double.isNaN(valeur)) {
            return "0.00";
        }

        // Rounded to three places, then padded to three decimals: 2.5 gives "2.500", 1.23456 gives
        // "1.235".
        String ret = String.valueOf(roundD(valeur, 3));

        int index = ret.indexOf(".");

        if (index == 0) {
            ret = "0" + ret;
        }

        String sub = ret.substring(index + 1, ret.length());

        if (sub.length() == 1) {
            ret = ret + "00";
        } else if (sub.length() == 2) {
            ret = ret + "0";
        }

        return ret;
    }
}
