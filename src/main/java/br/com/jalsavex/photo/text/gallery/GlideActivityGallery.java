/*
 * Shows one cell per MediaStore image bucket in a two-column grid and, through
 * GlideActivityFolder, returns the image the user picks. onCreate loads at once when permissions
 * are held, or leaves it to GalleryCallback, which calls triggerLoadGallery. loadGallery builds
 * the folder list with allFolders, stores the cell height in itemHeight before attaching the
 * adapter, and a tap starts GlideActivityFolder for that bucket under GALLERY_REQUEST.
 * onActivityResult passes a pick or a cancel on to this activity's caller and finishes, while
 * RESULT_RETURN leaves the folder grid open.
 */
package br.com.jalsavex.photo.text.gallery;

import android.content.Context;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;

import com.bumptech.glide.Glide;

import app.photo.util.PermissionRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlideActivityGallery extends AppCompatActivity {

    /**
     * Request code onActivityResult checks to recognise results from GlideActivityFolder.
     */
    private static final int GALLERY_REQUEST = 147;

    /**
     * Result code GlideActivityFolder sends on back; it differs from RESULT_OK and
     * RESULT_CANCELED, so the gallery can tell "just returned" from a pick or a cancel.
     */
    public static final int RESULT_RETURN = 35;

    /**
     * Cell height in pixels, null until loadGallery sets it; MyViewHolder unboxes it on creation,
     * so it must be set before the adapter creates views.
     */
    private Float itemHeight = null;

    /**
     * Keeps the first row seen for each bucket name; as rows come by DATE_ADDED ascending, each
     * folder's cover is its oldest image. Folders appear in first-seen order: rows (Camera, img1),
     * (Screens, img2), (Camera, img3) give Camera with img1, then Screens with img2.
     */
    private List<GalleryEntity> allFolders() {
        final String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(allImagesuri, projection, null,
                null, MediaStore.Images.ImageColumns.DATE_ADDED);
        List<GalleryEntity> gallery = new ArrayList<GalleryEntity>();
        // HashMap accepts a null key, so all images without a bucket name collapse into one entry
        // whose bucket is null.
        Map<String, GalleryEntity> mapBuckets = new HashMap<String, GalleryEntity>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                do {
                    String bucket = cursor.getString(bucketColumn);
                    String imagePath = cursor.getString(dataColumn);
                    Long id = cursor.getLong(idColumn);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    System.out.println("GalleryActivity.allFolders() filePath : " + imagePath + " ; id " + id + " uri : " + uri + " ; bucket : " + bucket);
                    // No file-existence check is made here, unlike GlideActivityFolder.listFolder,
                    // so a bucket whose files are all gone still gets a cell; opening it shows the
                    // no-images dialog.
                    GalleryEntity entity = new GalleryEntity(bucket, imagePath, id, uri);
                    if (mapBuckets.containsKey(bucket)) {
                        System.out.println("GlideActivityGallery.allFolders EVITANDO DUPLICADO PARA " + imagePath);
                    } else {
                        gallery.add(entity);
                        mapBuckets.put(bucket, entity);
                    }
                } while (cursor.moveToNext());
            }
        } else {
            System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return gallery;
    }

    public static void triggerLoadGallery(GlideActivityGallery folder) {
        folder.loadGallery();
    }

    private void loadGallery() {
        // Without a title extra the activity keeps its default title.
        if (getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            setTitle(title);
        }

        List<GalleryEntity> gallery = allFolders();
        System.out.println("GlideActivityGallery.loadGallery lista : " + gallery);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Same sizing as GlideActivityFolder: half the screen width less 4dp, e.g. 1080 px at
        // density 2.625 gives 529.5, used as 529 px.
        float width = (displaymetrics.widthPixels) / 2f;
        width = width - (getDp(2f) * 2);
        itemHeight = width;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        ImageGalleryAdapter adapter = new ImageGalleryAdapter(this, gallery);
        recyclerView.setAdapter(adapter);
    }

    public float getDp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("GlideActivityGallery.onActivityResult ");
        boolean callFinish = false;
        // A pick is passed on unchanged to this activity's caller; a RESULT_OK without data falls
        // to the last branch and leaves the gallery open.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            System.out.println("GalleryActivity.onActivityResult() ok com data");
            callFinish = true;
            System.out.println("GalleryActivity.onActivityResult() finish");
            setResult(RESULT_OK, data);
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_CANCELED) {
            System.out.println("GalleryActivity.onActivityResult() cancelado");
            callFinish = true;
            setResult(RESULT_CANCELED);
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_RETURN) {
            System.out.println("GalleryActivity.onActivityResult() apenas voltou");
        } else {
            System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
        }
        if (callFinish) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallery_actvity_glide);
        PermissionRequester requester = new PermissionRequester(this, PermissionRequester.getRequiredPermissions());
        if (requester.hasPermissions()) {
            loadGallery();
        } else {
            requester.requestPermissions(new GalleryCallback(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up arrow acts like back; as no result was set, the caller receives the default
            // RESULT_CANCELED.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.MyViewHolder> {

        private final List<GalleryEntity> gallery;
        private Context mContext;

        public ImageGalleryAdapter(Context context, List<GalleryEntity> gallery) {
            this.mContext = context;
            this.gallery = gallery;
        }

        @Override
        public int getItemCount() {
            return gallery.size();

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
            GalleryEntity entity = gallery.get(listPosition);

            // Each cell shows the cover image chosen in allFolders, with its bucket name below.
            Glide.with(mContext).load(entity.uri).into(holder.mPhotoImageView);
            System.out.println("ImageGalleryAdapter.onBindViewHolder fileName : " + entity.fileName);
            holder.textView.setText(entity.bucket);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_folder_thumb, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public ImageView mPhotoImageView;
            public TextView textView;
            public View rootLayout;

            public MyViewHolder(View view) {
                super(view);
                mPhotoImageView = view.findViewById(R.id.imgThumb);
                rootLayout = view.findViewById(R.id.rootLayout);
                textView = view.findViewById(R.id.folderName);
                rootLayout.getLayoutParams().height = itemHeight.intValue();
                mPhotoImageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                System.out.println("MyViewHolder.onClick");
                // Only the image view carries this listener, so the label does not open the
                // folder.
                final int position = getAdapterPosition();
                GalleryEntity entity = gallery.get(position);
                Intent entrada = new Intent(GlideActivityGallery.this, GlideActivityFolder.class);
                // The bucket display name is both the title and the name GlideActivityFolder
                // selects its images by.
                entrada.putExtra("title", entity.bucket);
                entrada.putExtra("bucket", entity.bucket);
                // The folder screen's result comes back through onActivityResult under
                // GALLERY_REQUEST.
                startActivityForResult(entrada, GALLERY_REQUEST);
            }
        }
    }
}
