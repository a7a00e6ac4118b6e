/*
 * Shows one image full screen, with a header title, taken from the "url" and "title_image_view"
 * intent extras. A value without "http" is treated as a local file path and loaded with the shared
 * Picasso instance; if the file is missing, the document_attachment drawable is shown instead. A
 * remote URL gets its own Picasso built on an OkHttpDownloader. That instance is kept in a field
 * so onDestroy can shut it down.
 */
package com.android.orca.cgifinance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageViewActivity extends Activity {

    private Picasso remotePicasso;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);

        ImageView image_view = (ImageView) findViewById(R.id.image_view);

        ((ImageButton)findViewById(R.id.header_right_image_button)).setVisibility(View.GONE);

        image_view.requestFocus(View.FOCUS_DOWN);
        // Both start empty, so an intent without extras gives an empty header title and an empty
        // path, which fails the exists test and ends in the drawable branch.
        String current_url = "";
        String title = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            current_url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title_image_view");
        }

        ((TextView)findViewById(R.id.tv_header)).setText(title);
        // The test looks for "http" anywhere in the string, not only at its start, so any path
        // containing it takes the remote branch.
        if (!current_url.contains("http")) {
            File f = new File(current_url);
            if (f.exists()) {
                Picasso.with(this)
                        .load(new File(current_url))
                        .placeholder(getResources()
                                .getDrawable(R.drawable.document_attachment))
                        .error(getResources().getDrawable(R.drawable.document_attachment))
                        .into(image_view);

    } else {
                // No file at the path, so the attachment drawable itself is loaded, giving the
                // same icon the placeholder and error states use.
                int id = R.drawable.document_attachment;
                Picasso.with(this)
                                .load(id)
                                .placeholder(getResources()
                                        .getDrawable(R.drawable.document_attachment))
                                .error(getResources().getDrawable(R.drawable.document_attachment))
                                .into(image_view);
                          }

        } else {
            // A separate instance rather than Picasso.with, so the shutdown in onDestroy releases
            // only this one and leaves the shared singleton running.
            Picasso.Builder builder =    new Picasso.Builder(this);
            OkHttpDownloader downloader = new OkHttpDownloader(this);
            builder.downloader(downloader);
            remotePicasso = builder.build();
            remotePicasso
                    .load(current_url)
                    .placeholder(getResources()
                            .getDrawable(R.drawable.document_attachment))
                    .error(getResources()
                            .getDrawable(R.drawable.document_attachment))
                    .into(image_view);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the remote branch assigns this field; after a local image it stays null and there
        // is nothing to shut down.
        if (remotePicasso != null) {
            remotePicasso.shutdown();
            remotePicasso = null;
        }
        super.onDestroy();
    }
}
