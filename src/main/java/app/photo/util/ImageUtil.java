/*
 * Gathers image helpers: sizing and decoding bitmaps from file paths or content URIs with
 * EXIF-based rotation, naming and locating output files, formatting sizes, asking the media
 * scanner to index files, and building share intents. Sizing comes first: getBitmapSizeFromPath or
 * getBitmapSizeFromUri reads only the bounds, swaps width and height for 90 or 270 degree photos
 * and stores a sample size that the matching load method then decodes with. The class holds no
 * fields, so its methods share no state between calls.
 */
package app.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import br.com.jalsavex.photo.text.R;

import com.telriro.premiumhelper.Premium;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUtil {

    /**
     * Describes one share app: its package, visible label, and a per-app message taken from string
     * resources in getShareTargets. As an inner class, each instance needs an enclosing ImageUtil.
     */
    public class ShareTarget {
        public String packageName;
        public String label;
        public String skipMessage;
    }

    /**
     * Adds at most one entry from source to targets: the first whose label contains search
     * (case-sensitive), or else the first entry. An empty source adds nothing, and entries with
     * null labels are skipped.
     */
    private void addMatchingShareTarget(List<ShareTarget>targets, List<ShareTarget>source, String search) {

        int foundCount = 0;

        if (source.size() > 0) {

            for (ShareTarget target : source) {
                if (target.label != null) {
                    if (target.label.contains(search)) {
                        System.out.println("CameraUtil.addCustom() encontrou o termo : " + search);
                        targets.add(target);
                        foundCount++;
                        break;
                    }
                }
            }

            if (foundCount == 0) {
                System.out.println("CameraUtil.addCustom() adicionando o primeiro app existente");
                targets.add(source.get(0));
            }

        }

    }

    /**
     * Maps the file's EXIF orientation to 0, 90, 180 or 270 degrees; mirrored orientations, a
     * missing tag and any read error all give 0.
     */
    private int readExifRotation(String filePath) {
        try {
            int rotation = 0;
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            return rotation;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes all pixels at the given subsampling into a mutable bitmap; BitmapFactory returns
     * null when the file cannot be decoded.
     */
    private Bitmap decodeSampledBitmap(String filePath, int inSampleSize) {

        System.out.println("CameraUtil.loadBitmap() inSampleSize : " + inSampleSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inMutable = true;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns the larger ratio of size to target, rounded, after swapping sides for 90 or 270.
     * Example: 4000 x 3000 into 1000 x 1000 gives ratios 4 and 3, so 4; 1500 into 1000 gives 1.5,
     * rounded to 2. Sides already within the target count as 1, so positive targets always give at
     * least 1. BitmapFactory rounds values that are not powers of two down, so 3 decodes as 2.
     */
    public int calculateInSampleSize (
            float width,
            float height,
            float reqWidth,
            float reqHeight,
            int rotation
    ){
        if (rotation == 90 || rotation == 270)
        {
            float temp = width;
            width = height;
            height = temp;
        }

        float scaleW = 1f;
        if (width > reqWidth)
        {
            scaleW = width/reqWidth;
        }

        float scaleH = 1f;
        if (height > reqHeight)
        {
            scaleH = height/reqHeight;
        }

        double scale = Math.max(scaleW, scaleH);

        int inSampleSize = (int) Math.round(scale);

        return inSampleSize;
    }

    public String createJpegFileName() {
        return getTimestamp() + ".jpg";
    }

    public String createFileName(String extension) {
        return getTimestamp() + "." + extension;
    }

    public String getTimestamp() {
        Date now = new Date();
        // Millisecond precision keeps names made within the same second apart; the format uses the
        // default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
        return simpleDateFormat.format(now);
    }

    /**
     * Only builds a path to a timestamped .jpg inside the temp directory; nothing is created on
     * disk.
     */
    public File createTempFile(Context context) {
        String fileName = createJpegFileName();
        File file = getTempDirectory(context);
        file = new File(file, fileName);
        return file;
    }

    public File getTempDirectory(Context context) {
        // getExternalFilesDir creates the app-specific temp directory when needed and returns null
        // when shared storage is unavailable.
        return context.getExternalFilesDir("temp");
    }

    public List<ShareTarget> getShareTargets(Context context) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(share, 0);

        List<String> packagesOfInterest = new ArrayList<>();
        packagesOfInterest.add("com.instagram.android");
        packagesOfInterest.add("com.twitter.android");
        packagesOfInterest.add("com.whatsapp");
        packagesOfInterest.add("com.google.android.apps.plus");
        packagesOfInterest.add("com.facebook.katana");

        List<ShareTarget> googlePlusVersions = new ArrayList<>();
        List<ShareTarget> twitterVersions = new ArrayList<>();
        List<ShareTarget> facebookVersions = new ArrayList<>();
        List<ShareTarget> instagramVersions = new ArrayList<>();
        List<ShareTarget> whatsappVersions = new ArrayList<>();

        // Each resolved activity of the five known packages lands in that package's list with its
        // skip message; a package appears once per matching share activity it exposes.
        for (ResolveInfo resolveInfo : resInfos) {

            if (resolveInfo.activityInfo != null) {

                if (resolveInfo.activityInfo.packageName != null) {

                    ShareTarget t = new ShareTarget();
                    t.label = (String) resolveInfo.loadLabel(pm);
                    t.packageName = resolveInfo.activityInfo.packageName;

                    if (t.packageName.equals("com.google.android.apps.plus")) {
                        t.skipMessage = context.getString(R.string.share_googleplus_skip);
                        googlePlusVersions.add(t);
                    } else if (t.packageName.equals("com.twitter.android")) {
                        t.skipMessage = context.getString(R.string.share_twitter_skip);
                        twitterVersions.add(t);
                    } else if (t.packageName.equals("com.instagram.android")) {
                        t.skipMessage = context.getString(R.string.share_instagram_skip);
                        instagramVersions.add(t);
                    } else if (t.packageName.equals("com.whatsapp")) {
                        t.skipMessage = context.getString(R.string.share_whatsapp_skip);
                        whatsappVersions.add(t);
                    } else if (t.packageName.equals("com.facebook.katana")) {
                        t.skipMessage = context.getString(R.string.share_facebook_skip);
                        facebookVersions.add(t);
                    }

                }

            }

        }

        // One target per installed package in this fixed order, so the list holds zero to five
        // entries.
        List<ShareTarget> targets = new ArrayList<ShareTarget>();
        addMatchingShareTarget(targets, googlePlusVersions, "Google");
        addMatchingShareTarget(targets, twitterVersions, "Tweet");
        addMatchingShareTarget(targets, facebookVersions, "Facebook");
        addMatchingShareTarget(targets, instagramVersions, "Instagram");
        addMatchingShareTarget(targets, whatsappVersions, "Whats");

        return targets;

    }

    public BitmapFactory.Options getBitmapSizeFromUri(
            ContentResolver cr,
            Uri uri,
            float reqWidth,
            float reqHeight
    ) throws FileNotFoundException {

        // openInputStream throws FileNotFoundException before any decoding; with
        // inJustDecodeBounds only outWidth and outHeight are filled and no pixels are allocated.
        InputStream stream = cr.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (stream) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The orientation read opens its own stream, since this one is already closed by the try
        // block.
        int rotation = readUriOrientation(cr, uri);

        //Inverte largura e altura quando a imagem está rotacionada

        if (rotation == 90 || rotation == 270) {
            System.out.println("CameraUtil.getBitmapSize INVERTENDO ORIENTACAO DA FOTO URI");
            int width = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = width;
        }

        // The sides are already swapped above, so no rotation is passed on.
        options.inSampleSize = calculateInSampleSize(
                options.outWidth,
                options.outHeight,
                reqWidth,
                reqHeight,
                0
        );

        // The returned options still have inJustDecodeBounds set, so they carry size and sample
        // size but would not decode pixels if handed back unchanged.
        return options;

    }

    public BitmapFactory.Options getBitmapSizeFromPath(String imageFile, float reqWidth, float reqHeight) {

        System.out.println("CameraUtil.getBitmapSize STRING target : " + reqWidth + " x " + reqHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A file that cannot be decoded leaves outWidth and outHeight at -1, so the sample size
        // then comes out as 1.
        BitmapFactory.decodeFile(imageFile, options);

        int rotation = readExifRotation(imageFile);

        //Inverte largura e altura quando a imagem está rotacionada

        if (rotation == 90 || rotation == 270) {
            System.out.println("CameraUtil.getBitmapSize INVERTENDO ORIENTACAO DA FOTO String");
            int width = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = width;
        }

        // The sides are already swapped above, so no rotation is passed on.
        options.inSampleSize = calculateInSampleSize(
                options.outWidth,
                options.outHeight,
                reqWidth,
                reqHeight,
                0
        );

        return options;

    }

    public int readUriOrientation(ContentResolver cr, Uri uri) {
        // ExifInterface accepts an InputStream only from API 24, so older devices go straight to
        // the media store query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream stream = cr.openInputStream(uri)) {
                ExifInterface exif = new ExifInterface(stream);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Other EXIF orientation values are returned unchanged
                int rotation = orientation;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
                // A normal orientation therefore comes back as its EXIF code rather than 0;
                // callers here act only on 90, 180 and 270.
                return rotation;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Falls back to the media store when EXIF is unavailable or unreadable
        try {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            // The media store column already holds degrees; a null or empty cursor gives 0, and
            // try-with-resources closes the cursor on every path.
            try (Cursor cur = cr.query(uri, orientationColumn, null, null, null)) {
                int orientation = 0;
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    orientation = cur.getInt(0);
                }
                return orientation;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String formatFileSize(File file) {
        long size = file.length();
        // A missing file also has length 0, so it reports "0" with no unit.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups picks the unit by powers of 1024: 1536 bytes gives a log ratio of 1.06,
        // truncated to 1, so 1536 / 1024 = 1.5 and the text is "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public String getAppPhotoDirectory() {

        // mkdir creates only the last level, which is why getPicturesDirectory runs first to make
        // the Pictures folder; the path is returned whether or not creation succeeded.
        File newFile = new File(getPicturesDirectory() + "/" + "TextOnPhoto" + "/");
        if (!newFile.exists()) {
            newFile.mkdir();
        }

        return newFile.toString();

    }

    public String getPicturesDirectory() {

        File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }

        return targetDir.toString();

    }

    /**
     * Decodes at the given sample size and rotates the result when EXIF reports 90, 180 or 270.
     * The caller owns only the returned bitmap.
     */
    public Bitmap loadSampledBitmap(
            String filePath,
            int inSampleSize
    ) {

        System.out.println("CameraUtil.loadSample() inSampleSize " + inSampleSize);

        Bitmap scaledBitmap;
        int rotation;
        Bitmap rotatedScaledBitmap;

        // Orientation is read before decoding, and a failed decode returns null without any
        // rotation.
        rotation = readExifRotation(filePath);
        scaledBitmap = decodeSampledBitmap(filePath, inSampleSize);
        if (scaledBitmap == null) {
            return null;
        }

        System.out.println("CameraUtil.loadSample() loadBitmap() retorno : " + scaledBitmap.getWidth() + " x " + scaledBitmap.getHeight());

        if (rotation == 90 || rotation == 180 || rotation == 270) {
            rotatedScaledBitmap = rotateBitmap(scaledBitmap, rotation);
            // A rotation matrix makes createBitmap return a new bitmap, so recycling the source
            // leaves the result intact. The gc request frees the old pixels before further
            // allocations.
            scaledBitmap.recycle();
            System.gc();
            scaledBitmap = rotatedScaledBitmap;
        }

        System.out.println("CameraUtil.loadSample retorno REAL " + scaledBitmap.getWidth() + " x " + scaledBitmap.getHeight());

        return scaledBitmap;

    }

    public Bitmap loadSampledBitmapFromUri(
            ContentResolver cr,
            Uri uri,
            int inSampleSize
    ) throws Throwable {

        Bitmap scaledBitmap;
        int rotation;
        Bitmap rotatedScaledBitmap;

        // The decode stream is opened before the orientation read, which opens a second stream of
        // its own, so the two reads never share a position.
        InputStream stream = cr.openInputStream(uri);
        rotation = readUriOrientation(cr, uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inMutable = true;

        try (stream) {
            scaledBitmap = BitmapFactory.decodeStream(stream, null, options);
        }

        // rotation may be a raw EXIF code here, but only 90, 180 and 270 rotate; recycling follows
        // the same reasoning as in loadSampledBitmap.
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            rotatedScaledBitmap = rotateBitmap(scaledBitmap, rotation);
            scaledBitmap.recycle();
            System.gc();
            scaledBitmap = rotatedScaledBitmap;
        }

        return scaledBitmap;
    }

    public void scanMediaUri(Context context, Uri fileUri) {
        // Asks the media scanner to index the URI so gallery apps can list it; the broadcast
        // returns without waiting for the scan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public void scanMediaFile(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Same broadcast as scanMediaUri, with the file wrapped as a file-scheme URI.
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    public Bitmap rotateBitmap(Bitmap original, int rotation) {

        System.out.println("CameraUtil.rotate " + rotation);

        int width = original.getWidth();
        int height = original.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // With filtering on, pixels are interpolated; for 90 or 270 the new bitmap has width and
        // height swapped. The original is not recycled here, so the caller still owns it.
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        return rotatedBitmap;

    }

    /**
     * Sends the image to a single package; the finished intent goes to Premium.Utils.createChooser
     * with the share title.
     */
    public void shareImageToPackage(
            Context context,
            String targetPackage,
            Uri imageUri
    ) {

        System.out.println("CameraUtil.shareByPackage " + imageUri);

        Intent share = new Intent();
        share.setType("image/jpeg");
        share.setPackage(targetPackage);
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT,
                "\n" + context.getString(R.string.app_name)
        );
        // The grant flag lets the receiving app read the content URI without a storage permission
        // of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ContentResolver cr = context.getContentResolver();
        // setDataAndType runs last and replaces the image/jpeg type set above with whatever the
        // resolver reports for the URI, which may be null.
        share.setDataAndType(imageUri, cr.getType(imageUri));
        Premium.Utils.createChooser(context,
                share,
                context.getString(R.string.share)
        );

    }

    public void shareFileToPackage(
            Context context,
            String targetPackage,
            String filePath
    ) {

        // FileProvider turns the path into a content URI under the app's provider authority; the
        // file must lie under a path the provider is configured to share.
        Uri fileUri = FileProvider.getUriForFile(
                context,
                "br.com.jalsavex.photo.text.provider",
                new File(filePath)
        );

        Intent share = new Intent();
        share.setType("image/jpeg");
        share.setPackage(targetPackage);
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The text adds the app name and a store listing link after the image.
        share.putExtra(Intent.EXTRA_TEXT,
                "\n" + context.getString(R.string.app_name) +
                "\n https://play.google.com/store/apps/details?id=br.com.jalsavex.photo.text");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ContentResolver cr = context.getContentResolver();
        share.setDataAndType(fileUri, cr.getType(fileUri));
        Premium.Utils.createChooser(context,
                share,
                context.getString(R.string.share)
        );

    }

    public void shareImageUri(Context ctx, Uri uri) {

        System.out.println("CameraUtil.shareJpeg ; uri : " + uri);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setDataAndType(uri, "image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // setFlags replaces any other flags with the read grant alone; no package is set, so the
        // intent is not limited to one app.
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Premium.Utils.createChooser(
                ctx,
                sharingIntent,
                ctx.getString(R.string.share)
        );

    }

    public void shareImageFile(Context ctx, String path) {

        System.out.println("CameraUtil.shareJpeg");

        Uri fileUri = FileProvider.getUriForFile(
                ctx,
                "br.com.jalsavex.photo.text.provider",
                new File(path)
        );

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ContentResolver cr = ctx.getContentResolver();
        // FileProvider reports the type from the file extension, so a .png path is shared as
        // image/png.
        sharingIntent.setDataAndType(fileUri, cr.getType(fileUri));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        Premium.Utils.createChooser(
                ctx,
                sharingIntent,
                ctx.getString(R.string.share)
        );

    }

}
