/*
 * Feeds a RecyclerView, in the tests the one inside a ViewPager2, with one ImageView page per
 * image URL. Each bitmap is fetched through the caller's shared Volley RequestQueue when its page
 * is bound. The list is kept without copying, so the item count follows the caller's list.
 */
package com.lorririo.motekar;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;

import java.util.List;

public class HeaderSliderAdapter extends RecyclerView.Adapter<HeaderSliderAdapter.Holder> {
    private final List<String> urls;
    private final RequestQueue queue;

    public HeaderSliderAdapter(RequestQueue queue, List<String> urls) {
        this.urls = urls;
        this.queue = queue;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of item_slider must be an ImageView, or this cast fails.
        return new Holder((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView image = holder.image;
        // Clearing first keeps a recycled page from showing the previous URL's image while the new
        // request is pending.
        image.setImageDrawable(null);
        // Width and height 0 let Volley decode the image at full size. A failure only writes a log
        // line, and the page stays empty.
        queue.add(new ImageRequest(urls.get(position),
                image::setImageBitmap, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                error -> Log.e("BANNER", "Gagal load gambar")));
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
