/*
 * Shows one app row with an icon, a name and an install button that opens that app's store
 * listing. bind stores the AppNotification and fills the views. A tap on the install button goes
 * through onClick to openMarket, which builds the store link from the bound item's package name.
 */
package com.telnetro.trivoly.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.trivoly.R;

public class SupportedAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView icon;
    TextView name;
    TextView installButton;
    Context context;
    AppNotification appNotification;

    public SupportedAppViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        icon = (ImageView) itemView.findViewById(R.id.app_icon);
        name = (TextView) itemView.findViewById(R.id.app_name);
        installButton = (TextView) itemView.findViewById(R.id.install_button);
        // The holder itself listens, so the button always acts on whichever item was bound last.
        installButton.setOnClickListener(this);
    }


    private void openMarket() {
        Context context = installButton.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme is handled by whatever store app is installed; without one, the
        // store's web page opens instead.
        intent.setData(Uri.parse("market://details?id=" + appNotification.getPackageName()));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appNotification.getPackageName())));
        }
    }

    /**
     * Must run before the button can be tapped, since openMarket reads appNotification.
     */
    public void bind(AppNotification item) {
        appNotification = item;
        Context ctx = name.getContext();
        icon.setImageResource(item.getIconResId());
        String appName = ctx.getString(item.getNameResId());
        name.setText(appName);
    }


    @Override
    public void onClick(View v) {
        // Only the install button is wired to this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.install_button:
                openMarket();
                break;
        }
    }
}
