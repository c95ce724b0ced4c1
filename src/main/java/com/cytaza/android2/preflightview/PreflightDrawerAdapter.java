/*
 * Feeds the drawer's RecyclerView. Position 0 is a profile header, the last position is a sign-out
 * row, and each position between maps to one title/URI pair from the dataset. getItemCount adds
 * two to the dataset size, and getItemViewType picks a layout resource by position. That resource
 * id doubles as the view type that onCreateViewHolder inflates. onBindViewHolder fills item rows
 * from the dataset entry at position - 1 and fills the header from the auth manager's user
 * profile.
 */
package com.cytaza.android2.preflightview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cytaza.android2.R;
import com.cytaza.android2.utils.UriUtils;

import java.util.List;

/**
 * Adapter for the Preflight's overflow side bar.
 *
 */
public class PreflightDrawerAdapter extends RecyclerView.Adapter<PreflightDrawerAdapter.ViewHolder> {

    /**
     * Held by reference, so later changes to the caller's list appear after notifyDataSetChanged.
     */
    private final List<Pair<String, Uri>> _dataset;
    /**
     * Must be an Activity, because the header click casts it to one.
     */
    private final Context _context;

    public PreflightDrawerAdapter(List<Pair<String, Uri>> dataset, Context context) {
        _dataset = dataset;
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // With three options getItemCount is 5: position 0 is the header, 4 is sign-out and 1 to 3
        // are items; with an empty dataset the count is 2 and position 1 is sign-out.
        return (position == 0) ? R.layout.card_preflight_drawer_header :
                (position == getItemCount() - 1) ? R.layout.card_preflight_drawer_signout : R.layout.card_preflight_drawer_item;
    }

    @Override
    public PreflightDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, so it is inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        ViewHolder vh;

        if (viewType == R.layout.card_preflight_drawer_header) {
            // The holder wraps the inner layout found by id, not the inflated root, so itemView
            // and its click listener belong to that inner view.
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.item_profile);
            vh = new ProfileViewHolder(layout);
        } else {
            RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.item_layout);
            vh = new ViewHolder(layout);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(PreflightDrawerAdapter.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case R.layout.card_preflight_drawer_item:
                // The header takes position 0, so row p shows dataset entry p - 1; for example,
                // position 1 shows the first option.
                holder._textView.setText(_dataset.get(position - 1).first);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the dataset at click time, using the position
                        // captured when the row was bound.
                        UriUtils.handleUri(null, _dataset.get(position-1).second, false);
                    }
                });
                break;
            case R.layout.card_preflight_drawer_header:

                ProfileViewHolder superViewHolder = (ProfileViewHolder)holder;
                // The profile comes straight from the auth manager, so binding the header relies
                // on a signed-in user; the drawer activity detaches this adapter when
                // authentication is gone.
                AdobeAuthUserProfile user = AdobeAuthManager.sharedAuthManager().getUserProfile();

                superViewHolder._profileName.setText(user.getDisplayName());
                superViewHolder._profileEmail.setText(user.getEmail());
                superViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreflightNavigator.goToProfileActivity((Activity)_context);
                    }
                });

                updateProfilePicture();

                break;
            default:
                // The sign-out row gets no text or click listener from this adapter.
                break;
        }
    }


    @Override
    public int getItemCount() {
        return _dataset.size() + 2;
    }


    /**
     * Placeholder for updating the Profile Picture in the Navigation Drawer; currently does nothing.
     */
    private void updateProfilePicture() {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView _textView;

        public ViewHolder(View base) {
            super(base);
            // Header and item layouts both look up R.id.item_text; for the header,
            // onBindViewHolder never uses this field.
            _textView = (TextView)base.findViewById(R.id.item_text);
        }
    }

    public static class ProfileViewHolder extends ViewHolder {
        public final ImageView _profilePic;
        public final TextView _profileName;
        public final TextView _profileEmail;

        public ProfileViewHolder(View base) {
            super(base);

            _profilePic = (ImageView)base.findViewById(R.id.drawer_profile_picture);
            _profileName = (TextView)base.findViewById(R.id.drawer_profile_name);
            _profileEmail = (TextView)base.findViewById(R.id.drawer_profile_email);
        }
    }
}
