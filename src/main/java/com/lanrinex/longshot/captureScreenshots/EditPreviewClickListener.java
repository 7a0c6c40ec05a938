/*
 * Handles the choice made in the dialog that CropViewHolder opens for the stored position, editing
 * the adapter's parallel lists directly. Item 1 removes that entry from paths, upperTops and
 * heights together. Item 0 resets the band to the full screen, with top 0 and height screenHeight.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.DialogInterface;

class EditPreviewClickListener implements DialogInterface.OnClickListener {
  final CropAdapter.CropViewHolder holder;
  final int position;

  EditPreviewClickListener(CropAdapter.CropViewHolder holder, int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case 1:
        holder.owner.paths.remove(position);
        holder.owner.upperTops.remove(position);
        holder.owner.heights.remove(position);
        holder.owner.notifyItemRemoved(position);
        break;
      case 0:
        holder.owner.upperTops.set(position, 0);
        holder.owner.heights.set(position, holder.owner.screenHeight);
        holder.owner.notifyItemChanged(position);
        break;
    }
  }
}
