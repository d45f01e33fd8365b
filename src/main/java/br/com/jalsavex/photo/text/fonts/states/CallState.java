/*
 * Holds the outcome of a font list fetch as one of three subclasses: Loading carries nothing,
 * Success holds the Fontsource list and Error holds a message. Both fields live on the base type,
 * so a getter that does not match the subclass returns null.
 */
package br.com.jalsavex.photo.text.fonts.states;

import br.com.jalsavex.photo.text.fonts.data.Fontsource;

import java.util.List;

public class CallState {
    protected List<Fontsource> fontsourceList;
    protected String messageError;

    public static class Loading extends CallState {
    }

    public static class Success extends CallState {
        public Success(List<Fontsource> fontsourceList) {
            this.fontsourceList = fontsourceList;
        }

    }

    public static class Error extends CallState {
        public Error(String messageError) {
            this.messageError = messageError;
        }
    }

    public List<Fontsource> getFontsourceList() {
        return fontsourceList;
    }

    public String getMessageError() {
        return messageError;
    }
}
