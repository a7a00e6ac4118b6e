/*
 * Builds the pages of a cover-flow pager from Document items, each page being an image with a
 * caption. A document whose id is not -1 is decoded from its local path and rotated by its stored
 * orientation. A document with id -1 shows a PDF icon when its extension contains "pdf"; otherwise
 * Picasso loads its path, with an attachment drawable as placeholder and on error. The caption
 * numbers pages from 1 and adds the file name when getEnvoye is not 0.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.orca.cgifinance.R;
import com.android.orca.cgifinance.model.Document;
import com.android.orca.cgifinance.utils.Decoder;
import com.android.orca.cgifinance.utils.ImageManipulation;
import com.android.orca.cgifinance.widget.coverflow.AbstractCoverFlowAdapter;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CoverFlowAdapter extends AbstractCoverFlowAdapter<Document> {

    private Context mContext;

    private Picasso.Builder builder;
    Picasso picasso;

    private coverFlowAdapterListener mListener;

    public CoverFlowAdapter(Context context, List<Document> items) {
        super(context, items);

        mContext = context;

        builder = new Picasso.Builder(context).downloader(new OkHttpDownloader(context));
        picasso = builder.build();

    }

    public interface coverFlowAdapterListener {
        void setOnItemDeleteClickListener(int position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // items and context are inherited from AbstractCoverFlowAdapter.
        Document document = items.get(position);

        // inflate item view
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_coverflow, null);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.cover_image);
        TextView textView = (TextView) itemView.findViewById(R.id.tv_image);
        String nPath = document.getPath();

        System.out.println("jkdsjksdjkds" + document.getExtension());

        // A null extension is replaced on the Document itself by a single space, so the
        // contains("pdf") check below cannot throw.
        if (document.getExtension() == null)
            document.setExtension(" ");
        String extension = document.getExtension();

        try {

            if (document.getId() != -1) {

                try {
                    // If decoding runs out of memory, the error is swallowed and the image stays
                    // empty, but the caption is still set.
                    imageView.setImageBitmap(ImageManipulation.rotateImage(Decoder.decodeFile(document.getPath()), ImageManipulation.getImageOrientation(document.getPath())));
                } catch (OutOfMemoryError e) {

                }


            } else {
                if (extension.contains("pdf")) {

                    imageView.setImageResource(R.drawable.document_pdf);
                } else
                {
                    Picasso.with(mContext)
                            .load(nPath)
                            .placeholder(context.getResources().getDrawable(R.drawable.document_attachment))
                            .error(context.getResources().getDrawable(R.drawable.document_attachment))
                            .into(imageView);
                }

            }



            // For position 0 with getEnvoye 0 the caption is "1 - " plus the piece label.
            // Otherwise the file name comes first and the label goes on a second line.
            if(document.getEnvoye() == 0 )
                textView.setText(String.format("%d - %s", position + 1, document.getType().getPieceLibelle()));
            else
                textView.setText(String.format("%d - %s\n%s", position + 1, document.getFileName(), document.getType().getPieceLibelle()));



        } catch (Exception e) {
            // Any failure while filling the page is logged. The page is still added with whatever
            // was already set.
            Log.e("CoverFlowAdapter", "Failed to fill page " + position, e);
        }

        // The view is both added to the container and returned as the page key, as PagerAdapter's
        // instantiateItem expects.
        container.addView(itemView);

        return itemView;
    }


}
