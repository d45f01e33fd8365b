/*
 * Lists the device's image folders in a two-column grid and relays the image picked in
 * ActivityFolder back to its own caller. onCreate applies fullscreen portrait window settings,
 * inflates the layout and tries loadGallery; if that throws, it requests READ_EXTERNAL_STORAGE and
 * loads again once granted, or shows a dialog and finishes with RESULT_CANCELED when denied.
 * Tapping a folder opens ActivityFolder for a result with the folder's name and bucket id;
 * onActivityResult copies OK or cancel back and finishes, while RESULT_RETURN keeps the folder
 * list open. The images field doubles as a flag so the grid is built once.
 */
package br.com.jalsavex.photo.text.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.jalsavex.photo.text.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends AppCompatActivity
{
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 0x2b;
    public static final String EXTRA_DONE_RESULT      = "evtDoneResult";
    /**
     * Key of the string list that closeActivity puts in the result intent.
     */
    public static final String gallerySelectedPictures = "selectedItems";

    /**
     * Request code for ActivityFolder; onActivityResult ignores results that carry other codes.
     */
    private static final int GALLERY_REQUEST = 0x93;

    /**
     * Result code meaning back without a choice: ActivityFolder sends it here, and evtReturn sends
     * it on to this activity's caller.
     */
    public final static int RESULT_RETURN = 0x23;

    private List<GalleryEntity> images;
    private FolderAdapter folderAdapter;
    /**
     * Extra holding the text shown when no folder is found.
     */
    public static final String EXTRA_EMPTY_GALLERY    = "galleryNoItens";

    private ArrayList<String> allPictures = new ArrayList<String>();

    // Faz o carregamento da lista de pastas detectadas
    private List<GalleryEntity> allFolders()
    {
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.ORIENTATION
        };

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection lands in the WHERE clause between parentheses the query builder adds,
        // giving WHERE (1) GROUP BY 1,(2): rows are grouped on the first two projected columns,
        // bucket id and display name, so one row per folder comes back.
        String selection = "1) GROUP BY 1,(2";
        String sortOrder = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
        List<GalleryEntity> list = new ArrayList<GalleryEntity>();

        // A null cursor yields an empty list, which loadGallery then shows as the no-items layout.
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                int bucketColumn         = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageColumn          = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int imageBucketId        = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int imageBucketImageId   = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int imageOrientation     = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                do
                {
                    String pastaNome    = cursor.getString(bucketColumn);
                    String fotoCaminho  = cursor.getString(imageColumn);
                    Long   bucketIdpast = cursor.getLong(imageBucketId);
                    Long   bucketIdImg  = cursor.getLong(imageBucketImageId);
                    int   orientation   = cursor.getInt(imageOrientation);
                    // Unlike ActivityFolder, no position index is passed to GalleryEntity here.
                    GalleryEntity folder = new GalleryEntity(pastaNome, fotoCaminho, bucketIdImg, bucketIdpast, orientation);
                    list.add(folder);

                } while      (cursor.moveToNext());
            }
        }
        else
            System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");

        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * Returns the selected pictures held by the LayoutData singleton under
     * gallerySelectedPictures; the list is cloned before LayoutData.clear runs so the returned
     * list is its own ArrayList.
     */
    private void closeActivity()
    {
        System.out.println("GalleryActivity.closeActivity()");
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra(gallerySelectedPictures,(ArrayList<String>) LayoutData.instance().getSelectedPictures().clone());
        LayoutData.instance().clear();
        setResult(RESULT_OK, returnIntent);
        finish();
    }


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
        // Same sizing as ActivityFolder: a 720-pixel-wide screen at density 2 gives spacing 4 px
        // and w = 360 - 8 = 352.
        float w = (deviceWidth / numColumns) - (numColumns * horizontalSpacing);
        grid.setColumnWidth((int)w);
        grid.setHorizontalSpacing((int)horizontalSpacing);

        return w;

    }

    private void createFolders(final List<GalleryEntity> entities, float w)
    {
        final GridView gridview = findViewById(R.id.imagesView);
        folderAdapter = new FolderAdapter(ActivityGallery.this, entities, w, new IFAdapterInvalidate() {
            @Override
            public void invalidate() {
                gridview.invalidateViews();
            }
        });
        gridview.setAdapter(folderAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Bucket id and name are read from tags on the tapped cell and its folderName
                // child, not from entities; a missing name tag falls back to an empty title, while
                // the cell tag must be present.
                final String bucketId   = view.getTag().toString();
                View folderNameView = view.findViewById(R.id.folderName);
                final String pastaNome = folderNameView != null && folderNameView.getTag() != null ? folderNameView.getTag().toString() : "";

                Intent intent = new Intent(ActivityGallery.this, ActivityFolder.class);
                intent.putExtra("pasta",    pastaNome);
                intent.putExtra("bucketId", bucketId);
                // The outcome arrives in onActivityResult under GALLERY_REQUEST.
                startActivityForResult(intent, GALLERY_REQUEST);
            }
        });
    }

    /**
     * Builds the grid only while images is null, and images stays null if allFolders throws, so a
     * call after a permission grant can still build it. When the list is empty the grid is hidden
     * and the text from EXTRA_EMPTY_GALLERY is shown.
     */
    private void loadGallery()
    {

        if(images == null) {
            float w = configureGridWidth();
            images = allFolders();
            createFolders(images, w);
        }


        if(images.size() == 0) {
            findViewById(R.id.layoutNoItens).setVisibility(View.VISIBLE);
            findViewById(R.id.imagesView).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtNoItens)).setText(getIntent().getStringExtra(EXTRA_EMPTY_GALLERY));

        }

    }

    /**
     * Must run before setContentView, as onCreate does, because window features cannot be
     * requested once content is added.
     */
    private void requestFeature()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void showErrorMessage()
    {
        // Holo dialog theme on API 11 and above, otherwise the older light no-title theme.
        ContextThemeWrapper theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar) : new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
        AlertDialog alertDialog = new AlertDialog.Builder(theme).create();
        alertDialog.setMessage("No permission to access gallery");
        alertDialog.setCancelable(false);
        // The OK button does nothing itself; closing the dialog triggers the dismiss listener
        // below, which finishes with RESULT_CANCELED.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                System.out.println("ActivityGallery.onDismiss");
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * OK with data forwards ActivityFolder's intent, holding the image URI, to this activity's
     * caller; cancel forwards RESULT_CANCELED; both then finish. RESULT_RETURN, RESULT_OK with
     * null data and every other outcome return early and leave the folder list on screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            System.out.println("GalleryActivity.onActivityResult() ok com data");
            setResult(Activity.RESULT_OK, data);

        }else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            System.out.println("GalleryActivity.onActivityResult() cancelado");
            setResult(Activity.RESULT_CANCELED);
        }else if (requestCode == GALLERY_REQUEST && resultCode == ActivityGallery.RESULT_RETURN) {
            System.out.println("GalleryActivity.onActivityResult() apenas voltou");
            return;
        }else {
            System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
            return;
        }
        finish();
    }


    /**
     * Each exit method releases the adapter first when it exists, then sets its own result:
     * RESULT_RETURN here, the selected list through closeActivity in evtDone, RESULT_CANCELED in
     * evtCancel.
     */
    public void evtReturn(View view) // Retorno select image gallery
    {
        System.out.println("GalleryActivity.evtReturn() RESULT_rETURN");
        if (folderAdapter != null) folderAdapter.destroyAdapter();
        setResult(ActivityGallery.RESULT_RETURN);
        finish();
    }

    public void evtDone(View view)
    {
        System.out.println("GalleryActivity.evtDone()");
        if (folderAdapter != null) folderAdapter.destroyAdapter();
        closeActivity();
    }

    public void evtCancel(View view)
    {
        System.out.println("GalleryActivity.evtCancel()");

        if (folderAdapter != null) folderAdapter.destroyAdapter();
        setResult(RESULT_CANCELED);
        finish();
    }

    public float getDp(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("GalleryActivity.onCreate()");
        requestFeature();
        setContentView(R.layout.gallery_activity);

        // Any exception from loadGallery is taken to mean storage access is missing and triggers
        // the permission request; the grid is then built from onRequestPermissionsResult.
        try {
            loadGallery();
        }catch (Exception e) {
            System.out.println("ActivityGallery.onCreate evitando erro");

            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, REQUEST_EXTERNAL_STORAGE);
        }

        // Wired after the load attempt, so the return button works whether loading succeeded or
        // the permission request is pending.
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                evtReturn(view);
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        System.out.println("GalleryActivity.onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        System.out.println("ActivityGallery.onRequestPermissionsResult "+requestCode);

        // Only a single granted result reloads the gallery; any other answer to this request,
        // including an empty array, shows the error dialog that finishes the activity.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults != null)
        {
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("ActivityGallery.onRequestPermissionsResult permissão recebida");
                loadGallery();
            }else {
                System.out.println("ActivityGallery.onRequestPermissionsResult permissão negada");
                showErrorMessage();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




}
