/*
 * Home screen that gets an image from the camera, the system content picker or another app's
 * share, and opens EditionActivity with it. The camera path creates a temp file with ImageUtil,
 * exposes it through FileProvider and grants write access to every camera app. On RESULT_OK it
 * scans the file and passes it as KEY_EXTRAS_FILE. The gallery path uses a GetContent launcher
 * registered in the constructor, and falls back to GlideActivityGallery when no picker exists.
 * imageFile and shareInit are kept in saved state, so a camera result after recreation still finds
 * its file and a shared image does not open the editor twice.
 */
package br.com.jalsavex.photo.text;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import br.com.jalsavex.photo.text.gallery.GlideActivityGallery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.photo.util.AdsHelper;
import app.photo.util.ImageUtil;
import app.photo.util.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Bundle key under which imageFile survives activity recreation.
     */
    public static final String KEY_SAVE_STATE_FILE = "KEY_SAVE_STATE_FILE";
    /**
     * Extra key carrying the camera File, which is Serializable, to EditionActivity.
     */
    public static final String KEY_EXTRAS_FILE = "KEY_EXTRAS_FILE";


    /**
     * Set once the shared image has been forwarded. It is saved as "shareInit", so a recreated
     * activity with the same launch intent does not open the editor again.
     */
    private boolean shareInit = false;
    /**
     * onActivityResult tells the camera and fallback-gallery results apart by these codes.
     */
    private final static int CAMERA_REQUEST = 1888;
    private static int RESULT_LOAD_GALLERY = 84;
    private final static int SHARE_ITEM = 1889;

    /**
     * Output target of the camera app. It must survive the round trip to that app, so
     * onSaveInstanceState stores it.
     */
    private File imageFile;

    private static final String CAMERA_PERMISSION_DENIED_COUNT = "CAMERA_PERMISSION_DENIED_COUNT";
    private static final String STORGE_PERMISSION_DENIED_COUNT = "STORGE_PERMISSION_DENIED_COUNT";

    PermissionRequester storagePermissionRequester;
    PermissionRequester cameraPermissionRequester;


    /**
     * Same check-then-request pattern as the camera button, using the storage requester.
     */
    private void checkPermissionAndOpenGallery() {
        if (storagePermissionRequester.hasPermissions()) {
            openGallery();
        } else {
            storagePermissionRequester.requestPermissions(new GalleryPermissionCallback(this));
        }
    }

    /**
     * registerForActivityResult must run before the activity reaches STARTED, and the constructor
     * meets that. A null uri means the user left the picker without choosing.
     */
    public MainActivity() {
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri == null) return;
                    Intent it = new Intent(this, EditionActivity.class);
                    it.setData(uri);
                    AdsHelper.showInterstitialAd();
                    startActivity(it);
                });
    }

    /**
     * The name is "JPEG_" plus the yyyyMMdd_HHmmss time and "_", and createTempFile adds a unique
     * part and ".jpg". If getExternalFilesDir returns null, createTempFile falls back to the
     * default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Static entry points to the private openers; they skip the permission checks.
     */
    public static void triggerCamera(MainActivity mainActivity) {
        mainActivity.openCamera();
    }

    public static void triggerGallery(MainActivity mainActivity) {
        mainActivity.openGallery();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ImageUtil mediaUtil = new ImageUtil();
        imageFile = mediaUtil.createTempFile(MainActivity.this);

        // The authority must match the FileProvider declared as the package name plus ".provider",
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider",
                imageFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The camera app writes the photo to the EXTRA_OUTPUT URI, so every activity that can
        // handle the intent gets read and write access to it.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        AdsHelper.showInterstitialAd();
        try {
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } catch (ActivityNotFoundException e) {
            // No camera app on the device: the main screen stays, as it is.
            e.printStackTrace();
        }
    }

    /**
     * If no app handles GetContent, the in-app gallery is opened instead, and its result arrives
     * in onActivityResult under RESULT_LOAD_GALLERY. On that fallback the interstitial is
     * requested twice.
     */
    private void openGallery() {
        try {
            AdsHelper.showInterstitialAd();
            mGetContent.launch("image/*");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent it;
            it = new Intent(this, GlideActivityGallery.class);
            AdsHelper.showInterstitialAd();
            startActivityForResult(it, RESULT_LOAD_GALLERY);
        }
    }

    ActivityResultLauncher<String> mGetContent;


    private Uri receiveOutsideImage() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            System.out.println("MainActivity.receiveOutsideImage() |" + action + "| ; |" + type + "|");

            System.out.println("MainActivity.receiveOutsideImage" + " intent : " +
                    (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)));

            if ((Intent.ACTION_SEND.equals(action)
                    || Intent.ACTION_VIEW.equals(action)) && type != null) {
                if (type.startsWith("image/")) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) return imageUri;
                    if (intent.getData() != null) {
                        return intent.getData();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void evtOpenCamera(View v) {
        if (cameraPermissionRequester.hasPermissions()) {
            openCamera();
        } else {
            cameraPermissionRequester.requestPermissions(new CameraPermissionCallback(MainActivity.this));
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("MainActivity.onActivityResult" + " resultCode : " + resultCode + " requestCode  : " + requestCode);
        // The fallback gallery returns its pick in data.getData(); a null data intent is ignored.
        if (requestCode == RESULT_LOAD_GALLERY && resultCode == RESULT_OK && data != null) {
            Intent it = new Intent(this, EditionActivity.class);
            it.setData(data.getData());
            startActivity(it);
        }

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            System.out.println("MainActivity.onActivityResult() vai iniciar a edicao por camera");

            // The camera writes to the EXTRA_OUTPUT file instead of returning data, so the stored
            // imageFile is scanned into the media store and handed to the editor.
            if (imageFile != null) {
                ImageUtil mediaUtil = new ImageUtil();
                mediaUtil.scanMediaFile(MainActivity.this, imageFile);

                Intent it = new Intent(this, EditionActivity.class);
                it.putExtra(KEY_EXTRAS_FILE, imageFile);
                startActivity(it);
            } else {
                System.out.println("MainActivity.onActivityResult camera cancelada");

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits only when AdsHelper.shouldExitOnBack agrees; otherwise the press is consumed.
        if (AdsHelper.shouldExitOnBack(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored before the shared-image check below, so shareInit already reflects an earlier
        // forward.
        if (savedInstanceState != null) {
            shareInit = savedInstanceState.getBoolean("shareInit");
            imageFile = (File) savedInstanceState.getSerializable(KEY_SAVE_STATE_FILE);
        }

        setContentView(R.layout.activity_main);

        // Inicializar os gerenciadores de permissões
        storagePermissionRequester = new PermissionRequester(this, PermissionRequester.getRequiredPermissions());
        cameraPermissionRequester = new PermissionRequester(this, new String[]{Manifest.permission.CAMERA});

        // The banner is a bundled drawable, so Glide loads it without a disk cache and
        // center-crops it into the view.
        Glide.with(this).load(R.drawable.bannergrande)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).centerCrop().into((AppCompatImageView) findViewById(R.id.img_banner));

        Uri uri = receiveOutsideImage();
        // shareInit is set before launching, and that value is what onSaveInstanceState stores.
        if (uri != null && !shareInit) {
            Bundle extras = new Bundle();
            // A shared image reaches the editor as the "uri" extra, a gallery pick as intent data,
            // and a camera photo as KEY_EXTRAS_FILE.
            extras.putParcelable("uri", uri);

            Intent it = new Intent(this, EditionActivity.class);
            it.putExtras(extras);
            shareInit = true;
            startActivityForResult(it, SHARE_ITEM);
        }

        findViewById(R.id.cardCamera).setOnClickListener(this::evtOpenCamera);

        findViewById(R.id.cardGallery).setOnClickListener(v -> checkPermissionAndOpenGallery());

        findViewById(R.id.cardBuyAds).setOnClickListener(v -> {
            AdsHelper.openBuyAds(MainActivity.this, AdsHelper.SOURCE_BUY_ADS);
        });

        findViewById(R.id.settingsLayout).setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // INVISIBLE hides the card but keeps its space in the layout for premium users.
        findViewById(R.id.cardBuyAds).setVisibility(AdsHelper.isPremium() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // imageFile is written only when set, so a restore without a camera shot reads null for
        // it.
        if (outState != null) {
            outState.putBoolean("shareInit", shareInit);
            if(imageFile != null) {
                outState.putSerializable(KEY_SAVE_STATE_FILE, imageFile);
            }
        }
        super.onSaveInstanceState(outState);
    }

}
