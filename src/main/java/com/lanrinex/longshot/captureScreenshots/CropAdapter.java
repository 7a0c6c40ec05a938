/*
 * Shows each captured screenshot as a cropped horizontal band and keeps the crop geometry in three
 * parallel lists indexed by position: paths, upperTops (band top in screen pixels) and heights.
 * addImages fills them from cut points, and onBindViewHolder draws each band with a
 * CropTransformation. The holder's buttons send AdjustCutActivity intents through AdjustListener,
 * and onStitchUpdated applies the edited cuts. EditPreviewClickListener edits the lists directly,
 * and every change must keep them the same length.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrinex.longshot.ImageUtils;
import com.lanrinex.longshot.R;
import com.lanrinex.longshot.model.CropResult;

import java.util.ArrayList;
import java.util.List;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropViewHolder> {

  private Context context;
  private AdjustListener listener;

  /**
   * Package-private so EditPreviewClickListener can edit them.
   */
  List<String> paths = new ArrayList<>();
  List<Integer> upperTops = new ArrayList<>();
  List<Integer> heights = new ArrayList<>();
  private int bottomLimit;
  private int topLimit;
  int screenHeight;
  private int screenWidth;
  private int gap = 120;
  private int maxCropHeight;

  public interface AdjustListener {
    void onAdjustRequested(Intent intent);
  }

  public CropAdapter(Context context, AdjustListener listener) {
    this.context = context;
    this.listener = listener;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
    screenHeight = displayMetrics.heightPixels;
    screenWidth = displayMetrics.widthPixels;
    // The context must be an Activity, or this cast throws ClassCastException.
    topLimit = ImageUtils.getStatusBarHeight((Activity) this.context);
    bottomLimit = ImageUtils.getNavigationBarHeight(this.context);

    gap = screenHeight / 12;
    // With screenHeight 2400, gap is 200 and maxCropHeight is (int) (0.30 * 2400) - 200 = 520, the
    // top of every band after a regular cut.
    maxCropHeight = (int) (0.30f * screenHeight) - gap;
  }

  @Override
  public int getItemCount() {
    return paths.size();
  }

  /**
   * position -1 moves the first band's top to lowerTop and keeps its bottom edge: top 60, height
   * 1360 and lowerTop 200 give height 1360 + 60 - 200 = 1220. Otherwise upperTop becomes item
   * position's height, and unless lowerTop is -1 the next band's top moves the same way.
   */
  public void onStitchUpdated(int position, int upperTop, int lowerTop) {
    if (position == -1) {
      Log.i("stitch update", "1st, lower only: " + lowerTop);
      int upperBottom = upperTops.get(0);
      upperTops.set(0, lowerTop);
      heights.set(0, heights.get(0) + upperBottom - lowerTop);

      notifyItemChanged(0);
    } else {
      if (lowerTop == -1) {
        Log.i("stitch update", "last, upper only: " + upperTop);
        heights.set(position, upperTop);
        notifyItemChanged(position);
      } else {
        Log.i("stitch update", "upper: " + upperTop + ", lower: " + lowerTop);
        heights.set(position, upperTop);

        int upperBottom = upperTops.get(position + 1);
        upperTops.set(position + 1, lowerTop);
        heights.set(position + 1, heights.get(position + 1) + upperBottom - lowerTop);
        notifyItemRangeChanged(position, 2);
      }
    }
  }

  /**
   * One top and one height are added per cut point, so the cut points must match the new paths one
   * to one; when there is a single path in total it is shown whole instead.
   */
  public void addImages(List<String> imagePaths, List<Integer> stitchedCutPoints) {
    paths.addAll(imagePaths);
    if (paths.size() == 1) {
      upperTops.add(0);
      heights.add(screenHeight);
      notifyDataSetChanged();
      return;
    }
    for (int i = 0; i < stitchedCutPoints.size(); i++) {
      int upperTop;
      if (i != 0 && stitchedCutPoints.get(i - 1) != -999999) {
        upperTop = maxCropHeight;
      } else {
        upperTop = topLimit;
      }
      upperTops.add(upperTop);
      int height;
      int point = stitchedCutPoints.get(i);
      // With screenHeight 2400, topLimit 60, bottomLimit 120, maxCropHeight 520 and points [900,
      // 700, 500], item 0 gets top 60 and height min(900 + 520 - 60, 2340) = 1360. Item 1 gets top
      // 520 and height 700. Item 2, the last, gets top 520 and height 2400 - 520 - 120 = 1760,
      // ignoring its own point. A point of -999999 takes the rest of the screen and makes the next
      // item start at topLimit.
      if (point == -999999) {
        height = screenHeight - upperTop;
      } else if (i == 0) {
        height = Math.min(point + maxCropHeight - topLimit, screenHeight - upperTop);
      } else if (i == stitchedCutPoints.size() - 1) {
        height = Math.min(screenHeight - maxCropHeight - bottomLimit, screenHeight - upperTop);
      } else {
        height = Math.min(point, screenHeight - upperTop);
      }

      // in case trying to crop a size = zero, crop to the height whole screen
      if (height == 0) {
        // CropTransformation rejects a height of 0; with the numbers above this gives 2400 - 60 -
        // 120 = 2220 starting at topLimit.
        height = screenHeight - topLimit - bottomLimit;
        upperTops.set(i, topLimit);
      }
      heights.add(height);
    }
    notifyDataSetChanged();
  }

  @Override
  public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.list_item_crop_image, parent, false);
    return new CropViewHolder(itemView);
  }

  class CropViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    CropAdapter owner;
    ImageView imageView;
    Button topButton;
    Button bottomButton;
    View topDivider;
    View bottomDivider;

    CropViewHolder(View itemView) {
      super(itemView);
      owner = CropAdapter.this;
      imageView = itemView.findViewById(R.id.iv_image);
      topButton = itemView.findViewById(R.id.btn_adjust_top);
      bottomButton = itemView.findViewById(R.id.btn_adjust_bottom);
      topDivider = itemView.findViewById(R.id.divider_top);
      bottomDivider = itemView.findViewById(R.id.divider_bottom);

      topButton.setOnClickListener(this);
      bottomButton.setOnClickListener(this);
      imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // The position is NO_POSITION while the row is being removed or is not yet laid out, so the
      // click is dropped.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      String upperImagePath = paths.get(position);
      switch (v.getId()) {
        case R.id.iv_image:
          new AlertDialog.Builder(context)
              .setTitle(R.string.dialog_title_edit_preview)
              .setItems(
                  R.array.dialog_items_edit_preview,
                  new EditPreviewClickListener(this, position))
              .show();
          break;
        // Only row 0 shows this button, so upperImagePath is the first image, sent as the lower
        // image with its band bottom as the limit.
        case R.id.btn_adjust_top:
          Intent topIntent = new Intent(context, AdjustCutActivity.class);
          // #-1 for the first one
          topIntent.putExtra("upper_image_position", -1);
          topIntent.putExtra("lower_image_height_restriction", upperTops.get(0) + heights.get(0));
          topIntent.putExtra("lower_image_path", upperImagePath);

          listener.onAdjustRequested(topIntent);
          break;
        // The last row sends no lower extras, matching the lowerTop -1 branch of onStitchUpdated.
        case R.id.btn_adjust_bottom:
          Intent intent = new Intent(context, AdjustCutActivity.class);
          intent.putExtra("upper_image_position", position);
          intent.putExtra("upper_image_top_restriction", upperTops.get(position));
          intent.putExtra("upper_image_path", upperImagePath);
          // make sure not last one
          if (position != paths.size() - 1) {
            intent.putExtra("lower_image_height_restriction", upperTops.get(position + 1) + heights.get(position + 1));
            intent.putExtra("lower_image_path", paths.get(position + 1));
          }

          listener.onAdjustRequested(intent);
          break;
      }
    }
  }

  @Override
  public void onBindViewHolder(CropViewHolder holder, int position) {
    // Both branches are needed because recycled holders keep the previous row's visibility.
    if (position == 0) {
      holder.topButton.setVisibility(View.VISIBLE);
      holder.topDivider.setVisibility(View.VISIBLE);
    } else {
      holder.topButton.setVisibility(View.GONE);
      holder.topDivider.setVisibility(View.GONE);
    }
    // AT_LEAST keeps the decoded bitmap no smaller than the view, and CropTransformation rescales
    // the screen-pixel band to the decoded width.
    com.bumptech.glide.RequestBuilder<Bitmap> builder = com.bumptech.glide.Glide.with(context).asBitmap();
    builder.load(paths.get(position));
    builder.apply(
        com.bumptech.glide.request.RequestOptions.bitmapTransform(
                new CropTransformation(
                    0, upperTops.get(position), screenWidth, heights.get(position)))
            .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_LEAST));
    builder.into(holder.imageView);
  }

  public CropResult buildResult() {
    return new CropResult(paths, upperTops, heights);
  }
}
