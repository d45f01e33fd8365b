/*
 * Runs a full-screen editor that decodes one image named by the launching intent, lets the user
 * place text and emoji layers over it in an ImageViewEdition, and saves the result. onCreate posts
 * AsyncTaskFirstLoad, which derives a sample size from the root view's measured size, decodes off
 * the UI thread, then installs the bitmap, wires the zoom controls and fits the zoom. Editing
 * menus are fragments swapped into one bottom container, and the Apply, Cancel and seek events the
 * activity receives are forwarded to listeners installed through its setters. Fragment commits
 * happen only between onPostResume and onPause, with earlier requests stored and replayed, and
 * layers cross recreation in the saved-instance Bundle.
 */
package br.com.jalsavex.photo.text;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.jalsavex.photo.text.uiview.CustomSeekBar;
import br.com.jalsavex.photo.text.uiview.ImageViewEdition;
import br.com.jalsavex.photo.text.viewmodel.EmojiLayer;
import br.com.jalsavex.photo.text.viewmodel.EmojiState;
import br.com.jalsavex.photo.text.viewmodel.GenericLayer;
import br.com.jalsavex.photo.text.viewmodel.ParceablePointF;
import br.com.jalsavex.photo.text.viewmodel.ParceableRectF;
import br.com.jalsavex.photo.text.viewmodel.TextLayer;
import br.com.jalsavex.photo.text.viewmodel.TextLayerState;

import export.ImageSaveTask;
import export.LoadedBitmap;

import app.textedit.BitmapState;
import app.textedit.StyleDialog;
import app.textedit.ZoomScaleListener;

import app.photo.util.DisplayUtil;
import app.photo.util.EditorHelper;
import app.photo.util.ImageUtil;
import app.photo.util.PermissionRequester;
import app.photo.util.TextUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the IF_TextAction and ZoomScaleListener of the ImageViewEdition registered in onCreate,
 * so selection, zoom and text callbacks from that view land here. Most methods look the view up by
 * R.id.fragmentEdicao on each call instead of caching it.
 */
public class EditionActivity extends AppCompatActivity implements IF_TextAction, ZoomScaleListener {
    private static final String STORGE_PERMISSION_DENIED_COUNT = "STORGE_PERMISSION_DENIED_COUNT";
    PermissionRequester storagePermissionRequester;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_LOAD_EXTERNAL_IMAGE = 2;
    private static final String LAYER_STATE_KEY = "LAYER_STATE_KEY";
    private static final String MENU_INFERIOR = "MENU_INFERIOR";
    private static final String MENU_SUPERIOR = "MENU_SUPERIOR";
    public static final String SUB_MENU = "SUB_MENU";
    /**
     * Zoom range in percent. The seek bar holds an offset from MIN_PERCENT_ZOOM, so its max is 700
     * - 20 = 680 and progress 0 means 20%.
     */
    public static final float MAX_PERCENT_ZOOM = 700;
    public static final float MIN_PERCENT_ZOOM = 20;
    /**
     * True only between onPostResume and onPause. updateFragments commits transactions only while
     * it is set, because committing after the activity state has been saved throws
     * IllegalStateException.
     */
    private boolean isUpdadeFragmentSafe;
    /**
     * Last fragment requested for the bottom container, kept so updateFragmentsSafeMode can replay
     * the request after resume.
     */
    private Fragment menuInferior;
    /**
     * Targets of evtApply, evtCancel and onProgressChanged. Whichever menu is active replaces them
     * through the setters, and a null target only logs.
     */
    private View.OnClickListener applyEvent;
    private View.OnClickListener cancelEvent;
    private CustomSeekBar.ValueChangeListener progressEvent;
    private static final int ADD_IMAGE = 21;
    public static final int CROP_IMAGE = 23;
    public static final int ERASER_IMAGE = 24;
    /**
     * Layer whose options menu is showing. itemSelected compares it by reference to ignore
     * reselection, and it is reset to null whenever the selection is cleared or the temp layer
     * discarded.
     */
    private GenericLayer currentLayer = null;
    /**
     * History flag paired with menuInferior, so a deferred updateFragments call is replayed with
     * the same back-stack choice.
     */
    private boolean addToHistory;
    /**
     * Most recent dialog stored here, so onDestroy can dismiss it.
     */
    private AlertDialog currentDialog;


    @Override
    public void textInvalidate() {
        // Redraws the edition view so changes made to a layer's state become visible.
        ImageViewEdition edition = findViewById(R.id.fragmentEdicao);
        edition.invalidate();
    }

    @Override
    public void itemSelected(GenericLayer genericLayer) {
        // Reference comparison: picking the layer that is already current does nothing, so its
        // menu and back stack stay as they are.
        if (this.currentLayer != genericLayer) {
            if (this.currentLayer != null) {
                System.out.println("EditionActivity.textSelected forçando commit no item anterior");
                // The previously current layer is marked committed before focus moves to the new
                // one.
                this.currentLayer.setCommited(true);
            }

            this.currentLayer = genericLayer;
            System.out.println("EditionActivity.textSelected mudar bottom fragment");

            // Type 1 means a text layer, the same test restoreState uses; every other type gets
            // the emoji menu.
            Fragment fragment = this.currentLayer.getType() == 1 ? new FragmentMenuTextOptions() : new FragmentMenuEmojiOptions();
            // The back stack is emptied first, so the new menu is pushed directly on top of the
            // root menu. Back from it then reaches the text/emoji branch of cancelarAcaoAtual,
            // which deselects the layer.
            clearFragments();
            updateFragments(fragment, true);
            ImageViewEdition edition = findViewById(R.id.fragmentEdicao);
            edition.invalidate();
        } else {
            System.out.println("EditionActivity.textSelected sem ação, selecionou mesmo item");
        }
    }

    @Override
    public void unselectCurrentLayer() {
        // Clears the view's selection and the current layer, then pops every menu off the back
        // stack so the root menu returns.
        ImageViewEdition edition = findViewById(R.id.fragmentEdicao);
        edition.clearSelection();
        this.currentLayer = null;
        edition.invalidate();
        initialFragmentState();
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, float value, boolean fromUser) {
        // Seek events from the CustomSeekBar are forwarded to whichever listener was last set
        // through setSeekListener.
        if (progressEvent != null) {
            progressEvent.onValueChanged(seekBar, value, fromUser);
        } else {
            System.out.println("EditionActivity.onProgressChanged erro, sem evento pai relacionado");
        }
    }

