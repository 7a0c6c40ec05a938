/*
 * Positive-button listener of StitchAdapter's reset dialog, acting on whatever row its holder
 * currently shows.
 */
package com.lanrinex.longshot.stitch;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
    final StitchAdapter.StitchViewHolder holder;

    ResetConfirmListener(StitchAdapter.StitchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sets the part's uri to its path value, replacing any uri written by applyStitchResult,
        // then rebinds that row so the image reloads.
        holder.adapter.images.get(holder.getAdapterPosition()).setUri(
                holder.adapter.images.get(holder.getAdapterPosition()).getPath());
        holder.adapter.notifyItemChanged(holder.getAdapterPosition());
    }
}
