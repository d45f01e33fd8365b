/*
 * Supplies square image thumbnails for ActivityFolder's grid on top of GenericAdapter. For each
 * position it refreshes the cache window from the grid, reuses or inflates a cell sized width by
 * width, and either shows the entity's decoded image or starts a load task and shows an empty
 * cell. An image shown for the first time after loading, or after BitmapCache freed it, fades in
 * over one second.
 */
package br.com.jalsavex.photo.text.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;

import br.com.jalsavex.photo.text.R;

import java.util.List;

public class FileAdapter extends GenericAdapter
{



    private final float  width     ;

    public FileAdapter(Activity activity, List<GalleryEntity> entities, float w, IFAdapterInvalidate iAdapterInvalidateCallback)
    {

        super(activity, entities, w, iAdapterInvalidateCallback);
        width         = w;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }


    @Override
    public View getGenericView(final int position, View convertView, ViewGroup parent, final Activity activity, final BitmapCache cache)
    {

        View finalView = convertView;

        if(activity != null)
        {

            final GridView gridView = (GridView)parent;
            // updateCache is called with the grid on every cell request, before the entity at
            // position is read.
            updateCache(gridView);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            final GalleryEntity entity = cache.getItem(position);
            final ViewHolder holder;

            // New cells get a square size of width pixels, the column width from
            // configureGridWidth, and keep their ViewHolder in the tag for reuse.
            if(convertView == null) // cria na primeiras vezes
            {
                finalView      = inflater.inflate(R.layout.gallery_image_thumb, parent, false);
                holder         = new ViewHolder();

                int w          = (int) width;
                int h          = (int) width;

                finalView.setLayoutParams(new AbsListView.LayoutParams(w, h));
                holder.img     = finalView.findViewById(R.id.imgThumb);
                finalView.setTag(holder);
            }
            else holder    = (ViewHolder)convertView.getTag();

            // Without an image the cell is cleared, so a recycled view does not keep another
            // position's picture while newLoadTask runs.
            if(entity.getImage() == null) {
                newLoadTask(position);
                holder.img.setImageBitmap(null);
            }
            else
            {
                holder.img.setImageBitmap(entity.getImage());

                // firstView is set to false after the fade, so later redraws of the same loaded
                // image skip the animation; BitmapCache sets it back to true when it frees the
                // image.
                if(entity.firstView) {
                    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                    fadeInAnimation.setDuration(1000);
                    holder.img.startAnimation(fadeInAnimation);
                }
                entity.firstView    = false;

            }

        }
        else
            System.out.println("FileAdapter.getGenericView() evitando crash");

        return finalView;
    }


}
