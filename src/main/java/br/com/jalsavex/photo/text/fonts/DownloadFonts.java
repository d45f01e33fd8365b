package br.com.jalsavex.photo.text.fonts;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.FontObject;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.remote.AppExecutors;
import br.com.jalsavex.photo.text.fonts.remote.FontsourceApiClient;
import br.com.jalsavex.photo.text.fonts.remote.ServiceGenerator;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;
import br.com.jalsavex.photo.text.fonts.utils.LoadFonts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one Fontsource font on the network executor and reports progress through a LiveData
 * of its own for each call.
 */
public class DownloadFonts {
    private  DownloadFontRunnable downloadFontRunnable;

    public MutableLiveData<ProcessState> download(Context context, Fontsource remoteFont, Language language) {

        // This only drops the reference. A task submitted earlier is not cancelled here and keeps
        // running until it ends or its own scheduled cancel fires.
        if (downloadFontRunnable != null)
            downloadFontRunnable = null;

        downloadFontRunnable = new DownloadFontRunnable(context, remoteFont, language);
        /*
         * Executa o DownloadFonts em um processo separado da UI
         * */

        Future downloadFuture = AppExecutors.getInstance().networkIO().submit(downloadFontRunnable);

        /**
         * Programa o cancelamento do processo caso o servidor não envie uma resposta no tempo necessário
         * */
        AppExecutors.getInstance().networkIO().schedule(() -> {
            // This fires 10 s after submission whatever the outcome. It marks the future cancelled
            // and interrupts the worker, and has no effect if the task already finished.
            downloadFuture.cancel(true);
        }, FontsourceApiClient.NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);

        // Returns before the download starts; states arrive later on this LiveData.
        return downloadFontRunnable.downloadState;
    }

    /**
     * Classe usada para baixar a fonte pelo ExecutorService
     * */
    private class DownloadFontRunnable implements Runnable {

        private final MutableLiveData<ProcessState> downloadState = new MutableLiveData<>();
        private final Fontsource remoteFont;
        private final Context context;
        private final Language language;


        public DownloadFontRunnable(Context context, Fontsource remoteFont, Language language) {
           this.remoteFont = remoteFont;
           this.context = context;
           this.language = language;
        }

        /*
         * Monta uma requisição para o Android Download Manager
         * */
        private DownloadManager.Request getDownloadRequest(Fontsource remoteFont, String file) {
            // This request is for Wi-Fi or mobile networks, metered allowed, roaming not. It is
            // saved under CustomFonts in the app's external files dir, with the same formatted
            // name used as title.
            Uri uri = Uri.parse(file);
            return new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setTitle(FontUtils.getFormattedName(remoteFont))
                    .setDescription(remoteFont.getDefSubset())
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(false)
                    .setDestinationInExternalFilesDir(context, "CustomFonts", FontUtils.getFormattedName(remoteFont));
        }

        /**
         * Loading is posted first, then Success or Error. postValue from this thread can coalesce,
         * so an observer may see only the last of quick successive values.
         */
        @Override
        public void run() {
            /**
             * Informa que carregando
             **/
            downloadState.postValue(new ProcessState.Loading(remoteFont.getFamily()));

            try {

                // A language value with a comma falls back to the font's first subset, so
                // getSubsets() must not be empty. An empty list throws IndexOutOfBoundsException,
                // which the IOException catch does not handle.
                String countryCode = language.language.contains(",")
                        ? remoteFont.getSubsets().get(0)
                        : language.language;

                String fontPath = String.format(ServiceGenerator.URL_BASE + "v1/fonts/%s/%s-400-normal.ttf", remoteFont.getId(), countryCode);

                URL textURL = new URL(fontPath);
                HttpURLConnection urlConnection = (HttpURLConnection) textURL.openConnection();
                urlConnection.setRequestMethod("GET");
                // Asks for the body without content encoding, so the bytes written are the TTF as
                // sent.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                urlConnection.connect();

                // Any status other than 200, redirects included, posts Error and returns without
                // writing anything.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    downloadState.postValue(new ProcessState.Error("DownloadFontRunnable.run: Servidor retornou erro de codigo: " + urlConnection.getResponseCode() + " " +
                            "\nMesagem de erro: " + urlConnection.getResponseMessage()));
                    urlConnection.disconnect();
                    return;
                }

