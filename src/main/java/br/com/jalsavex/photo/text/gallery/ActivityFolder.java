/*
 * Shows every image of one media-store bucket in a two-column grid and returns the tapped image as
 * a result. onCreate reads the folder name and bucket id from intent extras, sizes the grid
 * columns, queries the images with listFolder, then builds a FileAdapter through createImages.
 * Tapping an image finishes with RESULT_OK and a content URI built from the image id; the return
 * button or Back finishes with ActivityGallery.RESULT_RETURN instead. Scroll state changes are
 * passed to the adapter so it knows when a fling is running.
 */
package br.com.jalsavex.photo.text.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.jalsavex.photo.text.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFolder extends AppCompatActivity
{
    /**
     * Entities from listFolder, newest first; the item click handler indexes this same list by
     * grid position.
     */
    private List<GalleryEntity> images;
    private FileAdapter fileAdapter;

    // Configura o tamanho da largura do grid e concatena alguns espaços entre cada imagem
    private float configureGridWidth()
    {
        GridView grid = findViewById(R.id.imagesView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int deviceHeight = displaymetrics.heightPixels;
        float deviceWidth = displaymetrics.widthPixels;

        float horizontalSpacing = getDp(2.0f);
        int numColumns = 2;
        // Column width is half the screen minus two spacings: on a 1080-pixel-wide screen at
        // density 3, spacing is 6 px and w = 540 - 12 = 528; the same w sizes each thumbnail in
        // the adapter.
        float w = (deviceWidth / numColumns) - (numColumns * horizontalSpacing);
        grid.setColumnWidth((int)w);
        grid.setHorizontalSpacing((int)horizontalSpacing);

        return w;

    }

    /**
     * Binds the adapter and listeners to the grid; the invalidate callback lets the adapter ask
     * the grid to redraw its visible cells.
     */
    private void createImages(final List<GalleryEntity> entities, float w)
    {
        final GridView gridview = findViewById(R.id.imagesView);
        fileAdapter = new FileAdapter(ActivityFolder.this, entities, w, new IFAdapterInvalidate() {
            @Override
            public void invalidate() {
                gridview.invalidateViews();
            }
        });
        gridview.setAdapter(fileAdapter);


        gridview.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // A fling sets the adapter's scrolling flag and only the idle state clears it; a
                // touch scroll leaves the flag as it was.
                if(scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_FLING");
                    fileAdapter.setScrollMoving(true);
                }else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_TOUCH_SCROLL");
                }else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_IDLE");
                    fileAdapter.setScrollMoving(false);
                }
            }
        });




        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is used as an index into entities, the same list handed to the adapter.
                final GalleryEntity entity = entities.get(position);
                Intent returnIntent = new Intent();
                // Appends the image's id to the external images content URI, so for id 42 the
                // returned URI ends in /42.
                Uri diskFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(entity.id.toString()).build();
                returnIntent.setData(diskFileUri);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the display density: 2 dp at density 2.0
     * gives 4.0.
     */
    public float getDp(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("FolderActivity.onCreate()");

        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.gallery_activity);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evtReturn(v);
            }
        });

        // Extras put by ActivityGallery when a folder is tapped: "pasta" is the display name shown
        // as the title, "bucketId" the bucket id as a string.
        final String pasta    = getIntent().getStringExtra("pasta");
        ((TextView)findViewById(R.id.txtTitulo)).setText(pasta);


        final String bucketId = getIntent().getStringExtra("bucketId");


        // The grid width is set before the adapter is built because the returned w fixes each
        // thumbnail's size.
        float  w = configureGridWidth();

        images  = listFolder(bucketId);
        createImages(images,  w);

    }

    /**
     * Queries the images of one bucket, newest DATE_TAKEN first, and wraps each row in a
     * GalleryEntity whose first argument is its running position 0, 1, 2 and so on.
     */
    private List<GalleryEntity> listFolder(String bucketId)
    {
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION
        };




        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // bucketId is bound to the placeholder.
        String whereClause = MediaStore.Images.ImageColumns.BUCKET_ID+" = ?";
        String[] selectionArgs = {bucketId};
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN+" DESC";


        Cursor cursor = getContentResolver().query(uri, projection, whereClause, selectionArgs, sortOrder);
        List<GalleryEntity> list = new ArrayList<GalleryEntity>();


        // Column indexes are looked up by name once, before the loop, rather than relying on the
        // projection order.
        int bucketColumn         = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        int imageColumn          = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int imageBucketId        = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
        int imageBucketImageId   = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int imageOrientation     = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);


        int i = 0;
        // moveToFirst is false for an empty bucket, so an empty list is returned and the grid
        // shows nothing.
        if (cursor.moveToFirst()) {
            do {

                String pastaNome    = cursor.getString(bucketColumn);
                String fotoCaminho  = cursor.getString(imageColumn);
                Long   bucketIdpast = cursor.getLong(imageBucketId );
                Long   bucketIdImg  = cursor.getLong(imageBucketImageId);
                int   orientation   = cursor.getInt(imageOrientation);

                GalleryEntity folder = new GalleryEntity(i, pastaNome, fotoCaminho, bucketIdImg, bucketIdpast, orientation);
                list.add(folder);
                i++;
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return list;
    }

    // Intercetor botão backspace x botão touch tela
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back runs evtReturn, which finishes with RESULT_RETURN; the event is still passed on to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            System.out.println("FolderActivity.onKeyUp() ");
            evtReturn(null);
        }

        return super.onKeyUp(keyCode, event);
    }


    // Retorno select image gallery
    public void evtReturn(View view)
    {
        System.out.println("FolderActivity.evtReturn()");
        // ActivityGallery treats RESULT_RETURN as staying open on its folder list, neither
        // forwarding a result nor finishing, unlike RESULT_OK or RESULT_CANCELED.
        setResult(ActivityGallery.RESULT_RETURN);
        finish();
    }
}
