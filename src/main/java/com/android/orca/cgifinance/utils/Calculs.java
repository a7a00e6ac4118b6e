/*
 * Static financing calculations for credit and leasing simulations: rents and balances from a
 * TaribatInputs record, step-payment (Palier) rebalancing, several rate solvers and
 * early-settlement amounts. taribat copies the caller's inputs into a new TaribatInputs, derives
 * HT amounts, the periodic rent and the step balances, and attaches Calcul_* records for display.
 * getTaribatWithDuree builds those inputs and sends ballon leases to getLoyerLOABallon instead.
 * The Palier helpers depend on call order: getTableauCoefficientPalier sets each step's
 * coefficient, which the merge and rebalance methods then read while mutating the shared list in
 * place.
 */
package com.android.orca.cgifinance.utils;

import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SimulationResultat;

import java.util.ArrayList;

public class Calculs {

    /**
     * Values compared against the typeFinancement arguments below; IS_LOA, IS_LOCASSURANCE and
     * IS_LOA_BALLON each change which formula or duration is used.
     */
    public final static int IS_CREDIT = 1;
    public final static int IS_LOA = 2;
    public final static int IS_LOCASSURANCE = 3;
    public final static int IS_LOA_BALLON=7;
    public final static int IS_CREDIT_ASSURANCE_PLAISANCE = 8;

    //TARIBAT
    public static Calculs.TaribatInputs taribat(TaribatInputs donneesTaribat, boolean arrondi, int type_financement, double tvaRate) {
        // Works on a fresh object so the caller's record is not modified; tvavr and tvafd are not
        // copied but derived just below. All rates here are already fractions, because the
        // TaribatInputs constructor divides percentages by 100.
        TaribatInputs taribatInputs = new Calculs.TaribatInputs();
        taribatInputs.pttc = donneesTaribat.pttc;
        taribatInputs.tvapa = donneesTaribat.tvapa;
        taribatInputs.l1ttc = donneesTaribat.l1ttc;
        taribatInputs.tval = donneesTaribat.tval;
        taribatInputs.dg = donneesTaribat.dg;
        taribatInputs.vrttc = donneesTaribat.vrttc;
        taribatInputs.fd = donneesTaribat.fd;
        taribatInputs.duree = donneesTaribat.duree;
        taribatInputs.periode = donneesTaribat.periode;
        taribatInputs.tx = donneesTaribat.tx;
        taribatInputs.dfp = donneesTaribat.dfp;
        taribatInputs.ddp = donneesTaribat.ddp;
        taribatInputs.txpl = donneesTaribat.txpl;

        // The residual value is taxed like the purchase price and the file fees like the rents.
        taribatInputs.tvavr = taribatInputs.tvapa;
        taribatInputs.tvafd = taribatInputs.tval;

        // HT amounts come from TTC as amount / (1 + rate); for example pttc 12000 with tvapa 0.20
        // gives pht 10000.
        taribatInputs.pht = taribatInputs.pttc / (taribatInputs.tvapa + 1.0D);
        taribatInputs.l1ht = taribatInputs.l1ttc / (taribatInputs.tval + 1.0D);
        taribatInputs.vrht = taribatInputs.vrttc / (taribatInputs.tvavr + 1.0D);

        // Amount actually financed: the HT price minus the HT first rent minus the deposit.
        taribatInputs.vp = taribatInputs.pht - taribatInputs.l1ht - taribatInputs.dg;

        taribatInputs.fdht = taribatInputs.fd / (taribatInputs.tvafd + 1.0D);

        // tx is an annual fraction and periode the number of periods per year, so 0.06 with 12
        // gives 0.005 per period.
        taribatInputs.txp = taribatInputs.tx / taribatInputs.periode;

        // Target final balance: the residual value HT net of the deposit, discounted by one
        // period.
        taribatInputs.crdf = (taribatInputs.vrht - taribatInputs.dg) / (taribatInputs.txp + 1.0D);

        // The HT file fees are added to the financed amount after one period of discounting.
        taribatInputs.crdinit = taribatInputs.vp + taribatInputs.fdht / (taribatInputs.txp + 1.0D);

        double modulo = Math.pow(taribatInputs.txp + 1.0D, taribatInputs.duree);

        // Level payment taking crdinit to crdf over duree periods: (C·q^n − F)·i / (q^n − 1). With
        // C 10000, F 0, i 0.005 and n 12, q^12 ≈ 1.061678 and t ≈ 860.66.
        double t = (taribatInputs.crdinit * modulo - taribatInputs.crdf) * taribatInputs.txp / (modulo - 1.0D);

        // In both branches the stored echeance ends as the HT payment t times (1 + tval), the rent
        // including tax.
        if (type_financement != Calculs.IS_LOA) {
            t *= taribatInputs.tval + 1.0D;
            taribatInputs.echeance = t * (taribatInputs.tvapa + 1.0D);
            taribatInputs.echeance = t;
        } else {

            taribatInputs.echeance = t * (taribatInputs.tval + 1.0D);
        }

        // Only the displayed payment is rounded to cents here; the later steps keep using the
        // unrounded echeance.
        taribatInputs.calcul_echeance = new Calcul_echeance(ToolKit.roundD(taribatInputs.echeance, 2), taribatInputs.crdinit, taribatInputs.txp, taribatInputs.duree, taribatInputs.tval, taribatInputs.crdf);

        // Balance after dfp periods: crdinit grown by q^dfp minus the HT payment's accumulated
        // value (q^dfp − 1)/txp. The HT payment is multiplied by 100, passed to
        // ToolKit.roundDouble and divided back by 100. When dfp is 0, as from getTaribatWithDuree,
        // the second term vanishes and the result equals crdinit.
        taribatInputs.crdfinpalier = taribatInputs.crdinit * Math.pow(taribatInputs.txp + 1.0D, taribatInputs.dfp) - ToolKit.roundDouble(taribatInputs.echeance / (taribatInputs.tval + 1.0D) * 100.0D) / 100.0D * (Math.pow(taribatInputs.txp + 1.0D, taribatInputs.dfp) - 1.0D) / taribatInputs.txp;

        taribatInputs.calcul_crd_fin_palier = new Calcul_crd_fin_palier(ToolKit.roundDouble(taribatInputs.crdfinpalier * 100.0D) / 100.0D, taribatInputs.crdinit, taribatInputs.echeance, taribatInputs.txp, taribatInputs.dfp, taribatInputs.tval);

        // Settlement amount: (step-end balance + deposit) × (1 + txpl + txp·4/3), then taxed at
        // the purchase-price rate.
        taribatInputs.decompte = (taribatInputs.crdfinpalier + taribatInputs.dg) * (taribatInputs.txpl + 1.0D + taribatInputs.txp * (4.0D / 3.0D)) * (taribatInputs.tvapa + 1.0D);

        // Arguments follow the constructor's order (penalty rate before period rate), which
        // differs from the field declaration order.
        taribatInputs.calcul_decompte = new Calcul_decompte(ToolKit.roundDouble(taribatInputs.decompte * 100.0D) / 100.0D, taribatInputs.crdfinpalier, taribatInputs.txpl, taribatInputs.txp, taribatInputs.dg, taribatInputs.tvapa);

        // Reverse of the step-end formula: the balance ddp periods earlier that, with the same HT
        // payment, reaches crdfinpalier. With ddp 0 it equals crdfinpalier.
        taribatInputs.crddebutpalier = (taribatInputs.crdfinpalier + ToolKit.roundDouble(taribatInputs.echeance / (taribatInputs.tval + 1.0D) * 100.0D) / 100.0D * (Math.pow(taribatInputs.txp + 1.0D, taribatInputs.ddp) - 1.0D) / taribatInputs.txp) * Math.pow(taribatInputs.txp + 1.0D, -taribatInputs.ddp);

        // crdfinpalier is stored as CRD_final; the result itself goes into Crd_debut_palier.
        taribatInputs.calcul_crd_debut_palier = new Calcul_crd_debut_palier(ToolKit.roundDouble(taribatInputs.crddebutpalier * 100.0D) / 100.0D, taribatInputs.crdfinpalier, taribatInputs.echeance, taribatInputs.txp, taribatInputs.ddp, taribatInputs.tval);

        // Rounding runs after every computation, so the results above come from unrounded values.
        // echeance, crdinit and txp on the record itself are left unrounded.
        if (arrondi) {
            taribatInputs.pttc = arrondir(taribatInputs.pttc);
            taribatInputs.l1ttc = arrondir(taribatInputs.l1ttc);
            taribatInputs.dg = arrondir(taribatInputs.dg);
            taribatInputs.vrttc = arrondir(taribatInputs.vrttc);
            taribatInputs.fd = arrondir(taribatInputs.fd);

            taribatInputs.pht = arrondir(taribatInputs.pht);
            taribatInputs.l1ht = arrondir(taribatInputs.l1ht);
            taribatInputs.vrht = arrondir(taribatInputs.vrht);
            taribatInputs.vp = arrondir(taribatInputs.vp);
            taribatInputs.fdht = arrondir(taribatInputs.fdht);

            taribatInputs.calcul_echeance.CRDF = arrondir(taribatInputs.calcul_echeance.CRDF);
            taribatInputs.calcul_echeance.CRD_initial = arrondir(taribatInputs.calcul_echeance.CRD_initial);

            taribatInputs.calcul_crd_fin_palier.CRD_initial = arrondir(taribatInputs.calcul_crd_fin_palier.CRD_initial);
            taribatInputs.calcul_crd_fin_palier.Echeance = arrondir(taribatInputs.calcul_crd_fin_palier.Echeance);

            taribatInputs.calcul_decompte.Crd_fin_palier = arrondir(taribatInputs.calcul_decompte.Crd_fin_palier);
            taribatInputs.calcul_decompte.DG = arrondir(taribatInputs.calcul_decompte.DG);

            taribatInputs.calcul_crd_debut_palier.CRD_final = arrondir(taribatInputs.calcul_crd_debut_palier.CRD_final);
            taribatInputs.calcul_crd_debut_palier.Echeance = arrondir(taribatInputs.calcul_crd_debut_palier.Echeance);
        }

        return taribatInputs;
    }

