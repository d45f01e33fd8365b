/*
 * Builds square grid cells for folder thumbnails, one per position, and keeps each built cell in a
 * per-position holder array. Later calls return the stored cell rather than rebinding the recycled
 * convertView. Before each cell it refreshes the shared cache's visible window from the grid. When
 * a folder's bitmap is not ready, it asks the base class to start a load and shows an empty image.
 * The invalidate callback later triggers a redraw that picks up the bitmap.
 */
package br.com.jalsavex.photo.text.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.photo.text.R;

import java.util.List;

public class FolderAdapter extends GenericAdapter{

	private final float width;
	/**
	 * One holder per list position, sized from the list given at construction; a non-null slot
	 * means that position's cell has already been inflated and bound.
	 */
	private ViewHolder[] convert;

	public FolderAdapter(Activity activity, List<GalleryEntity> lista, final float width, IFAdapterInvalidate invalidateCallback) {
		super(activity, lista, width, invalidateCallback);
		this.width = width;
		convert = new ViewHolder[lista.size()];
	}

	@Override
	protected void finalize() throws Throwable {
		convert = null;
		super.finalize();
	}

	@Override
	public View getGenericView(final int position, View convertView,
			final ViewGroup viewReference, Activity activity, BitmapCache cache) {
		
		// With no activity, as after destroyAdapter, nothing can be inflated, so the recycled view
		// is handed back unchanged.
		if(activity==null){
			return convertView;
		}else{
			
			// The parent is cast to GridView, so this adapter only works inside a grid; the
			// visible range read here steers which cache entries are kept.
			updateCache((GridView) viewReference);
			
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GalleryEntity item = cache.getItem(position);
			final ViewHolder holder;

			// A cell is built when there is no recycled view or this position has none stored; if
			// a recycled view exists but the slot is filled, the stored cell is returned and
			// convertView is ignored.
			if (convertView == null || convert[position] == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gallery_folder_thumb, null);
				// Width is truncated to whole pixels for both sides, e.g. 120.7 gives a 120x120
				// cell.
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) width, (int) width));
				ImageView imgThumb = convertView.findViewById(R.id.imgThumb); 
				TextView folderName = convertView.findViewById(R.id.folderName); 
				folderName.setText(item.fileName);
				folderName.setTag(item.fileName);
				holder.view = convertView;
				holder.img = imgThumb;
				holder.img.setTag(item.bucketId.toString());
				holder.name = item.fileName;
				
				convertView.setTag(item.bucketId.toString());
				convert[position] = holder;	
				
			} else {
				holder = convert[position]; 
			}
			
			// newLoadTask may decline while scrolling or at the task limit, and the image is
			// cleared either way so a stale bitmap is not shown in the meantime.
			if(item.getImage()==null){
				newLoadTask(position);
				if(holder!=null&&holder.img!=null){
					holder.img.setImageBitmap(null);
				}
			}else{
				holder.img.setImageBitmap(item.getImage());
			}
			
			return holder.view;
			
		}
	
	}
	
	

}
