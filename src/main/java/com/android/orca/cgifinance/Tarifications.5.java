package com.android.orca.cgifinance;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import com.android.orca.cgifinance.model.CreditPalier;
import com.android.orca.cgifinance.model.LnkProduitTarificationsReport;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.model.SelectedSerenitePrestationValues;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.Calculs;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;
import com.android.orca.cgifinance.widget.GridPrestationAdapter;
import com.android.orca.cgifinance.widget.ListBaremeAdapter;
import com.android.orca.cgifinance.widget.MyDialogFragment;
import java.util.ArrayList;

/**
 * Class for managing TARIFICATIONS screen with its logic
 */
public class Tarifications extends MotherCalculActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, GridPrestationAdapter.GridPrestationListener,
        MyDialogFragment.DialogBaremePromoListener, MyDialogFragment.DialogAssurancePanneConfigListener,
        MyDialogFragment.DialogAssuranceEntretienMoteurConfigListener {


    private ListBaremeAdapter mAdapter;
    /**
     * When checked, paliers are enabled for financing types 1 and 8, and their results carry the
     * palier table and mFraisDossier.
     */
    public ToggleButton typeBaremeToggle;
    private ListView mListView;
    private EditText mEtTEP;
    /**
     * Replaced on every call of calculerTarifsBateau. It holds one entry per retained duration, in
     * increasing duration order.
     */
    public ArrayList<SimulationResultat> resSimulation;
    public double mEcheance_Lineaire_HT;

    /**
     * -1 means no promo branch has run. The branches set 3, 4, 5, 6 or 8, and the rate step then
     * picks the palier-based computation instead of the single-installment one.
     */
    private int mTypeBaremePromo = -1;

    /**
     * Read as the rate only for the duration of the simulation being modified, when the barème is
     * unchanged and first is set.
     */
    private Double oldTna = 0.0;//taux de la simulation selectionnée en cas de modification

    SelectedSerenitePrestationValues selectedSerenitePrestationValues = new SelectedSerenitePrestationValues();

    boolean first = true;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one. It is the "no VR
     * entered" marker tested in calculerTarifsBateau. An entered value of 0.0 therefore counts as
     * entered.
     */
    public double vrSaisie = Double.MIN_VALUE;

    /**
     * Method that invokes the calculation of the table of rates
     */
    public void calculerTarifsBateau(Double vr) {
        reinitParameter();
        double tna = calculTna();
        // vr is a boxed Double, and assigning it to the double field unboxes it, so a null vr
        // throws NullPointerException here. Pass Double.MIN_VALUE, not null, to mean that no VR
        // was entered.
        vrSaisie = vr;
        // The VR percentage applies to the purchase price. For example, 20 on a prixAchat of 50000
        // gives 10000.
        mVR = tarificationVR / 100.0 * prixAchat;
        int debutDuree = tarificationDureeMin;
        // Durations step by 12 from tarificationDureeMin. For example, min 24 and max 84 give
        // 84/12 − 24/12 + 1 = 6 durations: 24, 36, 48, 60, 72 and 84.
        int nbrAnnee = tarificationDureeMax / 12 - tarificationDureeMin / 12 + 1;

        resSimulation = new ArrayList<>();

        // The bounds are seeded inverted (min at 100, max at 0) so the first palier read replaces
        // both. They are updated before the paliers check and before any continue, so they cover
        // every duration the loop reaches, including durations later dropped from the list.
        tarificationVrMin = 100.0;
        tarificationVrMax = 0.0;
        tarificationVRMaxRS = 0.0;
        for (int i = 0; i < nbrAnnee; i++) {
            int duree = debutDuree + i * 12;
            // The loop stops at the first duration where age plus duration goes past 420.
            // Durations only grow inside this loop, so every later one would fail as well, which
            // is why this is a break and not a continue. A duration that lands exactly on 420 is
            // kept.
            if ((tarificationAgeMoisBateau + duree) > 420)
                break;
            // This placeholder is replaced only when paliers are active. Otherwise it is what the
            // VR amount below is computed from.
            CreditPalier creditPalier = new CreditPalier(0.0, 0.0, 0.0, 0.0, 0, 0.0, 0.0);
            // cp is only read to widen the running min and max bounds. The instance adjusted below
            // comes from a second call with the same duration, so setPalierCalcul on it never
            // changes the values that fed those bounds.
            CreditPalier cp = calculatePalierVars(duree);
            if (tarificationVrMin > cp.getPalierMin())
                tarificationVrMin = cp.getPalierMin();
            if (tarificationVrMax < cp.getPalierMax())
                tarificationVrMax = cp.getPalierMax();
            if (tarificationVRMaxRS < cp.getPalierRSMax())
                tarificationVRMaxRS = cp.getPalierRSMax();

            //Paliers enabled
            if ((mTypeFinacement != 1 && mTypeFinacement != 8) || typeBaremeToggle.isChecked()) {
                creditPalier = calculatePalierVars(duree);
                if (vr != Double.MIN_VALUE) {
                    // With mFctId 3 and any financing type except 7, the entered value is applied
                    // with no range check. The range check below therefore sees mFctId 3 only for
                    // type 7, and then uses the RS bounds. All other mFctId values use the regular
                    // bounds.
                    if (mFctId == 3 && mTypeFinacement != 7)
                        creditPalier.setPalierCalcul(vr);
                    else {
                        double palierMin = mFctId != 3 ? creditPalier.getPalierMin() : creditPalier.getPalierRSMin();
                        double palierMax = mFctId != 3 ? creditPalier.getPalierMax() : creditPalier.getPalierRSMax();
                        // Both bounds are inclusive. With palierMin 10 and palierMax 40, the
                        // values 10 and 40 are accepted and 40.001 is rejected.
                        if (vr >= palierMin && vr <= palierMax) {
                            creditPalier.setPalierCalcul(vr);
                        } else {
                            // hors de la simulation modifiée et de sa durée, cette durée n'est pas proposée
                            if ((OldSimulation.getSimulationId().equals("0") && OldSimulation.getSimulationTarificationId() == null)
                                    || duree != Integer.parseInt(OldSimulation.getmDuree()))
                                continue;
                            // display alert.
                            Bundle data = new Bundle();
                            data.putInt("BUNDLE_ID", 150);
                            data.putString("DIALOG_TITLE", getString(R.string.erreur));
                            // Types 1 and 8 get the palier message and the other types get the VR
                            // message. Both show the regular minimum and maximum, formatted to
                            // three decimals.
                            if (mTypeFinacement == 1 || mTypeFinacement == 8)
                                data.putString("PROGRESS_DIALOG_MSG", getString(R.string.palier_invalide) + ToolKit.formatNumberTo3(creditPalier.getPalierMin()) + "% " + ToolKit.formatNumberTo3(creditPalier.getPalierMax()) + "%");
                            else
                                data.putString("PROGRESS_DIALOG_MSG", getString(R.string.vr_invalide) + ToolKit.formatNumberTo3(creditPalier.getPalierMin()) + "% " + ToolKit.formatNumberTo3(creditPalier.getPalierMax()) + "%");
                            Utils.showDialog(getSupportFragmentManager(), data);
                            // After the alert the duration is still listed, but it is computed
                            // with the default palier instead of the rejected value.
                            creditPalier.setPalierCalcul(creditPalier.getPalierDefault());
                        }
                    }
                }
            }
            /** initialisation of calcul VR pour faire le call de getTaribatWithDuree **/
            double vrMontant = creditPalier.getPalierCalcul() / 100.0 * prixAchat;

            /** initialisation de tica **/
            double tica;
            // The stored oldTna is reused only when all of these hold: an existing simulation is
            // being modified, the current barème has the same XmlTarificationId, first is set, and
            // this is the modified simulation's duration. Every other duration gets a fresh rate
            // from getTna.
            if (!OldSimulation.getSimulationId().equals("0")) {
                if (mCurrentBareme.getXmlTarificationId() == OldSimulation.getmSelectedBareme().getXmlTarificationId() && first
                        && duree == Integer.parseInt(OldSimulation.getmDuree()))
                    tica = oldTna;
                else
                    tica = getTna(tna, duree);
            } else
                tica = getTna(tna, duree);

            // mTicaReel starts at the nominal rate and is overwritten below by the real-rate
            // computation chosen for the financing and barème type.
            mTicaReel = tica;
            /** Calcul de l'échéance sans assurance **/
            mMensualiteSansFraisDossierSansAssurance = Calculs.getTaribatWithDuree(prixAchat, duree, tica, vrMontant, tarificationTvaAchat, tarificationTvaLoyer, m1erLoyer, tarificationDG, 0.0, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque).echeance;
            double dureeTotale = duree;
            double totalDesPrestations_Frais_dossier = calculDesPrestations_Frais_dossier(prixAchat, prixAchat - m1erLoyer, dureeTotale, mMensualiteSansFraisDossierSansAssurance);
            Calculs.TaribatInputs taribat = Calculs.getTaribatWithDuree(prixAchat, duree, tica, vrMontant, tarificationTvaAchat, tarificationTvaLoyer, m1erLoyer, tarificationDG, totalDesPrestations_Frais_dossier, tarificationPeriodicite, mTypeFinacement, tarificationFraisHypotheque);
            double echeance = taribat.echeance;
            // mensualite is the installment plus the prestations added by calculTotalPrestation.
            // assurance is computed separately and added where a palier or total charges it.
            double mensualite = calculTotalPrestation(echeance, prixAchat, apport, tarificationDG, duree, 0.0);
            double assurance = calculRestePrestations(prixAchat, prixAchat - m1erLoyer, duree, 0.0, tarificationAgeMoisBateau);

            /**Initialisation des champs de la simulation**/
            SimulationResultat simulationResultat;
            if (mTypeFinacement == 3) {
                double nbEcheances = duree - 1;
                // Math.round(x × 100) / 100 rounds to the cent. For example, 412.346 becomes
                // 412.35. The first rent counts as one of the duree terms, hence duree − 1 further
                // installments.
                double coutTotalFin = m1erLoyer + Math.round(mensualite * 100.0) / 100.0 * nbEcheances + assurance + tarificationADP + vrMontant;
                double echeanceFin = m1erLoyer + Math.round(echeance * 100.0) / 100.0 * nbEcheances + vrMontant;
                ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReports = mCurrentBareme.getLnkProduitTarificationsReportList();
                int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                // A type 2 barème with a report reference follows the same branches as the
                // dedicated types. Report value 1 behaves as type 3 and 2 as type 4. Report value
                // 3 behaves as type 5, 6 or 8 depending on whether months, insurances or both are
                // offered. Branch order matters, because the first match wins.
                boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;
                double echeanceAffichee = echeance;
                double mensualiteAffichee = mensualite;

                // Deferred-payment case: the HT amount left to finance is capitalised over the
                // deferred months, and the installment is then recomputed over the remaining
                // terms.
                if (typeBaremeId == 4 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
                    mTypeBaremePromo = 4;
                    int nbMoisAssurance = 0;
                    // When the report list is empty, nbMoisAssurance stays 0. There is then no
                    // capitalisation, and the deferral palier gets a duration of 0. Only the first
                    // report entry is ever read.
                    if (lnkProduitTarificationsReports.size() > 0) {
                        nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                    }
                    // TTC amounts are brought to HT by dividing by 1 + rate / 100 and rounding to
                    // cents. For example, 60000 at a TVA of 20 gives 50000.00.
                    double montantHT = ToolKit.roundD(prixAchat / (tarificationTvaAchat / 100.0 + 1.0), 2);
                    double premierLoyerHT = ToolKit.roundD(m1erLoyer / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                    double vrHT = ToolKit.roundD(mVR / (tarificationTvaAchat / 100.0 + 1.0), 2);
                    double montantADeduire_HT = ToolKit.roundD(montantHT - premierLoyerHT - tarificationDG, 2);
                    // tica is a percentage, so dividing by periodicity times 100 gives the rate
                    // per period. For example, tica 6 with periodicity 12 gives 6 / 1200 = 0.005.
                    double periode = tarificationPeriodicite * 100;
                    // Compounding per period over the deferred months: 40000 over 3 months at
                    // 0.005 gives 40000 × 1.005³ ≈ 40603.01.
                    double resteActualiseFinance = montantADeduire_HT * Math.pow(tica / periode + 1.0, nbMoisAssurance);
                    double prestationsHT = ToolKit.roundD(totalDesPrestations_Frais_dossier / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                    // The prestations and the (VR HT minus DG) term are both discounted by one
                    // period before being passed in. The result is multiplied by 1 + TVA loyer /
                    // 100 to turn the HT installment back into TTC.
                    double echeanceReport = Calculs.calculVPM(tica / periode, nbEcheances, -(resteActualiseFinance - prestationsHT / (tica / periode + 1.0)), (vrHT - tarificationDG) / (tica / periode + 1.0), 0.0) * (tarificationTvaLoyer / 100.0 + 1.0);
                    double mensualiteReport = echeanceReport + assurance + tarificationADP;
                    // The first rent period and each deferred month are charged insurance plus ADP
                    // only, hence (nbMoisAssurance + 1) of them. The recomputed installment is
                    // charged over the remaining nbEcheances terms.
                    coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualiteReport) * nbEcheances;
                    echeanceFin = m1erLoyer + toArrondi(echeanceReport) * nbEcheances + vrMontant;

                    // arrayOfPalier is the shared field that the real-rate computation reads
                    // further down, so it has to be rebuilt before that call.
                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisAssurance);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    palier2.setMensualitePalierSsAssu(0.0);
                    Palier palier3 = new Palier();
                    // The schedule here adds the deferred months on top of the duration. The
                    // palier durations sum to 1 + nbMoisAssurance + (duree − 1), that is duree +
                    // nbMoisAssurance.
                    palier3.setDureePalier(duree - 1);
                    palier3.setMensualitePalier(echeanceReport + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeanceReport);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                    echeanceAffichee = echeanceReport;
                    mensualiteAffichee = mensualiteReport;
                } else if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                    mTypeBaremePromo = 5;
                    int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                    // Offered months fall inside the duration. For example, with duree 36 and 3
                    // offered months, 1 first rent + 3 offered + 32 paid terms = 36.
                    int nbEcheancesPayees = duree - 1 - nbMoisOffert;
                    coutTotalFin = m1erLoyer + (nbMoisOffert + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualite) * nbEcheancesPayees;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheancesPayees + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisOffert);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    palier2.setMensualitePalierSsAssu(0.0);
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(nbEcheancesPayees);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 3 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
                    mTypeBaremePromo = 3;
                    int nbMoisAssurance = 0;
                    if (lnkProduitTarificationsReports.size() > 0) {
                        nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                    }
                    coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (assurance + tarificationADP) + vrMontant + toArrondi(mensualite) * nbEcheances;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheances + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    palier2.setDureePalier(nbMoisAssurance);
                    palier2.setMensualitePalier(assurance + tarificationADP);
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(duree - 1);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    arrayOfPalier.add(palier2);
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                    mTypeBaremePromo = 6;
                    // One offered insurance is used by the first-rent palier, which carries ADP
                    // but no insurance, so only the remaining ones get their own palier. For
                    // example, 3 offered leaves 2 periods at installment plus ADP.
                    int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                    int nbEcheancesAssurees = duree - 1 - nbAssuranceOffert;
                    // The total counts ADP on the first rent and on the offered periods, the bare
                    // installment on the offered periods, and the full monthly amount on the
                    // insured ones.
                    coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * tarificationADP + nbAssuranceOffert * toArrondi(echeance) + toArrondi(mensualite) * nbEcheancesAssurees + vrMontant;
                    echeanceFin = m1erLoyer + toArrondi(echeance) * nbEcheances + vrMontant;

                    arrayOfPalier = new ArrayList<>();
                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    Palier palier2 = new Palier();
                    // With a single offered insurance there is no middle palier; it is created but
                    // not added.
                    if (nbAssuranceOffert > 0) {
                        palier2.setDureePalier(nbAssuranceOffert);
                        palier2.setMensualitePalier(tarificationADP + echeance);
                        palier2.setMensualitePalierSsAssu(echeance);
                    }
                    Palier palier3 = new Palier();
                    palier3.setDureePalier(nbEcheancesAssurees);
                    palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                    palier3.setMensualitePalierSsAssu(echeance);
                    arrayOfPalier.add(palier1);
                    if (nbAssuranceOffert > 0) {
                        arrayOfPalier.add(palier2);
                    }
                    arrayOfPalier.add(palier3);
                } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                        && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                    // Months and insurances are both offered here. A period that is both an
                    // offered month and an offered insurance is charged ADP only. An offered month
                    // with paid insurance is charged insurance plus ADP. An offered insurance on a
                    // paid month is charged installment plus ADP.
                    mTypeBaremePromo = 8;
                    int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                    int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                    arrayOfPalier = new ArrayList<>();

                    Palier palier1 = new Palier();
                    palier1.setDureePalier(1);
                    palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                    palier1.setMensualitePalierSsAssu(m1erLoyer);
                    if (nbMoisOffert == 0) {
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbAssuranceOffert);
                        palier2.setMensualitePalier(tarificationADP + echeance);
                        palier2.setMensualitePalierSsAssu(echeance);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - nbAssuranceOffert + 1);
                        palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeance);

                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (nbMoisOffert == 1) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 2);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 2);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert >= 2) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            // The offered month has already used one offered insurance, so only
                            // the rest form the installment-plus-ADP palier. For example, with
                            // duree 48 and 3 offered (2 after the first rent): 1 + 1 + 1 + 45 =
                            // 48.
                            nbAssuranceOffert--;
                            palier3.setDureePalier(nbAssuranceOffert);
                            palier3.setMensualitePalier(tarificationADP + echeance);
                            palier3.setMensualitePalierSsAssu(echeance);
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                            arrayOfPalier.add(palier4);
                        }
                    } else if (nbMoisOffert == 2) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(2);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 3);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier21 = new Palier();
                            palier21.setDureePalier(1);
                            palier21.setMensualitePalier(assurance + tarificationADP);
                            palier21.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - 3);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier21);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert >= 2) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(2);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = null;
                            // Both offered months have used one offered insurance each. The
                            // remaining palier is added only if any offered insurance is left.
                            nbAssuranceOffert -= 2;
                            if (nbAssuranceOffert > 0) {
                                palier3 = new Palier();
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(tarificationADP + echeance);
                                palier3.setMensualitePalierSsAssu(echeance);
                            }
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            if (palier3 != null) {
                                arrayOfPalier.add(palier3);
                            }
                            arrayOfPalier.add(palier4);
                        }
                    } else if (nbMoisOffert > 2) {
                        if (nbAssuranceOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbMoisOffert);
                            palier2.setMensualitePalier(assurance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - nbMoisOffert - 1);
                            palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbAssuranceOffert == 1) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(1);
                            palier2.setMensualitePalier(tarificationADP);
                            palier2.setMensualitePalierSsAssu(0.0);
                            Palier palier3 = new Palier();
                            nbMoisOffert--;
                            palier3.setDureePalier(nbMoisOffert);
                            palier3.setMensualitePalier(assurance + tarificationADP);
                            palier3.setMensualitePalierSsAssu(0.0);
                            Palier palier4 = new Palier();
                            palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                            palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                            palier4.setMensualitePalierSsAssu(echeance);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                            arrayOfPalier.add(palier4);
                        } else if (nbAssuranceOffert >= 2) {

                            // The overlap is the smaller of the two counts and is charged ADP
                            // only. The excess on the larger side becomes its own palier, before
                            // the fully insured terms.
                            if (nbMoisOffert > nbAssuranceOffert) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbAssuranceOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                palier3.setDureePalier(nbMoisSansAssurance);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeance);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbMoisOffert < nbAssuranceOffert) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                palier3.setDureePalier(nbAssurancesRestantes);
                                palier3.setMensualitePalier(tarificationADP + echeance);
                                palier3.setMensualitePalierSsAssu(echeance);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                palier4.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeance);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeance + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeance);
                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            }

                        }
                    }

                    // The totals are rebuilt from the paliers as rounded amount times duration,
                    // and they replace the cost and installment totals computed earlier. If no
                    // inner case above matched, for example when nbAssuranceOffert came out
                    // negative, arrayOfPalier stays empty and both totals reduce to vrMontant.
                    double mensualiteTotal = 0.0;
                    double mensualiteTotale = 0.0;

                    for (int k = 0; k < arrayOfPalier.size(); k++) {
                        Palier palier = arrayOfPalier.get(k);
                        mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                        mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                    }

                    coutTotalFin = mensualiteTotal + vrMontant;
                    echeanceFin = mensualiteTotale + vrMontant;
                }

                // The rate is computed in one of three ways. Barème types outside 2, 3, 4, 5, 6
                // and 8 use the single-installment real rate. A promo type whose branch set
                // mTypeBaremePromo uses the palier-based rate. A promo type for which no branch
                // ran (mTypeBaremePromo still -1) gets a one-palier table over the whole duration
                // and the single-installment rate.
                if (typeBaremeId != 3 && typeBaremeId != 5 && typeBaremeId != 6 && typeBaremeId != 8 && typeBaremeId != 4 && typeBaremeId != 2) {
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                } else {
                    if (mTypeBaremePromo == -1) {
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(duree);
                        palier1.setMensualitePalier(mensualiteAffichee);
                        palier1.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);

                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, vrMontant, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                    }
                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                }

                // The percentages are relative to the purchase price. For example, a cost of 54000
                // on a price of 50000 gives 108.0.
                simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutTotalFin / prixAchat * 100.0, echeanceAffichee, echeanceFin, echeanceFin / prixAchat * 100.0, tica, totalDesPrestations_Frais_dossier, arrayOfPalier, mTicaReel, false);

                if (creditPalier != null) {
                    simulationResultat.setSimulationCreditPalier(creditPalier);
                }
            } else {
                double mensualiteAffichee;
                double coutTotalFin;
                double coutPourcentage;
                double echeanceAffichee = 0.0;
                double echeanceFin;
                double echeancePourcentage;
                // For financing type 8 with promo barème types 2, 5, 6 or 8, the palier table
                // comes from calculCreditAssurancePromo. The loop below reads arrayOfPalier as
                // that call leaves it.
                if (mTypeFinacement == 8 && (mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 2
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 5
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 6
                        || mCurrentBareme.getRefTypeBareme().getTypeBaremeId() == 8)) {

                    calculCreditAssurancePromo(assurance, duree, taribat.echeance);

                    double mensualiteSansAssuranceTotal = 0.0;
                    double mensualiteAssuranceTotal = 0.0;

                    for (int k = 0; k < arrayOfPalier.size(); k++) {
                        Palier palier = arrayOfPalier.get(k);
                        mensualiteSansAssuranceTotal += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                        mensualiteAssuranceTotal += (palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier());
                    }
                    tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                    coutTotalFin = mensualiteAssuranceTotal + tarificationFraisHypotheque;
                    echeanceFin = mensualiteSansAssuranceTotal + tarificationFraisHypotheque;
                    // For types 1 and 8 the percentages are relative to the financed amount,
                    // prixAchat − m1erLoyer, not to the price. If the first rent equals the price,
                    // the double division yields Infinity or NaN.
                    coutPourcentage = coutTotalFin / (prixAchat - m1erLoyer) * 100.0;
                    echeancePourcentage = echeanceFin / (prixAchat - m1erLoyer) * 100.0;
                    mensualiteAffichee = mensualite;
                } else if (mTypeFinacement == 1 || mTypeFinacement == 8) {
                    if (typeBaremeToggle.isChecked()) {
                        calculVariablesUtiles(tica, duree);
                        arrayOfPalier = initPalierTab(duree, tica);
                        // The palier value is a percentage of the price and becomes the master
                        // palier's TTC amount. For example, 2 on a price of 50000 gives 1000.
                        double montantFinance = creditPalier.getPalierCalcul() * prixAchat / 100.0;
                        double montantFinance_HT = montantFinance / (tarificationTvaLoyer / 100.0 + 1.0);
                        for (Palier palier : arrayOfPalier) {
                            int j = arrayOfPalier.indexOf(palier);
                            // The table has exactly two paliers. Index 0 is the unknown palier
                            // over duree − 1 periods, which is solved below. Index 1 is the fixed
                            // master palier over one period.
                            if (j == 0) {
                                palier.setInconnu(true);
                                palier.setSelectedPalierFixe(false);
                                palier.setMaitre(false);
                                palier.setSelectedPalierDelta(false);
                                palier.setSelected(false);
                                palier.setDUREE_TOTALE(dureeTotale);
                                palier.setNOMBRE_PALIER(2.0);
                                palier.setDureePalier(duree - 1);

                            } else {
                                palier.setSelectedPalierFixe(true);
                                palier.setMaitre(true);
                                palier.setInconnu(false);
                                palier.setSelectedPalierDelta(false);
                                palier.setSelected(false);
                                palier.setDUREE_TOTALE(dureeTotale);
                                palier.setNOMBRE_PALIER(2.0);
                                palier.setDureePalier(1);
                            }
                            arrayOfPalier.set(j, palier);
                        }
                        // The outstanding balances and coefficients must be recomputed after the
                        // durations and flags above are set, because the coefficients read below
                        // depend on them.
                        recalculerCRD_Decompte(arrayOfPalier, tica, duree);
                        getTableauCoefficientPalier(arrayOfPalier, duree, tica / mPeriodicite);
                        Palier palierMaitre = arrayOfPalier.get(1);
                        // mEcheance_Lineaire_HT must already hold the level HT installment for
                        // this duration and rate, since nothing in this method assigns it. The
                        // delta is the master's HT amount minus that level installment.
                        palierMaitre.setDeltaEcheanceMaitre(montantFinance / (tarificationTvaLoyer / 100.0 + 1.0) - mEcheance_Lineaire_HT);
                        palierMaitre.setMensualitePalier(montantFinance);
                        palierMaitre.setMensualitePalierHT(montantFinance_HT);
                        arrayOfPalier.set(1, palierMaitre);
                        double deltaEcheance_HT = 0.0, somme_secondaires = 0.0;
                        for (int j = 0; j < arrayOfPalier.size(); j++) {
                            Palier palier = arrayOfPalier.get(j);
                            if (palier.isMaitre()) {
                                deltaEcheance_HT += palier.getCoefficient() * palier.getDeltaEcheanceMaitre();
                            } else if (!palier.isSelectedPalierFixe()) {
                                somme_secondaires += palier.getCoefficient();
                            }
                        }
                        // The secondary paliers absorb the master's weighted delta, so that the
                        // sum of coefficient × delta is zero. For example, a master coefficient of
                        // 0.95 and a delta of 100 against a secondary coefficient sum of 30 give
                        // −3.1667 per secondary. If no palier is neither master nor fixed, the
                        // divisor is 0 and the result is infinite.
                        deltaEcheance_HT = -deltaEcheance_HT / somme_secondaires;

                        // The coefficients are recomputed after the master amount has changed and
                        // before the secondary amounts are set from the delta.
                        getTableauCoefficientPalier(arrayOfPalier, duree, tica / mPeriodicite);
                        for (int j = 0; j < arrayOfPalier.size(); j++) {
                            Palier palier = arrayOfPalier.get(j);
                            if (!palier.isMaitre()) {
                                palier.setMensualitePalierHT(mEcheance_Lineaire_HT + deltaEcheance_HT);
                                palier.setMensualitePalier(palier.getMensualitePalierHT() * (mTvaLoyer / 100.0 + 1.0));
                            }
                        }
                        // The prestations add the same amount to every period. For example, a
                        // mensualite of 530 against an echeance of 480 adds 50 to each palier.
                        double assuranceDiff = mensualite - taribat.echeance;
                        for (Palier p : arrayOfPalier) {
                            p.setMensualitePalierAvecAssurance(p.getMensualitePalier() + assuranceDiff);
                            p.setMensualitePalierSsAssu(p.getMensualitePalier());
                        }
                        // The displayed values are those of palier 0, the solved palier that
                        // covers duree − 1 periods.
                        echeanceAffichee = arrayOfPalier.get(0).getMensualitePalier();
                        mensualite = arrayOfPalier.get(0).getMensualitePalierAvecAssurance();

                        double mensualiteSansAssuranceTotal = 0.0;
                        double mensualiteAssuranceTotal = 0.0;

                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palier = arrayOfPalier.get(k);
                            mensualiteSansAssuranceTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                            mensualiteAssuranceTotal += (palier.getMensualitePalierAvecAssuranceArrondi() * palier.getDureePalier());
                        }

                        tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                        coutTotalFin = mensualiteAssuranceTotal + tarificationFraisHypotheque;
                        echeanceFin = mensualiteSansAssuranceTotal + tarificationFraisHypotheque;
                    } else {
                        tarificationFraisHypotheque = getFraisHypotheque(prixAchat, prixAchat - m1erLoyer, tarificationDuree);

                        coutTotalFin = toArrondi(mensualite) * dureeTotale + tarificationFraisHypotheque;
                        echeanceFin = toArrondi(taribat.echeance) * dureeTotale + tarificationFraisHypotheque;
                        echeanceAffichee = 0.0;
                    }
                    coutPourcentage = coutTotalFin / (prixAchat - m1erLoyer) * 100.0;
                    echeancePourcentage = echeanceFin / (prixAchat - m1erLoyer) * 100.0;
                    mensualiteAffichee = mensualite;
                } else if (mTypeFinacement == 2) {
                    double nbEcheances = duree - 1;
                    coutTotalFin = m1erLoyer + toArrondi(mensualite) * nbEcheances + tarificationADP + assurance + vrMontant;
                    echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                    ArrayList<LnkProduitTarificationsReport> lnkProduitTarificationsReports = mCurrentBareme.getLnkProduitTarificationsReportList();
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;
                    mensualiteAffichee = mensualite;

                    if (typeBaremeId == 4 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 2)) {
                        mTypeBaremePromo = 4;
                        int nbMoisAssurance = 0;
                        if (lnkProduitTarificationsReports.size() > 0) {
                            nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                        }
                        double montantHT = ToolKit.roundD(prixAchat / (tarificationTvaAchat / 100.0 + 1.0), 2);
                        double premierLoyerHT = ToolKit.roundD(m1erLoyer / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                        double vrHT = ToolKit.roundD(mVR / (tarificationTvaAchat / 100.0 + 1.0), 2);
                        double montantADeduire_HT = ToolKit.roundD(montantHT - premierLoyerHT - tarificationDG, 2);
                        double periode = tarificationPeriodicite * 100;
                        double resteActualiseFinance = montantADeduire_HT * Math.pow(tica / periode + 1.0, nbMoisAssurance);
                        double prestationsHT = ToolKit.roundD(totalDesPrestations_Frais_dossier / (tarificationTvaLoyer / 100.0 + 1.0), 2);
                        double echeanceReport = Calculs.calculVPM(tica / periode, nbEcheances, -(resteActualiseFinance - prestationsHT / (tica / periode + 1.0)), (vrHT - tarificationDG) / (tica / periode + 1.0), 0.0) * (tarificationTvaLoyer / 100.0 + 1.0);
                        // The displayed monthly amount is rounded here, while type 3 keeps it
                        // unrounded.
                        mensualiteAffichee = Calculs.arrondir(tarificationADP + echeanceReport + assurance);
                        // Writing the rounded deferred installment back into taribat.echeance is
                        // what carries it forward. The fallback single palier, the single-rate
                        // call and the SimulationResultat built from taribat.echeance further down
                        // then use the deferred amount, not the one computed before deferral.
                        taribat.echeance = Calculs.arrondir(echeanceReport);

                        coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (tarificationADP + assurance) + vrMontant + toArrondi(mensualiteAffichee) * nbEcheances;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisAssurance);
                        palier2.setMensualitePalier(tarificationADP + assurance);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - 1);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                        mTypeBaremePromo = 5;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        int nbEcheancesPayees = duree - 1 - nbMoisOffert;

                        coutTotalFin = m1erLoyer + (nbMoisOffert + 1) * (tarificationADP + assurance) + toArrondi(mensualite) * nbEcheancesPayees + vrMontant;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheancesPayees + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisOffert);
                        palier2.setMensualitePalier(tarificationADP + assurance);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(nbEcheancesPayees);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 3 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 1)) {
                        mTypeBaremePromo = 3;
                        int nbMoisAssurance = 0;
                        if (lnkProduitTarificationsReports.size() > 0) {
                            nbMoisAssurance = Utils.getReportMonthLocation(lnkProduitTarificationsReports.get(0).getRefReportList().getReportValeur());
                        }
                        coutTotalFin = m1erLoyer + (nbMoisAssurance + 1) * (tarificationADP + assurance) + vrMontant + toArrondi(mensualite) * nbEcheances;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + assurance);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisAssurance);
                        palier2.setMensualitePalier(tarificationADP);
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(duree - 1);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);
                    } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 6;
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        int nbEcheancesAssurees = duree - 1 - nbAssuranceOffert;

                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances + vrMontant;
                        coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * tarificationADP + nbAssuranceOffert * toArrondi(taribat.echeance) + toArrondi(mensualite) * nbEcheancesAssurees + vrMontant;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        if (nbAssuranceOffert > 0) {
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(taribat.echeance + tarificationADP);
                            palier2.setMensualitePalierSsAssu(taribat.echeance);
                        }
                        Palier palier3 = new Palier();
                        palier3.setDureePalier(nbEcheancesAssurees);
                        palier3.setMensualitePalier(taribat.echeance + tarificationADP + assurance);
                        palier3.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);
                        if (nbAssuranceOffert > 0)
                            arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);

                    } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {

                        mTypeBaremePromo = 8;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        // In this branch echeancePromo is just taribat.echeance, which is not
                        // recomputed for offered months.
                        double echeancePromo = taribat.echeance;

                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        if (nbMoisOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(tarificationADP + echeancePromo);
                            palier2.setMensualitePalierSsAssu(echeancePromo);
                            Palier palier3 = new Palier();
                            palier3.setDureePalier(duree - nbAssuranceOffert + 1);
                            palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeancePromo);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbMoisOffert == 1) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbAssuranceOffert--;
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                palier3.setMensualitePalierSsAssu(echeancePromo);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert == 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier21 = new Palier();
                                palier21.setDureePalier(1);
                                palier21.setMensualitePalier(assurance + tarificationADP);
                                palier21.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier21);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = null;
                                nbAssuranceOffert -= 2;
                                if (nbAssuranceOffert > 0) {
                                    palier3 = new Palier();
                                    palier3.setDureePalier(nbAssuranceOffert);
                                    palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(echeancePromo);
                                }
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                if (palier3 != null) {
                                    arrayOfPalier.add(palier3);
                                }
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert > 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbMoisOffert--;
                                palier3.setDureePalier(nbMoisOffert);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                                palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeancePromo);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbAssuranceOffert >= 2) {

                                if (nbMoisOffert > nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbAssuranceOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                    palier3.setDureePalier(nbMoisSansAssurance);
                                    palier3.setMensualitePalier(assurance + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(0.0);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                    palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeancePromo);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else if (nbMoisOffert < nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                    palier3.setDureePalier(nbAssurancesRestantes);
                                    palier3.setMensualitePalier(echeancePromo + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(echeancePromo);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                    palier4.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeancePromo);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP);
                                    palier2.setMensualitePalierSsAssu(0.0);
                                    Palier palier3 = new Palier();
                                    palier3.setDureePalier(duree - nbMoisOffert - 1);
                                    palier3.setMensualitePalier(echeancePromo + (assurance + tarificationADP));
                                    palier3.setMensualitePalierSsAssu(echeancePromo);
                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                }

                            }
                        }

                        double mensualiteTotal = 0.0;
                        double mensualiteTotale = 0.0;
                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palierMens = arrayOfPalier.get(k);
                            mensualiteTotal += (palierMens.getMensualitePalierArrondi() * palierMens.getDureePalier());
                            mensualiteTotale += (palierMens.getMensualitePalierSsAssuArrondi() * palierMens.getDureePalier());
                        }
                        coutTotalFin = mensualiteTotal + vrMontant;
                        echeanceFin = mensualiteTotale + vrMontant;
                    }

                    coutPourcentage = coutTotalFin / prixAchat * 100.0;
                    echeancePourcentage = echeanceFin / prixAchat * 100.0;

                    if (typeBaremeId != 3 && typeBaremeId != 5 && typeBaremeId != 6 && typeBaremeId != 8 && typeBaremeId != 4 && typeBaremeId != 2) {
                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        if (mTypeBaremePromo == -1) {
                            arrayOfPalier = new ArrayList<>();
                            Palier palier1 = new Palier();
                            palier1.setDureePalier(duree);
                            palier1.setMensualitePalier(mensualiteAffichee);
                            palier1.setMensualitePalierSsAssu(taribat.echeance);
                            arrayOfPalier.add(palier1);

                            mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                        } else {
                            mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                        }
                        Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                    }
                } else if (mTypeFinacement == 7) {
                    // Financing type 7 builds its paliers on the rounded installment and charges
                    // the maintenance contract on offered-insurance periods.
                    double echeanceArrondie = Calculs.arrondir(taribat.echeance);
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);

                    // With a first rent, that rent is one of the duree terms, leaving duree − 1
                    // installments. Without one, all duree terms are installments. vrMontant is
                    // added to the installment total just after this.
                    if (m1erLoyer > 0.0) {
                        double nbEcheances = duree - 1;
                        coutTotalFin = m1erLoyer + toArrondi(mensualite) * nbEcheances + tarificationADP + assurance + vrMontant;
                        echeanceFin = m1erLoyer + toArrondi(taribat.echeance) * nbEcheances;
                    } else {
                        coutTotalFin = toArrondi(mensualite) * dureeTotale + vrMontant;
                        echeanceFin = toArrondi(taribat.echeance) * dureeTotale;
                    }
                    echeanceFin = echeanceFin + vrMontant;
                    mensualiteAffichee = Calculs.arrondir(mensualite);
                    // On offered-insurance periods this contract amount replaces the insurance.
                    // Case 6 rounds it, while case 8 uses it unrounded.
                    double contratEntretien = calculContratEntretien(prixAchat, prixAchat - m1erLoyer, duree, 0.0, mTypeFinacement);
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    boolean reportBareme = typeBaremeId == 2 && mCurrentBareme.getRefReport() != null;

                    if (typeBaremeId == 5 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreAssurancesOffert() == 0 && mCurrentBareme.getNombreMoisOffert() > 0)) {
                        mTypeBaremePromo = 5;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        palier2.setDureePalier(nbMoisOffert);
                        palier2.setMensualitePalier(assurance + tarificationADP);
                        palier2.setMensualitePalierSsAssu(0.0);
                        Palier palier3 = new Palier();
                        int nbEcheancesPayees = duree - 1 - nbMoisOffert;
                        palier3.setDureePalier(nbEcheancesPayees);
                        palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeanceArrondie);
                        arrayOfPalier.add(palier1);
                        arrayOfPalier.add(palier2);
                        arrayOfPalier.add(palier3);

                        if (m1erLoyer == 0.0) {
                            double mensualiteTotal = 0.0;
                            double mensualiteTotale = 0.0;
                            for (int k = 0; k < arrayOfPalier.size(); k++) {
                                Palier palier = arrayOfPalier.get(k);
                                mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                                mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                            }
                            coutTotalFin = mensualiteTotal + mVR;
                            echeanceFin = mensualiteTotale + mVR;
                        } else {
                            // The count includes the first rent period, which also pays insurance
                            // plus ADP. For example, 3 offered months are charged 4 × (assurance +
                            // ADP).
                            nbMoisOffert++;
                            coutTotalFin = m1erLoyer + nbMoisOffert * (assurance + tarificationADP) + vrMontant + toArrondi(mensualiteAffichee) * nbEcheancesPayees;
                            echeanceFin = m1erLoyer + toArrondi(echeanceArrondie) * nbEcheancesPayees + vrMontant;
                        }
                    } else if (typeBaremeId == 6 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() == 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 6;
                        double contratArrondi = Calculs.arrondir(contratEntretien);
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert() - 1;
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        palier1.setMensualitePalier(m1erLoyer + tarificationADP + contratArrondi);
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        Palier palier2 = new Palier();
                        if (nbAssuranceOffert > 0) {
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(echeanceArrondie + tarificationADP + contratArrondi);
                            palier2.setMensualitePalierSsAssu(echeanceArrondie);
                        }
                        Palier palier3 = new Palier();
                        // Here the offered insurance that goes with the first rent is already
                        // taken out of nbAssuranceOffert, so the insured terms are duree − 1 −
                        // nbAssuranceOffert.
                        int nbEcheancesRestantes = duree - 1;
                        int nbEcheancesAssurees = nbEcheancesRestantes - nbAssuranceOffert;
                        palier3.setDureePalier(nbEcheancesAssurees);
                        palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                        palier3.setMensualitePalierSsAssu(echeanceArrondie);
                        arrayOfPalier.add(palier1);
                        if (nbAssuranceOffert > 0) {
                            arrayOfPalier.add(palier2);
                        }
                        arrayOfPalier.add(palier3);

                        if (m1erLoyer == 0.0) {
                            double mensualiteAssuranceTotale1 = 0.0;
                            double mensualiteSansAssuranceTotale1 = 0.0;
                            for (int k = 0; k < arrayOfPalier.size(); k++) {
                                Palier palier = arrayOfPalier.get(k);
                                mensualiteAssuranceTotale1 += (palier.getMensualitePalierArrondi() * palier.getDureePalier());

                                double palierMensualite = Calculs.arrondir(palier.getMensualitePalierSsAssuArrondi());
                                mensualiteSansAssuranceTotale1 += (palierMensualite * palier.getDureePalier());
                            }
                            coutTotalFin = mensualiteAssuranceTotale1 + mVR;
                            echeanceFin = mensualiteSansAssuranceTotale1 + mVR;
                        } else {
                            coutTotalFin = m1erLoyer + (nbAssuranceOffert + 1) * (tarificationADP + contratArrondi) + nbAssuranceOffert * toArrondi(echeanceArrondie) + toArrondi(mensualiteAffichee) * nbEcheancesAssurees + vrMontant;
                            echeanceFin = m1erLoyer + toArrondi(echeanceArrondie) * nbEcheancesRestantes + vrMontant;
                        }
                    } else if (typeBaremeId == 8 || (reportBareme && mCurrentBareme.getRefReport().getReportValeur() == 3
                            && mCurrentBareme.getNombreMoisOffert() > 0 && mCurrentBareme.getNombreAssurancesOffert() > 0)) {
                        mTypeBaremePromo = 8;
                        int nbMoisOffert = mCurrentBareme.getNombreMoisOffert();
                        // Unlike types 2 and 3, the count is not reduced up front. It drops by one
                        // only if the first rent uses an offered insurance. With none offered, the
                        // first rent pays the insurance.
                        int nbAssuranceOffert = mCurrentBareme.getNombreAssurancesOffert();
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(1);
                        if (nbAssuranceOffert > 0) {
                            nbAssuranceOffert--;
                            palier1.setMensualitePalier(m1erLoyer + tarificationADP + contratEntretien);
                        } else {
                            palier1.setMensualitePalier(m1erLoyer + (assurance + tarificationADP));
                        }
                        palier1.setMensualitePalierSsAssu(m1erLoyer);
                        if (nbMoisOffert == 0) {
                            Palier palier2 = new Palier();
                            palier2.setDureePalier(nbAssuranceOffert);
                            palier2.setMensualitePalier(tarificationADP + contratEntretien + echeanceArrondie);
                            palier2.setMensualitePalierSsAssu(echeanceArrondie);
                            Palier palier3 = new Palier();
                            // The count is restored so that the last palier gets duree − n
                            // periods. The durations then sum to 1 + (n − 1) + (duree − n) =
                            // duree.
                            nbAssuranceOffert++;
                            palier3.setDureePalier(duree - nbAssuranceOffert);
                            palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                            palier3.setMensualitePalierSsAssu(echeanceArrondie);

                            arrayOfPalier.add(palier1);
                            arrayOfPalier.add(palier2);
                            arrayOfPalier.add(palier3);
                        } else if (nbMoisOffert == 1) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 2);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbAssuranceOffert--;
                                palier3.setDureePalier(nbAssuranceOffert);
                                palier3.setMensualitePalier(echeanceArrondie + (tarificationADP + contratEntretien));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert == 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier21 = new Palier();
                                palier21.setDureePalier(1);
                                palier21.setMensualitePalier(assurance + tarificationADP);
                                palier21.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - 3);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier21);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert >= 2) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(2);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierAvecAssurance(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = null;
                                nbAssuranceOffert -= 2;
                                if (nbAssuranceOffert > 0) {
                                    palier3 = new Palier();
                                    palier3.setDureePalier(nbAssuranceOffert);
                                    palier3.setMensualitePalier(tarificationADP + echeanceArrondie + contratEntretien);
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                }
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 2 - nbAssuranceOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                if (palier3 != null) {
                                    arrayOfPalier.add(palier3);
                                }
                                arrayOfPalier.add(palier4);
                            }
                        } else if (nbMoisOffert > 2) {
                            if (nbAssuranceOffert == 0) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(nbMoisOffert);
                                palier2.setMensualitePalier(assurance + tarificationADP);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                palier3.setDureePalier(duree - nbMoisOffert - 1);
                                palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                            } else if (nbAssuranceOffert == 1) {
                                Palier palier2 = new Palier();
                                palier2.setDureePalier(1);
                                palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                palier2.setMensualitePalierSsAssu(0.0);
                                Palier palier3 = new Palier();
                                nbMoisOffert--;
                                palier3.setDureePalier(nbMoisOffert);
                                palier3.setMensualitePalier(assurance + tarificationADP);
                                palier3.setMensualitePalierSsAssu(0.0);
                                Palier palier4 = new Palier();
                                palier4.setDureePalier(duree - 1 - 1 - nbMoisOffert);
                                palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                palier4.setMensualitePalierSsAssu(echeanceArrondie);
                                arrayOfPalier.add(palier1);
                                arrayOfPalier.add(palier2);
                                arrayOfPalier.add(palier3);
                                arrayOfPalier.add(palier4);
                            } else if (nbAssuranceOffert >= 2) {

                                if (nbMoisOffert > nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbAssuranceOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbMoisSansAssurance = nbMoisOffert - nbAssuranceOffert;
                                    palier3.setDureePalier(nbMoisSansAssurance);
                                    palier3.setMensualitePalier(assurance + tarificationADP);
                                    palier3.setMensualitePalierSsAssu(0.0);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbMoisSansAssurance - nbAssuranceOffert - 1);
                                    palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else if (nbMoisOffert < nbAssuranceOffert) {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);

                                    Palier palier3 = new Palier();
                                    int nbAssurancesRestantes = nbAssuranceOffert - nbMoisOffert;
                                    palier3.setDureePalier(nbAssurancesRestantes);
                                    palier3.setMensualitePalier(echeanceArrondie + tarificationADP + contratEntretien);
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);

                                    Palier palier4 = new Palier();
                                    palier4.setDureePalier(duree - nbAssurancesRestantes - nbMoisOffert - 1);
                                    palier4.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier4.setMensualitePalierSsAssu(echeanceArrondie);

                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                    arrayOfPalier.add(palier4);
                                } else {
                                    Palier palier2 = new Palier();
                                    palier2.setDureePalier(nbMoisOffert);
                                    palier2.setMensualitePalier(tarificationADP + contratEntretien);
                                    palier2.setMensualitePalierSsAssu(0.0);
                                    Palier palier3 = new Palier();
                                    palier3.setDureePalier(duree - nbMoisOffert - 1);
                                    palier3.setMensualitePalier(echeanceArrondie + (assurance + tarificationADP));
                                    palier3.setMensualitePalierSsAssu(echeanceArrondie);
                                    arrayOfPalier.add(palier1);
                                    arrayOfPalier.add(palier2);
                                    arrayOfPalier.add(palier3);
                                }

                            }
                        }

                        double mensualiteTotal = 0.0;
                        double mensualiteTotale = 0.0;
                        for (int k = 0; k < arrayOfPalier.size(); k++) {
                            Palier palier = arrayOfPalier.get(k);
                            mensualiteTotal += (palier.getMensualitePalierArrondi() * palier.getDureePalier());
                            mensualiteTotale += (palier.getMensualitePalierSsAssuArrondi() * palier.getDureePalier());
                        }
                        coutTotalFin = mensualiteTotal + vrMontant;
                        echeanceFin = mensualiteTotale + vrMontant;
                    }
                    coutPourcentage = coutTotalFin / prixAchat * 100.0;
                    echeancePourcentage = echeanceFin / prixAchat * 100.0;
                } else {
                    mensualiteAffichee = mensualite;
                    coutTotalFin = 0.0;
                    coutPourcentage = 0.0;
                    echeanceFin = 0.0;
                    echeancePourcentage = 0.0;
                }

                // calcul du taux réel selon le type de barème
                boolean baremePromo = false;
                // The real rate is computed here for every financing type except 1 and 8, and only
                // promo barème types use the palier-based computation. Types 1 and 8 always use
                // the single-installment rate.
                if (mTypeFinacement != 1 && mTypeFinacement != 8) {
                    int typeBaremeId = mCurrentBareme.getRefTypeBareme().getTypeBaremeId();
                    baremePromo = typeBaremeId == 3 || typeBaremeId == 5 || typeBaremeId == 6 || typeBaremeId == 8 || typeBaremeId == 4 || typeBaremeId == 2;
                }
                if (baremePromo) {
                    if (mTypeBaremePromo == -1) {
                        arrayOfPalier = new ArrayList<>();
                        Palier palier1 = new Palier();
                        palier1.setDureePalier(duree);
                        palier1.setMensualitePalier(mensualiteAffichee);
                        palier1.setMensualitePalierSsAssu(taribat.echeance);
                        arrayOfPalier.add(palier1);

                        mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                    } else {
                        mTicaReel = prepareCalculTicaReelForPaliers(tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica, arrayOfPalier, false);
                    }
                    Log.d(Tarifications.class.getCanonicalName(), "mTicaReel " + mTicaReel);
                } else {
                    mTicaReel = prepareCalculTicaReel(duree, taribat.echeance, tarificationTvaLoyer, tarificationFraisDossier, m1erLoyer, tarificationTvaAchat, mVR, tarificationDG, tarificationPeriodicite, tica);
                }

                // With paliers on, the result stores the palier-0 amount and mFraisDossier.
                // Otherwise it stores the plain installment and the prestations computed for this
                // duration.
                if (typeBaremeToggle.isChecked())
                    simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutPourcentage, echeanceAffichee, echeanceFin, echeancePourcentage, tica, mFraisDossier, arrayOfPalier, mTicaReel, false);
                else
                    simulationResultat = new SimulationResultat(String.valueOf(duree), mensualiteAffichee, coutTotalFin, coutPourcentage, taribat.echeance, echeanceFin, echeancePourcentage, tica, totalDesPrestations_Frais_dossier, arrayOfPalier, mTicaReel, false);

                if ((mTypeFinacement != 1 && mTypeFinacement != 8) || typeBaremeToggle.isChecked())
                    simulationResultat.setSimulationCreditPalier(creditPalier);
            }
            // The engine count and power come from the same selection for every duration.
            simulationResultat.setInfoVehiculeNbMoteur(selectedSerenitePrestationValues.getNbMoteur());
            simulationResultat.setVehiculePuissance(String.valueOf(selectedSerenitePrestationValues.getPuissance()));
            resSimulation.add(simulationResultat);
        }
        // The adapter is rebuilt only after every duration has been computed, so the list shows
        // all of them at once, in increasing order.
        mAdapter = new ListBaremeAdapter(this,
                R.layout.bareme_list_item,
                R.id.duree,
                resSimulation,
                mMarcheID,
                mFctId);
        mListView.setAdapter(mAdapter);
        // When a simulation is selected, its TEP is shown and its row is selected again by
        // duration. Integer.parseInt throws if that duration is not numeric.
        if (mSelectedSimulation.getmDuree() != null) {
            mEtTEP.setText(ToolKit.formatNumberTo3(Calculs.calculTauxPlacement(mSelectedSimulation, getValeurPrette())) + "%");
            // If the selected duration is no longer produced (past the age limit or skipped), no
            // row has that duration to select.
            initialize_list(Integer.parseInt(mSelectedSimulation.getmDuree()), mAdapter, mListView);

        }
    }

}