    /**
     * Builds inputs with rates given in percent and no step positions or penalty (dfp, ddp and
     * txpl are 0). mAssurancePremierLoyer is passed as the first rent l1ttc.
     */
    public static TaribatInputs getTaribatWithDuree(double mPrixVenteTTC, int mDuree, double mTauxFin, double mPrixVRTTC, double mTauxTVAMiseSurVehicule, double mTauxTVALoyer, double mAssurancePremierLoyer, double mDepotDeGarantie, double mFraisDossier, double mTypeDePeriode, int typeFinancement, double mTauxPenalite) {
        TaribatInputs carnet = null;
        // LOA and location-assurance compute over mDuree − 1 periods; credit and ballon leases use
        // the full mDuree.
        if (!(typeFinancement == IS_LOA || typeFinancement == IS_LOCASSURANCE)) {
            carnet = new TaribatInputs(mPrixVenteTTC, mTauxTVAMiseSurVehicule, mAssurancePremierLoyer, mTauxTVALoyer, mDepotDeGarantie, mPrixVRTTC, mFraisDossier, mDuree, mTypeDePeriode, mTauxFin, 0, 0, 0);
        } else {
            carnet = new TaribatInputs(mPrixVenteTTC, mTauxTVAMiseSurVehicule, mAssurancePremierLoyer, mTauxTVALoyer, mDepotDeGarantie, mPrixVRTTC, mFraisDossier, mDuree - 1, mTypeDePeriode, mTauxFin, 0, 0, 0);
        }
        // The ballon path mutates carnet directly instead of copying it, so tvavr and tvafd must
        // be set here. It leaves the calcul_* records null and fills only fdht, txp and echeance.
        if(typeFinancement == IS_LOA_BALLON){
            carnet.tvavr = carnet.tvapa;
            carnet.tvafd = carnet.tval;
            carnet =  getLoyerLOABallon(carnet);
        }else {
            carnet = taribat(carnet, false, typeFinancement, mTauxPenalite);
        }
        return carnet;
    }

    /**
     * Shared two-decimal rounding via ToolKit.roundD, used for all displayed amounts in this
     * class.
     */
    public static double arrondir(double x) {
        return ToolKit.roundD(x, 2);
    }

    //Fin TARIBAT
    //CALCUL MENSUALITE D'UN CREDIT
    //Création d'un Tag pour faire le palier
    public static class Tag_PALIER {
        public double num_palier;
        public int duree;
        public double mens_saisie;
        public double taux;

        public Tag_PALIER(double PALIER, int DUREE, double MENS, double TAUX) {
            num_palier = PALIER;
            duree = DUREE;
            mens_saisie = MENS;
            taux = TAUX;
        }
    }

    //Tableau de tous les montants
    public static double calculPaliers(ArrayList<Integer> duree, ArrayList<Double> loyer, double taux, double montantFinance, int typeFinancement, int numberOfPaliers) {
        // Mensualité du dernier palier est donnée par la fonction calculMensualite_dernierPalier ;

        // Déclaration des variables à appeller à chaque fois pour calculer la mensualite dernier palier
        ArrayList<Tag_PALIER> tPALIER = new ArrayList();
        ArrayList<Calculs.Tag_PALIER> tableau_paliers = new ArrayList();
        int i = 0;
        // montant carries the outstanding balance from step to step. Every step but the last
        // replays its entered payment month by month. The last step's payment is then the annuity
        // that clears what is left over its own duration.
        double montant = montantFinance, mens_dernier_palier = 0;
        // Annual percentage to monthly fraction: 6 becomes 0.005.
        double txpalier = taux / 1200.0D;

        for (i = 0; i < numberOfPaliers; i++) {

            // duree needs numberOfPaliers entries and loyer at least numberOfPaliers − 1. With
            // numberOfPaliers 0, calculMensualite_dernierPalier calls duree.get(-1) and throws.
            if (i < numberOfPaliers - 1) {
                tPALIER.add(new Tag_PALIER((double) i, duree.get(i).intValue(), loyer.get(i).doubleValue(), taux));
                tPALIER.get(i).duree = ((duree.get(i)));
                tPALIER.get(i).mens_saisie = (loyer.get(i));
                // The balance is put to cents before each step and again after it, so cent
                // rounding accumulates across steps exactly as in the month-by-month replay.
                montant = ToolKit.roundD(calcul_encours_fin_groupe_palier(txpalier, ToolKit.roundD(montant, 2), duree.get(i), 30, loyer.get(i)), 2);

            } else {
                // The last step gets payment 0 here because its payment is the value being solved
                // for.
                tPALIER.add(new Tag_PALIER((double) numberOfPaliers, duree.get(i).intValue(), 0, taux));
                tPALIER.get(i).duree = (duree.get(i));
            }
            tableau_paliers.add(tPALIER.get(i));
        }

        mens_dernier_palier = calculMensualite_dernierPalier(montantFinance, typeFinancement, numberOfPaliers, duree, taux, montant);

        // Truncates toward negative infinity to the cent, so 123.459 gives 123.45.
        return Math.floor(mens_dernier_palier * 100) / 100;
    }

