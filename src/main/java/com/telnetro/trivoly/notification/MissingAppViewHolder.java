/*
 * Shows the missing-app row and, on a tap, opens an email chooser that is prefilled with a
 * resource address and subject.
 */
package com.telnetro.trivoly.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnetro.trivoly.R;

/**
 * ViewHolder to be used when users miss an app to link to
 */
public class MissingAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView headerView;

    public MissingAppViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.header);
        // The click listener is on the header TextView only, not on the whole item view.
        headerView.setOnClickListener(this);

    }

    public void bind(MissingAppItem headerItem) {
        String header = headerView.getContext().getString(headerItem.getTitleRes());
        headerView.setText(header);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // EXTRA_EMAIL must be a String array. The chooser offers apps that accept ACTION_SEND with
        // the text/html type.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.missing_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.missing_email_subject));
        context.startActivity(Intent.createChooser(i, "Send Email"));
    }
}
