/*
 * Turns a list of TblXmlConditions into list rows. Each row shows a maximum duration in months, a
 * refinancing rate, a required margin, a minimum margin and the difference between the two
 * margins. getView reuses recycled rows through a ViewHolder kept as the row's tag, and it reads
 * each condition from the list given to the constructor. The numeric fields are stored as strings,
 * so they are parsed with Double.parseDouble before ToolKit.formatDecimalTo3 formats them.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.TblXmlConditions;
import com.android.orca.cgifinance.utils.ToolKit;

import java.util.List;

public class CalculTauxListViewAdapter extends ArrayAdapter<TblXmlConditions> {

    private FragmentActivity mActivity;
    private List<TblXmlConditions> mArray;

    public CalculTauxListViewAdapter(Context context, int resource, int textViewResourceId, List<TblXmlConditions> objects) {
        super(context, resource, textViewResourceId, objects);
        mArray = objects;
        // The cast means the context passed in must be a FragmentActivity, because any other
        // Context throws ClassCastException here; getView needs it for getLayoutInflater.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public TblXmlConditions getItem(int position) {
        // Reads straight from the list passed to the constructor, so an index outside that list
        // throws IndexOutOfBoundsException.
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        final ViewHolder viewHolder;
        // reuse views
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = mActivity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.calcul_taux_item, parent, false);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.duree = (TextView) rowView.findViewById(R.id.val_duree);
            viewHolder.taux = (TextView) rowView.findViewById(R.id.val_taux_refinancement);
            viewHolder.margeNecessaire = (TextView) rowView.findViewById(R.id.val_marge_necessaire);
            viewHolder.margeMini = (TextView) rowView.findViewById(R.id.val_marge_mini);
            viewHolder.difference = (TextView) rowView.findViewById(R.id.val_difference);

            // Storing the holder as the tag lets a recycled convertView skip the five findViewById
            // lookups on the else branch.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();

        }

        viewHolder.duree.setText(getItem(position).getXmlConditionMoisMax() + " mois");
        // A null field throws NullPointerException and a non-numeric string throws
        // NumberFormatException, which fails the whole row.
        viewHolder.taux.setText(ToolKit.formatDecimalTo3(Double.parseDouble(getItem(position).getXmlConditionTauxRefinancement())));
        viewHolder.margeNecessaire.setText(ToolKit.formatDecimalTo3(Double.parseDouble(getItem(position).getXmlConditionMargeNecessaire())));
        viewHolder.margeMini.setText(ToolKit.formatDecimalTo3(Double.parseDouble(getItem(position).getXmlConditionMargeMini())));
        // The difference is the minimum margin minus the required margin: "1.5" and "1.2" give
        // about 0.3, and the result is negative when the required margin is larger.
        double diff = Double.parseDouble(getItem(position).getXmlConditionMargeMini()) - Double.parseDouble(getItem(position).getXmlConditionMargeNecessaire());
        viewHolder.difference.setText(ToolKit.formatDecimalTo3(diff));

        return rowView;
    }

    static class ViewHolder {
        TextView duree, taux, margeNecessaire, margeMini, difference;
    }

}