    //FIN CALCUL MENSUALITE D'UN CREDIT
    /**
     * FONCTION POUR CALCULER UN CRD i connaissant le taux, l'echeance le nombre Renvoi un CRD i
     *
     * @param CRD_initial montant initial à financer ou les crdi intermédiaires
     * @param taux        taux général pour financer les biens
     */
    public static double calculCRD_i(double CRD_initial, double taux, double nombre, double loyer) {
        // taux is a per-period percentage. Balance after nombre payments is C·q^n − L·(q^n − 1)/i.
        // For example C 1000, taux 1, n 2 and L 100 give 1020.10 − 201 = 819.10. A taux of 0
        // yields 0/0, which is NaN.
        double CRDi = 0.0D;
        double taux_i = taux / 100.0D;
        CRDi = CRD_initial * Math.pow(1 + taux_i, nombre) - loyer * ((Math.pow(1 + taux_i, nombre) - 1.0D) / taux_i);
        // Adds half a cent, narrows the cent value to float and floors it, giving half-up rounding
        // to two decimals.
        return Math.floor((float) (CRDi * 100 + 0.5d)) / 100;
    }

    ;

    /**
     * Fonction permettant de calculer l'echeance :
     *
     * @param echeance_sans_tax l'échéance TTC
     * @param taux              taux général pour financer les biens
     */
    public static double calculEcheance_CRDi(double echeance_sans_tax, double CRD_initial, double taux, double nombre) {
        // Same level-payment formula as taribat's: echeance_sans_tax is used as the balance left
        // after nombre periods, and taux is a percentage.
        double calculEcheance_CRD = 0.0D;
        double taux_i = taux / 100.0D;
        calculEcheance_CRD = (CRD_initial * Math.pow(1 + taux_i, nombre) - echeance_sans_tax) * (taux_i / (Math.pow(1 + taux_i, nombre) - 1.0D));
        return calculEcheance_CRD;
    }

    ;

    //Fonction pour calculer chaque coefficient
    public static double calculCoefficientPalier(double taux, double nombre, double nombre_i) {
        // Here taux is already a fraction. The accumulated value of 1 per period over nombre
        // periods is compounded further by nombre_i periods. With taux 0.01, nombre 2 and nombre_i
        // 1, the result is 2.01 × 1.01 = 2.0301.
        double coefficient = (Math.pow(1 + taux, nombre) - 1.0D) / taux * Math.pow(1 + taux, nombre_i);
        return coefficient;
    }

    //Fonction qui permet de tronquer à dernier palier
    public static void getTableauCoefficientPalier(ArrayList<Palier> tableau_paliers, int nombre, double taux, boolean tab) {
        // tab est un bouleén qui indique si on a un tableau_des loayers par palier ou des loyers sans palier
        double cumul = 0, taux_i = taux / 100.0D;
        int nombre_i = nombre - (tab ? 1 : 0);

        /**
         La fonction fait le tronquage à chaque palier jusqu'à obtenir le premier palier
         Aalors on arrete sinon on continue la boucle jusqu'à avoir le premier palier de la simulation
         *
         */
        for (int i = tableau_paliers.size() - 1; i > -1; i--) {
            Palier p = tableau_paliers.get(i);
            // The exponent nombre_i − (nombre_i − cumul) reduces to cumul. For steps of 12 and 24
            // months at 1 %, the last step gets (1.01^24 − 1)/0.01 and the first gets (1.01^12 −
            // 1)/0.01 × 1.01^24.
            p.setCoefficient(calculCoefficientPalier(taux_i, p.getDureePalier(), nombre_i - (nombre_i - cumul)));
            cumul += p.getDureePalier();
        }
    }

    /**
     * Reads coefficients already set by getTableauCoefficientPalier.
     */
    public static double calculDeltaEcheanceEsclave(ArrayList<Palier> tableau_paliers, double delta) {
        double de_ = 0;

        double sommeMaître = 0, sommeEsclave = 0;
        int i = 0;
        for (i = 0; i < tableau_paliers.size(); i++) {
            Palier pall = tableau_paliers.get(i);
            if (pall.isMaitre()) sommeMaître = sommeMaître + pall.getCoefficient();
            else sommeEsclave = sommeEsclave + pall.getCoefficient();
        }

        // Change for each slave payment that offsets a change of delta on every master payment
        // while keeping the total end value. Master sum 10, slave sum 20 and delta 5 give −2.5.
        // Without slave steps this divides by zero.
        de_ = (sommeMaître * delta * -1) / sommeEsclave;
        return de_;
    }

    /**
     * Fonction qui fusionne deux paliers en utilisant le tableau de tous les paliers créés
     *
     * @param first_palier       Premier palier utilisé pour la fusion
     * @param second_palier      Deuxieme palier utilisé pour la fusion
     * @param tableau_de_paliers Le tableau des paliers
     * @return Retourne un tableau des paliers qui est la fusion des deux premiers paliers passés en paramètre de la fonction
     */
    public static ArrayList<Palier> fusionner2Paliers(Palier first_palier, Palier second_palier, ArrayList<Palier> tableau_de_paliers, double taux) {
        // taux is a percentage; coefficients on both steps must be current.
        double taux_i = taux / 100.0D;
        double tot_loyer = 0;
        int index_first_palier = tableau_de_paliers.indexOf(first_palier);
        int index_second_palier;
        // One past the second step, so the loop sums the months of every step that follows it.
        index_second_palier = tableau_de_paliers.indexOf(second_palier) + 1;
        double nombre_paliers_suivants = 0;
        for (int i = index_second_palier; i < tableau_de_paliers.size(); i++) {
            nombre_paliers_suivants += tableau_de_paliers.get(i).getDureePalier();
        }
        // tot_loyer is the end-of-schedule value of both steps' payments. cfe is the value of 1
        // per period over their combined duration, compounded over the later months. lyr is the
        // level payment of equal value.
        tot_loyer = first_palier.getMensualitePalier() * first_palier.getCoefficient() + second_palier.getMensualitePalier() * second_palier.getCoefficient();
        double cfe = (Math.pow(1 + taux_i, nombre_paliers_suivants) * ((Math.pow(1 + taux_i, (first_palier.getDureePalier() + second_palier.getDureePalier())) - 1.0D) / taux_i));
        double lyr = tot_loyer / cfe;

        // The merged step keeps the first step's start date and the second's end date. The list is
        // changed in place and returned as the same object.
        tableau_de_paliers.set(index_first_palier, new Palier(first_palier.getDureePalier() + second_palier.getDureePalier(), lyr, 0, first_palier.getDateDebutPalier(), second_palier.getDateFinPalier(), false, false, 0, 0, 0, 0, 0, tableau_de_paliers, 0, 0, 0, false));

        tableau_de_paliers.remove(second_palier);
        return tableau_de_paliers;
    }

