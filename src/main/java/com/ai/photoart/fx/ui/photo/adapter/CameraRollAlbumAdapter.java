/*
 * Feeds a vlayout DelegateAdapter with a grid of local media thumbnails, optionally preceded by a
 * camera tile. When showCamera is set, adapter position 0 is the camera tile and each later
 * position maps to items at position minus one. getItemCount, getItemViewType and onBindViewHolder
 * all rely on this offset. setItems replaces the list and appendItems extends it, and both rebind
 * everything. Taps report either onCameraSelected or onMediaSelected with the tapped LocalMedia.
 */
package com.ai.photoart.fx.ui.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.widget.CustomTextView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.generator.art.ai.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.luck.picture.lib.entity.LocalMedia;

import media.MediaPathUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraRollAlbumAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CAMERA = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private LayoutHelper layoutHelper;

    public interface OnAlbumItemListener {
        void onCameraSelected();
        void onMediaSelected(LocalMedia media);
    }

    /**
     * Assigned only in the constructor; every position mapping below depends on it staying the
     * same.
     */
    private boolean showCamera;

    private OnAlbumItemListener listener;

    /**
     * The adapter's own list: setItems and appendItems copy entries into it rather than keeping
     * the caller's list.
     */
    private List<LocalMedia> items = new ArrayList<>();
    private Context context;

    public CameraRollAlbumAdapter(LayoutHelper layoutHelper, Context context, boolean showCamera) {
        this.layoutHelper = layoutHelper;
        this.context = context;
        this.showCamera = showCamera;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Null or empty input adds nothing, but the adapter is still notified.
     */
    public void appendItems(List<LocalMedia> more) {
        if (null != more && more.size() > 0) {
            items.addAll(more);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With the camera tile, 3 items give a count of 4; without it, 3.
        if (showCamera) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && 0 == position) {
            return VIEW_TYPE_CAMERA;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * The list is cleared first, so null or empty input leaves no media cells, only the camera
     * tile if it is shown.
     */
    public void setItems(List<LocalMedia> items) {
        this.items.clear();
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void setListener(OnAlbumItemListener listener) {
        this.listener = listener;
    }

    private void onCameraClicked(View view) {
        if (null != listener) {
            listener.onCameraSelected();
        }
    }

    private void onMediaClicked(LocalMedia media, View view) {
        if (null != listener) {
            listener.onMediaSelected(media);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int defaultPosition) {

        // Example with showCamera and 3 items: position 0 binds the camera tile, and position 2
        // becomes items index 1.
        int position = defaultPosition;

        if (showCamera) {
            if (0 == defaultPosition) {
                // The instanceof check guards the cast. Either way, the camera position returns
                // before reaching the media code.
                if (holder instanceof CameraViewHolder) {

                    CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
                    cameraViewHolder.previewImage.setVisibility(View.GONE);
                    cameraViewHolder.demoText.setVisibility(View.GONE);
                    cameraViewHolder.defaultLayout.setVisibility(View.VISIBLE);
                    cameraViewHolder.defaultIcon.setImageResource(R.drawable.ic_sys_camera);
                    cameraViewHolder.defaultDesc.setText(context.getResources().getString(R.string.camera));

                    cameraViewHolder.itemView.setOnClickListener(this::onCameraClicked);
                }
                return;
            }

            position = position -1;
        }

        // This range check keeps an out-of-range position from throwing in items.get.
        if (position < 0 || position >= items.size()) {
            return;
        }

        if (holder instanceof MediaViewHolder) {

            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            LocalMedia localMedia = items.get(position);

            if (null != localMedia) {
                String path = localMedia.getPath();

                Object resource;
                // Paths that MediaPathUtils reports as URIs are loaded as a Uri; all others are
                // loaded as plain path strings.
                if (MediaPathUtils.isUriPath(path)) {
                    resource = Uri.parse(path);
                } else {
                    resource = path;
                }

                Glide.with(context)
                        .load(resource)
                        .centerCrop()
                        .placeholder(R.drawable.ps_image_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(mediaViewHolder.thumbnail);


            }

            // The click listener is attached even when localMedia is null, in which case
            // onMediaSelected receives null.
            mediaViewHolder.itemView.setOnClickListener(v -> onMediaClicked(localMedia, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The camera tile and media cells inflate different layouts, and both look up siv_image.
        if (viewType == VIEW_TYPE_CAMERA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_history_list, parent, false);
            return new CameraViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_list, parent, false);
        return new MediaViewHolder(view);
    }

    private class CameraViewHolder extends RecyclerView.ViewHolder {

        public ShapeableImageView previewImage;
        public ConstraintLayout defaultLayout;
        public CustomTextView demoText;
        public ImageView defaultIcon;
        public CustomTextView defaultDesc;

        public CameraViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.siv_image);
            defaultLayout = itemView.findViewById(R.id.cy_default);
            demoText = itemView.findViewById(R.id.tv_demo);
            defaultIcon = itemView.findViewById(R.id.cy_default_icon);
            defaultDesc = itemView.findViewById(R.id.tv_default_desc);
        }
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {

        public ShapeableImageView thumbnail;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.siv_image);
        }
    }
}
