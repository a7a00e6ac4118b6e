/*
 * Binds the list of Palier entries to item views that draw each entry as a bar scaled against the
 * largest monthly payment, with its start date, duration, payment, CRD and decompte shown as
 * amounts or as percentages of the borrowed amount. Taps on a bar, its lock icon, its payment or
 * its duration flip flags on the entry or open dialogs through Utils.showDialog, with this adapter
 * registered as the dialog listener. The dialog callbacks at the end edit the entries, ask the
 * HorizontalListViewAdapterListener to recompute the schedule, refresh max_echeance and call
 * notifyDataSetChanged. The list passed to the constructor is kept by reference and changed in
 * place.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.Palier;
import com.android.orca.cgifinance.utils.DateUtils;
import com.android.orca.cgifinance.utils.ToolKit;
import com.android.orca.cgifinance.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HorizontalListViewAdapter extends ArrayAdapter<Palier> implements
        MyDialogFragment.DialogDateFinPalierListener, MyDialogFragment.DialogMontantListener {

    /**
     * Same list handed to the ArrayAdapter superclass, so edits made through it are what getView
     * draws.
     */
    private List<Palier> mArray;

    /**
     * Largest monthly payment on the chart, used as the full bar height. It is recomputed from
     * zero on each call to getMaxEcheance.
     */
    private double max_echeance = 0;

    /**
     * The constructor casts the Context, so the adapter must be built with a FragmentActivity; it
     * supplies the inflater, strings and the support FragmentManager for dialogs.
     */
    private FragmentActivity mActivity;

    /**
     * The value 1 makes getView draw every entry as a bar with CRD visible; any other value
     * combined with apport > 0 treats position 0 as the apport entry.
     */
    private int mTYpeFinancement;
    /**
     * When true, payment, CRD and decompte are shown as a percentage of montantEmprunte instead of
     * as amounts.
     */
    private boolean mIspourcentage;

    /**
     * Implemented by the caller; the adapter only changes durations, payments and flags, and
     * leaves the recomputation of dates, payments, CRD, decompte and coefficients to these calls.
     */
    public interface HorizontalListViewAdapterListener {
        void refreshDateDebutPalier(int selectedPosition);

        void recalculerNouvellesEcheancesPalier(int selectedPosition);

        void calculPremierPalier();

        void calculDernierPalier();

        void refreshCRD_DECOMPTE_COEFFICIENT();
        
        void calculTicaReel();
        
        /**
         * Receives a signed month difference, e.g. -6 when the last entry is shortened from 24 to
         * 18 months.
         */
        void changeDureeGlobale(int delta_en_mois);
    }

    private HorizontalListViewAdapterListener mListener;
    /**
     * Tax rate in percent, used to take the tax out of payment changes: with 20, amounts are
     * divided by 1.2.
     */
    private double tarificationTvaLoyer;

    /**
     * Denominator of the percentage display; it is also passed to the amount dialog.
     */
    private double montantEmprunte;

    /**
     * Any value other than 3 hides the decompte fields at the very end of getView, after every
     * other visibility choice.
     */
    private int mFctId;

    /**
     * Filled once in the constructor and indexed by position, or by position - 1 when an apport
     * occupies position 0, so positions 0 to 20 have a colour.
     */
    private String[] mSliderColorsArray = new String[21];

    private double apport;

    private int mPeriodicite;

    public HorizontalListViewAdapter(Context aContext, int resource,
            int textViewResourceId, List<Palier> objects, int typeFinancement,
            double apport, double montantEmprunte,
            double tarificationTvaLoyer, boolean ispourcentage, int fctId,
            int periodicite, HorizontalListViewAdapterListener listener) {
        super(aContext, resource, textViewResourceId, objects);
        this.mArray = objects;
        this.mActivity = (FragmentActivity) aContext;
        this.mTYpeFinancement = typeFinancement;
        this.mListener = listener;
        this.apport = apport;
        this.tarificationTvaLoyer = tarificationTvaLoyer;
        this.montantEmprunte = montantEmprunte;
        this.mFctId = fctId;
        this.mIspourcentage = ispourcentage;
        // getMaxEcheance reads the first list entry and calls mListener, so the list must be
        // non-empty and the listener assigned before this call.
        getMaxEcheance();
        this.mPeriodicite = periodicite;
        // alpha prefix of each palier colour goes up and down between 10 and 90
        int start = 0;
        boolean add = true;
        // Traced, start takes the values 10, 20 … 90, then 80 … 10, then 20 … 50 over the 21
        // slots; from 10 it jumps straight to 20 because the second branch fires.
        for (int i = 0; i < mSliderColorsArray.length; i++) {
            if (start >= 90) {
                add = false;
                start = 80;
            } else if (start <= 10 && start != 0) {
                add = true;
                start = 20;
            } else if (add) {
                start = start + 10;
            } else {
                start = start - 10;
            }
            // Builds an eight-digit ARGB string for Color.parseColor, e.g. start 30 gives
            // "#302C2F3D".
            mSliderColorsArray[i] = "#" + start + "2C2F3D";
        }

    }

    /**
     * Scans the nested list held by the first entry for the highest payment and stores it in
     * max_echeance, then triggers calculTicaReel so the caller recomputes after every rescale,
     * including the first one from the constructor.
     */
    public void getMaxEcheance() {
        int start = 0;
        // With an apport and a type other than 1, index 0 is the apport entry, so it is left out
        // of the maximum.
        if (mTYpeFinancement != 1
                && apport > 0) {
            start = 1;
        }
        max_echeance = 0;
        // The maximum comes from getARRAY_OF_PALIER of the first entry, not from mArray itself.
        ArrayList<Palier> ARRAY_OF_PALIER = mArray.get(0).getARRAY_OF_PALIER();
        for (int i = start; i < ARRAY_OF_PALIER.size(); i++) {
            Palier p = ARRAY_OF_PALIER.get(i);
            if (p.getMensualitePalier() > max_echeance) {
                max_echeance = p.getMensualitePalier();
            }
        }
        mListener.calculTicaReel();
    }

    @Override
    public Palier getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView date;
        TextView etmensualite;
        TextView etduree;
        TextView etcrd;
        TextView etDecompe;
        TextView decompte;
        ImageView cadenas;
        View palier;
        int heightGraphMax;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every field, visibility and click listener set below must be set
        // on both branches of each choice, or a row keeps the state of the row it last showed.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.paliers_horizontal_list_item, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.decompte = (TextView) convertView.findViewById(R.id.decmpte);
            holder.etmensualite = (TextView) convertView
                    .findViewById(R.id.et_mensualite);
            holder.etduree = (TextView) convertView.findViewById(R.id.et_duree);
            holder.etcrd = (TextView) convertView.findViewById(R.id.et_crd);
            holder.etDecompe = (TextView) convertView
                    .findViewById(R.id.et_decompte);
            holder.cadenas = (ImageView) convertView.findViewById(R.id.cadenas);
            holder.palier = convertView.findViewById(R.id.palier);
            // Pixel height of a full bar; a payment equal to max_echeance fills it.
            holder.heightGraphMax = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.apport_view_height);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Palier resultat = mArray.get(position);

        holder.date.setText(resultat.getDateDebutPalier());
        holder.etduree.setText(String.valueOf(resultat.getDureePalier()));

        // Both modes add getDeltaEcheanceMaitre to the stored payment before display.
        if (!mIspourcentage) {
            holder.etmensualite.setText(ToolKit.formatNumberTo3(resultat
                    .getMensualitePalier() + resultat.getDeltaEcheanceMaitre()));
            holder.etcrd.setText(ToolKit.formatNumberTo3(resultat.getCRD()));
            holder.etDecompe.setText(ToolKit.formatNumberTo3(resultat
                    .getDECOMPTE()));
        } else {
            // Percent example: payment 250 plus delta 0 with montantEmprunte 10000 shows 2.5.
            holder.etmensualite
                    .setText(ToolKit.formatNumberTo3((resultat
                            .getMensualitePalier() + resultat
                            .getDeltaEcheanceMaitre()) / montantEmprunte * 100));
            holder.etcrd.setText(ToolKit.formatNumberTo3(resultat.getCRD()
                    / montantEmprunte * 100));
            holder.etDecompe.setText(ToolKit.formatNumberTo3(resultat
                    .getDECOMPTE() / montantEmprunte * 100));
        }

        // No apport: every position is a bar, coloured by its own index.
        if (mTYpeFinancement != 1
                && apport == 0) {
            // Bar height is payment × full height / maximum, e.g. 500 × 200 px / 1000 = 100 px.
            int height = (int) (resultat.getMensualitePalier() * holder.heightGraphMax / max_echeance);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.palier
                    .getLayoutParams();
            // on lui definit la nouvelle hauteur
            params.height = height;
            // on applique les Layout Params
            holder.palier.setLayoutParams(params);
            holder.palier.setBackgroundColor(Color
                    .parseColor(mSliderColorsArray[position]));
            holder.etcrd.setVisibility(View.INVISIBLE);
            // The first and last bars never show the decompte in this branch.
            if (position == mArray.size() - 1 || position == 0) {
                holder.etDecompe.setVisibility(View.INVISIBLE);
                holder.decompte.setVisibility(View.INVISIBLE);
            } else {
                holder.etDecompe.setVisibility(View.VISIBLE);
                holder.decompte.setVisibility(View.VISIBLE);
            }

        } else {
            // With an apport, position 0 is the apport and the bars start at position 1.
            if (mTYpeFinancement != 1
                    && apport > 0 && position != 0) {
                int height = (int) (resultat.getMensualitePalier()
                        * holder.heightGraphMax / max_echeance);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.palier
                        .getLayoutParams();
                // on lui definit la nouvelle hauteur
                params.height = height;
                // on applique les Layout Params
                holder.palier.setLayoutParams(params);
                holder.palier.setBackgroundColor(Color
                        .parseColor(mSliderColorsArray[position - 1]));
                holder.etcrd.setVisibility(View.INVISIBLE);
                if (position == mArray.size() - 1) {
                    holder.etDecompe.setVisibility(View.INVISIBLE);
                    holder.decompte.setVisibility(View.INVISIBLE);
                } else {
                    holder.etDecompe.setVisibility(View.VISIBLE);
                    holder.decompte.setVisibility(View.VISIBLE);
                }

            } else if (mTYpeFinancement != 1
                    && apport > 0 && position == 0) {
                // The apport entry keeps its layout height and gets a fixed colour instead of a
                // scaled bar.
                holder.palier.setBackgroundColor(Color.parseColor("#406c79"));
                holder.etcrd.setVisibility(View.INVISIBLE);
                holder.etDecompe.setVisibility(View.INVISIBLE);
                holder.decompte.setVisibility(View.INVISIBLE);
            } else if (mTYpeFinancement == 1) {
                int height = (int) (resultat.getMensualitePalier()
                        * holder.heightGraphMax / max_echeance);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.palier
                        .getLayoutParams();
                // on lui definit la nouvelle hauteur
                params.height = height;
                // on applique les Layout Params
                holder.palier.setLayoutParams(params);
                holder.palier.setBackgroundColor(Color
                        .parseColor(mSliderColorsArray[position]));
                if (position == 0 || position == mArray.size() - 1) {
                    holder.etDecompe.setVisibility(View.INVISIBLE);
                    holder.decompte.setVisibility(View.INVISIBLE);
                } else {
                    holder.etDecompe.setVisibility(View.VISIBLE);
                    holder.decompte.setVisibility(View.VISIBLE);
                }
            }

        }
        // A fixed (locked) entry cannot be toggled to master, so the bar listener is cleared;
        // clearing is also needed because the view may carry a listener from an unlocked row.
        if (resultat.isSelectedPalierFixe()) {
            holder.cadenas.setImageResource(R.drawable.cadenas_ferme);
            holder.palier.setOnClickListener(null);
        } else {
            holder.cadenas.setImageResource(R.drawable.cadenas_ouverte);

            holder.palier.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Toggling master and redrawing lets the block below turn the bar green and
                    // enable the payment dialog.
                    resultat.setMaitre(!resultat.isMaitre());
                    notifyDataSetChanged();

                }
            });
        }

        // The lock icon always toggles the fixed flag, whatever the current state.
        holder.cadenas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                resultat.setSelectedPalierFixe(!resultat.isSelectedPalierFixe());
                notifyDataSetChanged();
            }
        });

        // An unlocked entry with a zero payment is forced to master, so the user can type its
        // amount; the green colour overrides the bar colour chosen above.
        if (resultat.isMaitre() || (resultat.getMensualitePalier() == 0
                && !resultat.isSelectedPalierFixe())) {
            resultat.setMaitre(true);
            holder.palier.setBackgroundColor(Color.parseColor("#216628"));

            holder.etmensualite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle b = new Bundle();
                    // The bundle carries the position; the dialog callbacks below receive a
                    // selectedPosition and index mArray with it.
                    b.putInt("BUNDLE_ID",
                            320);
                    b.putString("DIALOG_TITLE",
                            mActivity.getString(R.string.montant));
                    b.putDouble("MONTANT_EMPRUNTE",
                            montantEmprunte);
                    b.putString("MENSUALITE",
                            ToolKit.formatNumberTo3(resultat
                                    .getMensualitePalier()));
                    b.putInt("SELECTED_POSITION", position);
                    Utils.showDialog(mActivity.getSupportFragmentManager(), b)
                            .setDialogMontantListener(
                                    HorizontalListViewAdapter.this);

                }
            });
        } else {
            // Repeats the shifted colour for apport rows so a recycled view that was green is
            // recoloured.
            if (mTYpeFinancement != 1
                    && apport > 0 && position != 0) {
                holder.palier.setBackgroundColor(Color
                        .parseColor(mSliderColorsArray[position - 1]));
            }
            // Cleared so a recycled view from a master row does not keep opening the amount
            // dialog.
            holder.etmensualite.setOnClickListener(null);
        }

        // The duration dialog is offered on every row, locked or not, and answers through
        // onDateChange, getDureePalier, setupDureePalier and
        // onButtonOkClicked_DialogDateFinPalierListener.
        holder.etduree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle b = new Bundle();
                b.putInt("BUNDLE_ID",
                        300);
                b.putString("DIALOG_TITLE",
                        mActivity.getString(R.string.date_fin_palier));
                b.putString("DUREE_SIMULATION",
                        String.valueOf(resultat.getDureePalier()));
                b.putInt("PERIODICITE", mPeriodicite);
                b.putString("SELECTED_DATE",
                        String.valueOf(resultat.getDateFinPalier()));
                b.putInt("SELECTED_POSITION", position);
                Utils.showDialog(mActivity.getSupportFragmentManager(), b)
                        .setDialogDateFinPalierListener(
                                HorizontalListViewAdapter.this);
            }
        });

        if (mFctId != 3) {
            holder.etDecompe.setVisibility(View.INVISIBLE);
            holder.decompte.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * After a duration change, start dates from the selected position on are refreshed by the
     * listener before the list is redrawn.
     */
    @Override
    public void onButtonOkClicked_DialogDateFinPalierListener(
            int selectedPosition) {
        mListener.refreshDateDebutPalier(selectedPosition);
        notifyDataSetChanged();
    }

    /**
     * Counts months from the entry's start to a target month: the start is the previous entry's
     * end date, or the first entry's own start date, and the target uses dureeSimu as the year and
     * periodicite as the month.
     */
    @Override
    public int onDateChange(int selectedPosition, int periodicite, String dureeSimu) {
        int ret = 0;
        String debutPalier = null;
        if (selectedPosition != 0) {
            debutPalier = mArray.get(selectedPosition - 1).getDateFinPalier();
        } else {
            debutPalier = mArray.get(selectedPosition).getDateDebutPalier();
        }
        // Dates are read as "month/year", so split[0] is the month and split[1] the year.
        String[] split = debutPalier.split("/");
        int mois = Integer.parseInt(split[0]);
        int annee = Integer.parseInt(split[1]);
        // The deprecated Date constructor takes year - 1900 and a zero-based month; the result is
        // whole years × 12 plus the month count, e.g. 2 and 3 give 27.
        ret = DateUtils.getYearsBetweenDates(new Date(annee - 1900, mois - 1,
                1), new Date(Integer.parseInt(dureeSimu) - 1900,
                periodicite - 1, 1))
                * 12
                + DateUtils.getMonthBetweenDates(new Date(annee - 1900,
                        mois - 1, 1), new Date(Integer.parseInt(dureeSimu)
                        - 1900, periodicite - 1, 1));
        return ret;
    }

    @Override
    public int getDureePalier(int selectedPosition) {
        return mArray.get(selectedPosition).getDureePalier();
    }

    /**
     * Applies a new duration to an entry and returns the duration actually kept; on rejection the
     * old one is returned so the dialog can show it.
     */
    @Override
    public int setupDureePalier(int selectedPosition, int newDuree) {
        Palier palier = mArray.get(selectedPosition);
        int delta_duree_en_mois = newDuree - palier.getDureePalier();
        // The last entry absorbs the change alone, so the total duration moves by the difference
        // and the last entry and CRD values are recomputed.
        if (selectedPosition == palier.getARRAY_OF_PALIER().size() - 1) {
            palier.setDureePalier(newDuree);
            mListener.changeDureeGlobale(delta_duree_en_mois);
            mListener.calculDernierPalier();
            mListener.refreshCRD_DECOMPTE_COEFFICIENT();
        } else {
            // Otherwise the total stays fixed: the months of the following entries are summed and
            // the difference is taken out of them.
            int nombre_de_mois_passe_avant = 0;
            int nombre_paliers_restant = palier.getARRAY_OF_PALIER().size()
                    - (selectedPosition + 1);
            if (selectedPosition < palier.getARRAY_OF_PALIER().size() - 1) {
                for (int i = selectedPosition + 1; i < palier
                        .getARRAY_OF_PALIER().size(); i++) {
                    nombre_de_mois_passe_avant += palier.getARRAY_OF_PALIER()
                            .get(i).getDureePalier();
                }
            }
            int delta = nombre_de_mois_passe_avant - delta_duree_en_mois;
            // Each following entry must keep at least one month, so the remaining months must be
            // at least the number of following entries.
            if (delta >= nombre_paliers_restant) {
                palier.setDureePalier(newDuree);
                for (int i = selectedPosition + 1; i < palier
                        .getARRAY_OF_PALIER().size(); i++) {
                    Palier suivant = palier.getARRAY_OF_PALIER().get(i);
                    // Months are shared evenly and the remainder goes to the last entry, e.g.
                    // following durations 12, 12, 12 with a 7-month increase leave 29 months,
                    // giving 9, 9 and 11.
                    int j = delta / nombre_paliers_restant;
                    suivant.setDureePalier(j);
                    if (i == palier.getARRAY_OF_PALIER().size() - 1) {
                        // le rest est ajoute au dernier palier.
                        int rest = delta % nombre_paliers_restant;
                        suivant.setDureePalier(j + rest);
                    }
                }
            } else {
                // Rejected change: a toast is shown and no entry is modified.
                String message = mActivity
                        .getString(R.string.duree_mini_palier_sup_a);
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                newDuree = palier.getDureePalier();
            }

        }

        return newDuree;
    }

    /**
     * Applies a new payment typed in the amount dialog to every master entry, not only the
     * selected one.
     */
    @Override
    public void onButtonOkClicked_DialogMontantListener(int selectedPosition,
            double newMontant) {

        for (int i = 0; i < mArray.size(); i++) {
            Palier palier = mArray.get(i);
            if (palier.isMaitre()) {
                palier.setMaitre(true);
                int facteurMaitre = palier.isMaitre() ? 1 : 0;
                // The change is stored without tax, e.g. tax 20, new 600, old 480 gives 600/1.2 -
                // 480/1.2 = 100.
                double deltaEchenceMaitre = newMontant
                        / ((tarificationTvaLoyer / 100) + 1)
                        - palier.getMensualitePalier()
                        / ((tarificationTvaLoyer / 100) + 1);
                palier.setDeltaEcheanceMaitre(deltaEchenceMaitre
                        * facteurMaitre);
                palier.setMensualitePalier(Double.valueOf(newMontant));
                palier.setSelectedPalierDelta(true);
                palier.setMaitre(true);
            }
        }

        // Index of the first real payment entry, skipping the apport.
        int premier = 0;
        if (mTYpeFinancement != 1
                && apport > 0) {
            premier = 1;
        }
        // A zero first payment is handed to calculPremierPalier alone; that path neither rescales
        // nor redraws here.
        if (mArray.get(premier).getMensualitePalier() == 0) {
            mListener.calculPremierPalier();
        } else {
            mListener.recalculerNouvellesEcheancesPalier(selectedPosition);
            mListener.refreshCRD_DECOMPTE_COEFFICIENT();
            // A payment set to zero locks the selected entry so the zero-payment rule in getView
            // does not force it back to master.
            if (newMontant == 0) {
                mArray.get(selectedPosition).setSelectedPalierFixe(true);
            }

            // The bar scale is recomputed after the new payments. The maximum can rise or drop
            // with them.
            getMaxEcheance();

            notifyDataSetChanged();
        }

    }
}