    @Override
    public void loadGallery() {
    }

    @Override
    public void updateZoomScale(String zoomText, int current) {

        AppCompatSeekBar seek = findViewById(R.id.spinnerImageZoomOptions);
        // The seek bar stores zoom minus MIN_PERCENT_ZOOM, so a zoom of 150 gives progress 130.
        // This setProgress is not from the user, so the listener in configureZoomPanel does not
        // feed it back into setCanvasZoom.
        seek.setProgress((int) (current - MIN_PERCENT_ZOOM));

        TextView textZoom = findViewById(R.id.txtCurrentZoom);

        // The label lookup is null-checked, so without txtCurrentZoom only the seek bar is
        // updated.
        if (textZoom != null) {
            textZoom.setText(zoomText);
        }
    }

    private static final String KEY_SAVED_POSITION_X = "KEY_SAVED_POSITION_X";
    private static final String KEY_SAVED_POSITION_Y = "KEY_SAVED_POSITION_Y";

    @Override
    public void evtApply(View view) {
        // The keyboard is hidden before the apply listener runs, and even when no listener is set.
        EditorHelper.hideKeyboard(this);
        System.out.println("EditionActivity.evtApply");
        if (this.applyEvent != null) {
            this.applyEvent.onClick(view);
        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA APPLY");
        }
    }

    @Override
    public void evtCancel(View view) {
        System.out.println("EditionActivity.evtCancel");
        // Unlike evtApply, the keyboard is left as it is. The back key and the toolbar home button
        // reach cancelarAcaoAtual directly rather than through this listener.
        if (this.cancelEvent != null) {
            this.cancelEvent.onClick(view);
        } else {
            System.out.println("EditionActivity.evtApply SEM EVENTO PARA CANCEL");
        }

    }

    /**
     * Loads the first image once the root view has a size. Only a WeakReference to the activity is
     * held, so a destroyed activity can be collected while decoding runs; each phase re-reads the
     * reference and does nothing if it is gone.
     */
    private static class AsyncTaskFirstLoad extends AsyncTask<Void, Void, Void> {

        private WeakReference<EditionActivity> activityReference;
        private LoadedBitmap loadedBitmap;
        /**
         * A failure during decoding is stored here and reported on the UI thread in onPostExecute.
         */
        private Throwable erro;

        // only retain a weak reference to the activity
        public AsyncTaskFirstLoad(EditionActivity context) {
            System.out.println("AsyncTaskFirstLoad.AsyncTaskFirstLoad");
            activityReference = new WeakReference<>(context);
        }

        // doInBackground methods runs on a worker thread
        @Override
        protected Void doInBackground(Void... objs) {

            try {
                EditionActivity ac = activityReference.get();
                if (ac != null) {
                    System.out.println("AsyncTaskFirstLoad.doInBackground CARREGANDO SEM ESTADO");
                    View root = ac.findViewById(R.id.rootView);
                    if (root != null) {
                        // The root's measured size bounds the decode. getBitmapOptions turns it
                        // into an inSampleSize, and specificLoad decodes at that sample size,
                        // which lets the decoder reduce a large photo.
                        int width = root.getMeasuredWidth();
                        int height = root.getMeasuredHeight();
                        BitmapFactory.Options options = ac.getBitmapOptions(width, height);
                        System.out.println("AsyncTaskFirstLoad.doInBackground INSAMPLESIZEINICIAL : " + options.inSampleSize);

                        // A null result means the intent named no image source; onPostExecute then
                        // only hides the wait indicator.
                        this.loadedBitmap = ac.specificLoad(options.inSampleSize);

                    }

                }
            } catch (Throwable ex) {
                ex.printStackTrace();
                this.erro = ex;
            }

            return null;
        }

        // onPostExecute runs on the UI thread after doInBackground
        @Override
        protected void onPostExecute(Void ignore) {
            System.out.println("AsyncTaskFirstLoad.onPostExecute");
            EditionActivity ac = activityReference.get();
            if (ac != null) {
                ac.showWait(false);
                // The error opens showAlertDialog, whose OK button finishes the activity. With an
                // error, loadedBitmap stays null, because it is only assigned after specificLoad
                // returns.
                if (this.erro != null) {
                    ac.showAlertDialog(erro.getMessage());
                }
                if (this.loadedBitmap != null) {
                    ImageViewEdition edition = ac.findViewById(R.id.fragmentEdicao);
                    LoadedBitmap lb = this.loadedBitmap;
                    BitmapFactory.Options options = lb.options;
                    edition.setImageBitmap(lb.bitmap);

                    if (options != null) {
                        // Zoom listeners are attached only after an image has been shown.
                        ac.executeZoomPanel(options);
                    }

                    // Fit-to-zoom is posted after setImageBitmap, and centralizarZoom posts again,
                    // so fitZoom runs after the messages already queued, such as layout work for
                    // the new bitmap.
                    edition.post(new Runnable() {
                        @Override
                        public void run() {
                            ac.centralizarZoom();
                        }
                    });
                }
            }
            super.onPostExecute(ignore);
        }
    }

    /**
     * True when the view has a temp layer that reports itself selected; drives the Save/Done swap
     * in onPrepareOptionsMenu.
     */
    private boolean hasItemSelected() {
        ImageViewEdition imageViewEdition = findViewById(R.id.fragmentEdicao);
        return imageViewEdition != null && imageViewEdition.getTempLayer() != null && imageViewEdition.getTempLayer().isSelected();
    }

    public void evtSaveAndShare() {
        System.out.println("EditionActivity.evtSaveAndShare");
        saveFile();
    }