    /**
     * The Palier objects still hold their old coefficients; LYR holds the new ones by list index.
     */
    public static ArrayList<Palier> changeEcheanceApresModificationDuree(Palier first_palier, Palier second_palier, ArrayList<Palier> tableau_de_paliers, ArrayList<Double> LYR) {
        int index_first_palier = tableau_de_paliers.indexOf(first_palier);
        int index_second_palier = tableau_de_paliers.indexOf(second_palier);
        //on récupère les coefficients qui sont encore les anciens et ceux qui viennent d'être changés

        double coef_first = first_palier.getCoefficient();
        double coef_pr_first = LYR.get(index_first_palier);

        double coef_second = second_palier.getCoefficient();
        double coef_pr_sc = LYR.get(index_second_palier);

        if (first_palier.isSelectedPalierFixe()) {
            // A fixed first payment keeps its amount; the second is resolved so the total end
            // value m1·c1 + m2·c2 stays the same under the new coefficients.
            second_palier.setMensualitePalier((first_palier.getMensualitePalier() * (coef_first - coef_pr_first) + second_palier.getMensualitePalier() * coef_second) / (coef_pr_sc));
            return tableau_de_paliers;
        } else if (second_palier.isSelectedPalierFixe()) {
            first_palier.setMensualitePalier((second_palier.getMensualitePalier() * (coef_second - coef_pr_sc) + first_palier.getMensualitePalier() * coef_first) / coef_pr_first);
            return tableau_de_paliers;
        } else if (first_palier.isSelectedPalierFixe() || second_palier.isSelectedPalierFixe()) {
            return null;
        } else {
            if (first_palier.getMensualitePalier() == second_palier.getMensualitePalier())
                return tableau_de_paliers;

            // Neither payment is fixed. Shifting x from the second payment to the first keeps the
            // total value when x·(c1' − c2') = m1·(c1 − c1') + m2·(c2 − c2'). This is change2;
            // equal new coefficients would divide by zero.
            double nonderangement = first_palier.getMensualitePalier() * (coef_first - coef_pr_first) + second_palier.getMensualitePalier() * (coef_second - coef_pr_sc);

            double change2 = ((nonderangement) / (coef_pr_first - coef_pr_sc));

            first_palier.setMensualitePalier(first_palier.getMensualitePalier() + change2);
            second_palier.setMensualitePalier(second_palier.getMensualitePalier() - change2);

            return tableau_de_paliers;
        }

    }


    /**
     * taux is a per-period fraction. The balance is rolled forward once per period, grows by the
     * rate, loses the payment, and is kept to cents between periods. Montant 1000, taux 0.01 and
     * loyer 100 give 910 then 819.10. With nombre_groupe_palier 0 the loop never runs and 0.0 is
     * returned, not montant.
     */
    public static double calcul_encours_fin_groupe_palier(double taux, double montant, int nombre_groupe_palier, double jour_palier_en_mois, double loyer) {
        double montant_sort = 0.0D;
        double taux_mensuel = taux;
        for (int i = 0; i < nombre_groupe_palier; i++) {
            montant_sort = montant * (1 + taux_mensuel) - loyer;
            montant = arrondir(montant_sort);
        }
        return montant_sort;
    }

    public static double calculMensualite_dernierPalier(double montantInitial, int typeFinancement, int numberOfPaliers, ArrayList<Integer> duree, double taux, double crd) {
        double mensualite = 0.0D;
        double d = duree.get(numberOfPaliers - 1);
        double taux_prtq = taux / 1200;
        // Annuity payment clearing crd over d months at taux/1200: crd·i / (1 − (1 + i)^−d). With
        // crd 10000, taux 6 and d 12 this gives about 860.66; a taux of 0 gives NaN.
        mensualite = crd * (taux_prtq / (1 - Math.pow(1 + taux_prtq, d * -1.0D)));
        return mensualite;
    }

    //CALCUL ASSURANCE
    //CRD Annuel maximum de la 1ère année pour la localcatrice
    public static class RetourAssurance {
        public String prixTotal;
        public String prixDivers;
        public String tna;
        public double mensualite, prix_veh_ttc, plm_ttc, baseLocative;
        public float apport;
        public double crd_annuel_premiere_annee, crd_annuel, montantVR, montantLoyer1, montantDG, montantBateau, montantCredit, montantFinance;
        public String taux, tauxVR, tauxLoyer1, tauxDG;
        public double echeance_ttc, tva, tauxLoyerMajore;
        public int duree;

    }

    public static RetourAssurance calculAssurance(double prixBateauEchanceLoyer, double prixMensualité, double duree, double depGar, double tauxdepGar) {
        RetourAssurance assurance = new RetourAssurance();

        // Mapping used below: the rate goes to taux, prixMensualité to montantBateau, duree to
        // mensualite, depGar (narrowed to float) to apport and tauxdepGar to
        // crd_annuel_premiere_annee.
        assurance.taux = String.valueOf(prixBateauEchanceLoyer);
        assurance.montantBateau = prixMensualité;
        assurance.mensualite = duree;
        assurance.apport = (float) depGar;
        assurance.crd_annuel_premiere_annee = tauxdepGar;

        assurance.echeance_ttc = 0d;
        assurance.baseLocative = 0d;
        assurance.plm_ttc = 0d;
        assurance.crd_annuel = 0d;
        assurance.prix_veh_ttc = 0d;

        //formules
        prixBateauEchanceLoyer /= 100;
        double m_1 = assurance.mensualite * prixBateauEchanceLoyer;
        double p = assurance.montantBateau - (double) assurance.apport;
        double m_2 = assurance.crd_annuel_premiere_annee * prixBateauEchanceLoyer;
        double m_3 = assurance.montantBateau * prixBateauEchanceLoyer;
        double m_plm = (assurance.montantBateau - assurance.apport);

        assurance.echeance_ttc = ToolKit.roundDouble(m_1 * 100) / 100.0;
        assurance.baseLocative = ToolKit.roundDouble(p * prixBateauEchanceLoyer * 100) / 100.0;
        assurance.crd_annuel = ToolKit.roundDouble(m_2 * 100) / 100.0;
        assurance.prix_veh_ttc = ToolKit.roundDouble(m_3 * 100) / 100.0;
        assurance.plm_ttc = ToolKit.roundDouble(m_plm * prixBateauEchanceLoyer * 100) / 100.0;

        return assurance;
    }

    //CALCUL TAEG
    public static double calculTAEG(double montantInitial, double mesualités, ArrayList<Double> loyerTable) {
        // Cash-flow list for getTAEG: index 0 is the initial amount, then one entry per period
        // from loyerTable. loyerTable needs at least mesualités entries.
        ArrayList<Double> arrayList = new ArrayList();

        arrayList.add(montantInitial);
        for (int i = 0; i < mesualités; i++) {
            arrayList.add(loyerTable.get(i));
        }
        // 1e-8 is the starting rate for the Newton iteration in getTri.
        double taegResultat = getTAEG(mesualités, 0.00000001D, arrayList);

        return taegResultat;
    }

