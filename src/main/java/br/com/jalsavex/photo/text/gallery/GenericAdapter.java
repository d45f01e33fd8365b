/*
 * Base grid adapter that serves thumbnails from a BitmapCache and loads missing ones in the
 * background, with AsyncTask or a plain Thread. Subclasses build cells in getGenericView, and
 * getView passes them the current activity and cache. newLoadTask starts loads and counts them in
 * taskCount. Each finished load decrements the count on the UI thread and fires the invalidate
 * callback so the grid redraws with the new bitmap. setScrollMoving pauses new loads during
 * scrolling, and after destroyAdapter the null checks make the adapter report zero items.
 */
package br.com.jalsavex.photo.text.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

public abstract class GenericAdapter extends BaseAdapter {

	int totalScreen = 8;
	private Activity activity;
	private float width;
	/**
	 * In-flight load count, raised in newLoadTask and lowered only in doneLoad, which both paths
	 * run on the UI thread.
	 */
	private int taskCount = 0;
	private final IFAdapterInvalidate invalidateCallback;
	private boolean scrollMoving = false;
	private BitmapCache cache = null;
	/**
	 * Upper bound on concurrent loads; see newLoadTask for how the two comparisons keep it at 20.
	 */
	private int MAX_TASK = 20;
	
	/**
	 * Null until the first load request, then holds the cached result of the class check so it
	 * runs once.
	 */
	private Boolean suportaThread = null;

	public GenericAdapter(Activity activity, List<GalleryEntity> lista, final float width, IFAdapterInvalidate invalidateCallback) {
		this.activity = activity;
		this.width = width;
		this.invalidateCallback = invalidateCallback;
		cache = new BitmapCache(lista);
	}

	private void doneLoad() {
		taskCount--;
		notificar();
	}

	/**
	 * Drops the activity and cache; afterwards getCount returns 0 and getView hands back recycled
	 * views untouched.
	 */
	public void destroyAdapter() {
		activity = null;
		if (cache != null) {
			cache.destroy();
			cache = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		destroyAdapter();
		super.finalize();
	}

	class LoadImageTask extends AsyncTask<GalleryEntity, Void, GalleryEntity> {

		private GalleryEntity entity;
		public boolean done = false;

		@Override
		protected GalleryEntity doInBackground(GalleryEntity... params) {
			entity = params[0];
			if ((entity != null) && entity.id != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), entity.id,
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					
					if(bitmap!=null&&entity!=null){
						if(entity.orientation != 0 && entity.orientation != -1){
							Matrix matrix = new Matrix();
							matrix.postRotate(entity.orientation);
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
							// The unrotated source is no longer needed once the copy exists; it is
							// recycled explicitly only on API 10 and below.
							if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
								bitmap.recycle();
							}
							bitmap = rotatedBitmap;
						}
						entity.img = bitmap;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Marking failure stops newLoadTask from ever retrying this entity.
					entity.failed = true;
					System.out.println("GenericAdapter.LoadImageTask.doInBackground() ERRO AO CARREGAR IMAGEM");
				}
			}else{
				System.out.println("GenericAdapter.LoadImageTask.doInBackground() evitando crash");
			}
			
			// Cleared on every path, so an entity that loaded with no bitmap and no failure can be
			// requested again.
			entity.loading	= false;
			done = true;
			return params[0];
		}

		@Override
		protected void onPostExecute(GalleryEntity result) {
			// Runs on the UI thread, which keeps taskCount updates there.
			super.onPostExecute(result);
			doneLoad();
		}
	}

	@Override
	public int getCount() {
		if(cache==null){
			System.out.println("GenericAdapter.getCount() evitando crash");
			return 0;
		}else{
			return cache.size();
		}
	}

	public abstract View getGenericView(final int position, View convertView,
			final ViewGroup viewReference, Activity activity, BitmapCache cache);

	@Override
	public Object getItem(int i) {
		System.out.println("GenericAdapter.getItem() "+i);
		if(cache==null){
			System.out.println("GenericAdapter.getItem() evitando crash");
			return null;
		}else{
			return cache.getBitmap(i);
		}
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup viewReference) {
		return getGenericView(position, convertView, viewReference, activity,
				cache);
	}
	/**
	 * Guards run in order: load limit, scrolling, image already present. With taskCount at 20 the
	 * first check passes (20 > 20 is false) but the second fails, so at most 20 loads run at once.
	 */
	protected void newLoadTask(int position) {
		if(taskCount>MAX_TASK){
			return;
		}
		if(scrollMoving){
			return;
		}
		
		GalleryEntity item = cache.getItem(position);
		
		if(item.getImage()!=null){
			return;
		}
		
		if (taskCount < MAX_TASK) {
			
			// checks once whether AsyncTask is available, otherwise a plain thread is used
			if(suportaThread==null){
				try{
					Class.forName("android.os.AsyncTask");
					suportaThread = true;
				}catch(ClassNotFoundException e){
					suportaThread = false;
					e.printStackTrace();
				}
			}
			
			// The loading flag stops a second task for the same item while one is in flight, and
			// the failed flag stops retries.
			if(!item.loading && !item.failed){
				item.loading = true;
				if(suportaThread){
					new LoadImageTask().execute(new GalleryEntity[]{item});
				}else{
					LoaderImageThread thread = new LoaderImageThread();
					thread.entity = item;
					thread.start();
				}
				// Counted for both the AsyncTask and Thread paths, matching the single doneLoad
				// each one makes.
				taskCount++;
			}
		}
	}

	public void notificar() {
		if (invalidateCallback != null) {
			invalidateCallback.invalidate();
		}
	}

	public void setScrollMoving(boolean enabled) {
		System.out.println("FileAdapter.changeLoad() loading habilitado: "+enabled);
		this.scrollMoving = enabled;
		// When scrolling stops, the cache is trimmed and the grid is invalidated so visible cells
		// call getView again and start the loads skipped during the scroll.
		if(!enabled){
			if(cache!=null){
				cache.runGarbageCollector();
				notificar();
			}else{
				System.out.println("GenericAdapter.setScrollMoving() evitando crash");
			}
		}
	}

	public static class ViewHolder {
		public ImageView img;
		public String name;
		public View view;
	}
	
	/**
	 * Tells the cache how many cells are visible and where the middle is, e.g. positions 10 to 25
	 * give a total of 16 and a middle of 17.
	 */
	protected void updateCache(GridView view){
		if(cache!=null){
			int top = view.getFirstVisiblePosition();
			int bottom = view.getLastVisiblePosition();
			cache.updateTotal(bottom - top+1);
			int middle = (top+bottom)/2;
			cache.setMiddleIndex(middle);
		}else{
			System.out.println("GenericAdapter.updateCache() evitando crash");
		}
	}
	
	/**
	 * Thread fallback doing the same fetch and rotation as LoadImageTask, but with no exception
	 * handling; completion is posted to the UI thread so doneLoad runs there as with
	 * onPostExecute.
	 */
	class LoaderImageThread extends Thread{
		

		private GalleryEntity entity;
		public boolean done = false;

		@Override
		public void run() {
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), entity.id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			
			if(entity.orientation != 0 && entity.orientation != -1){
				Matrix matrix = new Matrix();
				matrix.postRotate(entity.orientation);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
					bitmap.recycle();
				}
				bitmap = rotatedBitmap;
			}
			
			entity.loading	= false;
			entity.img = bitmap;
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					doneLoad();
				}
			});
			
		}
	}

}
