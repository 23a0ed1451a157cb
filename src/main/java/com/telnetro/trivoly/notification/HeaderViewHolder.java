/*
 * Binds a HeaderItem to the header TextView, which is looked up once in the constructor. The title
 * resource is resolved through the view's own context.
 */
package com.telnetro.trivoly.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnetro.trivoly.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView headerView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerView = (TextView) itemView.findViewById(R.id.header);

    }

    public void bind(HeaderItem headerItem) {
        String header = headerView.getContext().getString(headerItem.getTitleRes());
        headerView.setText(header);
    }
}
