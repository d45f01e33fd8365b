/*
 * Shows a list of remote fonts, each row rendering an HTML preview in a WebView with one button
 * whose role depends on whether FontPersistence reports the font as downloaded. ListAdapter diffs
 * submitted lists with ITEM_DIFF_CALLBACK. Each RemoteFontViewHolder binds one Fontsource and
 * reads the adapter's language and listener. A click either hands the font and language to the
 * OnDownloadClickListener along with an OnDownloadState callback, or applies the saved LocalFont.
 * Progress updates the row only while it still shows the same font, and a success saves the
 * download and bumps the badge count that all rows share.
 */
package br.com.jalsavex.photo.text.fonts.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.jalsavex.photo.text.R;
import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.data.LocalFont;
import br.com.jalsavex.photo.text.fonts.states.ProcessState;
import br.com.jalsavex.photo.text.fonts.utils.FontPersistence;
import br.com.jalsavex.photo.text.fonts.utils.FontUtils;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class RemoteFontListAdapter extends ListAdapter<Fontsource, RemoteFontListAdapter.RemoteFontViewHolder> {

    /**
     * Two items count as the same only when they are the same object, so a new object for an
     * already listed font is treated as a different item and is removed and inserted rather than
     * rebound.
     */
    private final static DiffUtil.ItemCallback<Fontsource> ITEM_DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Fontsource>() {
                @Override
                public boolean areContentsTheSame(@NonNull Fontsource oldItem,
                                                  @NonNull Fontsource newItem) {
                    // DiffUtil calls this only for pairs already matched by areItemsTheSame, and
                    // compares the family name alone.
                    return oldItem.getFamily().equals(newItem.getFamily());
                }

                @Override
                public boolean areItemsTheSame(@NonNull Fontsource oldItem,
                                               @NonNull Fontsource newItem) {
                    return oldItem == newItem;
                }
            };

    /**
     * Null until set; clicks do nothing while it is null.
     */
    private OnDownloadClickListener onDownloadClickListener;

    /**
     * Next number for the download badge, shared by every holder of this adapter; reset to 1 when
     * a success finds the badge hidden.
     */
    private int downloadCount = 1;

    /**
     * Script used for previews and passed with download requests; onBind replaces ALL with LATIN
     * in this field, so once any row binds, the adapter keeps LATIN.
     */
    private Language language;

    public RemoteFontListAdapter(Language language) {
        super(ITEM_DIFF_CALLBACK);
        this.language = language;
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteFontViewHolder holder, int position) {
        // Reads from getCurrentList, the list last committed by submitList.
        holder.onBind(getCurrentList().get(position));
    }

    @NonNull
    @Override
    public RemoteFontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutIn = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new RemoteFontViewHolder(layoutIn.inflate(R.layout.remote_font_item_row, parent, false));
    }

    /**
     * Affects rows bound or clicked afterwards; rows already on screen keep their preview until
     * rebound.
     */
    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    /**
     * Progress callback handed to the listener with each download; the badge may be null, in which
     * case only the row and persistence are updated.
     */
    public interface OnDownloadState {
        void onProcess(ProcessState processState, BadgeDrawable badgeDrawable);
    }

    public interface OnDownloadClickListener {

        /**
         * Receives the font, the language for its subset and the callback through which it reports
         * ProcessState.
         */
        void onDownload(Fontsource fontsource, Language language, OnDownloadState onDownloadState);

        /**
         * Receives a font already saved locally.
         */
        void onApply(LocalFont font);

    }

    protected class RemoteFontViewHolder extends RecyclerView.ViewHolder {

        private final FontPersistence fontPersistence;

        private final WebView webView;

        private final CircularProgressIndicator downloadProgress;

        private final MaterialButton btnDownload;

        private Fontsource remoteFont;

        public RemoteFontViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each holder builds its own FontPersistence from the row's context.
            fontPersistence = new FontPersistence(itemView.getContext());
            webView = itemView.findViewById(R.id.web_view);
            downloadProgress = itemView.findViewById(R.id.downloadProgress);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            // Not downloaded: request a download whose progress callback keeps the font asked for,
            // as the holder may be bound to another font before it ends. Downloaded with a saved
            // record: apply it. Downloaded but with no saved record: remove the persisted entry
            // under its formatted name.
            btnDownload.setOnClickListener(v -> {
                if (onDownloadClickListener != null && remoteFont != null) {
                    if (!fontPersistence.isDownloaded(remoteFont)) {
                        Fontsource font = remoteFont;
                        onDownloadClickListener.onDownload(font, language, (state, badge) -> onProcess(font, state, badge));
                    } else {
                        LocalFont savedFont = fontPersistence.getSavedFont(remoteFont);
                        if (savedFont != null) {
                            onDownloadClickListener.onApply(savedFont);
                        } else {
                            fontPersistence.removeFont(FontUtils.getFormattedName(remoteFont));
                        }
                    }
                }
            });
        }

        /**
         * Restores the idle look: the button reappears after loading hid it and the progress
         * indicator goes away. Downloaded shows the use-font text and tint with no icon; otherwise
         * the download text, primary tint and download icon.
         */
        private void updateDownloadButton(boolean downloaded) {

            if (btnDownload.getVisibility() != View.VISIBLE) {
                btnDownload.setVisibility(View.VISIBLE);
            }

            if (downloaded) {
                btnDownload.setText(R.string.use_font);
                btnDownload.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.color_btn_use));
                btnDownload.setIcon(null);
            } else {
                btnDownload.setText(R.string.download);
                btnDownload.setBackgroundTintList(ContextCompat.getColorStateList(itemView.getContext(), R.color.colorPrimary));
                btnDownload.setIcon(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_round_download_24));
            }
            downloadProgress.setVisibility(View.GONE);
        }

        /**
         * Success shows the downloaded button, and any state other than Success or Loading shows
         * the download button again.
         */
        private void updateUi(ProcessState processState) {
            if (processState instanceof ProcessState.Success) {
                updateDownloadButton(true);
            } else if (processState instanceof ProcessState.Loading) {
                // A Loading whose reported name is another family leaves the row unchanged.
                if (remoteFont.getFamily().equals(processState.getCurrentDownloadingName())) {
                    downloadProgress.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.INVISIBLE);
                }
            } else {
                updateDownloadButton(false);
            }
        }

        public void onBind(Fontsource remoteFont) {
            // Writes the adapter-wide field, not a per-row value.
            if (language != null && language.equals(Language.ALL)) {
                language = Language.LATIN;
            }

            this.remoteFont = remoteFont;
            if (remoteFont != null) {
                // Button state is read from persistence on every bind, so a recycled row shows the
                // new font's state, not the previous font's progress.
                updateDownloadButton(fontPersistence.isDownloaded(remoteFont));

                // getDimension returns pixels, truncated to int here and set as the WebView's
                // default font size.
                int px = (int) webView.getContext().getResources().getDimension(R.dimen.web_view_font_size);
                webView.getSettings().setDefaultFontSize(px);
                webView.setScrollbarFadingEnabled(true);
                // Posted so the load runs on a later pass of the main loop; the language field is
                // read when the lambda runs, not when onBind was called.
                webView.post(() -> {
                    webView.loadDataWithBaseURL(null, remoteFont.getPreview(language), "text/html", "UTF-8", null);
                });
            }
        }

        /**
         * Only a row still showing the font follows its progress.
         */
        public void onProcess(Fontsource font, ProcessState processState, BadgeDrawable badge) {
            if (font == remoteFont) {
                updateUi(processState);
            }
            // Saving and the badge update run whichever font the row now shows, so a finished
            // download is recorded even after the row is recycled.
            if (processState instanceof ProcessState.Success) {
                fontPersistence.saveDownload(font, processState.getDownloadedFont());
                if (badge != null) {
                    // A hidden badge restarts the count. Example: badge hidden, then two successes
                    // show 1 and then 2, leaving downloadCount at 3.
                    if (!badge.isVisible()) {
                        downloadCount = 1;
                        badge.setVisible(true);
                    }
                    badge.setNumber(downloadCount);
                    downloadCount++;
                }
                System.out.println("FontsourceViewHolder.onProcess SUCESSO");
            }
        }
    }
}
