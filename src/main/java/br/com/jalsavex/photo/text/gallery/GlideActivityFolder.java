/*
 * Lists the images of one MediaStore bucket in a two-column grid and returns the picked image's
 * content Uri to the activity that started it. onCreate checks permissions and either calls
 * loadImages at once or leaves it to GalleryFolderCallback, which reaches it through
 * triggerLoadImages. loadImages reads the bucket and title extras, queries through listFolder,
 * stores the cell size in ITEM_HEIGHT and then attaches the adapter, whose view holders read that
 * height. A tap ends the activity with RESULT_OK and the Uri, an empty folder ends it with
 * RESULT_CANCELED, and back ends it with GlideActivityGallery.RESULT_RETURN.
 */
package br.com.jalsavex.photo.text.gallery;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;

import com.bumptech.glide.Glide;

import app.photo.util.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlideActivityFolder extends AppCompatActivity {

    /**
     * Cell height in pixels, null until loadImages sets it; it must be set before the adapter is
     * attached, because each MyViewHolder unboxes it when created.
     */
    private Float ITEM_HEIGHT = null;

    @Override
    public void onBackPressed() {
        evtReturn();
    }

    private void evtReturn() {
        // RESULT_RETURN keeps the gallery open instead of finishing it.
        setResult(GlideActivityGallery.RESULT_RETURN);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallery_actvity_glide);
        // Images are only queried once permissions are held. Otherwise loading waits for
        // GalleryFolderCallback.onGranted.
        PermissionRequester requester = new PermissionRequester(this, PermissionRequester.getRequiredPermissions());
        if (requester.hasPermissions()) {
            loadImages();
        } else {
            requester.requestPermissions(new GalleryFolderCallback(this));
        }
    }

    public static void triggerLoadImages(GlideActivityFolder folder) {
        folder.loadImages();
    }

    /**
     * Returns one entity per image row whose file still exists, in the query's oldest-first order;
     * an empty or null cursor yields an empty list.
     */
    private List<GalleryEntity> listFolder(String bucket) {
        ContentResolver resolver = getContentResolver();
        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // The bucket display name must match exactly, as GlideActivityGallery groups its folders,
        // so "Camera" does not also list "OldCamera". A null bucket, the entry of the images
        // without a bucket name, selects those images.
        // Rows come back sorted by DATE_ADDED ascending, oldest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + (bucket == null ? " is null" : " = ? "),
                bucket == null ? null : new String[] {bucket}, MediaStore.Images.ImageColumns.DATE_ADDED);
        List<GalleryEntity> gallery = new ArrayList<GalleryEntity>();
        int index = 0;
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            if (cursor.moveToFirst()) {
                do {
                    String imagePath = cursor.getString(dataColumn);
                    Long id = cursor.getLong(idColumn);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    File f = new File(imagePath);
                    // Rows whose DATA path names no existing file are skipped, and index only
                    // advances for kept rows, so asyncTaskIndex matches list position: rows A,
                    // missing B, C give A=0 and C=1.
                    if (f.exists()) {
                        GalleryEntity entity = new GalleryEntity(index, imagePath, id, uri);
                        gallery.add(entity);
                        index++;
                    }
                } while (cursor.moveToNext());
            } else {
                System.out.println("GlideActivityFolder.listFolder NAO ACHOU NINGUEM");
            }
        } else {
            System.out.println("GlideActivityFolder.listFolder CURSOR == NULL");
        }
        // The cursor is closed on every path before the list is returned.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return gallery;
    }

    private void loadImages() {
        // The bucket extra may be absent, which gives null and so selects the images with no
        // bucket name.
        String bucket = getIntent().getStringExtra("bucket");
        if (getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            setTitle(title);
        } else {
            setTitle(bucket);
        }
        List<GalleryEntity> gallery = listFolder(bucket);
        // The dialog does not stop the setup below; the empty grid is still built, and the
        // activity finishes once the dialog is dismissed.
        if (gallery.size() == 0) {
            noImagesErros();
        }
        System.out.println("GlideActivityFolder.onCreate quantidade de arquivos : " + gallery.size());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Half the screen width minus 2dp per side; at 1080 px wide and density 2.625 this is 540
        // - 2 × 5.25 = 529.5, truncated to 529 px per cell height.
        float width = (displaymetrics.widthPixels) / 2f;
        width = width - (getDp(2f) * 2);
        ITEM_HEIGHT = width;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new ImageGalleryAdapter(gallery));
    }

    private void noImagesErros() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GlideActivityFolder.this);
        alertDialogBuilder.setMessage(getString(R.string.new_no_gallery_folder));
        // Not cancelable, so the OK button is the way out, and the dismiss listener below then
        // runs.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), null);
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                System.out.println("GlideActivityFolder.onDismiss");
                Intent data = new Intent();
                // GlideActivityGallery.onActivityResult finishes on RESULT_CANCELED too, so an
                // empty folder ends the whole pick.
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Converts dp to pixels with the current display density, e.g. 2dp at density 2.625 gives 5.25
     * px.
     */
    public float getDp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Routes the up arrow through the overridden onBackPressed, so it returns
            // RESULT_RETURN like the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {

        private final List<GalleryEntity> gallery;

        public ImageGalleryAdapter(List<GalleryEntity> gallery) {
            this.gallery = gallery;
        }

        @Override
        public int getItemCount() {
            return gallery.size();

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
            GalleryEntity entity = gallery.get(listPosition);
            System.out.println("ImageGalleryAdapter.onBindViewHolder entity.uri : " + entity.uri);

            // Glide loads the image from its content Uri into the thumbnail asynchronously; the
            // file path is not used here.
            Glide.with(holder.itemView.getContext()).load(entity.uri).into(holder.mPhotoImageView);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_image_thumb, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public ImageView mPhotoImageView;
            public View rootLayout;

            public MyViewHolder(View view) {
                super(view);
                mPhotoImageView = view.findViewById(R.id.imgThumb);
                rootLayout = view.findViewById(R.id.rootLayout);
                rootLayout.getLayoutParams().height = ITEM_HEIGHT.intValue();
                mPhotoImageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                System.out.println("MyViewHolder.onClick");
                // Only the image view carries this listener, so taps elsewhere in the cell do
                // nothing.
                final int position = getBindingAdapterPosition();
                GalleryEntity entity = gallery.get(position);
                Intent data = new Intent();
                // The result is rebuilt from the id as EXTERNAL_CONTENT_URI/<id>, the same form as
                // entity.uri; GlideActivityGallery passes it on to its own caller.
                data.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendPath(entity.id.toString()).build());
                setResult(RESULT_OK, data);
                finish();

            }
        }
    }
}
