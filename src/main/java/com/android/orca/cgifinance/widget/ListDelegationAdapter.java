/*
 * Shows a list of strings with an icon chosen by the hierarchy level given at construction and a
 * highlighted background for one selected position. The selection is only stored by
 * setSelectedPosition and shows up at the next getView pass.
 */
package com.android.orca.cgifinance.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.orca.cgifinance.R;

import java.util.List;

public class ListDelegationAdapter extends ArrayAdapter<String> {

    public interface AmortisAdapterListener {
        public void onItemSelected(int position);
    }

    private List<String> mArray;

    private Activity mActivity;

    private int mLevel;
    /**
     * -1 matches no position, so no row is highlighted until a position is set.
     */
    private int mSelectedPosition = -1;

    private int mMarcheId;

    public ListDelegationAdapter(Context aContext, int resource,
            int textViewResourceId, List<String> objects, int marcheId,
            int level) {
        super(aContext, resource, textViewResourceId, objects);
        this.mArray = objects;
        this.mActivity = (Activity) aContext;
        this.mMarcheId = marcheId;
        this.mLevel = level;
    }

    @Override
    public String getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView iv;
        TextView txt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.delegation_item_list, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.txt = (TextView) convertView.findViewById(R.id.txt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt.setText(mArray.get(position));
        // Levels 0 to 2 share the town icon and level 3 the vendeur icon; any other level leaves
        // the image the layout or recycled view already holds.
        switch (mLevel) {
        case 0:
        case 1:
        case 2:
            holder.iv.setImageResource(R.drawable.ic_town);
            break;
        case 3:
            holder.iv.setImageResource(R.drawable.ic_vendeur);
            break;
        default:
            break;
        }
        
        // Both branches set a colour so a recycled row does not keep the highlight.
        if(mSelectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#90c9c9c9"));
        }else {
            convertView.setBackgroundColor(Color.parseColor("#30ffffff"));
        }
        
        return convertView;
    }

    /**
     * Does not refresh the list; the caller must trigger a redraw, e.g. with notifyDataSetChanged,
     * for the highlight to move.
     */
    public void setSelectedPosition(int mSelected) {
        this.mSelectedPosition = mSelected;
    }
}
