/*
 * Lets the user pick one image, or several images plus a message, from the device's MediaStore
 * images, and returns the choice to the caller as the activity result. onCreate calls
 * onSessionReset, which sets up the shared ImageLoader first and then init, since init hands that
 * loader to the adapter and scroll listener. init chooses single or multiple selection from the
 * intent action. It then starts ImageQueryThread, which fills the adapter by posting work to the
 * handler created in init. A global layout listener tracks whether the soft keyboard is open, and
 * the back and send paths read that flag.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.databinding.ActivityGalleryBinding;

import java.io.File;
import java.util.ArrayList;

import app.media.AppLogger;
import app.media.CacheFileNameGenerator;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.ImageGalleryAdapter;
import app.media.PickedOption;

public class CustomGalleryActivity extends BaseActivity {

    private static final String LOG_TAG = "CMAPP_" + CustomGalleryActivity.class.getSimpleName();

    GridView gridGallery;
    ImageGalleryAdapter adapter;
    ImageView noMediaImage;
    TextView selectCountText;
    Handler handler;
    EditText messageEditText;
    ImageButton sendButton;
    String action;
    private ImageLoader imageLoader;
    LinearLayout mainLayout;
    /**
     * Set by the layout listener in init; onBackPressed and the send button read it to decide
     * whether to hide the keyboard first.
     */
    boolean keyboardVisible = false;
    int keyboardHeight = 0;
    int statusBarHeight = 0;
    /**
     * The same limit is passed to ImageGalleryAdapter and shown in the "n / max" counter and the
     * limit snackbar.
     */
    private int maxSelection = 10;
    ActivityGalleryBinding binding;

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (keyboardVisible) {
                DeviceUtils.hideKeyboard(CustomGalleryActivity.this);
            }
            // Each item's value is the content URI string built in queryGalleryImages, so the
            // caller receives URIs rather than file paths.
            ArrayList<PickedOption> selected = adapter.getSelectedItems();
            String[] allPath = new String[selected.size()];
            for (int j = 0; j < allPath.length; j++) {
                allPath[j] = selected.get(j).value;
            }
            String messageText = messageEditText.getText().toString();
            Intent data = new Intent();
            // A multi-pick result carries the URIs under "images" and the typed message under
            // "text", which is an empty string when nothing was typed.
            data.putExtra("images", allPath);
            data.putExtra("text", messageText);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    AdapterView.OnItemClickListener multiPickClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A negative result marks a refused toggle, which the snackbar below reports as
            // reaching maxSelection.
            int newCount = adapter.toggleSelection(view, position);
            if (newCount >= 0) {
                selectCountText.setText(newCount + " / " + maxSelection);
                // Send is usable only with at least one image; going from 1 selected to 0 disables
                // it again.
                sendButton.setEnabled(newCount > 0);
            } else {
                // Blinks the counter with five 100 ms passes (one run plus four repeats), whose
                // alpha alternates 1 to 0 and 0 to 1 because of REVERSE, about half a second in
                // all.
                Animation a = new AlphaAnimation(1.00f, 0.00f); // Parpadeo
                a.setDuration(100);
                a.setInterpolator(new LinearInterpolator());
                a.setRepeatCount(4);
                a.setRepeatMode(Animation.REVERSE);
                selectCountText.startAnimation(a);
                DialogUtils.showSnackbar(view, "Solo puedes enviar hasta " + maxSelection + " fotos a la vez!");
            }
        }
    };

    AdapterView.OnItemLongClickListener multiPickLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so the regular item click does not also
            // fire.
            adapter.showConfirmDialog(sendButton, selectCountText, view, position);
            return true;
        }
    };

    AdapterView.OnItemClickListener singlePickClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PickedOption item = adapter.getItem(position);
            // A single pick returns at once with the tapped item's value under "single_path" and
            // no message text.
            Intent data = new Intent().putExtra("single_path", item.value);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private void init() {

        noMediaImage = findViewById(R.id.imgNoMedia);
        selectCountText = findViewById(R.id.tvSelectCount);

        // Created on the thread running onCreate, so the work ImageQueryThread posts to it runs on
        // the UI thread.
        handler = new Handler();
        gridGallery = findViewById(R.id.gridGallery);
        gridGallery.setVerticalScrollBarEnabled(false);
        gridGallery.setHorizontalScrollBarEnabled(false);
        gridGallery.setFastScrollEnabled(false);

        sendButton = findViewById(R.id.imageButtonSend);

        sendButton.setEnabled(false);
        sendButton.setOnClickListener(sendClickListener);

        // imageLoader must already be initialised by initImageLoader, which onSessionReset calls
        // before init.
        adapter = new ImageGalleryAdapter(CustomGalleryActivity.this, imageLoader, maxSelection);
        // With both flags true, image loading pauses while the grid scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        gridGallery.setOnScrollListener(listener);

        // Any other action leaves the grid without item listeners and never sets the adapter's
        // selection mode.
        if ("CM.ACTION_MULTIPLE_PICK".equalsIgnoreCase(action)) {
            gridGallery.setOnItemClickListener(multiPickClickListener);
            gridGallery.setOnItemLongClickListener(multiPickLongClickListener);
            adapter.setSelectionMode(true);
        } else if ("CM.ACTION_PICK".equalsIgnoreCase(action)) {
            gridGallery.setOnItemClickListener(singlePickClickListener);
            adapter.setSelectionMode(false);
        }

        gridGallery.setAdapter(adapter);

        // Started after setAdapter, so the posted replaceItems call reaches the adapter the grid
        // displays.
        ImageQueryThread queryThread = new ImageQueryThread(CustomGalleryActivity.this);
        queryThread.start();

        mainLayout = findViewById(R.id.layoutActivityMain);
        messageEditText = findViewById(R.id.editMessageText);
        // Holds whatever DeviceUtils.getNavigationBarHeight returns; the keyboard estimate below
        // subtracts it.
        statusBarHeight = DeviceUtils.getNavigationBarHeight(this);

        messageEditText.setFocusable(true); // habilita el foco
        messageEditText.clearFocus(); // remueve el foco, para evitar mostrar el teclado aquí

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Tapping a field that already has focus does not fire the focus listener, so the click
        // listener also asks for the keyboard.
        messageEditText.setOnClickListener(v -> {
            if (imm != null) {
                imm.showSoftInput(messageEditText, 0);
            }
        });

        messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (imm != null) {
                    imm.showSoftInput(messageEditText, 0);
                }
            }
        });

        messageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Listen to global layout changes in the activity
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // compute keyboard height, visible rect of activity window and bottom of main_layout root
            Rect main_layout_rect = new Rect();
            mainLayout.getWindowVisibleDisplayFrame(main_layout_rect);
            int root_view_bottom = mainLayout.getRootView().getHeight();
            // Example: root height 2000, visible frame bottom 1200 and statusBarHeight 100 give
            // 700, which is above 180, so the keyboard counts as shown.
            int keypad_height = root_view_bottom - main_layout_rect.bottom - statusBarHeight;
            if (keypad_height > 180) { // keyboard is shown
                keyboardVisible = true;
                updateKeyboardHeight(keypad_height);
            } else { // keyboard is hidden
                keyboardVisible = false;
            }
        });
    }

    private void updateKeyboardHeight(int height) {
        // Repeats the 180 check, so keyboardHeight keeps the last height seen while the keyboard
        // was open.
        if (height > 180) {
            keyboardHeight = height;
        }
    }

    final void updateEmptyView() {
        // Called right after replaceItems, so the placeholder shows only when the query returned
        // no images.
        if (adapter.isEmpty()) {
            noMediaImage.setVisibility(View.VISIBLE);
        } else {
            noMediaImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each URI by appending the row ID to EXTERNAL_CONTENT_URI, ordered by ID descending;
     * IDs 7, 3 and 12 come out as .../12, .../7, .../3. A null cursor yields an empty list, and
     * try-with-resources closes the cursor.
     */
    final ArrayList queryGalleryImages() {
        ArrayList<PickedOption> imagesCollection = new ArrayList<>();
        final String[] columns = { MediaStore.Images.Media._ID };
        final String orderBy = MediaStore.Images.Media._ID;
        try (Cursor imagecursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy + " DESC")) {
            if (imagecursor != null) {
                int image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (imagecursor.moveToNext()) {
                    long id = imagecursor.getLong(image_column_index);
                    Uri dataColumnIndex = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    PickedOption picked = new PickedOption();
                    picked.value = dataColumnIndex.toString();
                    imagesCollection.add(picked);
                }
            }
        }
        return imagesCollection;
    }

    private void initImageLoader() {
        try {
            // getExternalCacheDir returns null when external storage is unavailable; the internal
            // cache directory is used then.
            File externalCacheDir = getApplicationContext().getExternalCacheDir();
            File cacheDir = externalCacheDir != null ? new File(externalCacheDir.getAbsolutePath())
                    : getApplicationContext().getCacheDir();
            // Thumbnails are cached in memory and on disk, rotated according to their EXIF data,
            // and decoded as RGB_565, which uses two bytes per pixel instead of the four of
            // ARGB_8888.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
                    .defaultDisplayImageOptions(displayOptions)
                    .diskCache(new UnlimitedDiskCache(cacheDir, null, new CacheFileNameGenerator()))
                    .memoryCacheExtraOptions(200, 200)
                    .diskCacheExtraOptions(200, 200, null)
                    .memoryCache(new WeakMemoryCache())
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
            // A setup failure is only logged; onSessionReset still calls init afterwards.
            AppLogger.logException(LOG_TAG, e);
        }
    }


    @Override
    void initViews() {
        super.initViews();

        //Obtiene la Acción asociada a esta Actividad
        action = getIntent().getAction();
        // Without an action the activity cannot tell single pick from multiple pick, so it closes;
        // finish() does not return early, and the method simply ends.
        if (action == null) {
            finish();
        }
    }

    @Override
    void onSessionReset() {
        super.onSessionReset();
        //Inicializa el cargador de imágenes.
        initImageLoader();
        //Inicializa la interfaz.
        init();
    }

    public void imageBackOnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press while the keyboard is open only hides the keyboard.
        if (keyboardVisible) {
            DeviceUtils.hideKeyboard(CustomGalleryActivity.this);
        } else if (adapter.hasSelection() || !messageEditText.getText().toString().isEmpty()) {
            // Leaving with selected images or typed text needs confirmation; the dialog cannot be
            // cancelled with back, and the negative button only dismisses it.
            new AlertDialog.Builder(this)
                    .setTitle("\u00bfRealmente deseas salir?")
                    .setMessage("Al continuar se desmarcar\u00e1n las fotos que hayas seleccionado y/o se eliminar\u00e1 el texto que hayas escrito.")
                    .setIcon(R.drawable.ic_dialog_alert_cm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Yes, (dialog, whichButton) -> {
                        // Calls the default back handling directly, skipping the checks above.
                        super.onBackPressed();
                    })
                    .setNegativeButton(R.string.SendNo, (dialog, whichButton) -> {

                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = ActivityGalleryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //Ignora el sensor de orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        //Reinicia la sesión
        onSessionReset();

        DialogUtils.showFirstRunDialog(CustomGalleryActivity.this, "dialog_info_gallery_%s");

    }

}
