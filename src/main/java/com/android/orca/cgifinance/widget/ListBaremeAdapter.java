/*
 * Shows one row per SimulationResultat with duration, rent and cost with and without insurance,
 * highlighting the rows whose selected flag is set. Background drawables are looked up by name,
 * with a second set used whenever mMarcheId is not 1, and unselected rows alternate by position
 * parity. The selection methods at the end change the flags on the shared list and call
 * notifyDataSetChanged so getView repaints.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.SimulationResultat;
import com.android.orca.cgifinance.utils.ToolKit;

import java.util.List;

public class ListBaremeAdapter extends ArrayAdapter<SimulationResultat> {

    public interface AmortisAdapterListener {
        public void onItemSelected(int position);
    }

    private List<SimulationResultat> mArray;

    private Activity mActivity;

    /**
     * The value 1 picks the plain drawables; any other value picks the "_sgb" drawables.
     */
    private int mMarcheId;

    /**
     * Only the value 3 shows the total cost block in each row.
     */
    private int profileFonctionId;

    public ListBaremeAdapter(Context aContext, int resource,
            int textViewResourceId, List<SimulationResultat> objects,
            int marcheId, int profileFonctionId) {
        super(aContext, resource, textViewResourceId, objects);
        this.mArray = objects;
        // The Context must be an Activity, used for inflation and resource lookups.
        this.mActivity = (Activity) aContext;
        this.mMarcheId = marcheId;
        this.profileFonctionId = profileFonctionId;
    }

    @Override
    public SimulationResultat getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        LinearLayout coutTotalLayout;
        TextView duree;
        TextView loyer;
        TextView loyer_ss_ass;
        TextView cout;
        TextView cout_ss_ass;
        LinearLayout layout;
        /**
         * Drawable ids resolved by name once per inflated view and reused each time the view is
         * recycled.
         */
        int resIdEven;
        int resIdOdd;
        int resIdEvenSGB;
        int resIdOddSGB;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.bareme_list_item, parent, false);
            holder = new ViewHolder();
            holder.duree = (TextView) convertView.findViewById(R.id.duree);
            holder.cout = (TextView) convertView.findViewById(R.id.cout_avec_ass);
            holder.loyer = (TextView) convertView.findViewById(R.id.loyer_avec_ass);
            holder.cout_ss_ass = (TextView) convertView
                    .findViewById(R.id.cout_ss_ass);
            holder.loyer_ss_ass = (TextView) convertView
                    .findViewById(R.id.loyer_ss_ass);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.view);
            holder.resIdEven = mActivity.getResources().getIdentifier(
                    "even_selector", "drawable", mActivity.getPackageName());
            holder.resIdOdd = mActivity.getResources().getIdentifier(
                    "odd_selector", "drawable", mActivity.getPackageName());
            holder.resIdEvenSGB = mActivity
                    .getResources()
                    .getIdentifier("even_selector_sgb", "drawable",
                            mActivity.getPackageName());
            holder.resIdOddSGB = mActivity.getResources().getIdentifier(
                    "odd_selector_sgb", "drawable", mActivity.getPackageName());
            holder.coutTotalLayout = (LinearLayout) convertView
                    .findViewById(R.id.coutTotalLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SimulationResultat resultat = mArray.get(position);
        // Selected rows get white text and the selected shape; only duree, loyer and cout change
        // colour, the "sans assurance" fields keep their layout colour.
        if (resultat.ismIsSelected()) {
            holder.duree.setTextColor(Color.WHITE);
            holder.loyer.setTextColor(Color.WHITE);
            holder.cout.setTextColor(Color.WHITE);
            if (mMarcheId == 1) {
                holder.layout.setBackgroundResource(mActivity.getResources()
                        .getIdentifier("selected_item_shape", "drawable",
                                mActivity.getPackageName()));
            } else {
                holder.layout.setBackgroundResource(mActivity.getResources()
                        .getIdentifier("selected_item_shape_sgb", "drawable",
                                mActivity.getPackageName()));
            }

        } else {
            if (mMarcheId == 1) {
                    // Odd positions take the "even" drawable and even positions the "odd" one, as
                    // the names stand.
                    if (position % 2 != 0) {
                            holder.layout.setBackgroundResource(holder.resIdEven);
                    } else {
                            holder.layout.setBackgroundResource(holder.resIdOdd);
                    }
            } else {
                    if (position % 2 != 0) {
                            holder.layout.setBackgroundResource(holder.resIdEvenSGB);
                    } else {
                            holder.layout.setBackgroundResource(holder.resIdOddSGB);
                    }
            }
            // Resets the text colour a recycled selected row may have turned white.
            holder.duree.setTextColor(Color.parseColor("#686868"));
            holder.loyer.setTextColor(Color.parseColor("#686868"));
            holder.cout.setTextColor(Color.parseColor("#686868"));
        }
        
        holder.duree.setText(resultat.getmDuree());
        holder.loyer.setText(ToolKit.formatNumberTo3(resultat.getmLoyer()));
        holder.cout.setText(ToolKit.formatNumberTo3(resultat.getmCout()));
        holder.loyer_ss_ass.setText(ToolKit.formatNumberTo3(resultat.getmLoyerSsAss()));
        holder.cout_ss_ass.setText(ToolKit.formatNumberTo3(resultat.getmCoutSsAss()));
        // Set on every bind so a recycled row follows the current profile.
        holder.coutTotalLayout.setVisibility(showCoutTotal() ? View.VISIBLE : View.GONE);
        
        return convertView;
    }

    private boolean showCoutTotal() {
        return profileFonctionId == 3;
    }

    /**
     * Clears the flag at mLastPosition, then sets it at selectedPosition; if both are equal the
     * row ends up selected because the set comes last.
     */
    public void updateData(int selectedPosition, int mLastPosition) {
        mArray.get(mLastPosition).setmIsSelected(false);
        notifyDataSetChanged();
        mArray.get(selectedPosition).setmIsSelected(true);
        notifyDataSetChanged();
    }
    
    /**
     * Only this entry's flag changes; other selected rows stay selected.
     */
    public void unselectElement(int position) {
        mArray.get(position).setmIsSelected(false);
        notifyDataSetChanged();
    }
    
    public void selectEelement(int position) {
        mArray.get(position).setmIsSelected(true);
        notifyDataSetChanged();
    }
}