    public static double getTAEG(double duree, double taux, ArrayList<Double> arrayList) {
        double taegResultat;
        // getTri returns a per-period rate in percent. It is annualised as (1 + tri/100)^12 − 1,
        // so 0.5 gives 1.005^12 − 1 ≈ 0.061678, which becomes 6.1678 after the × 100.
        double tri = getTri(duree, taux, arrayList);

        if (tri == 0.0D)
            taegResultat = 0.0D;
        else
            taegResultat = (Math.pow(1 + tri / 100.0, 12) - 1);

        taegResultat *= 100;

        return taegResultat;
    }

    /**
     * Newton's method on f(r) = Σ VAL[n]/(1 + r)^n − VAL[0], starting from taux. It stops when the
     * step |f/f'| is at most 1e-6 or after 1000 steps; both count as found. A zero derivative
     * stops it unfound, and the result is then 0.
     */
    public static double getTri(double duree, double taux, ArrayList<Double> arrayList) {
        boolean findTri = false;
        double resultat = 0.0D;
        double i = 0.0D;

        /**
         INITIALISATION
         */
        i = 0.0;

        /**
         BOUCLE  DE CALCUL
         */
        boolean continuerBoucle = true;
        while (continuerBoucle) {
            // duree + 1 is passed so the sums cover list indices 1 through duree.
            double f_x = calculValeurFonction(arrayList, duree + 1.0D, taux);
            double f_prime_x = calculValeurDerivee(arrayList, duree + 1.0D, taux);

            if (f_prime_x == 0.0D) {
                continuerBoucle = false;
            } else {
                double ratio = f_x / f_prime_x;
                if (Math.abs(ratio) <= 0.000001D || i >= 1000.0D) {
                    continuerBoucle = false;
                    findTri = true;
                } else {
                    taux -= ratio;
                    i++;
                }
            }
        }

        if (findTri)
            resultat = taux * 100.0D;

        // The rate becomes a percentage, multiplied by 100000, passed through ToolKit.roundDouble
        // and divided back.
        resultat = (ToolKit.roundDouble(resultat * 100000) / 100000.0);
        return resultat;
    }

    /**
     * fonction pour calculer la valeur de f(x), fx représente la somme des flux actualisés
     */
    public static double calculValeurFonction(ArrayList<Double> VAL, double nombre_de_paiement, double r) {
        // Index 0 is the initial amount; each later flow is discounted by (1 + r)^n. For [100, 55,
        // 55] at r 0.05: 52.381 + 49.887 − 100 ≈ 2.268.
        double inv_1_r = 1.0D / (r + 1.0D);
        double valeur = 0.0D;
        int n = 1;
        while (n < nombre_de_paiement) {
            valeur += VAL.get(n) * Math.pow(inv_1_r, n);
            n++;
        }
        return valeur - VAL.get(0);
    }

    /**
     * fonction calcule la valeur de la dérivée de f par rapport à r
     */
    public static double calculValeurDerivee(ArrayList<Double> tableau_d_annuite, double nombre_de_paiement, double r) {
        // Term by term, the derivative of v·(1 + r)^−n is −n·v·(1 + r)^−(n+1); the constant VAL[0]
        // drops out.
        double inv_1_r = 1.0D / (r + 1.0D);
        double valeur = 0.0D;
        for (int n = 1; n < nombre_de_paiement; n++) {
            valeur += (double) tableau_d_annuite.get(n) * n * Math.pow(inv_1_r, n + 1);
        }
        return valeur * -1;
    }

    //Calcul du taux initial
    public static double calculTAEA(double taux, double taux_frais_dossier) {
        // Both rates are taken to three decimals through ToolKit.roundDouble before subtracting,
        // and the difference to two decimals.
        double taux_nominal = ToolKit.roundDouble(taux * 1000.0) / 1000.0;
        double frais = ToolKit.roundDouble(taux_frais_dossier * 1000.0) / 1000.0;
        double tNa = ToolKit.roundDouble((taux_nominal - frais) * 100.0) / 100.0;
        return tNa;
    }

    //CALCUL DU TAUX NOMINAL "TAEA"

    public static double calculTauxNominal(double mensualite, double duree, double montant_finance, double taux, double echeance) {
        // Two fixed probe rates bracket the search: Taux_Mensuel equals Taux − 1, Taux_Inf_Mensuel
        // equals Taux_Inf − 1, and 0.0249916… below is their difference.
        double Taux = 1.025D;
        double Taux_Inf = 1.0000083333333334D;
        double Taux_Mensuel = 0.024999999999999998D;
        double Taux_Inf_Mensuel = 8.333333333333334E-6D;
        // echeance is in days. At 30 the exponent equals duree, and g(i) =
        // q^exposant·i·duree/(q^duree − 1) is duree times the ordinary annuity factor.
        double exposant = echeance / 30 - 1 + duree;

        // Target ratio of total payments to principal; the payment is first truncated to the cent.
        double limite_sup = Math.floor(mensualite * 100) / 100 * duree / montant_finance;

        double alpha = Math.pow(Taux, exposant) * Taux_Mensuel * duree / (Math.pow(Taux, duree) - 1.0D);
        double beta = Math.pow(Taux_Inf, exposant) * Taux_Inf_Mensuel * duree / (Math.pow(Taux_Inf, duree) - 1.0D);
        // gamma is the slope of the chord between the two probes. The first estimate is the rate
        // where that chord meets the target, times 12 to annualise.
        double gamma = (alpha - beta) / 0.024991666666666666D;
        double impact_assurance = (limite_sup - (beta - Taux_Inf_Mensuel * gamma)) * 12.0D / gamma;

        // affinage par sécantes successives
        int i = 1;
        // Nine secant steps, each using the chord from the fixed upper probe (Taux_Mensuel, alpha)
        // to the current estimate. No convergence test; the result is an annual fraction returned
        // as a percentage.
        while (i < 10) {
            double Taux_Nominal_Mensuel = impact_assurance / 12.0D;
            double base = Taux_Nominal_Mensuel + 1.0D;
            double delta = Math.pow(base, exposant) * Taux_Nominal_Mensuel * duree / (Math.pow(base, duree) - 1.0D);
            double pente = (alpha - delta) / (Taux_Mensuel - Taux_Nominal_Mensuel);
            impact_assurance = (limite_sup - (delta - Taux_Nominal_Mensuel * pente)) * 12.0D / pente;
            i++;
        }
        return impact_assurance * 100.0D;
    }

    //FOR LOCATION
    public static double calculTPEG(double taux_nominal, double pret_pret_immobilier, double montant_agt_calcul, double montant, double echeance, double mensualites) {
        double tPEG = 0.0D;
        double montant_du_credit = 0.0D;
        double taux_nominal_assurance = 0.0D;

        // The financed amount is discounted by one month at the nominal rate, cents taken via
        // ToolKit.roundDouble, and then removed from the base passed to calculTauxNominal.
        montant_du_credit = ToolKit.roundDouble(pret_pret_immobilier / (1.0D + taux_nominal / 1200.0D) * 100) / 100.0;

        montant_agt_calcul = montant_agt_calcul - montant_du_credit;

        // calculTauxNominal takes (payment, duration, …), so montant is the payment and
        // mensualites the number of months.
        taux_nominal_assurance = calculTauxNominal(montant, mensualites, montant_agt_calcul, taux_nominal, echeance);

        // Truncates to three decimals: 5.12349 becomes 5.123. A zero pret_pret_immobilier ignores
        // this and returns the nominal rate.
        tPEG = Math.floor(taux_nominal_assurance * 1000) / 1000;
        if (pret_pret_immobilier == 0.0D) {
            tPEG = taux_nominal;
        }
        return tPEG;
    }