    /**
     * Shows the save options dialog and, on Save, starts ImageSaveTask with the chosen sample size
     * and format. Any failure while building the dialog is shown through showErrorDialog.
     */
    private void saveFile() {
        try {
            String[] formats = {"JPG", "PNG"};
            int maxSize = 8;
            // Zero bounds are passed because only the image's reported width and height are read
            // here, to build the size labels.
            BitmapFactory.Options options = getBitmapOptions(0, 0);
            int[] sizes = {maxSize, maxSize / 2, maxSize / 4, maxSize / 8};
            String[] sizesStr = new String[4];

            // Fills the size labels in order of sample sizes 1 to 4: for a 4000x3000 image the
            // entries are 4000x3000, 2000x1500, 1333x1000 and 1000x750, with integer division.
            for (int i = sizes.length; i >= 1; i--) {
                sizesStr[i - 1] = getSizeStr(options, i);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

            arrayAdapter.add(getSizeStr(options, sizes[0]));
            arrayAdapter.add(getSizeStr(options, sizes[1]));
            arrayAdapter.add(getSizeStr(options, sizes[2]));
            arrayAdapter.add(getSizeStr(options, sizes[3]));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.edition_save_options_dialog, null);

            Spinner pickerImageSize = view.findViewById(R.id.spinnerFileSize);

            ArrayAdapter<String> adapterSize = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, sizesStr);
            adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pickerImageSize.setAdapter(adapterSize);

            Spinner pickerImageFormat = view.findViewById(R.id.spinnerFileFormat);

            ArrayAdapter<String> adapterFormat = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, formats);
            adapterFormat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pickerImageFormat.setAdapter(adapterFormat);


            builder.setTitle(R.string.save_options);
            builder.setView(view);


            View imgHelpFormat = view.findViewById(R.id.imgHelpFormat);
            View imgHelpSize = view.findViewById(R.id.imgHelpSize);
            TooltipCompat.setTooltipText(imgHelpFormat, getString(R.string.help_format));
            TooltipCompat.setTooltipText(imgHelpSize, getString(R.string.help_size));

