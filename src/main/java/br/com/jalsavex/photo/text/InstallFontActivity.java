/*
 * Installs font files that another app sends or opens with this app: single TTF/OTF files, or ZIP
 * archives whose TTF/OTF entries are unpacked, all copied into FontHistoryStore.getFontsDirectory.
 * onCreate checks permissions through PermissionRequester and either installs at once or hands
 * this activity to InstallFontPermissionCallback. executeInstall reads the launch intent and
 * routes each URI through extractFromUri, which calls extractZipFile for archives or handleNewFont
 * for single fonts. Every file written adds its name to one shared ArrayAdapter, whose count
 * decides between the installed-fonts list dialog and the error dialog. Dismissing either dialog
 * finishes the activity, which shows no layout of its own.
 */
package br.com.jalsavex.photo.text;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.text.fonts.utils.FontUtils;

import app.photo.util.FontHistoryStore;
import app.photo.util.PermissionRequester;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallFontActivity extends AppCompatActivity {

    public static final String CUSTOM_FONTS_DIR = "CustomFonts";
    /**
     * Built in onCreate from PermissionRequester.getRequiredPermissions(), so it must be set
     * before checkPermissionAndInstall runs.
     */
    private PermissionRequester appPermissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	// Inicializar o gerenciador de permissões
	appPermissionRequester = new PermissionRequester(this, 
	    PermissionRequester.getRequiredPermissions());
	
	checkPermissionAndInstall();
    }

    /**
     * The callback receives this activity; runInstallFont is the public static entry back into the
     * same install path.
     */
    private void checkPermissionAndInstall() {
	if (appPermissionRequester.hasPermissions()) {
	    installFontOrShowError();
	} else {
	    appPermissionRequester.requestPermissions(new InstallFontPermissionCallback(this));
	}
    }

    /**
     * ACTION_SEND or ACTION_VIEW with a non-null type installs one URI, and ACTION_SEND_MULTIPLE
     * installs each URI in EXTRA_STREAM. Any other action, or a null type, adds nothing to the
     * adapter and so ends in the error dialog.
     */
    private void executeInstall( final Context context) throws Throwable{

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        System.out.println("InstallFontActivity.receiveOutsideTTF()" + " |"+ action + "| ; |" + type+ "|");

        System.out.println("InstallFontActivity.receiveOutsideTTF" + " intent : " +
                (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) );

        System.out.println("InstallFontActivity.receiveOutsideTTF" + " getDataString: " +
                intent.getDataString());

        System.out.println("InstallFontActivity.receiveOutsideTTF" + " data : " +
                intent.getData());

        // Serves both as the record of installed file names and as the content of the success
        // dialog.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_checked);


        if ((Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_VIEW.equals(action)) && type != null) {

            Uri data = intent.getData();
            // VIEW intents carry the URI in getData, while SEND intents carry it in EXTRA_STREAM,
            // so the extra is the fallback.
            if(data == null){
                data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                System.out.println("InstallFontActivity.receiveOutsideTTF recuperando uri de outro modo");
            }

            System.out.println("InstallFontActivity.receiveOutsideTTF "+ data);

            // Unlike the multiple case, a failure here reaches installFontOrShowError and ends in
            // the error dialog.
            extractFromUri(context, adapter, data);

        }else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && type != null) {
            ArrayList<Uri> fontUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for(Uri uri: fontUris){
                // Each URI is tried on its own, so one bad file is logged and skipped while the
                // rest still install.
                try {
                    extractFromUri(context, adapter, uri);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Success depends only on the count: a shared ZIP holding just .png files throws nothing
        // but adds no names, so the error dialog is shown.
        if(adapter.getCount() > 0){
            showInstalledFonts(adapter);
        }else{
            showErrorDialog();
        }


    }

    /**
     * The name comes from the provider's display name, or from the URI path when the provider
     * gives none. A ZIP is unpacked; any other name must end in .ttf or .otf, otherwise the URI is
     * ignored and adds nothing to the adapter.
     */
    private void extractFromUri(Context ctx, ArrayAdapter<String> adapter, Uri fileUri) throws Throwable{
        System.out.println("InstallFontActivity.extractFromUri "+ fileUri.getPath());
        String fileName = getFileName(fileUri);
        System.out.println("InstallFontActivity.extractFromUri " + fileName);
        if (fileName != null) {
            System.out.println("InstallFontActivity.extractFromUri VERSAO EMULADOR");
            // Locale.ROOT keeps the case conversion independent of the device language, so
            // "fonts.zip" and "FONTS.Zip" both match.
            if(fileName.toUpperCase(Locale.ROOT).endsWith(".ZIP")){
                File destinationFolder = FontHistoryStore.getFontsDirectory(getBaseContext());
                extractZipFile(fileUri, destinationFolder, adapter);
                return;
            }else if(!isFontAccepted(fileName)){
                return;
            }
        }else{

            if(fileUri.getPath().toUpperCase(Locale.ROOT).endsWith(".ZIP")){
                System.out.println("InstallFontActivity.extractFromUri extrair zip VERSAO MOTO G v2");
                File destinationFolder = FontHistoryStore.getFontsDirectory(ctx);
                extractZipFile(fileUri,destinationFolder, adapter);
                return;
            }else if(!isFontAccepted(fileUri.getPath())){
                System.out.println("InstallFontActivity.extractFromUri CASO DESCONHECIDO V2");
                return;
            }
            System.out.println("InstallFontActivity.extractFromUri extraindo fonte VERSAO MOTO G normal");
        }

        // handleNewFont looks the display name up again and repeats the extension check before
        // copying.
        handleNewFont(ctx, fileUri, adapter);

    }

    /**
     * Entries are streamed in archive order, and only TTF/OTF names are kept. Folder parts are
     * dropped, so every font lands directly in destinationFolder. Two entries with the same base
     * name in different folders write the same file, so the later one wins, and both names are
     * added to the adapter.
     */
    private void extractZipFile(Uri fileUri, File destinationFolder, ArrayAdapter adapter) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(fileUri);
        ZipEntry zipEntry;
        // One 1 KB buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        int count;

        // Closing the zip stream also closes the content stream under it.
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();

                if(!isFontAccepted(fileName)){
                    continue;
                }

                // For "a/b/Roboto.TTF" the last slash is at index 3, so the name becomes
                // "Roboto.TTF".
                int lastSlashIndex = fileName.lastIndexOf("/");
                if (lastSlashIndex != -1) {
                    fileName = fileName.substring(lastSlashIndex + 1, fileName.length());
                    System.out.println("InstallFontActivity.extractZipFile ajustando nome " + fileName);
                }

                if (zipEntry.isDirectory()) {
                    File directory = new File(destinationFolder, fileName);
                    System.out.println("InstallFontActivity.extractZipFile DESTINATION : " + destinationFolder + fileName);
                    directory.mkdirs();
                } else {
                    System.out.println("InstallFontActivity.extractZipFile " + destinationFolder + " ; " + fileName);
                    try (FileOutputStream outputStream = new FileOutputStream(new File(destinationFolder, fileName))) {
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // whole archive, so this loop copies exactly one font.
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    }

                    // The name is added only after the output stream has closed without throwing.
                    adapter.add(fileName);

                    zipInputStream.closeEntry();
                }
            }
        }
    }

    /**
     * Lets other classes run the private install-or-error path on a given activity.
     */
    public static void runInstallFont(final InstallFontActivity installFontActivity){
        installFontActivity.installFontOrShowError();
    }

    /**
     * Returns the DISPLAY_NAME of the first row, or null when the query gives no cursor or an
     * empty one. getColumnIndexOrThrow throws if that column is absent, and the exception reaches
     * the caller. The finally block closes the cursor in every case.
     */
    private String getFileName(Uri uri) {
        String result = null;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * With a display name, any path part is dropped, so "x/Font.otf" becomes "Font.otf" in the
     * fonts directory. Without one, the URI path is treated as a local file that must exist.
     * Returns the stored name, or null when nothing was copied.
     */
    private String handleNewFont(Context ctx, Uri fileUri, final ArrayAdapter adapter) throws Throwable {
        String fileName = getFileName(fileUri);
        File file;
        if (fileName != null) {
            if (!isFontAccepted(fileName))
                return null;

            fileName = new File(fileName).getName();
            file = new File(FontHistoryStore.getFontsDirectory(ctx), fileName);
            System.out.println("MainActivity.receiveOutsideTTF" + " |"+ fileName + "| ; " + file);
        } else {
            File fileObject = new File(fileUri.getPath());
            if (fileObject.exists() == false)
                return null;

            fileName = fileObject.getName();
            file = new File(FontHistoryStore.getFontsDirectory(ctx), fileName);
        }

        FontUtils.copyFile(ctx, fileUri, file);
        adapter.add(fileName);

        return fileName;
    }

    private void installFontOrShowError(){
        // Catches Throwable from the whole install, so any failure logs a stack trace and shows
        // the error dialog instead of crashing.
        try{
            executeInstall(getBaseContext());
        }catch(Throwable ex){
            ex.printStackTrace();
            System.out.println("InstallFontActivity ERRO");
            showErrorDialog();
        }
    }

    private boolean isFontAccepted(String fontName){
        // Matching ignores case: "font.Ttf" is accepted, while "font.woff" is rejected.
        return fontName.toUpperCase(Locale.ROOT).endsWith(".TTF") || fontName.toUpperCase(Locale.ROOT).endsWith(".OTF");
    }

    private void showErrorDialog(){
        System.out.println("InstallFontActivity.showErrorDialog");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setPositiveButton(getString(android.R.string.ok), null);
        dialog.setMessage(getString(R.string.error_install_fonts));
        // Both the OK button and a cancel dismiss the dialog, so either way the activity finishes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("InstallFontActivity.onDismiss ");
                finish();
            }
        });
        dialog.show();
    }

    private void showInstalledFonts(final ArrayAdapter<String> adapter){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getString(R.string.installed_fonts));
        dialog.setPositiveButton(getString(android.R.string.ok), null);
        // No click listener is given, so the list only shows the installed names.
        dialog.setAdapter(adapter, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("InstallFontActivity.onDismiss ");
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