    public static double calculTAEG2(double tPEG, double pret_pret_immobilier, double montant_agt_calcul, double montant, double echeance, double mensualites) {
        double TAEG2 = 0.0D;
        tPEG = calculTPEG(tPEG, pret_pret_immobilier, montant_agt_calcul, montant, echeance, mensualites);

        // Annual percentage to monthly, compounded over 12 months: 6 gives 1.005^12 − 1 ≈
        // 0.0616778, which then goes through two rounding passes, three decimals and then two.
        TAEG2 = Math.pow((tPEG / 1200 + 1), 12) - 1;
        TAEG2 = ToolKit.roundDouble(TAEG2 * 100 * 1000) / 1000.0;

        TAEG2 = ToolKit.roundDouble(TAEG2 * 100) / 100.0;
        return TAEG2;
    }

    // Calcul valeur de loyer anticipé ou echu
    public static double calculVPM(double taux, double nombre_de_loyer, double montantFinance, double VR, double loyer_variable) {
        double loyer = 0.0D;
        double tmp = 0.0D;
        boolean calcul_possible = true;

        if ((loyer_variable > 1.0D) || (loyer_variable < 0.0D)) {
            loyer = -1.0D;
            calcul_possible = false;
        }
        if (calcul_possible) {
            tmp = Math.pow(1 + taux, -nombre_de_loyer);
            // A zero rate makes tmp exactly 1, and 0 is returned instead of dividing by zero.
            if (1.0D - tmp == 0.0D) {
                loyer = 0.0D;
            } else {
                loyer = -((montantFinance + VR * tmp) * taux / (1.0D - tmp) / (1.0D + taux * loyer_variable));
            }
        }
        return loyer;
    }

    /**
     * Calcul durée obtenu à partir des mensualités, prix_bateau_echange_loyer du bien, taux de
     * financement, DGR
     */
    public static int getDuree(double loyer, double montant_finance, double taux, double vr, double echeance) {
        // taux is an annual percentage; loyer_variable here is the monthly growth factor 1 +
        // taux/12.
        taux = taux / 100;

        double loyer_variable = 1 + taux / 12;
        // Deferral in whole months from a delay in days: 30 gives 0 and 60 gives 1.
        int duree = (int) (echeance / 30 - 1);
        double dureeEstimee = 0.0D;
        double tmp = montant_finance - (loyer * Math.pow(loyer_variable, duree) + vr / loyer_variable) * taux / 12;
        // Solves q^n = montant/tmp for n, truncated toward zero by the int cast. If tmp is
        // negative or the rate is 0 the log ratio is NaN, and the cast gives 0.
        dureeEstimee = Math.log(montant_finance / tmp) / Math.log(loyer_variable);
        return (int) dureeEstimee;
    }

    //Calcul Capital finance

    public static double getCapital(int nombre, double loyer, double taux, double VR, double echeance) {
        double r = taux / 1200.0D;
        double capital = 0.0D;
        // taux is an annual percentage. The ordinary annuity factor is divided by the deferral
        // growth q^(echeance/30 − 1) plus the discounted residual. echeance is a double here, so
        // the exponent may be fractional.
        capital = loyer * ((1.0D - Math.pow(1 + r, -nombre)) / r) / (Math.pow(1 + r, echeance / 30 - 1) + VR / (1 + r));

        return capital;
    }

    public static double calculMensualiteAvecReport(double capital, int nombre, double taux, int echeance, double VR) {
        double r = taux / 1200.0D;
        double mensualite = 0.0D;
        // echeance is an int, so echeance / 30 is integer division: 45 days gives exponent 0. With
        // capital 10000, taux 6, echeance 30, VR 0 and nombre 12 the payment is about 860.66.
        double tmp = capital * Math.pow(1 + r, echeance / 30 - 1) + VR / (1 + r);
        double diviseur = 1.0D - Math.pow(1 + r, -nombre);
        // A zero rate or zero nombre makes the divisor 0, and 0 is returned.
        if (diviseur != 0.0D)
            mensualite = tmp * (r / diviseur);
        return mensualite;
    }

    // Fonction pour calculer le TAEG
    public static double TAUX_EXCEL(double nombre, double loyer, double montant, double VR, double loyer_variable, double taux_tilde) {
        double taux = 0.01D;
        double r = 0.0D;
        double a = 0.0D;
        double b = 0.0D;
        double f = 0.0D;
        double f_a = 0.0D;
        double f_b = 0.0D;
        double N = 1.0D;
        double epsilon = 1.0E-007D;

        f = Math.abs(taux);

        if (f < 20.0D) {
            r = 0.0D;
        } else {
            r = Math.exp(Math.log(1 + taux) * nombre);
        }

        // a is the equation's value at rate 0 (its limit as t → 0), the first secant point with b
        // = 0.
        a = montant + loyer * nombre + VR;
        f_a = montant * r + (1 / taux + loyer_variable) * loyer * (r - 1) + VR;

        b = 0.0D;
        f_b = 0.0D;
        N = 0.0D;
        // Stops when two successive function values differ by at most 1e-7, or after 20 steps.
        while ((Math.abs(a - f_a) > epsilon) && (N < 20)) {

            // Root of the line through (b, a) and (taux, f_a).
            double taux_suivant = (b * f_a - a * taux) / (f_a - a);
            f = Math.abs(taux_suivant);

            if (f < epsilon) {
                // Near zero rate the 1/t form cannot be used, so a first-order expansion in t is
                // evaluated instead.
                f_b = (taux_suivant * nombre + 1) * montant + (taux_suivant * loyer_variable + 1) * loyer * nombre + VR;
            } else {
                f_b = montant * Math.exp(Math.log(1 + taux_suivant) * nombre) + loyer * (1 / taux_suivant + loyer_variable) * (Math.exp(Math.log(1 + taux_suivant) * nombre) - 1) + VR;
            }

            N++;
            a = f_a;
            f_a = f_b;
            b = taux;
            taux = taux_suivant;
        }

        return taux;
    }

    // Calcul Eventuel TAEG dans tabligne
    public static double TAUX_EXCEL_TEC(double nombre, double loyer, double montant, double VR, double loyer_variable, double copie_taux_client) {
        double r = 0.0D;
        double a = 0.0D;
        double b = 0.0D;
        double f = 0.0D;
        double f_a = 0.0D;
        double f_b = 0.0D;
        double N = 1.0D;
        double epsilon = 1.0E-007D;

        f = Math.abs(0.01D);
        if (f < 20.0D) {
            r = 0.0D;
        } else {
            r = Math.exp(Math.log(1 + 0.01D) * nombre);
        }

        a = montant + loyer * nombre + VR;
        f_a = montant * r + 1 / 0.01D * loyer * (r - 1) + VR;

        double taux = 0.01D;
        b = 0.0D;
        f_b = 0.0D;
        N = 0.0D;

        // même calcul que TAUX_EXCEL avec un loyer variable nul
        while ((Math.abs(a - f_a) > epsilon) && (N < 20)) {
            double taux_suivant = (b * f_a - a * taux) / (f_a - a);
            f = Math.abs(taux_suivant);

            if (f < epsilon) {
                f_b = (taux_suivant * nombre + 1) * montant + (taux_suivant * 0.0D + 1) * loyer * nombre + VR;
            } else {
                f_b = montant * Math.exp(Math.log(1 + taux_suivant) * nombre) + loyer * (1 / taux_suivant + 0.0D) * (Math.exp(Math.log(1 + taux_suivant) * nombre) - 1) + VR;
            }

            N++;
            a = f_a;
            f_a = f_b;
            b = taux;
            taux = taux_suivant;
        }

        return taux;
    }

