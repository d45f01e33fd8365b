/*
 * Runs an image export off the main thread. It loads a bitmap from the activity by index, draws
 * the edition view's layers onto it through LayerRenderer, compresses it to a new image and has
 * ImageUtil scan the resulting Uri. Back on the main thread, it dismisses the progress dialog and
 * either opens SaveActivity with the Uri or shows the caught error. The activity and dialog are
 * held weakly and rechecked before use, and a background failure travels to the main thread
 * through the error field rather than the return value.
 */
package export;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.photo.util.ImageUtil;
import app.textedit.BitmapState;

import br.com.jalsavex.photo.text.EditionActivity;
import br.com.jalsavex.photo.text.SaveActivity;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class ImageSaveTask extends AsyncTask<Void, Void, Uri> {

    /**
     * Weak references let the activity and dialog be collected if they are destroyed while the
     * task still runs, so each get() can return null.
     */
    private WeakReference<Dialog> dialogRef;
    private WeakReference<EditionActivity> activityRef;
    private int loadIndex;
    private Bitmap.CompressFormat format;

    /**
     * Stays null unless doInBackground throws; onPostExecute checks it before looking at the Uri.
     */
    private Throwable error = null;

    public ImageSaveTask(EditionActivity activity, Dialog dialog, int loadIndex, Bitmap.CompressFormat format) {
        this.activityRef = new WeakReference<>(activity);
        this.loadIndex = loadIndex;
        this.format = format;
        this.dialogRef = new WeakReference<>(dialog);
    }


    @Override
    protected Uri doInBackground(Void... params) {
        try {


            EditionActivity activity = activityRef.get();

            if (activity == null) {
                return null;
            }
            if (activity.isFinishing()) {
                //activity foi finalizada pelo usuario durante execução
                return null;
            }

            // The loaded bitmap is the surface renderAndSave draws on and then compresses, so the
            // saved image is this bitmap after the layers are drawn into it.
            LoadedBitmap loadedBitmap = activity.specificLoad(loadIndex);

            ImageViewEdition editionView = activity.getEditionView();
            Uri uri = renderAndSave(activity, editionView, loadedBitmap.bitmap);

            ImageUtil imageUtil = new ImageUtil();
            imageUtil.scanMediaUri(activity, uri);
            return uri;
        } catch (Throwable e) {
            this.error = e;
            e.printStackTrace();
            return null;
        }


    }

    @Override
    protected void onPostExecute(Uri uri) {

        System.out.println("AsyncTaskSave.onPostExecute ARQUIVO GERADO : " + uri);

        EditionActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            //activity foi fechada pelo usuário durante a execução
            return;
        }
        // The dialog is dismissed before the result is handled, so it closes on success, on
        // failure and in the silent null case alike.
        Dialog dialog = null;
        if (dialogRef != null) {
            dialog = dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            } else {
                System.out.println("AsyncTaskSave.onPostExecute EVITANDO CRASH V2");
            }
        } else {
            System.out.println("AsyncTaskSave.onPostExecute EVITANDO CRASH V3");
        }


        // A stored error wins over the Uri; a null Uri with no error means the activity was gone
        // or finishing during the background work, so nothing more is done.
        if (this.error != null) {

            System.out.println("AsyncTaskSave.onPostExecute MOSTRANDO ERRO");
            activity.showErrorDialog(error);
        } else {

            if (uri == null) {
                System.out.println("AsyncTaskSave.onPostExecute EVITANDO CRASH V1");
                return;
            }

            Intent intent = new Intent(activity, SaveActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
        }


        super.onPostExecute(uri);
    }


    /**
     * Draws onto backgroundBitmap in place through a Canvas, which requires a mutable bitmap, then
     * writes it out. The returned Uri is a MediaStore content Uri on Android Q and later and a
     * file Uri before that.
     */
    public Uri renderAndSave(EditionActivity activity,
                             ImageViewEdition editionView,
                             Bitmap backgroundBitmap) throws Throwable {


        List<GenericLayer> layers = editionView.getItems();
        BitmapState backgroundBitmapState = editionView.getRostoState();


        ImageUtil imageUtil = new ImageUtil();
        Canvas canvas = new Canvas(backgroundBitmap);
        LayerRenderer.drawLayers(activity, canvas, backgroundBitmap, layers, backgroundBitmapState);


        String timeStamp = imageUtil.getTimestamp();
        // The extension here is the enum name in lower case, so JPEG gives a name ending in .jpeg;
        // on Android Q and later this path is used only for the mkdirs call below.
        String imageFilePath = imageUtil.getAppPhotoDirectory() + "/" + timeStamp + "." + this.format.toString().toLowerCase();
        File targetFile = new File(imageFilePath);
        // mkdirs returns false when the folder already exists, so false is not treated as an error
        // and is only logged.
        boolean folderCreated = targetFile.getParentFile().mkdirs();
        System.out.println("AsyncTaskSave.saveToFile pasta criada : " + folderCreated + " , arquivo : " + imageFilePath);


        // Only PNG keeps its own extension; any other format maps to jpg, which the MIME type
        // below turns into image/jpeg.
        String extension = (this.format == Bitmap.CompressFormat.PNG ? "png" : "jpg");

        OutputStream fOut = null;
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            String fileName = imageUtil.createFileName(extension);
            String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "TextOnPhoto";
            ContentResolver resolver = activity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + (extension.equals("jpg") ? "jpeg" : extension));
            // RELATIVE_PATH puts the entry in a TextOnPhoto subfolder of the public Pictures
            // folder instead of at a raw file path.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fOut = resolver.openOutputStream(uri);

            System.out.println("AsyncTaskSave.saveToFile METODO ANDROID Q");
        } else {
            File imageFile = new File(imageFilePath);
            fOut = new FileOutputStream(imageFile);
            uri = Uri.fromFile(imageFile);
            System.out.println("AsyncTaskSave.saveToFile METODO ANDROID ANTIGO");
        }

        System.out.println("AsyncTaskSave.saveToFile compressFormat : " + this.format);
        try {
            // Quality 95 applies to lossy formats and PNG ignores it; the finally block closes the
            // stream even when compress throws.
            backgroundBitmap.compress(this.format, 95, fOut);
        } finally {
            if (fOut != null) {
                fOut.close();
            }
        }

        return uri;
    }


}