            // Tapping a help icon performs a long click, which is how TooltipCompat shows the
            // tooltip set above, so the hint appears on a normal tap too.
            imgHelpSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgHelpSize.performLongClick();
                }
            });

            imgHelpFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgHelpFormat.performLongClick();
                }
            });

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Spinner position plus one is the sample size, matching how sizesStr was
                    // built: position 2 saves at sample size 3, giving 1333x1000 from a 4000x3000
                    // image.
                    int selPos = pickerImageSize.getSelectedItemPosition() + 1;

                    String sel = getSizeStr(options, selPos);
                    System.out.println("EditionActivity.onClick escolheu : " + sel + " sampleSize : " + selPos);


                    // Format position 0 is the "JPG" entry and maps to JPEG; any other position
                    // saves as PNG.
                    Bitmap.CompressFormat destino = Bitmap.CompressFormat.PNG;

                    int currentFormat = pickerImageFormat.getSelectedItemPosition();
                    if (currentFormat == 0) {
                        destino = Bitmap.CompressFormat.JPEG;
                    }

                    // The progress dialog is shown now and handed to ImageSaveTask together with
                    // the sample size and format.
                    ProgressDialog progressDialog = new ProgressDialog(EditionActivity.this);
                    progressDialog.setMessage(getString(R.string.saving_file));
                    progressDialog.show();

                    ImageSaveTask task = new ImageSaveTask(EditionActivity.this, progressDialog, selPos, destino);
                    task.execute();
                }
            });
            currentDialog = builder.create();
            currentDialog.show();
        } catch (Throwable ex) {
            ex.printStackTrace();
            showErrorDialog(ex);
        }

    }

    /**
     * Default Apply: deselects the current layer, which also returns the bottom menu to its root.
     */
    public View.OnClickListener getDefaultEvtCommitAction() {
        View.OnClickListener defaultRun = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCurrentLayer();
            }
        };

        return defaultRun;
    }

    /**
     * Single handler for back, home and the default Cancel; the fragment tagged MENU_INFERIOR
     * decides the branch. An empty back stack is tested first, so the root menu, committed without
     * history, leads to the exit prompt whatever its type. With no bottom fragment nothing
     * happens.
     */
    private void cancelarAcaoAtual() {
        System.out.println("EditionActivity.cancelarAcaoAtual");

        Fragment bottom = getSupportFragmentManager().findFragmentByTag(MENU_INFERIOR);
        if (bottom != null) {
            ImageViewEdition imageViewEdition = findViewById(R.id.fragmentEdicao);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                System.out.println("EditionActivity.cancelarAcaoAtual CONFIRMAR SAIDA");
                confirmReturn();
            } else if (bottom instanceof FragmentBottomColorEmojiOptions) {
                // Colour/emoji submenu: popping the back stack restores the previous menu without
                // touching the layer.
                super.onBackPressed();
            } else if (bottom instanceof FragmentMenuTextOptions || bottom instanceof FragmentMenuEmojiOptions) {
                System.out.println("EditionActivity.cancelarAcaoAtual ESTAVA EM TEXTOPTIONS");
                // Leaving a layer's options menu deselects the layer instead of popping;
                // unselectCurrentLayer clears the whole back stack itself.
                unselectCurrentLayer();
            } else if (bottom instanceof FragmentMenuScrollApplyCancelOptions ||
                    bottom instanceof FragmentMenuColorApplyCancelEmojiOptions) {
                System.out.println("EditionActivity.onBackPressed atualizando ");

                // Apply and Cancel are reset to the defaults before popping, so after the pop they
                // deselect the layer and re-enter this method respectively.
                setApplyEvent(getDefaultEvtCommitAction());
                setCancelEvent(getDefaultEvtCancelAction());
                super.onBackPressed();

            } else {
                // Any other menu: a temp layer still on the view is discarded, its temp state
                // reset and the menus returned to the root; without a temp layer nothing changes.
                if (imageViewEdition != null && imageViewEdition.getTempLayer() != null) {
                    System.out.println("EditionActivity.getDefaultEvtCancelAction.onclick APENAS CANCELANDO ITEM");
                    imageViewEdition.discardTempLayer();
                    imageViewEdition.resetTempState();
                    this.currentLayer = null;
                    imageViewEdition.invalidate();
                    initialFragmentState();
                }


            }
        }

    }

    /**
     * Exit prompt: Discard runs EditorHelper.beforeExit and then finishes; Cancel only closes the
     * dialog.
     */
    private void confirmReturn() {
        System.out.println("EditionActivity.confirmReturn confimando saida FALTANDO IMPLEMENTAR");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_return_main));
        builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditorHelper.beforeExit(EditionActivity.this);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Default Cancel runs the same logic as the back key, through cancelAction.
     */
    public View.OnClickListener getDefaultEvtCancelAction() {
        View.OnClickListener defaultRun = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("EditionActivity.onClick getDefaultEvtCancelAction()");
                cancelAction();
            }
        };

        return defaultRun;
    }

    private void cancelAction() {
        cancelarAcaoAtual();
    }


    /**
     * Rebuilds the layers saved by onSaveInstanceState: type 1 becomes a text layer and any other
     * type an emoji layer, each added unselected. A null Bundle or a missing key means a fresh
     * start.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            List<GenericLayer> items = savedInstanceState.getParcelableArrayList(LAYER_STATE_KEY);
            if (items != null) {
                for (GenericLayer layer : items) {
                    if (layer.getType() == 1) {
                        addTextFromState(layer);
                    } else {
                        addEmojiFromState(layer);
                    }
                }
            }


        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which is why the window setup
        // comes before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edition);
        // Layers are restored right after the layout exists, since addTextFromState and
        // addEmojiFromState look up the edition view.
        restoreState(savedInstanceState);

        storagePermissionRequester = new PermissionRequester(this,
                PermissionRequester.getRequiredPermissions());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        final View root = findViewById(R.id.rootView);
        // The wait indicator stays visible until onPostExecute of AsyncTaskFirstLoad hides it.
        showWait(true);
        root.measure(root.getMeasuredWidth(), root.getMeasuredHeight());

        // The root menu is requested here, but isUpdadeFragmentSafe is still false during
        // onCreate, so the commit is deferred until onPostResume.
        createRootFragment();


        AppCompatSeekBar seek = findViewById(R.id.spinnerImageZoomOptions);
        // A max of 680 gives the 20–700% range once MIN_PERCENT_ZOOM is added back.
        seek.setMax((int) (MAX_PERCENT_ZOOM - MIN_PERCENT_ZOOM));
        final ImageViewEdition edition = findViewById(R.id.fragmentEdicao);
        // Registers this activity for zoom updates and for text and selection callbacks from the
        // view.
        edition.setZoomUpdate(this);
        edition.setTextAction(this);
        edition.invalidate();

        // Loading is posted, so it starts after onCreate returns, when the root has normally been
        // measured and AsyncTaskFirstLoad can read a non-zero size.
        root.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("EditionActivity.onCreate().run CARREGANDO SEM ESTADO");

                AsyncTaskFirstLoad loader = new AsyncTaskFirstLoad(EditionActivity.this);
                loader.execute();
            }
        });

        System.out.println("EditionActivity.onCreate");
    }

    /**
     * Picks the image source in a fixed order: a "uri" Parcelable extra, a "filePath" extra, the
     * intent's data URI, then the toString of a "KEY_EXTRAS_FILE" Serializable. getBitmapOptions
     * checks the same order, so the sample size is computed for the source that is decoded; a
     * change to one must be mirrored in the other. Returns null when nothing matches.
     */
    public LoadedBitmap specificLoad(int sampleSize) throws Throwable {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.getParcelable("uri") != null) {
            System.out.println("EditionActivity.specificLoad URI");
            return specificLoad((Uri) bundle.getParcelable("uri"), sampleSize);
        }
        if (bundle != null && bundle.containsKey("filePath")) {
            String filePath = bundle.get("filePath").toString();
            System.out.println("EditionActivity.specificLoad filePath");
            return specificLoad(filePath, sampleSize);
        }
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            return specificLoad(data, sampleSize);
        }
        if (bundle != null && bundle.containsKey("KEY_EXTRAS_FILE")) {
            Serializable serializable = bundle.getSerializable("KEY_EXTRAS_FILE");
            if (serializable != null) {
                return specificLoad(serializable.toString(), sampleSize);
            }
        }

        return null;
    }

    private LoadedBitmap specificLoad(Uri uri, int sampleSize) throws Throwable {

        ImageUtil imageUtil = new ImageUtil();

        // A null decode becomes an IOException with the invalid-image message, which
        // AsyncTaskFirstLoad stores and shows.
        Bitmap imageBitmap = imageUtil.loadSampledBitmapFromUri(getContentResolver(), uri, sampleSize);
        if (imageBitmap == null) {
            throw new IOException(getString(R.string.invalid_image));
        }

        return getBitmap(imageBitmap, sampleSize);
    }

    private LoadedBitmap specificLoad(String filePath, int sampleSize) throws Throwable {
        ImageUtil imageUtil = new ImageUtil();

        // Same null check as the URI variant, for a file path.
        Bitmap imageBitmap = imageUtil.loadSampledBitmap(filePath, sampleSize);
        if (imageBitmap == null) {
            throw new IOException(getString(R.string.invalid_image));
        }

        return getBitmap(imageBitmap, sampleSize);
    }


    private void initialFragmentState() {
        // The initial state is the root menu alone, reached by clearing the back stack.
        clearFragments();
    }

    /**
     * Refreshes the bottom menu only when it is a visible FragmentMenuTextOptions; other menus are
     * left alone.
     */
    public void updateBottomMenu() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentInferior);
        if (fragment != null && fragment.isVisible()) {

            if (fragment instanceof FragmentMenuTextOptions) {
                FragmentMenuTextOptions frInferior = (FragmentMenuTextOptions) fragment;
                frInferior.updateFragment();
            }
        }
    }


    /**
     * Uses the exception's class name as title and its message as body. OK only closes the dialog,
     * unlike showAlertDialog, which finishes the activity.
     */
    public void showErrorDialog(Throwable exc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(exc.getMessage());
        builder.setTitle(exc.getClass().getName());
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Returns decoder options for the intent's image within the given bounds, using the same
     * source order as specificLoad, or null when no source matches.
     */
    public BitmapFactory.Options getBitmapOptions(int maxWidth, int maxHeigt) throws FileNotFoundException {
        ImageUtil imageUtil = new ImageUtil();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.getParcelable("uri") != null) {
            Uri uri = bundle.getParcelable("uri");
            return imageUtil.getBitmapSizeFromUri(getContentResolver(), uri, maxWidth, maxHeigt);
        } else if (bundle != null && bundle.containsKey("filePath")) {

            String filePath = bundle.get("filePath").toString();

            return imageUtil.getBitmapSizeFromPath(filePath, maxWidth, maxHeigt);

        } else if (getIntent().getData() != null) {

            Uri dados = getIntent().getData();

            return imageUtil.getBitmapSizeFromUri(getContentResolver(), dados, maxWidth, maxHeigt);

        } else {

            if (bundle != null && bundle.containsKey("KEY_EXTRAS_FILE")) {
                Serializable serializable = bundle.getSerializable("KEY_EXTRAS_FILE");
                if (serializable != null) {
                    String chave = serializable.toString();
                    return imageUtil.getBitmapSizeFromPath(chave, maxWidth, maxHeigt);
                }

            }
        }

        return null;
    }

    /**
     * Builds a "WxH" label for the image scaled down by sampleSize with integer division; empty
     * when options is null. sampleSize must be non-zero.
     */
    private String getSizeStr(BitmapFactory.Options options, int sampleSize) {
        String toReturn = "";
        if (options != null) {
            toReturn = (options.outWidth / sampleSize) + "x" + (options.outHeight / sampleSize);
        }

        return toReturn;
    }


    /**
     * Records the sample size and the real decoded dimensions in a new options object, and pairs
     * it with a mutable ARGB_8888 copy of the bitmap.
     */
    private LoadedBitmap getBitmap(Bitmap imageBitmap, int sampleSize) {
        BitmapFactory.Options result = new BitmapFactory.Options();
        result.inSampleSize = sampleSize;
        result.outWidth = imageBitmap.getWidth();
        result.outHeight = imageBitmap.getHeight();


        Bitmap newVersion = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);

        return new LoadedBitmap(result, newVersion);
    }


    /**
     * Converts dp with densityDpi / 160 and truncates: at 480 dpi, 10.5 dp is 31.5 px, returned as
     * 31.
     */
    public int dpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixels = dp * (metrics.densityDpi / 160f);
        return (int) pixels;
    }

    /**
     * Replaces the bottom menu, tagged MENU_INFERIOR so cancelarAcaoAtual can find it. The request
     * is stored first in every case; it is committed now only while isUpdadeFragmentSafe is set,
     * otherwise marked pending for onPostResume. With addToHistory the previous menu returns on
     * back.
     */
    public void updateFragments(Fragment fragment, boolean addToHistory) {
        this.menuInferior = fragment;
        this.addToHistory = addToHistory;

        if (isUpdadeFragmentSafe) {
            FragmentManager manager = getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragmentInferior, fragment, MENU_INFERIOR);

            if (addToHistory) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            // The options menu is rebuilt so onPrepareOptionsMenu can swap Save and Done for the
            // new selection state.
            supportInvalidateOptionsMenu();
            this.isUpdadeFragmentPending = false;
        } else {
            this.isUpdadeFragmentPending = true;
        }
    }

    private boolean isUpdadeFragmentPending;

    /**
     * Replays the stored request; with nothing stored, the pending flag is left as it was.
     */
    private void updateFragmentsSafeMode() {
        if (this.menuInferior != null) {
            updateFragments(this.menuInferior, addToHistory);
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set once resume completes; a request deferred during onCreate or while paused is
        // committed now.
        this.isUpdadeFragmentSafe = true;

        if (isUpdadeFragmentPending) {
            updateFragmentsSafeMode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, before the state can be saved, so later menu requests are deferred.
        this.isUpdadeFragmentSafe = false;
    }

    /**
     * Swaps the inner options panel under the SUB_MENU tag. Unlike updateFragments, a request made
     * while not safe is dropped rather than deferred.
     */
    public void updateOptionFragments(Fragment fragment, boolean addToHistory) {
        if (isUpdadeFragmentSafe) {
            FragmentManager manager = getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_inner_options, fragment, SUB_MENU);

            if (addToHistory) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
    }


    /**
     * Root text-style menu, committed without history so it stays at the base and an empty back
     * stack marks it.
     */
    public void createRootFragment() {
        Fragment fragment = new FragmentMenuTextStyles();

        setCancelEvent(getDefaultEvtCancelAction());
        updateFragments(fragment, false);
    }

    public void clearFragments() {
        System.out.println("EditionActivity.clearFragments");
        try {
            // Pops every back-stack entry, leaving the root menu; an IllegalStateException is
            // logged instead of propagating.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            supportInvalidateOptionsMenu();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes a fragment by tag without recording the removal in the back stack.
     */
    public void removeOptionFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Asks for confirmation. On Delete the view's temp layer is removed and onBackPressed, through
     * cancelarAcaoAtual, leaves that layer's menu; with no temp layer Delete only closes the
     * dialog.
     */
    public void deleteCurrentLayer() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.dialog_confirm_delete_text));
        alertDialog.setCancelable(true);
        // OK
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() REMOVER TEXTO ");
                ImageViewEdition view = findViewById(R.id.fragmentEdicao);
                GenericLayer layer = view.getTempLayer();
                if (layer != null) {
                    view.removeLayer(layer);
                    onBackPressed();
                    view.invalidate();

                }
            }
        });
        // Cancel
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("ActivityEdition.deleteCurrentLayer() CANCEL");
                dialog.dismiss();

            }
        });
        currentDialog = alertDialog;
        alertDialog.show();
    }

    public void setSeekListener(CustomSeekBar.ValueChangeListener customSeekBar) {
        this.progressEvent = customSeekBar;
    }

    public void setApplyEvent(View.OnClickListener applyEvent) {
        this.applyEvent = applyEvent;
    }

    public void setCancelEvent(View.OnClickListener cancelEvent) {
        this.cancelEvent = cancelEvent;
    }

    /**
     * Copies the given style onto the text state taken from the view's temp layer, then redraws
     * and refreshes the text options menu; nothing happens without a temp layer.
     */
    public void updateFromStyle(TextLayerState state) {
        System.out.println("EditionActivity.updateFromStyle");

        ImageViewEdition view = findViewById(R.id.fragmentEdicao);
        GenericLayer layer = view.getTempLayer();
        if (layer != null) {
            TextUtil.copyStateProperties(EditionActivity.this, layer.toTextState(), state);

            textInvalidate();
            updateBottomMenu();
        }

    }


    /**
     * Opens the style dialog for currentLayer, then hides the keyboard.
     */
    public void showCustomStyles(View view) {
        System.out.println("EditionActivity.showCustomStyles");
        AlertDialog dlg = StyleDialog.createStyleDialog(this, this.currentLayer);

        dlg.show();
        EditorHelper.hideKeyboard(this);
    }

    /**
     * Recreates an unselected text layer from saved state and resets Apply and Cancel to their
     * defaults.
     */
    public void addTextFromState(GenericLayer state) {
        TextLayer layer = new TextLayer(getBaseContext());
        layer.setState(state.toTextState());
        layer.setSelected(false);

        getEditionView().addLayer(layer);
        getEditionView().invalidate();
        setApplyEvent(getDefaultEvtCommitAction());
        setCancelEvent(getDefaultEvtCancelAction());
    }


    @Override
    public void addText(String texto, TEXT_STYLE tipo) {
        EditorHelper.hideKeyboard(this);

        System.out.println("EditionActivity.addText |" + texto + "|");

        TextLayerState layerState = new TextLayerState();
        // Default stroke is 2 dp; NORMAL later replaces it with 10% of the final size and
        // BACKGROUND sets it to 0.
        layerState.setStrokeWidth(DisplayUtil.dpToPx(this.getResources(), 2));
        int textBaseSize = 20;
        float baseSize = DisplayUtil.dpToPx(this.getResources(), textBaseSize);
        float finalSize;
        float originalSize;
        ImageViewEdition view = getEditionView();


        // Image size from getRostoState. Both stay 0 when the state is missing, which skips the
        // resizing block and places the layer at minus half its measured size.
        int rostoWidth = 0, rostoHeight = 0;
        if (view != null) {
            BitmapState rostoState = view.getRostoState();
            if (rostoState != null) {
                rostoWidth = rostoState.originalImageWidth;
                rostoHeight = rostoState.originalImageHeight;
                System.out.println("EditionActivity.addText rostoSize : " + rostoWidth + " x " + rostoHeight);
                // With a known image, the trial size is 2.5% of its width in pixels: a 2000 px
                // wide image gives 50 instead of 20 dp.
                baseSize = rostoWidth * 0.025f;
            }
        }

        layerState.setTextSize(baseSize);
        layerState.setTextStyle(tipo);
        layerState.setSelected(true);
        layerState.setTextAlignment(TextLayerState.ALIGMENT_LEFT);

        // Each style sets text, colours and background; only VERTICAL sets letter spacing, BALOON
        // an arrow position and CURVED_TEXT a bounding square.
        if (tipo == TEXT_STYLE.NORMAL) {
            layerState.setText(texto);
            layerState.setBold(false);
            layerState.setItalic(false);
            layerState.setTextColor(Color.WHITE);
            layerState.setStrokeColor(Color.BLACK);
            layerState.setBackgroundAlpha(0);
            layerState.setBackGroundColor(0xFF000000);
            layerState.setShadowColor(null);

        } else if (tipo == TEXT_STYLE.VERTICAL) {
            layerState.setText(texto);
            layerState.setBold(false);
            layerState.setItalic(false);
            layerState.setTextColor(Color.WHITE);
            layerState.setStrokeColor(Color.BLACK);
            layerState.setBackgroundAlpha(0);
            layerState.setBackGroundColor(0xFF000000);
            layerState.setShadowColor(null);
            layerState.setSpaceBetweenLetters(0.2f);

        } else if (tipo == TEXT_STYLE.BACKGROUND) {
            layerState.setText(texto);
            layerState.setBold(false);
            layerState.setItalic(false);
            layerState.setTextColor(Color.YELLOW);
            layerState.setStrokeColor(Color.YELLOW);
            layerState.setStrokeWidth(0);
            layerState.setBackgroundAlpha(160);
            layerState.setBackGroundColor(0xFF000000);

        } else if (tipo == TEXT_STYLE.BALOON) {
            layerState.setText(texto);
            layerState.setBold(false);
            layerState.setItalic(false);
            layerState.setTextColor(Color.BLACK);
            layerState.setBackGroundColor(Color.WHITE);
            layerState.setStrokeColor(Color.TRANSPARENT);
            layerState.setBackgroundAlpha(255);
            layerState.setShadowColor(null);
            layerState.setArrowPosition(110);

        } else if (tipo == TEXT_STYLE.CURVED_TEXT) {
            layerState.setText(texto);
            layerState.setBold(false);
            layerState.setItalic(false);
            float initialPercent = 0.3f;
            // square around the image center, sized from the image width
            float radius = rostoWidth * initialPercent;
            float centerX = rostoWidth * 0.5f;
            float centerY = rostoHeight * 0.5f;
            // For a 2000x1500 image the radius is 600 and the square spans 400,150 to 1600,1350.
            ParceableRectF rect = new ParceableRectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            layerState.setCurvedPosition(rect);

            layerState.setTextColor(Color.WHITE);
            layerState.setStrokeColor(Color.BLACK);
            layerState.setBackgroundAlpha(0);
            layerState.setShadowColor(null);

        }


        // The layer is measured once at the trial size; the ratio of target width to measured
        // width then scales the size, relying on measured width growing in proportion to text
        // size.
        TextLayer layer = TextUtil.createTextLayer(this, layerState);

        layer.forceMeasure();

        float finalWidth = layerState.getMeasuredWidth();
        float finalHeight = layerState.getMeasuredHeight();
        float tempX = 0f;
        float tempY = 0f;

        // Resizing needs a known image and a non-zero measured width, which guards the divisions
        // by finalWidth.
        if (rostoWidth > 0 && finalWidth > 0) {
            float factor = 0.8f;

            if (tipo == TEXT_STYLE.NORMAL) {

                originalSize = rostoWidth * factor;
                // NORMAL aims for 80% of the image width: at width 2000, trial size 50 and
                // measured width 400, finalSize = 1600 * 50 / 400 = 200, with a stroke of 20.
                finalSize = (originalSize * baseSize) / finalWidth;

                // Texts of three characters or fewer get 20% of that size, 40 in the example,
                // instead of being scaled up to fill most of the width.
                if (texto.length() <= 3) {
                    finalSize *= 0.2f;
                }

                layerState.setTextSize(finalSize);

                layerState.setStrokeWidth(finalSize * 0.1f);
            } else if (tipo == TEXT_STYLE.BACKGROUND) {
                originalSize = rostoWidth * factor;
                finalSize = (originalSize * baseSize) / finalWidth;

                if (texto.length() <= 3) {
                    finalSize *= 0.2f;
                }

                layerState.setTextSize(finalSize);
                layerState.setStrokeWidth(0);

                // The background width factor is 5.5 / 0.8 = 6.875 for any non-zero image width,
                // since the width cancels out; the height factor is 1.1.
                layerState.setBackgroundWidth((rostoWidth * 5.5f) / (rostoWidth * factor));
                layerState.setBackgroundHeight(1.1f);
            } else if (tipo == TEXT_STYLE.BALOON) {
                // The balloon targets half the image width.
                originalSize = rostoWidth * 0.5f;
                finalSize = (originalSize * baseSize) / finalWidth;

                if (texto.length() <= 3) {
                    finalSize *= 0.2f;
                }
                layerState.setTextSize(finalSize);
            } else if (tipo == TEXT_STYLE.VERTICAL) {
                // Vertical text is fitted to 80% of the image height using the measured height
                // instead of the width.
                originalSize = rostoHeight * factor;
                finalSize = (originalSize * baseSize) / finalHeight;

                if (texto.length() <= 3) {
                    finalSize *= 0.2f;
                }

                layerState.setTextSize(finalSize);
            } else if (tipo == TEXT_STYLE.CURVED_TEXT) {
                originalSize = rostoWidth * factor;
                finalSize = (originalSize * baseSize) / finalWidth;
                // Curved text gets twice the width-fitted size and no short-text reduction.
                layerState.setTextSize(finalSize * 2);
            }

            // Re-measured so the centering below uses the final size.
            layer.forceMeasure();

            finalWidth = layerState.getMeasuredWidth();
            finalHeight = layerState.getMeasuredHeight();
        }

        // Centers the layer on the image: width 2000 and measured width 1600 give x = 200.
        tempX = (rostoWidth - finalWidth) / 2f;
        tempY = (rostoHeight - finalHeight) / 2f;

        ParceablePointF position = new ParceablePointF(tempX, tempY);
        layerState.setPosition(position);

        layer.forceMeasure();

        System.out.println("EditionActivity.addText position : " + layerState.getPosition());


        view.addLayer(layer);
        view.invalidate();
        // The layer becomes current directly, not through itemSelected, so no previous layer is
        // committed and the back stack is not cleared before the text options menu is pushed.
        currentLayer = layer;
        FragmentMenuTextOptions fragment = new FragmentMenuTextOptions();

        setApplyEvent(getDefaultEvtCommitAction());
        setCancelEvent(getDefaultEvtCancelAction());

        updateFragments(fragment, true);
    }

    /**
     * Maps 0, 1 and 2 to left, center and right; other values keep the existing alignment. The x
     * position is then recomputed from the image width and the measured text width, keeping y.
     */
    public void alignText(int alignment, TextLayerState state, TextLayer layer) {
        // 0 = left, 1 = center, 2 = right
        if (alignment == 0) {
            state.setTextAlignment(TextLayerState.ALIGMENT_LEFT);
        } else if (alignment == 1) {
            state.setTextAlignment(TextLayerState.ALIGMENT_CENTER);
        } else if (alignment == 2) {
            state.setTextAlignment(TextLayerState.ALIGMENT_RIGHT);
        }

        // Without image state only the alignment flag changes and the position stays.
        BitmapState rostoState = getEditionView().getRostoState();
        if (rostoState == null) {
            return;
        }

        int rostoWidth = rostoState.originalImageWidth;
        float posX = 0f;
        if (state.getTextAlignment() == TextLayerState.ALIGMENT_CENTER) {
            // rostoWidth / 2 is integer division, so width 1001 with a 300 px text gives 500 - 150
            // = 350.
            posX = 0f + (rostoWidth / 2 - state.getMeasuredWidth() / 2f);
        } else if (state.getTextAlignment() == TextLayerState.ALIGMENT_LEFT) {
            // Left and right keep a 5 dp margin; on the right, width 2000, text 300 and 5 dp = 15
            // px give 2000 - 300 - 15 = 1685.
            posX = 0f + DisplayUtil.dpToPx(getResources(), 5);
        } else if (state.getTextAlignment() == TextLayerState.ALIGMENT_RIGHT) {
            posX = rostoWidth + 0f - state.getMeasuredWidth() - DisplayUtil.dpToPx(getResources(), 5);
        }

        float posY = state.getPosition().y;
        state.setPosition(new ParceablePointF(posX, posY));
        layer.forceMeasure();
    }

    /**
     * Adds a selected emoji at 25 sp, centered on the image when its size is known, then opens the
     * emoji options menu with history and hides the keyboard.
     */
    public void addEmoji(String emoji) {

        float defaultSize = DisplayUtil.spToPx(getResources(), 25);

        EmojiLayer layer = new EmojiLayer(getBaseContext());
        layer.setSelected(true);

        EmojiState layerState = layer.toEmojiState();
        layerState.setEmojiString(emoji);
        layerState.setTextSize(defaultSize);

        ImageViewEdition view = getEditionView();
        if (view != null) {
            BitmapState rostoState = view.getRostoState();
            if (rostoState != null) {

                //centraliza na imagem

                float randX = rostoState.originalImageWidth * 0.5f;
                float randY = rostoState.originalImageHeight * 0.5f;

                // Measured after the size is set so the emoji width and height match it: a
                // 2000x1500 image with a 100x100 emoji places it at 950,700.
                layer.forceMeasure();

                randX -= layer.getEmojiWidth() / 2f;
                randY -= layer.getEmojiHeight() / 2f;

                layerState.setPosition(new ParceablePointF(randX, randY));
            }
        }

        getEditionView().addLayer(layer);
        getEditionView().invalidate();

        FragmentMenuEmojiOptions fragment = new FragmentMenuEmojiOptions();

        setApplyEvent(getDefaultEvtCommitAction());
        setCancelEvent(getDefaultEvtCancelAction());

        updateFragments(fragment, true);

        EditorHelper.hideKeyboard(this);
    }

    /**
     * Recreates an unselected emoji layer from saved state and resets Apply and Cancel to their
     * defaults.
     */
    public void addEmojiFromState(GenericLayer state) {

        EmojiState layerState = state.toEmojiState();

        EmojiLayer layer = new EmojiLayer(getBaseContext(), layerState);
        layer.setSelected(false);


        getEditionView().addLayer(layer);
        getEditionView().invalidate();

        setApplyEvent(getDefaultEvtCommitAction());
        setCancelEvent(getDefaultEvtCancelAction());
    }


    @Override
    protected void onDestroy() {
        // Dismisses the last stored dialog so it does not outlive the destroyed window.
        super.onDestroy();
        System.out.println("EditionActivity.onDestroy");

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_edition, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save shows when nothing is selected and Done when a layer is selected; updateFragments
        // and clearFragments invalidate the menu so this re-runs.
        boolean mostraItemSelecionado = !hasItemSelected();
        System.out.println("EditionActivity.onPrepareOptionsMenu mostrar menuSave ? " + mostraItemSelecionado);
        if (menu != null) {
            if (hasItemSelected()) {
                menu.findItem(R.id.menuSave).setVisible(false);
                menu.findItem(R.id.menuDone).setVisible(true);
            } else {
                menu.findItem(R.id.menuSave).setVisible(true);
                menu.findItem(R.id.menuDone).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home goes through the back logic and Done acts like the Apply button; every item,
        // handled or not, returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menuSave:
                checkPermissionAndSave();
                break;
            case R.id.menuDone:
                evtApply(item.getActionView());
                break;
        }

        return true;
    }

    private void checkPermissionAndSave() {
        // Saves at once when PermissionRequester reports the permissions held; otherwise the
        // request is handed to SavePermissionCallback.
        if (storagePermissionRequester.hasPermissions()) {
            evtSaveAndShare();
        } else {
            storagePermissionRequester.requestPermissions(new SavePermissionCallback(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_EXTERNAL_STORAGE opens the save dialog on grant; only the first result is
        // checked.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveFile();
            }
        }

        // REQUEST_LOAD_EXTERNAL_IMAGE reloads the image through AsyncTaskFirstLoad on grant,
        // posted to the root as in onCreate; a denial finishes the activity.
        if (requestCode == REQUEST_LOAD_EXTERNAL_IMAGE) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findViewById(R.id.rootView).post(new Runnable() {
                        @Override
                        public void run() {
                            AsyncTaskFirstLoad asyncTask = new AsyncTaskFirstLoad(EditionActivity.this);
                            asyncTask.execute();
                        }
                    });
                } else {
                    finish();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("EditionActivity.onBackPressed");
        // Back is handled entirely by cancelarAcaoAtual; the framework default runs only from
        // inside it, for submenus.
        cancelarAcaoAtual();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("EditionActivity.onConfigurationChanged ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            System.out.println("EditionActivity.onConfigurationChanged ORIENTATION_PORTRAIT");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    float getDp(float value) {

        // Converts dp to px through TypedValue; unlike dpToPixel it keeps the fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics());
    }


    public ImageViewEdition getEditionView() {
        return findViewById(R.id.fragmentEdicao);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        ImageViewEdition edition = findViewById(R.id.fragmentEdicao);
        // Layers are saved only once image state exists; the list is copied into an ArrayList
        // because putParcelableArrayList requires one, and restoreState reads it back in onCreate.
        if (edition.getRostoState() != null) {
            List<GenericLayer> items = edition.getItems();
            ArrayList<GenericLayer> listCopy = new ArrayList<>(items);
            outState.putParcelableArrayList(LAYER_STATE_KEY, listCopy);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    private void executeWait(ContentLoadingProgressBar progressBarWait, boolean visibility) {

        // Tints the indeterminate drawable with colorAccent and toggles VISIBLE/GONE; a missing
        // bar is only logged.
        if (progressBarWait != null) {
            if (progressBarWait.getIndeterminateDrawable() != null) {
                int colorentry = ContextCompat.getColor(EditionActivity.this, R.color.colorAccent);
                progressBarWait.getIndeterminateDrawable().setColorFilter(colorentry, PorterDuff.Mode.SRC_ATOP);
            }
            progressBarWait.setVisibility(visibility ? View.VISIBLE : View.GONE);
        } else {
            System.out.println("EditionActivity.executeWait EVITANDO CRASH");
        }
    }

    private void showWait(boolean visibility) {
        ContentLoadingProgressBar progressBarWait = findViewById(R.id.mainWait);
        executeWait(progressBarWait, visibility);
    }

    private void centralizarZoom() {
        System.out.println("EditionActivity.centralizarZoom ANTES");
        ImageViewEdition imageView = findViewById(R.id.fragmentEdicao);
        if (imageView != null) {
            // Posts fitZoom to the view's queue, so together with the post in onPostExecute it
            // runs two message turns after the bitmap is set.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.fitZoom();
                    System.out.println("EditionActivity.centralizarZoom ok");
                }
            });
        }
    }

    private void configureZoomPanel() throws FileNotFoundException {

        // Seek progress p sets zoom (p + 20) / 100, so progress 130 gives 1.5. Only user changes
        // are applied, which lets updateZoomScale move the bar without a feedback loop.
        AppCompatSeekBar seek = findViewById(R.id.spinnerImageZoomOptions);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int currentProgress = (int) (progress + MIN_PERCENT_ZOOM);
                if (fromUser) {
                    float realProgress = currentProgress / 100f;
                    ImageViewEdition view = getEditionView();
                    if (view != null) {
                        view.setCanvasZoom(realProgress);
                        view.invalidate();

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final ImageViewEdition view = getEditionView();
        // The fit button refits the zoom of the view captured when the panel is configured.
        View btZoom = findViewById(R.id.btnFitZoom);
        btZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.fitZoom();
                view.invalidate();
            }
        });
    }

    private void executeZoomPanel(final BitmapFactory.Options options) {
        try {
            // Runs configureZoomPanel; its declared FileNotFoundException is reported through
            // showAlertDialog via runOnUiThread.
            configureZoomPanel();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(ex.getMessage());
                }
            });
        }
    }

    /**
     * Non-cancelable message whose OK finishes the activity; it is created but not shown when the
     * activity is already finishing.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        currentDialog = builder.create();
        if (!isFinishing()) {
            currentDialog.show();
        }
    }
}