    //Calcul capital restant_forLocation (CRD_i)
    public static double calculCRD_i_FOR_LOCATION(double montant_finance, double taux, double nombre, double loyer) {
        // Same balance formula as calculCRD_i, but over nombre − 1 periods and without rounding:
        // nombre 3 with the same inputs gives 819.1.
        double CRD_i = 0.0D;
        taux = taux / 100.0D;
        CRD_i = montant_finance * Math.pow(1 + taux, nombre - 1) - loyer * ((Math.pow(1 + taux, nombre - 1) - 1.0D) / taux);
        return CRD_i;
    }

    /**
     * Phase one widens the bracket [0, i] up to 100 times: the end with smaller |NPV| is moved 1.6
     * times the width outward until the NPVs differ in sign. No sign change returns −1. An initial
     * guess of 0 leaves the bracket width 0, so it cannot grow.
     */
    public static double IRR(double[] values, double i, int n) {
        int k = 0;

        double i1 = i;
        double i0 = 0.0D;

        double sv1 = NPV(i1, values, n);
        double sv0 = NPV(i0, values, n);

        while ((k < 100)
                && !(sv1 * sv0 < 0.0D)) {
            if (Math.abs(sv0) < Math.abs(sv1)) {
                i0 += 1.6D * (i0 - i1);
                sv0 = NPV(i0, values, n);
            } else {
                i1 += 1.6D * (i1 - i0);
                sv1 = NPV(i1, values, n);
            }
            k++;
        }

        if (sv1 * sv0 > 0.0D) {
            i = -1.0D;

            return i;
        }
        // la dichotomie part de la borne où la VAN est négative
        if (!(NPV(i0, values, n) < 0.0D)) {
            i = i1;
            i1 = i0;
            i0 = i;
        }
        // Bisection of the bracket width. The midpoint replaces i0 whenever its NPV is at most 0.
        // The method returns once |NPV| or the half-width drops below 1e-7, and −1 after 100
        // halvings.
        i = i1 - i0;
        k = 0;
        while (k < 100) {
            i *= 0.5D;
            double i_currentPosition = i0 + i;
            double sv_currentPosition = NPV(i_currentPosition, values, n);
            if (sv_currentPosition <= 0.0D) {
                i0 = i_currentPosition;
            }
            if ((Math.abs(sv_currentPosition) < 1.0E-007D) || (Math.abs(i) < 1.0E-007D)) {
                i = i_currentPosition;

                return i;
            }
            k++;
        }
        return -1.0D;
    }

    /**
     * The first value is discounted by one full period (exponent j + 1): [110] at i 0.1 gives 100.
     * An infinite or NaN sum is returned as −1.
     */
    public static double NPV(double i, double[] values, int n) {
        int k = 0;
        double sV = 0.0D;
        for (int j = 0; j < n; j++) {
            k = j + 1;
            sV += values[j] / Math.pow(i + 1.0D, k);
        }
        if (!(sV < Double.MAX_VALUE)) {
            sV = -1.0D;
        }
        return sV;
    }


    //EDIT TAUX PLACEMENT
    public static double calculTauxPlacement(SimulationResultat simulationResultat, double montant_ban) {

        // mDuree is a month count parsed from text, so a non-numeric value throws
        // NumberFormatException. Credit types use the cost without insurance; the others first
        // subtract the parsed down payment.
        if (simulationResultat.getTypeFinancement() == Calculs.IS_CREDIT
                || simulationResultat.getTypeFinancement() == Calculs.IS_CREDIT_ASSURANCE_PLAISANCE) {
            return arrondir(calculRRIFunction(Double.parseDouble(simulationResultat.getmDuree()) / 12.0f, montant_ban, simulationResultat.getmCoutSsAss()));
        }
        return arrondir(calculRRIFunction(Double.parseDouble(simulationResultat.getmDuree()) / 12.0f, montant_ban, simulationResultat.getmCoutSsAss() - Double.parseDouble(simulationResultat.getApport())));
    }

    /**
     * @param durée     Durée du Bateau
     * @param coutTotal cout Totall
     */
    private static double calculRRIFunction(double durée, double montant_ban, double coutTotal) {
        // Annual compound rate in percent: (cout/montant)^(1/years) − 1. A cost of 12100 on 10000
        // over 2 years gives √1.21 − 1 = 10.
        return ((Math.pow(coutTotal / montant_ban, 1 / durée) - 1) * 100);
    }
    //FIN EDIT TAUX DE PLACEMENT

    //CALCUL MENSUALITE D'UNE OPTION PANNE MECANIQUE
    public static double calculMensualitePanneMecanique(double montantFinancé, double taux, boolean majore) {
        // taux is an annual fraction, not a percentage. 12000 at 0.02 gives 20.00 per month, or
        // 30.0 when majore is set.
        double mensualite = toArrondi((montantFinancé * (taux) / 12));
        if (majore) mensualite = mensualite * 1.5;
        return ToolKit.roundD(mensualite, 3);
    }

    //Fonction d'arrondi d'un nombre
    public static double toArrondi(double nombre) {
        // Math.round takes halves toward positive infinity, so −0.125 becomes −0.12.
        return Math.round(nombre * 100) / 100d;
    }
    //FIN CALCUL MENSUALITE OPTION PANNE MECANIQUE

    // DEBUT ********** CALCUL DE Crdi ********* DEBUT
    public static double calculCRD_i_Decompte(double decompte, double depot_de_garantie, double tauxPenalites, double tva, double taux) {
        double CRDi = 0.0D;
        // Exact inverse of calculDecompte_i: removes the (1 + taux) factor and the deposit, then
        // divides by the tax and penalty factor. tauxPenalites is a percentage; tva and taux are
        // fractions.
        CRDi = (decompte / (1 + taux) - depot_de_garantie) / (1 + tva + (tauxPenalites / 100 * (4.0D / 3.0D)));
        return CRDi;
    }

    public static double calculDecompte_i(double CRDi, double tauxPenalites, double tva, double depot_de_garantie, double taux) {
        double decompte = 0.0D;
        // CRD 1000, tva 0.2, penalty 3, deposit 100 and taux 0.01: 1000 × 1.24 + 100 = 1340, times
        // 1.01 = 1353.4. calculCRD_i_Decompte gives back 1000.
        decompte = (CRDi * (1 + tva + (tauxPenalites / 100 * (4.0D / 3.0D))) + depot_de_garantie) * (1 + taux);
        return decompte;
    }