                System.out.println("DownloadFontRunnable.run: textURL " + fontPath);

                // The whole body is buffered in memory before the file is opened, so a failed read
                // leaves any existing font file untouched.
                DataInputStream dataInputStream = new DataInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                try {
                    while ((read = dataInputStream.read(chunk)) != -1) {
                        byteStream.write(chunk, 0, read);
                    }
                } finally {
                    dataInputStream.close();
                    urlConnection.disconnect();
                }
                byte[] buffer = byteStream.toByteArray();

                /* E salva no arquivo da fonte */
                File newFile = FontUtils.createFontFile(context, remoteFont);

                // The mkdirs result is ignored; if the directory cannot be made, opening the
                // stream throws and Error is posted.
                if (!newFile.exists()) {
                    if (newFile.getParentFile(

                    ) != null) {
                        newFile.getParentFile().mkdirs();
                    }
                }

                // FileOutputStream truncates an existing file of the same name.
                try (DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(newFile))) {
                    dataOutputStream.write(buffer);
                    dataOutputStream.flush();
                }

                if (newFile.getParentFile() != null) {
                    /*
                    * adiciona o arquivo da fonte ao JSON que guarda a lista de fontes baixadas
                    * */
                    File fileExternalData = new File(newFile.getParentFile().getAbsolutePath() + "/fonts.json");
                    // fonts.json must already exist next to the font file and hold a JSON array.
                    // If it is missing, the resulting IOException posts Error even though the font
                    // file was already written. No duplicate check is made, so downloading the
                    // same font again appends a second entry.
                    String externalJson = LoadFonts.inputStreamToString(new FileInputStream(fileExternalData));


                    FontObject fontObject = new FontObject();
                    fontObject.setName(newFile.getName());
                    fontObject.setLanguage(remoteFont.getSubsets());
                    fontObject.setExternal(true);
                    fontObject.setPath(newFile.getAbsolutePath());


                    Type listType = new TypeToken<ArrayList<FontObject>>() {
                    }.getType();


                    //Se existe o array de objetos no JSON coloca em uma Lista
                    List<FontObject> downloadedFonts = new Gson().fromJson(externalJson, listType);

                    //adiciona o FontObject criado do objeto de fonte baixado em uma lista de fonstObject
                    downloadedFonts.add(fontObject);


                    //Constrói um Gson com pretty printing
                    Gson prettyGson = new GsonBuilder()
                            .setPrettyPrinting()
                            .create();

                    //Converte a lista pra string
                    String fontsToJson = prettyGson.toJson(downloadedFonts);

                    //Cria um FileWrite (fornece meios de escrever um texto em um arquivo) e o usa em um BufferedWriter(fornece meios de boa escrita)
                    //fecha o escritor do json ao sair do bloco (realiza a tarefa de gravar a string no arquivo)
                    try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileExternalData, false))) {
                        //escreve o json na linha apropriada
                        bufferedWriter.append(fontsToJson);
                        bufferedWriter.newLine();
                    }

                    System.out.println("DownloadFontRunnable.run externalJson " + fontsToJson);
                }

                /*download completo*/
                downloadState.postValue(new ProcessState.Success(newFile));

            } catch (IOException e) {
                // The error text is the localized prefix followed by the exception message, which
                // may be "null".
                downloadState.postValue(new ProcessState.Error(context.getString(R.string.font_download_error) + e.getMessage()));
                e.printStackTrace();
            }
        }
    }
}
