/*
 * Describes the progress of a font operation as a Loading, Success or Error subclass, all sharing
 * protected fields on the base type. Loading may carry the name currently being downloaded.
 * Success carries either one downloaded File or a list of LocalFont, depending on which
 * constructor built it. Error carries a message. Any field a subclass did not set reads back as
 * null, so callers choose getters according to the subclass they received.
 */
package br.com.jalsavex.photo.text.fonts.states;

import br.com.jalsavex.photo.text.fonts.data.LocalFont;

import java.io.File;
import java.util.List;

public class ProcessState {

    protected String errorMessage,currentDownloadingName;

    protected File downloadedFont;

    protected List<LocalFont> localFonts;

    public static class Loading extends ProcessState {
        public Loading() {

        }

        public Loading(String currentDownloadingName) {
            this.currentDownloadingName = currentDownloadingName;
        }
    }

    public String getCurrentDownloadingName() {
        return currentDownloadingName;
    }

    public static class Success extends ProcessState {
        public Success(File downloadedFont) {
            this.downloadedFont = downloadedFont;
        }

        public Success(List<LocalFont> localFonts) {
            this.localFonts = localFonts;
        }
    }

    public static class Error extends ProcessState {
        public Error(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public File getDownloadedFont() {
        return downloadedFont;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<LocalFont> getLocalFonts() {
        return localFonts;
    }
}