    public static double calculDecompte_i_FOR_LOCATION(double CRDi, double tauxPenalites, double tva, double depot_de_garantie, double taux, double montant_debut) {
        double decompte = 0.0D;
        // Same as calculDecompte_i, with montant_debut added after the (1 + taux) factor, so it is
        // not scaled by it.
        decompte = (CRDi * (1 + tva + (tauxPenalites / 100 * (4.0D / 3.0D))) + depot_de_garantie) * (1 + taux) + montant_debut;
        return decompte;
    }

    /**
     * Mutates and returns the record it receives. Only fdht, txp and echeance are set; no HT
     * amounts or calcul_* records are stored.
     */
    private static TaribatInputs getLoyerLOABallon(TaribatInputs taribat) {

        taribat.fdht = taribat.fd / (taribat.tvafd + 1.0D);

        taribat.txp = taribat.tx / taribat.periode;

        double loyer;
        // With a first rent, the net amount (HT price − HT first rent + discounted fees − deposit
        // − discounted residual net of deposit) is spread over duree − 1 periods with factor i/(1
        // − q^−(n−1)).
        if (taribat.l1ttc > 0) {
            loyer = ((taribat.pttc / (taribat.tvapa + 1.0D)
                    - taribat.l1ttc / (taribat.tval + 1.0D) +
                    taribat.fdht / (taribat.txp + 1.0D) -
                    taribat.dg -
                    (taribat.vrttc / (taribat.tvapa + 1.0D) -
                            taribat.dg) / Math.pow(1 + taribat.txp, taribat.duree)) *
                    (taribat.txp / (1.0D - 1.0D / Math.pow(1 + taribat.txp, taribat.duree - 1.0D))));
        } else {
            if (taribat.duree != 0) {
                // Without a first rent, the factor i·q^(n−1)/(q^n − 1) spreads the net amount over
                // payments at the start of each period. 10000 HT at 0.01 over 12 periods gives
                // about 879.69.
                loyer = ((taribat.txp * Math.pow(1 + taribat.txp, taribat.duree - 1.0D) * -1.0D) * (1 / (1 - Math.pow(1 + taribat.txp, taribat.duree))) * (taribat.pttc / (taribat.tvapa + 1.0D) +
                        taribat.fdht / (taribat.txp + 1.0D) -
                        taribat.dg -
                        (taribat.vrttc / (taribat.tvapa + 1.0D) -
                                taribat.dg) / Math.pow(1 + taribat.txp, taribat.duree)));
            } else {
                // A duree of 0 would make 1 − q^0 zero in the factor above, so the rent is set to
                // 0.
                loyer = 0.0D;
            }
        }
        // A zero or negative tval leaves the rent untaxed.
        if (taribat.tval > 0.0D) {
            taribat.echeance = loyer * (1.0D + taribat.tval);
        } else {
            taribat.echeance = loyer;
        }
        return taribat;
    }


    public static class Calcul_decompte {
        public double Decompte, Crd_fin_palier, Taux_de_periode, Taux_penalite, TVA_prix_achat, DG;

        /**
         * Parameter order differs from the field list: the penalty rate comes before the period
         * rate.
         */
        public Calcul_decompte(double Decompte_, double Crd_fin_palier_, double Taux_penalite_, double Taux_de_periode_, double DG_, double TVA_prix_achat_) {
            Decompte = Decompte_;
            Crd_fin_palier = Crd_fin_palier_;
            Taux_de_periode = Taux_de_periode_;
            Taux_penalite = Taux_penalite_;
            DG = DG_;
            TVA_prix_achat = TVA_prix_achat_;
        }

    }

    public static class Calcul_crd_fin_palier {
        public double Echeance, CRD_initial, Taux_de_periode, Crd_fin_palier, TVA_Loyers, Duree_dernier_palier;

        /**
         * The first argument is the step-end balance itself; the fifth is stored as
         * Duree_dernier_palier.
         */
        public Calcul_crd_fin_palier(double Crd_fin_palier_, double CRD_initial_, double echeance_, double Taux_de_periode_, double Duree_dernier_palier_, double TVA_Loyers_) {
            Echeance = echeance_;
            CRD_initial = CRD_initial_;
            Taux_de_periode = Taux_de_periode_;
            Duree_dernier_palier = Duree_dernier_palier_;
            TVA_Loyers = TVA_Loyers_;
            Crd_fin_palier = Crd_fin_palier_;
        }

    }

    public static class Calcul_echeance {
        public double Echeance, CRD_initial, Taux_de_periode, Duree, TVA_Loyers, CRDF;

        public Calcul_echeance(double echeance, double CRD_initial_, double Taux_de_periode_, double Duree_, double TVA_Loyers_, double CRDF_) {
            Echeance = echeance;
            CRD_initial = CRD_initial_;
            Taux_de_periode = Taux_de_periode_;
            Duree = Duree_;
            TVA_Loyers = TVA_Loyers_;
            CRDF = CRDF_;
        }

    }

    public static class Calcul_crd_debut_palier {
        public double Echeance, Taux_de_periode, Crd_debut_palier, TVA_Loyers, Duree_debut_palier, CRD_final;

        /**
         * The first argument is the step-start balance and the second the step-end balance it was
         * derived from.
         */
        public Calcul_crd_debut_palier(double Crd_debut_palier_, double CRD_final_, double Echeance_, double Taux_de_periode_, double Duree_debut_palier_, double TVA_Loyers_) {
            Echeance = Echeance_;
            CRD_final = CRD_final_;
            Taux_de_periode = Taux_de_periode_;
            Duree_debut_palier = Duree_debut_palier_;
            TVA_Loyers = TVA_Loyers_;
            Crd_debut_palier = Crd_debut_palier_;
        }

    }

    /**
     * The constructor turns the four rates (tvapa, tval, tx, txpl) from percentages into fractions
     * and keeps amounts as given. duree and periode are period counts; dfp and ddp count periods
     * for the step-balance formulas. The no-argument constructor leaves everything 0 for taribat
     * to fill.
     */
    public static class TaribatInputs {
        public double pttc, tvapa, l1ttc, tval, dg, vrttc, fd, duree, periode, tx, dfp, ddp, txpl;
        /**
         * Derived values, filled by taribat or, for fdht, txp and echeance, by getLoyerLOABallon;
         * they stay 0 until one of them runs.
         */
        public double tvavr, tvafd, pht, l1ht, vrht, vp, fdht, txp, crdf, crdinit, echeance, crdfinpalier, decompte, crddebutpalier;

        /**
         * Null until taribat runs; the ballon path never sets them.
         */
        public Calcul_echeance calcul_echeance;
        public Calcul_crd_fin_palier calcul_crd_fin_palier;
        public Calcul_decompte calcul_decompte;
        public Calcul_crd_debut_palier calcul_crd_debut_palier;

        public TaribatInputs(double pttc, double tvapa, double l1ttc, double tval, double dg, double vrttc, double fd, double duree, double periode, double tx, double dfp, double ddp, double txpl) {
            this.pttc = pttc;
            this.tvapa = (tvapa / 100.0D);
            this.l1ttc = l1ttc;
            this.tval = (tval / 100.0D);
            this.dg = dg;
            this.vrttc = vrttc;
            this.fd = fd;
            this.duree = duree;
            this.periode = periode;
            this.tx = (tx / 100.0D);
            this.dfp = dfp;
            this.ddp = ddp;
            this.txpl = (txpl / 100.0D);
        }

        public TaribatInputs() {
        }
    }


}
