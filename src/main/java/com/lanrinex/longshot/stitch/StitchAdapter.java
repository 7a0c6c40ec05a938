/*
 * RecyclerView adapter that lists the screenshot parts in order, one image per row with
 * seam-adjust buttons. A button opens AdjustSeamActivity for a result, passing the paths on either
 * side of that seam. The result comes back through applyStitchResult, which writes new uris into
 * the parts and rebinds the affected rows. Clicking an image offers a reset dialog whose listeners
 * reach the list through the holder's adapter field.
 */
package com.lanrinex.longshot.stitch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrinex.longshot.R;
import com.lanrinex.longshot.adjustSeam.AdjustSeamActivity;
import com.lanrinex.longshot.model.ScreenshotPart;

import java.util.ArrayList;
import java.util.List;

public class StitchAdapter extends RecyclerView.Adapter<StitchAdapter.StitchViewHolder> {

    private Context context;
    /**
     * Live list shared with callers: getImages returns this field itself, and SaveEmitter reads it
     * to build the final image.
     */
    List<ScreenshotPart> images = new ArrayList<>();

    public StitchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(StitchViewHolder holder, final int position) {
        // Only the first row shows the top seam button and divider; the else branch must hide them
        // because holders are reused for other positions.
        if (position == 0) {
            holder.adjustTopButton.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.adjustTopButton.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.GONE);
        }
        holder.imageView.layout(0,0,0,0);
        b.a.a.k<Drawable> request = b.a.a.c_2.b(context).a(images.get(position).getSource());
        request.a(b.a.a.f.e_2.i());
        request.a(holder.imageView);
    }

    @Override
    public StitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_stitch_image, parent, false);
        StitchViewHolder holder = new StitchViewHolder(view);
        return holder;
    }

    /**
     * position -1 means the top seam, so only part 0 changes and takes lowerImagePath. A null
     * lowerImagePath means the last part's bottom seam, so only the upper part changes. Otherwise
     * the parts at position and position+1 both change and two rows are rebound.
     */
    public void applyStitchResult(String upperImagePath, String lowerImagePath, int position) {
        if (position == -1) {
            Log.i("stitch result", "top");
            images.get(0).setUri(lowerImagePath);
            notifyItemChanged(0);
        } else if (lowerImagePath == null) {
            Log.i("stitch result", "bottom:" + position);
            images.get(position).setUri(upperImagePath);
            notifyItemChanged(position);
        } else {
            images.get(position).setUri(upperImagePath);
            images.get(position + 1).setUri(lowerImagePath);
            notifyItemRangeChanged(position, 2);
        }
    }

    public void appendImages(List<ScreenshotPart> images) {
        // Parts are added after the current ones, so calling this twice doubles the list;
        // setImages clears first.
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void setImages(List<ScreenshotPart> images) {
        // Because the list is cleared before appendImages, passing the list that getImages returns
        // would leave the adapter empty.
        this.images.clear();
        appendImages(images);
    }

    public List<ScreenshotPart> getImages() {
        return images;
    }

    class StitchViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        Button adjustTopButton;
        Button adjustBottomButton;
        ImageView imageView;
        View topDivider;
        View bottomDivider;

        // enclosing adapter, used by the reset dialog listener
        StitchAdapter adapter;

        public StitchViewHolder(View itemView) {
            super(itemView);
            adjustTopButton = (Button) itemView.findViewById(R.id.btn_adjust_top);
            adjustBottomButton = (Button) itemView.findViewById(R.id.btn_adjust_bottom);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            topDivider = itemView.findViewById(R.id.divider_top);
            bottomDivider = itemView.findViewById(R.id.divider_bottom);

            // Kept so the dialog listeners, which are separate classes, can reach images and
            // notify this adapter.
            this.adapter = StitchAdapter.this;

            adjustTopButton.setOnClickListener(this);
            adjustBottomButton.setOnClickListener(this);
            imageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it reflects the row's current position.
            switch (v.getId()) {
                case R.id.btn_adjust_top:
                    // The context is cast to StitchActivity for startActivityForResult, so the
                    // adapter must be built with that activity.
                    Intent intent1 = new Intent(context, AdjustSeamActivity.class);
                    // -1 marks the top seam of the first part, which applyStitchResult handles on
                    // its own branch; only a lower image path is passed.
                    intent1.putExtra("upper_image_position", -1);
                    intent1.putExtra("lower_image_path",
                            images.get(getAdapterPosition()).getSource());
                    ((StitchActivity) context).startActivityForResult(intent1, 8964);
                    break;
                case R.id.btn_adjust_bottom:
                    Intent intent2 = new Intent(context, AdjustSeamActivity.class);
                    intent2.putExtra("upper_image_position", getAdapterPosition());
                    Log.i("stitch adapter", "upper:" + images.get(getAdapterPosition()).getSource());
                    intent2.putExtra("upper_image_path", images.get(getAdapterPosition()).getSource());
                    // For the last part no lower path is added, so only the upper image is sent.
                    if (getAdapterPosition() != images.size() - 1) {
                        if (context instanceof StitchActivity) {
                            intent2.putExtra("lower_image_path",
                                    images.get(getAdapterPosition() + 1).getSource());
                        }
                    }
                    ((StitchActivity) context).startActivityForResult(intent2, 8964);
                    break;
                case R.id.iv_image:
                    // Asks before resetting: confirming runs ResetConfirmListener on this holder,
                    // and cancelling changes nothing.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.dialog_title_reset)
                            .setMessage(R.string.dialog_message_reset)
                            .setPositiveButton(R.string.dialog_action_reset, new
                                    ResetConfirmListener(StitchViewHolder.this))
                            .setNegativeButton(android.R.string.cancel, new ResetCancelListener(StitchViewHolder.this))
                            .create().show();
                    break;
            }
        }
    }
}
