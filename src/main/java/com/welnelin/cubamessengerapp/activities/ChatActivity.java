/*
 * Shows one contact's conversation as balloon rows in a TableLayout inside a ScrollView, and sends
 * text, photo, audio, video and file messages through ApiRequestTask requests whose JsonCallback
 * fields update the stored messages and their rows. The first onResume builds everything in order
 * (DAOs, footer, header, stored messages, keyboard listener); later resumes only append unread
 * messages. Rows are found again by view id, which is the message's local id cast to int. Date
 * separators at both ends of the table are tracked in lastDateShownTop, lastDateShown and
 * oldestTS, while two static maps keep each contact's scroll offset and draft text across activity
 * instances. For a contact with serverId 0, sendMessage saves the contact first and
 * contactSaveListener then sends the message; otherwise sendToServer runs at once, and
 * sendMessageListener maps the reply back to its row through the LOCAL_ID_KEY extra.
 */
package com.welnelin.cubamessengerapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationManagerCompat;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;

import app.contacts.ConfigDao;
import app.contacts.ContactDao;
import app.contacts.MessageDao;

import app.databinding.ChatActivityBinding;
import app.databinding.ChatFooterBinding;
import app.databinding.ContactHeaderBinding;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.AudioHelper;
import app.media.ChatMessageBinder;
import app.media.CommonUtils;
import app.media.ContactNavigator;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.EmojiUtils;
import app.media.FileUtils;
import app.media.ImageCompressor;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import app.media.MediaSaver;
import app.media.MessageImporter;
import app.media.PermissionUtils;
import app.media.PhoneUtils;
import app.media.PhoneUtils;
import app.media.ScrollUtils;
import app.media.StoragePaths;
import app.media.TimeFormatter;
import app.media.ZipUtils;

import app.model.Contact;
import app.model.ContactHelper;
import app.model.Message;
import app.model.PhoneParts;

import network.ApiRequestTask;

import java.io.File;
import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Fields such as user, dbManager, preferences, appHelper and ready are inherited from
 * BaseActivity. Nearly every path here reads user and contact, so both must be set before onResume
 * runs. Request codes 1001 to 1014 tie the launch sites in this class to the branches of
 * onActivityResult and onRequestPermissionsResult; a new launch needs a matching branch there.
 */
public class ChatActivity extends BaseActivity {

    static final String TAG = "CMAPP_" + ChatActivity.class.getSimpleName();

    ChatActivityBinding binding;

    /**
     * Created only by updateFooter, and only when the user is supported and the contact is not
     * blocked. In every other case it is not replaced, so setupFooterInput checks it before
     * touching the input box. sendTextMessage is reached only from the send button inside this
     * footer.
     */
    FooterView footerView;

    // repositories for database access
    public MessageDao messageRepository;
    /**
     * Both DAOs are scoped to user.accountId. They are created on the first onResume, and also in
     * onCreate when state is being restored, so code that runs before those points sees null.
     */
    public ContactDao contactRepository;

    LayoutInflater inflater;

    // scroll related vars
    int keyboardHeight = 0;
    /**
     * Height of the navigation bar. It is subtracted from the gap below the visible frame so that
     * only the keyboard counts toward keypadHeight.
     */
    int systemBarHeight = 0;
    /**
     * Keypad height from the previous layout pass. The difference from the current pass tells
     * whether the keyboard just opened or just closed.
     */
    int previousKeyboardHeight = 0;
    /**
     * True while the measured keypad gap is above 180 px. While it is true, tapping a message row
     * only hides the keyboard instead of opening the message menu.
     */
    boolean boardOpen = false;
    /**
     * Set true by a drag on the scroll view and by refreshMessages and sendMessage. Input clicks
     * and focus set it false. While it is false, ScrollChangedListener pulls the view back to the
     * bottom for ready users.
     */
    boolean userScrolling = false;
    /**
     * Scroll offset of interest. saveScrollPosition copies it into scrollPositions, and
     * loadMessages reads it back from there on the next load.
     */
    int savedScrollY = 0;

    // row kept in place while older messages are inserted above it, and its top before the insert
    View anchorView;
    int anchorOffset = 0;

    // text of the input box, cleared when older messages are shown
    String inputText = "";

    // date related vars
    String lastDateShown = "";
    /**
     * Label of the topmost date separator. Top inserts compare against it to decide whether a new
     * separator is needed above, and lastDateShown plays the same role for rows appended at the
     * bottom.
     */
    String lastDateShownTop = "";
    /**
     * It is also the anchor for the history request in loadMessages and for getMessagesPage in
     * syncResponseListener.
     */
    long oldestTS = 0;  // timestamp of the oldest message shown

    // pass information between activities
    public Contact contact;

    // only used for restoring state
    File photoFile;

    // related to Message Options menu
    View messageTableRow = null;

    // Load More contact messages
    int moreCount = 0;

    // limit SMS messages
    int max_msg = 160;
    /**
     * Both are read from config in onResume when user.ready is true. max_msg keeps 160 when
     * PREF_MESSAGE_LENGTH is absent, and page_size falls back to 0.
     */
    int page_size = 0;

    // Specifies the instance of the listener that will handle scroll events
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    /**
     * A new dialog is created on each showPhotoSourceDialog call. openCamera, openGallery and
     * openVideoRecorder dismiss it on entry, so they expect it to exist already.
     */
    public Dialog photoSourceDialog;

    /**
     * Static, so it lives for the whole process and survives a recreated activity. Keys are
     * contact.id boxed as Long and values are Long offsets; 0 means scroll to the bottom.
     * messageDrafts, unlike this map, uses the id as a String key.
     */
    static Map scrollPositions = new HashMap<>();
    /**
     * Keyed by Long.toString(contact.id). onTextChanged rewrites the entry on every edit and
     * setupFooterInput reads it back, so a draft survives leaving and reopening the chat within
     * one process.
     */
    static Map messageDrafts = new HashMap<>();

    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity is started. openGallery launches it on API 30 and above.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;

    ScrollView chatScrollView;

    /**
     * Batch state shared by sendImages and SendPhotosTask. totalImages counts only image items,
     * failedCount counts compression failures, and sendCancelled stops the remaining items from
     * being sent.
     */
    int totalImages;
    int failedCount = 0;
    boolean sendCancelled = false;

    /**
     * Queue of items still to process. It holds source paths, plus an optional last entry with the
     * prefix "TEXT:" that carries the caption. Items are taken from index 0, one per finished
     * task.
     */
    List pendingItems;

    @Override
    void initViews() {
        // The Contact is read from the "contact" Serializable extra. finish() only asks for the
        // activity to close, so this method returns normally in both branches.
        super.initViews();

        // get the contact from MainActivity
        Contact c;
        Intent intent = getIntent();

        if (intent.hasExtra("contact")) {
            c = (Contact) intent.getSerializableExtra("contact");
            contact = c;
        } else {
            // no contact ?
            finish();
        }
    }

    /**
     * Wires the input box and the four footer icons. The send icon calls sendTextMessage, photo
     * opens the source dialog, audio opens AudioActivity once RECORD_AUDIO is granted, and file
     * opens the system chooser. It does nothing unless a footer exists, the user is supported in
     * config and the contact is not blocked. updateFooter calls it right after creating a
     * FooterView, and onSessionReset calls it too.
     */
    void setupFooterInput() {
        AppLogger.log(TAG, "updateFooter");

        if (footerView != null && footerView.binding != null) {
            if (user.isSupported(dbManager.config)) {
                AppLogger.log(TAG, "YESSSSSSS");
                if (!contact.blocked) {
                    // create a message on the EditText and send button at send text messages
                    final EditText inputView = footerView.binding.editMessageText;
                    // The box stays focusable, but its focus is cleared so the keyboard does not
                    // open when the chat appears. It opens on a tap or a focus change through the
                    // two listeners below.
                    inputView.setFocusable(true);
                    inputView.clearFocus();

                    // copy context for handler code
                    final ChatActivity ctx = this;
                    final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Using OnClickListener because the Footer is on layout not on Scrollview
                    inputView.setOnClickListener(v -> {
                        // The footer sits outside the ScrollView, so a click listener is used
                        // here. Resetting userScrolling lets ScrollChangedListener keep the list
                        // pinned to the bottom while the user types.
                        ctx.userScrolling = false;
                        if (inputManager != null) {
                            inputManager.showSoftInput(footerView.binding.editMessageText, 0);
                        }
                    });

                    inputView.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            ctx.userScrolling = false;
                            if (inputManager != null) {
                                inputManager.showSoftInput(footerView.binding.editMessageText, 0);
                            }
                        }
                    });

                    inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    // restore draft text
                    String draft = (String) messageDrafts.get(Long.toString(contact.id));
                    // EmojiUtils.toSpannable turns the saved text back into the spannable form the
                    // box shows. An empty or missing draft leaves the box empty.
                    if (draft != null && !draft.isEmpty()) {
                        inputView.setText(EmojiUtils.toSpannable(getApplicationContext(), draft));
                    }

                    // attach listener for detect writing and photos actions
                    inputView.addTextChangedListener(new TextWatcher() {

                        // modified when the field changes
                        private final ArrayList<ImageSpan> imageSpans = new ArrayList<>();

                        // Deleting one character inside an emoji should remove the whole emoji.
                        // This method collects every ImageSpan touched by a deletion before the
                        // edit is applied, while the span bounds are still valid.
                        @Override
                        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                            // count > 0 with after < count means characters were removed, either a
                            // pure delete or a replacement with a shorter text. For example,
                            // backspace at position 4 arrives as start 4, count 1, after 0.
                            if (count > 0 && after < count) {
                                // text was deleted
                                final int end = start + count;
                                final Spanned spannable = footerView.binding.editMessageText.getEditableText();
                                // The spans are read from the box's editable before the change.
                                // Spans that only touch the range at its edges are filtered out by
                                // the overlap test below.
                                final ImageSpan[] list = spannable.getSpans(start, end, ImageSpan.class);
                                for (final ImageSpan span : list) {
                                    // Get only the spans that are inside or cross the change bounds
                                    final int spanStart = spannable.getSpanStart(span);
                                    final int spanEnd = spannable.getSpanEnd(span);
                                    // Half-open overlap test. A span over [3,7) and a deletion
                                    // over [6,7) overlap because 3 < 7 and 7 > 6. A span over
                                    // [7,9) fails the test because 9 > 6 holds but 7 < 7 does not.
                                    if (spanStart < end && spanEnd > start) {
                                        // Add to the list of spans to be deleted
                                        imageSpans.add(span);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onTextChanged(final CharSequence s, final int start, final int before,
                                                  final int count) {
                            // Empty text clears the draft and brings back the attachment icons;
                            // any text stores the draft and shows the send button instead. When
                            // storage is unmounted, an empty box falls into the else branch, which
                            // stores "" and shows send. sendTextMessage ignores empty text in that
                            // case.
                            if (s.length() == 0 && FileUtils.isExternalStorageMounted()) {
                                // restore draft
                                messageDrafts.put(Long.toString(contact.id), "");

                                // restore default icons visibility
                                footerView.binding.imageMessageSendPhoto.setVisibility(View.VISIBLE);
                                footerView.binding.imageMessageSendAudio.setVisibility(View.VISIBLE);
                                footerView.binding.imageMessageSendFile.setVisibility(View.VISIBLE);
                                footerView.binding.imageButtonSend.setVisibility(View.GONE);

                            } else {
                                // save draft text
                                messageDrafts.put(Long.toString(contact.id), s.toString());

                                // hide not needed icons
                                footerView.binding.imageMessageSendPhoto.setVisibility(View.GONE);
                                footerView.binding.imageMessageSendAudio.setVisibility(View.GONE);
                                footerView.binding.imageMessageSendFile.setVisibility(View.GONE);
                                footerView.binding.imageButtonSend.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                            // Each queued span is detached first and then its text is deleted. A
                            // span that is no longer in the text returns -1 for both its start and
                            // its end, so the equality check skips the delete.
                            final Editable text = footerView.binding.editMessageText.getEditableText();
                            for (final ImageSpan span : imageSpans) {
                                // Find the start and end points of the span
                                final int spanStart = text.getSpanStart(span);
                                final int spanEnd = text.getSpanEnd(span);

                                // Remove from the spannable but not the text
                                text.removeSpan(span);

                                // Delete the text assuming the span wasn't already removed
                                if (spanStart != spanEnd) {
                                    text.delete(spanStart, spanEnd);
                                }
                            }
                            // Clearing the list keeps spans from this edit from being deleted
                            // again on the next change.
                            imageSpans.clear();
                        }
                    });

                    // update footer icons
                    if (FileUtils.isExternalStorageMounted()) {
                        footerView.binding.imageMessageSendPhoto.setVisibility(View.VISIBLE);
                        footerView.binding.imageMessageSendAudio.setVisibility(View.VISIBLE);
                        footerView.binding.imageMessageSendFile.setVisibility(View.VISIBLE);
                    } else {
                        footerView.binding.imageMessageSendPhoto.setVisibility(View.GONE);
                        footerView.binding.imageMessageSendAudio.setVisibility(View.GONE);
                        footerView.binding.imageMessageSendFile.setVisibility(View.GONE);
                    }

                    // listener for send text messages
                    footerView.binding.imageButtonSend.setOnClickListener(v -> sendTextMessage());

                    // listener for send photo messages
                    footerView.binding.imageMessageSendPhoto.setOnClickListener(v -> showPhotoSourceDialog());

                    // listener for send audio messages
                    footerView.binding.imageMessageSendAudio.setOnClickListener(v -> {
                        // take audio from device microphone
                        if (PermissionUtils.hasPermission(ctx, Manifest.permission.RECORD_AUDIO))
                            openAudioRecorder();
                        else {
                            // no perm ask for it
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle(R.string.Permissions_AUDIO_TITLE);

                            // Request code 1007 returns through onRequestPermissionsResult, which
                            // opens the recorder when the permission is granted and shows an alert
                            // otherwise.
                            alert.setPositiveButton(R.string.Accept, (dialog, whichButton) ->
                                    PermissionUtils.requestPermission(ctx, Manifest.permission.RECORD_AUDIO, 1007));

                            alert.setNegativeButton(R.string.NotNow, null);
                            alert.setMessage(R.string.Permissions_AUDIO_MESSAGE);
                            alert.create().show();
                        }
                    });

                    // listener for send files messages
                    footerView.binding.imageMessageSendFile.setOnClickListener(v -> pickFile());
                }
            }
        }
    }

    @Override
    void onSessionReset() {
        super.onSessionReset();
        // Rebuilds the footer wiring and the contact header, the chat background, column
        // stretching and the drag listener. onResume's first run calls it, and so does the contact
        // form result (1002), so it must work with a contact object that has been replaced.
        setupFooterInput();

        // header
        ContactHeaderBinding headerBinding = binding.headerToolbar.contentHeader;

        // avatar
        ContactHelper.ensureAvatarColor(contactRepository, contact);

        // ContactHelper.ensureAvatarColor runs first, so the avatar is drawn with whatever colour
        // it settles on. The repository is passed along with the contact.
        ChatMessageBinder.bindContactAvatar(
                headerBinding.textContactInitial, getApplicationContext(), contact, user.accountId
        );

        // contact name
        headerBinding.textContactName.setText(contact.name);

        // phone text
        String phoneFormat = PhoneUtils.formatInternational(contact.phone);
        headerBinding.textContactPhone.setText(phoneFormat);

        // country flag
        int flagResource = PhoneUtils.getFlagResId(getApplicationContext(), contact.phone);
        headerBinding.countryFlag.setImageResource(flagResource);

        // background
        chatScrollView.setBackgroundResource(R.drawable.backrepeat);

        // chat table
        binding.contentChat.chatsList.setColumnStretchable(0, true);

        // touch scroll to hide KB
        final ChatActivity ctx = this;
        // ACTION_MOVE marks the user as scrolling, which stops ScrollChangedListener from snapping
        // back to the bottom. Returning false leaves the touch to the ScrollView itself.
        chatScrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ctx.userScrolling = true;
            }
            return false;
        });

        // For inCuba users the header offers only "request recharge". Other users keep
        // call and recharge, and the request icon is hidden.
        if (user.inCuba) {
            headerBinding.callIcon.setVisibility(View.GONE);
            headerBinding.rechargeIcon.setVisibility(View.GONE);
            headerBinding.requestRechargeIcon.setVisibility(View.VISIBLE);
        } else {
            headerBinding.requestRechargeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the contact and the camera target path. The camera app can run while this activity
        // is destroyed, and the 1004 branch of onActivityResult needs photoFile to find the
        // captured image. An empty string stands for no file, and onCreate rebuilds photoFile only
        // from a non-empty path.
        AppLogger.log(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // store contact, needed when came from image picker
        outState.putSerializable("stateContact", contact);

        if (photoFile != null)
            outState.putSerializable("statePhotoFile", photoFile.getAbsolutePath());
        else
            outState.putSerializable("statePhotoFile", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // cancelNotification below reads contact.id, so contact must already be set when this
        // method reaches that call.
        inflater = LayoutInflater.from(getApplicationContext());

        // smiley tables used by toSpannable, filled once per process
        if (EmojiUtils.emojiTexts.isEmpty()) {
            // The smiley tables are filled only when emojiTexts is empty. Later chats in the same
            // process reuse the tables already loaded.
            EmojiUtils.initSmileys(getApplicationContext());
        }

        if (user == null) {
            finish();
        }

        if (savedInstanceState != null) {
            // On restore, the DAOs, the contact and the camera file come back before the layout is
            // built. The layout itself is inflated fresh in both cases.
            AppLogger.log(TAG, "Restoring savedInstanceState");

            // restore repositories if needed
            messageRepository = new MessageDao(getApplicationContext(), user.accountId);
            contactRepository = new ContactDao(getApplicationContext(), user.accountId);

            // restore contact
            contact = (Contact) savedInstanceState.getSerializable("stateContact");

            // restore photo filename
            String file = savedInstanceState.getString("statePhotoFile");
            if (file != null && !file.isEmpty())
                photoFile = new File(file);
        }

        // setup bindings
        binding = ChatActivityBinding.inflate(getLayoutInflater());

        // and set it as the main layout
        View parent = binding.getRoot();
        setContentView(parent);

        // the chat menu shows in the header's toolbar; the contact header stands in for the title
        setupToolbar(binding.headerToolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        chatScrollView = binding.contentChat.contentScroll;

        // cancel messages notifications
        cancelNotification();

        // Register the photo picker callback
        pickMultipleMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(10), uris -> {
            // Callback is invoked after the user selects media items or closes the
            // photo picker.
            if (!uris.isEmpty()) {
                // The picker allows up to 10 images. Each content URI is passed as a string to
                // sendImages with an empty caption, and an empty list means the user closed the
                // picker.
                String[] paths = new String[uris.size()];
                for (int i = 0; i < uris.size(); i++) {
                    paths[i] = uris.get(i).toString();
                }
                sendImages(paths, "");
            }
        });
    }

    private void setKeyboardHeight(int height) {
        // Only heights above 180 px are kept. Small gaps measured while the keyboard is closed
        // therefore never overwrite the last real keyboard height.
        if (height > 180) {
            keyboardHeight = height;
        }
    }

    private void registerLayoutListener() {
        // The listener runs on every global layout of the content root. The keypad height is root
        // view height minus visible frame bottom minus the navigation bar; for example, root 2000,
        // visible bottom 1200 and bar 100 give 700.
        systemBarHeight = DeviceUtils.getNavigationBarHeight(this);
        binding.contentChat.contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    AppLogger.log(TAG, "layoutActivityMain.getViewTreeObserver().addOnGlobalLayoutListener");
                    Rect r = new Rect();
                    binding.contentChat.contentRoot.getWindowVisibleDisplayFrame(r);
                    int screenHeight = binding.contentChat.contentRoot.getRootView().getHeight();

                    //r.bottom is the position above soft keypad or device button.
                    //if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom - systemBarHeight;

                    if (keypadHeight - previousKeyboardHeight > 0) {
                        // keyboard is shown
                        savedScrollY = ScrollUtils.scrollBy(binding.contentChat.contentScroll, keypadHeight);
                    } else if (keypadHeight - previousKeyboardHeight > 0) {
                        // keyboard hided
                        if (savedScrollY > 0) {
                            ScrollUtils.scrollTo(binding.contentChat.contentScroll, savedScrollY);
                        }
                    }

                    // When the keypad shrank and the table has content, the scroll offset is moved
                    // back by the old keypad height. Example: maximum scroll 3000, scrollY 1000,
                    // old height 700. Then 1000 + 700 < 3000, so savedScrollY becomes 1000 - 700 =
                    // 300, is stored, and the view scrolls there.
                    if (previousKeyboardHeight - keypadHeight > 0
                            && binding.contentChat.contentScroll.getChildCount() > 0) {
                        // keyboard hided
                        // if the scroll is not at the bottom, scroll back by the keyboard height
                        if (binding.contentChat.contentScroll.getScrollY() + previousKeyboardHeight < binding.contentChat.contentScroll.getChildAt(0).getHeight() - binding.contentChat.contentScroll.getHeight()) {
                            if (binding.contentChat.contentScroll.getScrollY() - previousKeyboardHeight > 0) {
                                savedScrollY = binding.contentChat.contentScroll.getScrollY() - previousKeyboardHeight;
                                saveScrollPosition();
                                ScrollUtils.scrollTo(binding.contentChat.contentScroll, savedScrollY);
                            }
                        } else {
                            // Near the bottom, the old keyboard height is subtracted from the
                            // saved offset instead of from the current scrollY. The result is
                            // stored and applied even when it is negative.
                            savedScrollY = savedScrollY - previousKeyboardHeight;
                            saveScrollPosition();
                            ScrollUtils.scrollTo(binding.contentChat.contentScroll, savedScrollY);
                        }
                    }
                    // Stored before the open/closed check, so the next layout pass compares
                    // against this pass's measurement.
                    previousKeyboardHeight = keypadHeight;

                    // A gap above 180 px counts as an open keyboard and also updates
                    // keyboardHeight through setKeyboardHeight. Anything smaller counts as closed.
                    if (keypadHeight > 180) {
                        // keyboard is shown
                        boardOpen = true;
                        setKeyboardHeight(keypadHeight);
                    } else {
                        // keyboard hided
                        boardOpen = false;
                    }
                });
    }

    void updateFooter() {
        AppLogger.log(TAG, "setFooterView");

        // Clears the container and inflates one of three footers: a verify prompt for unsupported
        // users, a blocked notice for blocked contacts, or the input footer. The first onResume
        // and the contact form result both call it, so blocking or unblocking takes effect there.
        binding.contentChat.footerLayout.removeAllViews();
        if (user.isSupported(dbManager.config)) {

            // blocked contact ?
            if (contact.blocked) {
                inflater.inflate(R.layout.content_chats_list_footer_blocked, binding.contentChat.footerLayout);

            } else {

                AppLogger.log(TAG, "layoutInflater.inflate ON setFooterView");
                footerView = new FooterView(binding.contentChat.footerLayout);
                setupFooterInput();

            }
        } else {
            inflater.inflate(R.layout.content_chats_list_footer_verify, binding.contentChat.footerLayout);
        }
    }

    /**
     * Fills the empty table from storage, restores the scroll offset just before the first draw,
     * and asks the server for older history when storage holds less than a page. A selected
     * contact that is not saved yet returns at once, before the scroll listener below is
     * registered.
     */
    void loadMessages() {
        // contact not saved yet
        if (contact.selected) return;

        // reset state in memory
        if (messageRepository.countUnreadByContact(contact.id) > 0) {
            ChatActivity.scrollPositions.put(contact.id, 0L);
        }

        // load chat messages
        List messages = messageRepository.getMessages(contact);
        if (!messages.isEmpty()) {
            // Both labels are cleared so the first inserted message always gets a separator.
            lastDateShownTop = "";
            lastDateShown = "";

            Iterator i = messages.iterator();
            while (i.hasNext()) {
                // Each message is inserted at the top, so the repository list must be newest first
                // for the table to read oldest to newest from top to bottom. The last message
                // inserted also sets oldestTS.
                Message msg = (Message) i.next();
                addMessageView(msg, true);
            }

            // scroll to bottom and restore scroll position
            final ViewTreeObserver observer = chatScrollView.getViewTreeObserver();
            observer.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so it runs once, after the new rows are
                            // measured. That is why the offset is applied here rather than right
                            // after the rows are added.
                            chatScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (!scrollPositions.containsKey(contact.id) || scrollPositions.get(contact.id) == null) {
                                ScrollUtils.scrollToBottom(chatScrollView);
                            } else {
                                if (scrollPositions != null) {
                                    Long scroll = (Long) scrollPositions.get(contact.id);
                                    if (scroll != null) {
                                        savedScrollY = scroll.intValue();
                                    }
                                }

                                if (savedScrollY > 0) {
                                    ScrollUtils.scrollTo(chatScrollView, savedScrollY);
                                    int contentHeight = chatScrollView.getChildAt(0).getHeight();
                                    int viewportHeight = chatScrollView.getHeight();
                                    // Two viewports count as close enough to the bottom. Example:
                                    // content 5000, viewport 1000, saved offset 3500. Then 5000 -
                                    // 3500 = 1500 <= 2000, so the scroll-down button hides.
                                    boolean isAtBottom = (contentHeight - savedScrollY <= (viewportHeight * 2));
                                    if (!isAtBottom) {
                                        binding.contentChat.floatingActionScrollDown.show();
                                    } else {
                                        binding.contentChat.floatingActionScrollDown.hide();
                                    }
                                } else {
                                    // A stored offset of 0 or less is normalised to 0 and the view
                                    // goes to the bottom.
                                    scrollPositions.put(contact.id, 0L);
                                    ScrollUtils.scrollToBottom(chatScrollView);
                                }
                            }

                            return false;
                        }
                    });
        }

        // load then more messages from server ?
        if (user.ready && (messages.isEmpty() || messages.size() < AppConfig.MESSAGES_PAGE_SIZE)) {
            // load more messages
            long ms = System.currentTimeMillis();
            // With no local messages the history request is anchored at now, otherwise at the
            // oldest message shown.
            if (!messages.isEmpty()) {
                // The history request is anchored at the oldest message shown. With no local
                // messages it stays anchored at the current time.
                ms = oldestTS;
            }
            AppLogger.log(TAG, "Load more messages, ms: " + messages.size());
            // The server is asked for older history only when the user is ready, the local store
            // returned fewer than MESSAGES_PAGE_SIZE messages, contact.loadMore is set and the
            // network is up. With a full local page, the load-more row is added instead.
            // syncResponseListener clears loadMore once the server reports FINAL_KEY.
            if (contact.loadMore && ApiClient.isNetworkAvailable(getApplicationContext())) {
                HashMap<String, String> values = new HashMap<>();
                values.put(AppConfig.FN_KEY, AppConfig.HISTORIC_MESSAGES_KEY);
                values.put(AppConfig.KEY_USER_EMAIL, user.email);
                values.put(AppConfig.KEY_PASSWORD, user.authToken);

                // serverId of the contact on the server
                long serverId = contactRepository.getServerId(contact.id);
                // The server identifies the contact by its server id, which is looked up from the
                // local id.
                values.put(AppConfig.CONTACT_ID_KEY, Long.toString(serverId));

                // Locale.US keeps the digits in ASCII whatever the device language is.
                // SimpleDateFormat uses the device time zone, so the server receives local
                // wall-clock time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String dateStr = sdf.format(ms);

                values.put(AppConfig.KEY_DATE, dateStr);

                // request older messages
                ApiRequestTask task = new ApiRequestTask(String.format(AppConfig.API_URL_FORMAT, ""), values, syncResponseListener);
                // The function to run travels in FN_KEY, and the URL is API_URL_FORMAT filled with
                // an empty string. The reply is handled by syncResponseListener.
                task.runAsync();
            }
        } else {

            // add load more button
            addLoadMoreRow();

        }

        // Specify what action should be taken when the ScrollView's scroll position changes.
        onScrollChangedListener = new ScrollChangedListener();

        // Register the onScrollChangedListener
        chatScrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    final void removeMoreRow() {
        // Only available, ready users have the row, matching addLoadMoreRow. It is found by the
        // R.id.layoutContentChatMoreRow id.
        if (this.isUserAvailable() && user.ready) {
            TableRow oldLoadMoreBtn = binding.contentChat.chatsList.findViewById(R.id.layoutContentChatMoreRow);

            if (oldLoadMoreBtn != null) {
                binding.contentChat.chatsList.removeView(oldLoadMoreBtn);
            }
        }
    }

    final void removeMessageRow(Message message) {
        // addMessageView sets each row's view id to the message's local id cast to int, which lets
        // the row be found here.
        TableRow messageTableRow = findViewById((int) message.id);

        ViewGroup table = binding.contentChat.chatsList;
        if (table != null && messageTableRow != null) {

            // The separator above the row is removed only when no other message of that day
            // follows. That is the case when the next row is another separator or when no next row
            // exists.
            int index = table.indexOfChild(messageTableRow);

            // For the first row, index - 1 is -1. ViewGroup.getChildAt returns null for an
            // out-of-range index, and the null check then skips separator handling.
            View dateRow = table.getChildAt(index - 1);

            if (dateRow != null && dateRow.getId() == R.id.layoutContentChatDateRow) {
                View nextRow = table.getChildAt(index + 1);
                if (nextRow == null || nextRow.getId() == R.id.layoutContentChatDateRow) {
                    table.removeView(dateRow);
                    if (nextRow == null) {
                        lastDateShownTop = "";
                    }
                    if ((index - 1) == 0) {
                        lastDateShown = "";
                    }
                }
            }

            table.removeView(messageTableRow);
        }
    }

    /**
     * Inflates one balloon for a message and inserts it at the top (history, addToTOP) or appends
     * it at the bottom (new messages). A new date separator is added when the label differs from
     * the one at that end. Top inserts place the separator at index 0 and the message at index 1,
     * so a newest-first list builds in order. A (newest), then B (same day), then C (older day)
     * gives: sepC, C, sep, B, A.
     */
    public void addMessageView(Message message, boolean addToTOP) {

        // message date
        String timeText = TimeFormatter.formatRelativeTime(message.date, false);

        // The first top insert also seeds lastDateShown. Later bottom appends from the same day
        // then do not repeat the separator.
        if (addToTOP && this.lastDateShown.isEmpty()) {
            this.lastDateShown = timeText;
        }

        // Every top insert overwrites oldestTS, so it ends up holding the date of the last message
        // inserted at the top.
        if (addToTOP) {
            this.oldestTS = message.date;
        }

        // show date if needed
        if ((addToTOP && !timeText.equals(this.lastDateShownTop)) || (!addToTOP && !timeText.equals(this.lastDateShown))) {
            // table row for date
            View tableRow;

            // The label at the end being extended is updated before the separator row is built.
            if (addToTOP) {
                this.lastDateShownTop = timeText;
            } else {
                this.lastDateShown = timeText;
            }

            tableRow = inflater.inflate(R.layout.content_chats_list_date, binding.contentChat.chatsList, false);

            TextView dateText = tableRow.findViewById(R.id.textChatDate);
            dateText.setText(timeText);

            if (addToTOP) {
                binding.contentChat.chatsList.addView(tableRow, 0);
            } else {
                binding.contentChat.chatsList.addView(tableRow);
            }
        }

        // inflate a balloon
        int layout = message.received ? R.layout.content_chats_balloon_receive : R.layout.content_chats_balloon_send;

        View tableRow = inflater.inflate(layout, binding.contentChat.chatsList, false);
        // The local id doubles as the view id. removeMessageRow, updateMessageStatus,
        // handleDownloadedMessage and the status callbacks find the row through it.
        tableRow.setId((int) message.id);

        TextView textView = tableRow.findViewById(R.id.textMessageText);

        // bind data to the view
        if (message.isAudio() && !message.mediaPath.isEmpty()) {
            // Each media type has three states, decided by mediaPath. A PENDING_*_KEY marker shows
            // a placeholder icon with the message as the view's tag. A local file path hands the
            // row to the ChatMessageBinder method for that type. Anything else uses the pending
            // binder, unless fileUrl is empty, in which case the method returns before this row is
            // added.
            if (message.mediaPath.equals(AppConfig.PENDING_AUDIO_KEY)) {
                // pending audio to upload
                textView.setVisibility(View.GONE);

                ImageView imageView = tableRow.findViewById(R.id.imageMessagePhoto);
                imageView.setImageResource(R.mipmap.pending_audio);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(message);

            } else {
                if (FileUtils.isFilePath(message.mediaPath)) {
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindAudioPlayer(this, tableRow, message);
                } else {
                    if (message.fileUrl.isEmpty()) return;
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindPendingAudio(this, tableRow, message);
                }
            }
        } else if (message.isImage() && !message.mediaPath.isEmpty()) {
            if (message.mediaPath.equals(AppConfig.PENDING_IMAGE_KEY)) {
                // pending image to upload
                textView.setVisibility(View.GONE);

                ImageView imageView = tableRow.findViewById(R.id.imageMessagePhoto);
                imageView.setImageResource(R.mipmap.pending_image);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(message);

            } else {
                if (FileUtils.isFilePath(message.mediaPath)) {
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindImageMessage(this, tableRow, message);
                } else {
                    if (message.fileUrl.isEmpty()) return;
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindPendingImage(this, tableRow, message);
                }
            }
        } else if (message.isVideo() && !message.mediaPath.isEmpty()) {
            if (message.mediaPath.equals(AppConfig.PENDING_VIDEO_KEY)) {
                // pending video to upload
                textView.setVisibility(View.GONE);

                ImageView imageView = tableRow.findViewById(R.id.imageMessagePhoto);
                imageView.setImageResource(R.mipmap.pending_video);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(message);

            } else {
                if (FileUtils.isFilePath(message.mediaPath)) {
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindVideoMessage(this, tableRow, message);
                } else {
                    if (message.fileUrl.isEmpty()) return;
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindPendingVideo(this, tableRow, message);
                }
            }
        } else if (message.isFile() && !message.mediaPath.isEmpty()) {
            if (message.mediaPath.equals(AppConfig.PENDING_FILE_KEY)) {
                // pending file to upload
                textView.setVisibility(View.GONE);

                ImageView imageView = tableRow.findViewById(R.id.imageMessagePhoto);
                imageView.setImageResource(R.mipmap.pending_file);
                imageView.setVisibility(View.VISIBLE);
                imageView.setTag(message);

            } else {
                if (FileUtils.isFilePath(message.mediaPath)) {
                    textView.setVisibility(View.GONE);

                    String ext = FileUtils.getFileExtension(message.mediaPath);
                    // FILE messages whose path ends in ".jpg" or ".jpeg" are shown as images. The
                    // comparison is exact, so other spellings of those extensions bind as plain
                    // files.
                    if (ext.equals(".jpg") || ext.equals(".jpeg")) {
                        ChatMessageBinder.bindImageMessage(this, tableRow, message);
                    } else {
                        ChatMessageBinder.bindFileMessage(this, tableRow, message);
                    }

                } else {
                    if (message.fileUrl.isEmpty()) return;
                    textView.setVisibility(View.GONE);
                    ChatMessageBinder.bindPendingFile(this, tableRow, message);
                }
            }

        } else if (message.text.isEmpty()) {

            // An empty text gets a fixed string resource as its balloon text.
            textView.setText(R.string.testMessage);

        } else if (!user.ready) {

            // Before the user is ready, text goes through bindTextMessage without phone or address
            // detection.
            bindTextMessage(tableRow, textView, message);

        } else {

            // hide outgoing call messages
            if (!message.received && message.text.startsWith(AppConfig.CALL_PREFIX)) {
                // Outgoing texts starting with CALL_PREFIX produce no row at all. Returning here
                // also skips the time, the status icon and the click listener.
                return;
            }

            // For users with reliable > 0, phone numbers and nauta addresses in the text get
            // clickable spans. Recharge requests skip this branch and go to bindTextMessage for
            // their icon.
            if (user.reliable > 0 && !message.text.startsWith(AppConfig.RECHARGE_REQUEST_PREFIX)) {
                SpannableString spannable = new SpannableString(EmojiUtils.toSpannable(getApplicationContext(), message.text));
                // Matches an optional + followed by 7 to 12 digits, e.g. "+12345678". A 14-digit
                // run gives one 12-digit match, and the 2 digits left over are too short to match.
                Pattern pattern = Pattern.compile("\\+?\\d{7,12}");
                Matcher matcher = pattern.matcher(message.text);

                while (matcher.find()) {
                    String phone = matcher.group(0);

                    // add tag to the matched phone
                    PhoneNumberSpan span = new PhoneNumberSpan(this, phone);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted
                    // at its edges. The second span only colours the same range with R.color.link.
                    spannable.setSpan(span, matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.link));
                    spannable.setSpan(foregroundSpan, matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // find nauta email addresses in the message
                Pattern patternEmail = Pattern.compile("[a-zA-Z0-9._%+-]+@nauta(?:\\.com)?\\.cu");
                // Matches local parts made of letters, digits and ._%+- followed by "@nauta.cu" or
                // "@nauta.com.cu". Each match gets a PhoneOptionsSpan plus the link colour.
                Matcher matcherEmail = patternEmail.matcher(message.text);

                while (matcherEmail.find()) {
                    String email = matcherEmail.group(0);

                    // add tag to the matched email address
                    PhoneOptionsSpan span = new PhoneOptionsSpan(this, email);
                    spannable.setSpan(span, matcherEmail.start(0), matcherEmail.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.link));
                    spannable.setSpan(foregroundSpan, matcherEmail.start(0), matcherEmail.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(spannable);
                // LinkMovementMethod passes taps on the text view to the clickable spans it
                // contains.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                bindTextMessage(tableRow, textView, message);
            }
        }

        // time
        String hourTimeStr = TimeFormatter.formatTimeOfDay(message.date);
        TextView hourTextView = tableRow.findViewById(R.id.textMessageHour);
        hourTextView.setText(hourTimeStr);

        // sending status icon, for outgoing messages
        if (!message.received) {
            // Only outgoing balloons have a status icon. Sent messages get the local or the normal
            // sent icon. Unsent ones keep the layout's icon unless the condition below switches it
            // to the error icon.
            ImageView statusView = tableRow.findViewById(R.id.imageMessageStatus);

            if (message.sent) {
                if (message.local) {
                    statusView.setImageResource(R.mipmap.message_sent_local_3);
                } else {
                    statusView.setImageResource(R.mipmap.message_sent_3);
                }
            } else {
                // Unsent outgoing messages show the error icon when flagged. For inCuba
                // users they also show it once older than 5 * 60 * 1000 = 300000 ms.
                if (message.error || (user.inCuba && TimeFormatter.elapsedBetween(message.date, System.currentTimeMillis()) > 5 * 60 * 1000)) {
                    statusView.setImageResource(R.mipmap.message_error_3);
                }
            }
        }

        // on message clicked
        final ChatActivity ctx = this;
        final View view = tableRow;
        // While the keyboard is open, a tap only closes it. Otherwise it opens the message menu
        // anchored on this row.
        tableRow.setOnClickListener(view1 -> {
            if (ctx.boardOpen) {
                ctx.userScrolling = false;
                DeviceUtils.hideKeyboard(ctx);
            } else {
                showMessageMenu(view, message);
            }
        });

        if (addToTOP) {
            binding.contentChat.chatsList.addView(tableRow, 1); // second row
        } else {
            binding.contentChat.chatsList.addView(tableRow);
        }
    }

    @Override
    void handleDownloadedMessage(Intent intent) {
        // A media download finished. If the message belongs to this chat and its row is on screen,
        // the row is rebound from the stored message so the file now shows. Missing extras read as
        // 0 and match nothing. TEXT messages and other types are left unchanged by the switch.
        long contactId = intent.getLongExtra("contactId", 0);
        long messageId = intent.getLongExtra("messageId", 0);

        AppLogger.log(TAG, "downloadedMessage, contactId: " + contactId + ", messageId: " + messageId);

        if (this.contact.id == contactId) {
            // downloaded for this contact chat

            // view where to set the updated status
            View tableRow = findViewById((int) messageId);
            if (tableRow != null) {
                // refresh element, download media file
                Message message = messageRepository.getMessageById(messageId);

                switch (message.type) {
                    case AUDIO:
                        ChatMessageBinder.bindAudioPlayer(this, tableRow, message);
                        break;

                    case IMAGE:
                        ChatMessageBinder.bindImageMessage(this, tableRow, message);
                        break;
                    case VIDEO:
                        ChatMessageBinder.bindVideoMessage(this, tableRow, message);
                        break;
                    case FILE:
                        String ext = FileUtils.getFileExtension(message.mediaPath);
                        if (ext.equals(".jpg") || ext.equals(".jpeg")) {
                            ChatMessageBinder.bindImageMessage(this, tableRow, message);
                        } else {
                            ChatMessageBinder.bindFileMessage(this, tableRow, message);
                        }

                        break;
                }
            }
        }
    }

    public void addLoadMoreRow() {
        // The row goes to index 0, above every message and separator, and only for ready users.
        // removeMoreRow finds it again by R.id.layoutContentChatMoreRow.
        if (user.ready) {
            View tableRow = inflater.inflate(R.layout.content_chats_list_more, binding.contentChat.chatsList, false);
            binding.contentChat.chatsList.addView(tableRow, 0);
        }
    }

    @Override
    void handleMessageSent(Intent intent) {
        // update status image; the sender puts the id under "messageId"
        long localId = intent.getLongExtra("messageId", 0);
        // A missing extra reads as 0, which markMessageSent ignores.
        markMessageSent(localId);
    }

    @Override
    public void handleNewMessages(Intent intent) {
        // refresh chat
        super.handleNewMessages(intent);
        // BaseActivity handles the broadcast first. Then this contact's unread messages are
        // appended at the bottom.
        refreshMessages();
    }

    public void showPhotoSourceDialog() {
        photoSourceDialog = new Dialog(this);

        photoSourceDialog.setContentView(R.layout.dialog_select_photo_source);
        photoSourceDialog.setCancelable(true);
        photoSourceDialog.setTitle(R.string.Confirmation);

        // change dialog width dynamically
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window attributes are copied and given MATCH_PARENT width. They are written back
        // after show() and after the buttons are wired, so the dialog spans the full width.
        Window window = photoSourceDialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
        }
        // This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        photoSourceDialog.show();

        // Listener for open camera button
        final ChatActivity ctx = this;
        Button choosePhoto = photoSourceDialog.findViewById(R.id.buttonOpenCamera);
        choosePhoto.setOnClickListener(v -> ctx.openCamera());

        // Listener for open gallery button
        Button openGallery = photoSourceDialog.findViewById(R.id.buttonOpenGallery);
        openGallery.setOnClickListener(v -> ctx.openGallery());

        // Listener for open video button
        Button openVideoRecorder = photoSourceDialog.findViewById(R.id.buttonOpenVideo);
        openVideoRecorder.setOnClickListener(v -> ctx.openVideoRecorder());

        if (window != null) {
            window.setAttributes(lp);
        }
    }

    public void openCamera() {
        photoSourceDialog.dismiss();

        // A new target path is chosen before the permission check, so the 1005 grant handler can
        // reuse it. The capture app writes to it through the URI from FileUtils.getFileUri and
        // reports back under 1004.
        photoFile = new File(StoragePaths.newPhotoPath(getApplicationContext(), contact.id));

        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getApplicationContext(), photoFile));
            startActivityForResult(cameraIntent, 1004);

        } else {
            // no perm ask for it

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.Permissions_PHOTO_TITLE);
            final ChatActivity ctx = this;
            alert.setPositiveButton(R.string.Accept, (dialog, whichButton) ->
                    PermissionUtils.requestPermission(ctx, Manifest.permission.CAMERA, 1005));

            alert.setNegativeButton(R.string.NotNow, null);

            alert.setMessage(R.string.Permissions_PHOTO_MESSAGE);
            alert.create().show();
        }
    }

    public void openGallery() {
        photoSourceDialog.dismiss();

        // use new picker on Android 11 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the system photo picker needs no storage permission. Results
            // arrive in the callback registered in onCreate.
            pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            // use legacy device picker
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Older devices use the "CM.ACTION_MULTIPLE_PICK" action once
                // READ_EXTERNAL_STORAGE is granted. The result under 1009 carries "images" and
                // "text" extras.
                Intent galleryImagesChooserIntent = new Intent("CM.ACTION_MULTIPLE_PICK");
                startActivityForResult(galleryImagesChooserIntent, 1009);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.Permissions_GALLERY_TITLE);
                final ChatActivity ctx = this;
                alert.setPositiveButton(R.string.Accept, (dialog, whichButton) ->
                        PermissionUtils.requestPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE, 1013));

                alert.setNegativeButton(R.string.NotNow, null);

                alert.setMessage(R.string.Permissions_GALLERY_MESSAGE);
                alert.create().show();
            }
        }
    }

    public void openAudioRecorder() {
        AppLogger.log(TAG, "openAudioRecorder for take audio");
        Intent intent = new Intent(this, AudioActivity.class);
        intent.putExtra(AudioActivity.EXTRA_CONTACT_ID, contact.id);
        // AudioActivity gets the contact id and returns the recording path in the "mAudioFile"
        // extra under 1011.
        startActivityForResult(intent, 1011);
    }

    public void openVideoRecorder() {
        photoSourceDialog.dismiss();

        // check permission
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA) &&
                PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)
        ) {

            // the device is available, open the recorder activity
            AppLogger.log(TAG, "Open for take video");
            // Recording video needs both CAMERA and RECORD_AUDIO. After a grant, the 1006 handler
            // calls this method again, and it checks both permissions once more.
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra(VideoActivity.contactIdExtra, contact.id);
            startActivityForResult(intent, 1012);
        } else {
            // ask for access
            String[] npermisions = new String[2];
            npermisions[0] = Manifest.permission.RECORD_AUDIO;
            npermisions[1] = Manifest.permission.CAMERA;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.Permissions_VIDEO_TITLE);
            final ChatActivity ctx = this;
            alert.setPositiveButton(R.string.Accept, (dialog, whichButton) ->
                    PermissionUtils.requestPermissions(ctx, npermisions, 1006));

            alert.setNegativeButton(R.string.NotNow, null);

            alert.setMessage(R.string.Permissions_VIDEO_MESSAGE);
            alert.create().show();
        }
    }

    void requestRecharge() {
        // confirm the recharge request
        String message = String.format(getResources().getString(R.string.RequestRechargeText), contact.name, contact.name);

        final ChatActivity ctx = this;
        // Two request kinds are offered. Mobile sends RECHARGE_REQUEST_SUFFIX, a newline and the
        // user's formatted number at once. Nauta first opens ConfirmInternetAccountActivity, and
        // onActivityResult sends the message under 1014. contact.name fills both placeholders of
        // the RequestRechargeText format.
        new AlertDialog.Builder(this)
                .setTitle(R.string.RequestRecharge)
                .setMessage(message)
                .setIcon(R.drawable.ic_dialog_info_cm)

                .setPositiveButton(R.string.RequestRechargeCell, (dialog, which) -> {
                    // mobile
                    Message message1 = new Message(ctx.contact, AppConfig.RECHARGE_REQUEST_SUFFIX + "\n" + ctx.user.getFormattedNumber());
                    message1.read = true;

                    // send pre-formatted message
                    ctx.sendMessage(message1, true);
                })
                .setNegativeButton(R.string.RequestRechargeNautaShort, (dialog, which) -> {
                    // ask for the internet identity
                    Intent intent = new Intent(ctx, ConfirmInternetAccountActivity.class);
                    startActivityForResult(intent, 1014);
                })
                .setNeutralButton(R.string.NotNow, null)

                .show();
    }

    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted. The chosen URI comes back under 1010, where it is copied,
        // zipped, checked for size and confirmed before sending.
        intent.setType("*/*");
        startActivityForResult(
                Intent.createChooser(intent, "Seleccionar archivo"), 1010);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code maps to the action that asked for the permission, and only the first grant
        // result is checked. Codes 1013, 1005 and 1006 return without calling super. 1007 and
        // unknown codes reach super.onRequestPermissionsResult.
        switch (requestCode) {
            case 1013: {
                // Normal file chooser
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // start old Android picker
                    Intent galleryImagesChooserIntent = new Intent("CM.ACTION_MULTIPLE_PICK");
                    startActivityForResult(galleryImagesChooserIntent, 1009);
                } else {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORGALLERY);
                }
                return;
            }
            case 1005: {
                // use native ACTION_IMAGE_CAPTURE
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // the device is available, open the camera
                    if (photoFile == null) {
                        // photoFile can be null after the activity was recreated without a saved
                        // path, so a new target is made here.
                        photoFile = new File(StoragePaths.newPhotoPath(getApplicationContext(), contact.id));
                    }
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getApplicationContext(), photoFile));
                    startActivityForResult(cameraIntent, 1004);
                } else {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORCAMERA);
                }
                return;
            }
            case 1006: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoRecorder();
                } else {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORCAMERAVIDEO);
                }
                return;
            }
            case 1007: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAudioRecorder();
                } else {
                    DialogUtils.showAlertResources(this, R.string.Permissions, R.string.Permissions_ERRORAUDIO);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void openCallDial(Contact contact, String phone) {
        Intent intent = new Intent(this, CallDialActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("phone", phone);
        // CallDialActivity receives the user and the phone. Returning from it under 1001 runs
        // refreshMessages.
        startActivityForResult(intent, 1001);
    }

    public void openRecharge(String phone, boolean isNauta) {
        Intent recharge = new Intent(this, WebViewActivity.class);

        // isNauta picks the WebView type and which extra carries the value: phone for
        // RECHARGE_PHONE, the nauta name for RECHARGE_NAUTA.
        if (!isNauta) {
            recharge.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_PHONE);
            recharge.putExtra(WebViewActivity.phoneExtra, phone);
        } else {
            recharge.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_NAUTA);
            recharge.putExtra(WebViewActivity.nautaExtra, phone);
        }

        startActivity(recharge);
    }

    @Override
    public void openRechargeNauta(View v) {
        Intent recharge = new Intent(this, WebViewActivity.class);
        recharge.putExtra(WebViewActivity.typeExtra, WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA);
        recharge.putExtra(WebViewActivity.contactExtra, contact);
        startActivity(recharge);
    }

    @Override
    public void onResume() {
        AppLogger.log(TAG, "onResume");
        super.onResume();

        // already initialized ? (per-instance flag; checkRunning is BaseActivity's sync flag)
        if (ready) {

            // refresh UI
            refreshMessages();

        } else {
            // On the first resume (ready false) the DAOs are created before updateFooter,
            // onSessionReset and loadMessages, which all use them.
            messageRepository = new MessageDao(getApplicationContext(), user.accountId);
            contactRepository = new ContactDao(getApplicationContext(), user.accountId);

            updateFooter();
            // The table is emptied before loading so the date labels and oldestTS start from a
            // clean table.
            binding.contentChat.chatsList.removeAllViews();

            onSessionReset();

            // load saved messages
            loadMessages();

            // attach layout listener to handle keyboard
            registerLayoutListener();

            // Setting ready makes later resumes take the cheap refreshMessages branch.
            ready = true;
        }

        if (user.ready) {
            // The config values are read on every resume, so a changed setting applies when the
            // user comes back to the chat.
            max_msg = dbManager.config.getInt(AppConfig.PREF_MESSAGE_LENGTH, max_msg);
            page_size = dbManager.config.getInt(AppConfig.SMS_TYPE, 0);
        }
    }

    @Override
    public void onPause() {
        AppLogger.log(TAG, "onPause");
        super.onPause();
    }

    public void saveScrollPosition() {
        if (scrollPositions != null) {
            Long scrollY = (Long) scrollPositions.get(contact.id);
            // savedScrollY is written unless the stored value is negative. A stored -1 therefore
            // stays, while a missing, null or non-negative entry is replaced.
            if (!scrollPositions.containsKey(contact.id) || scrollY == null || scrollY >= 0) {
                scrollPositions.put(contact.id, (long) savedScrollY);    // store current scroll position
            }
        }
    }

    public void refreshMessages() {
        AppLogger.log(TAG, "updateContactChat for contactId " + contact.id);

        // cancel notifications for the current contact
        cancelNotification();

        // Unread messages are appended at the bottom. Setting userScrolling true stops
        // ScrollChangedListener from re-pinning, since the scroll to the bottom is done here
        // directly.
        List unreadMessages = messageRepository.getUnreadMessages(contact);
        if (!unreadMessages.isEmpty()) {

            Iterator i = unreadMessages.iterator();
            while (i.hasNext()) {
                Message msg = (Message) i.next();
                addMessageView(msg, false);
            }

            // scroll to bottom
            userScrolling = true;
            ScrollUtils.scrollToBottom(chatScrollView);
        }
    }

    /**
     * Starts a sequential batch. All paths are queued, plus an optional "TEXT:" caption at the
     * end, and a SendPhotosTask runs for the first item; each finished task starts the next.
     * Example: 3 images and a caption queue four items with totalImages 3. The images run as
     * numbers 1, 2 and 3, and the caption as number 4.
     */
    public void sendImages(String[] images, String text) {
        totalImages = images.length;
        failedCount = 0;
        sendCancelled = false;
        pendingItems = new ArrayList<>();

        Iterator<String> i = Arrays.asList(images).iterator();
        while (i.hasNext()) {
            pendingItems.add(i.next());
        }

        if (text != null && !text.isEmpty()) {
            pendingItems.add("TEXT:" + text);
        }

        final ChatActivity ctx = this;

        // setup action
        appHelper.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
                new DialogInterface.OnClickListener() {
                    // Cancel sets sendCancelled and empties the queue. The running task still
                    // finishes, and its result handler then deletes its compressed copy instead of
                    // sending it. A new LoadingDialog replaces the dismissed one for later use.
                    public void onClick(DialogInterface dialog, int which) {
                        // close previous dialog
                        ctx.appHelper.dismissSafely();

                        // create a new dialog
                        ctx.appHelper = new LoadingDialog(ctx);

                        // and send cancel action
                        ctx.sendCancelled = true;
                        ctx.pendingItems = new ArrayList();
                    }
                });

        String message = "Enviando foto 1" + " de " + totalImages + "...";
        appHelper.showWithMessage(message);

        // The first target path is created here. Later ones are created in handleUploadResult, one
        // per item.
        String toFilePath = StoragePaths.newPhotoPath(getApplicationContext(), ctx.contact.id);
        String path = (String) pendingItems.get(0);
        pendingItems.remove(0);

        AppLogger.log(TAG, "SEND IMAGE: " + path);

        // Task parameters: the source path, the target path for the compressed copy, and the
        // 1-based item number.
        String[] params = new String[3];
        params[0] = path;
        params[1] = toFilePath;
        params[2] = String.valueOf(1);

        // execute the background task of resizing and uploading
        SendPhotosTask sendTask = new SendPhotosTask();
        sendTask.execute(params);
    }

    public void sendTextMessage() {
        final EditText inputView = footerView.binding.editMessageText;
        String text = inputView.getText().toString();
        // The draft is cleared before sending. setText("") then triggers onTextChanged, which
        // shows the attachment icons again.
        if (!text.isEmpty()) {
            // clear previous draft
            messageDrafts.put(Long.toString(contact.id), "");

            final Message message1 = new Message(contact, text);
            message1.read = true;

            // send message to the server and store locally
            sendMessage(message1, true);

            // clear edit box and reset footer icons
            footerView.binding.editMessageText.setText("");
        }
    }

    public void resendMessage(long messageId) {
        // load the message to resend
        Message message1 = messageRepository.getMessageById(messageId);

        // resend message to the server
        if (message1.sent) {
            // A message that was already sent goes out again as a non-local message through
            // sendMessage with addToChat true, which stores and shows it again. An unsent one is
            // retried in place, but only for inCuba users or flagged errors: its status is set to
            // 0 (clock) first and it is not re-added.
            message1.local = false;
            sendMessage(message1, true);
        } else if (user.inCuba || message1.error) {
            // update UI
            updateMessageStatus(message1.id, 0);
            sendMessage(message1, false);
        }
    }

    public void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The notification id is the contact id cast to int, so notifications for other
            // contacts stay.
            mNotificationManager.cancel((int) contact.id);
        }
    }

    public void editContact(View view) {
        // The form returns under 1002, where the contact is reloaded and the chat may close.
        ContactNavigator.openContactForm(user, contact, this, 1002);
    }

    /**
     * Media files are deleted first, while their paths can still be read from the stored messages,
     * and then the rows are deleted.
     */
    public void deleteConversation(final Contact contact) {

        // delete media files
        List mediaMessage = messageRepository.getMediaMessages(contact);

        if (!mediaMessage.isEmpty()) {
            Iterator i = mediaMessage.iterator();
            while (i.hasNext()) {
                Message msg = (Message) i.next();
                FileUtils.deleteFilePath(msg.mediaPath);
            }
        }

        // delete local messages for current contact
        long localContact = contact.id;
        messageRepository.deleteMessagesByContact(localContact);

        // reload messages UI
        loadMessages();
        binding.contentChat.chatsList.removeAllViews();
        lastDateShown = "";
        lastDateShownTop = "";
        oldestTS = 0;
    }

    public void deleteMessage(Message message1) {

        AppLogger.log(TAG, "Remove message : " + message1.id);

        // A serverId of 0 is looked up from storage first. A positive result means the server must
        // delete the message too.
        if (message1.serverId == 0) {
            message1.serverId = messageRepository.getServerIdById(message1.id);
        }

        if (message1.serverId > 0) {

            // Online, the delete request carries the auth token, the server id and the local id,
            // and removeMessageListener handles the reply. Offline, the user may delete only the
            // local copy, which removes the row, the media file and the stored message.
            if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                String message = getResources().getString(R.string.Removing);
                appHelper.showWithMessage(message);

                // create the request with all the optional data
                ApiRequestTask task = new ApiRequestTask(AppConfig.MESSAGE_DELETE_PATH);
                task.putParam(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                task.putParam(AppConfig.KEY_ID, String.valueOf(message1.serverId));
                // Kept out of the POST by ApiClient; it comes back in the reply extras.
                task.putParam(AppConfig.LOCAL_ID_KEY, String.valueOf(message1.id));

                task.refreshWithCallback(removeMessageListener);

            } else {

                // no internet connection do you want remove the message local
                final Message message2 = message1;
                final ChatActivity ctx = this;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Error)
                        .setMessage(R.string.RemoveMessageNoInternet)
                        .setIcon(R.drawable.ic_dialog_alert_cm)
                        .setNegativeButton(R.string.RemoveMessageLater, null)
                        .setPositiveButton(R.string.RemoveMessageLocal, (dialog, which) -> {
                            // delete local message
                            ctx.messageRepository.deleteMessage(message2.id);

                            // delete media file
                            FileUtils.deleteFilePath(message2.mediaPath);

                            // remove from UI
                            removeMessageRow(message2);

                            String title = getResources().getString(R.string.Information);
                            String message = getResources().getString(R.string.RemoveMessageLocalMessage);

                            // advice the user
                            DialogUtils.showInfo(ctx, title, message);
                        })
                        .show();
            }
        } else {

            // delete local message
            messageRepository.deleteMessage(message1.id);

            // delete media file
            FileUtils.deleteFilePath(message1.mediaPath);

            // update UI
            removeMessageRow(message1);
        }
    }

    public void showMessageMenu(View view, Message message) {
        PopupMenu popup;

        // The menu resource depends on inCuba, on whether the message was received and on the
        // recharge prefix. Outgoing menus anchor on the status icon, incoming ones on the whole
        // row.
        if (user.inCuba) {
            if (message.received) {
                popup = new PopupMenu(this, view);
                popup.getMenuInflater().inflate(R.menu.message_error_menu_in_cuba_received, popup.getMenu());
            } else {
                ImageView statusView = view.findViewById(R.id.imageMessageStatus);
                popup = new PopupMenu(this, statusView);
                popup.getMenuInflater().inflate(R.menu.message_error_menu_in_cuba, popup.getMenu());
            }

        } else if (message.received) {

            popup = new PopupMenu(this, view);
            if (message.text.startsWith(AppConfig.RECHARGE_REQUEST_PREFIX)) {
                popup.getMenuInflater().inflate(R.menu.message_error_menu_out_cuba_request, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.message_error_menu_out_cuba_received, popup.getMenu());
            }
        } else {
            ImageView statusView = view.findViewById(R.id.imageMessageStatus);
            popup = new PopupMenu(this, statusView);
            popup.getMenuInflater().inflate(R.menu.message_error_menu_out_cuba, popup.getMenu());
        }

        // Copy is removed for any message that is not text.
        if (!message.isText()) {
            // hide copy option
            popup.getMenu().removeItem(R.id.itemCopyMessage);
        }

        final ChatActivity ctx = this;
        popup.setOnMenuItemClickListener(
                item -> {

                    switch (item.getItemId()) {

                        case R.id.itemCopyMessage: {
                            TextView messageText = view.findViewById(R.id.textMessageText);
                            // Copies what the balloon shows, which for linkified messages is the
                            // spannable's plain text.
                            CommonUtils.copyToClipboard(ctx.getApplicationContext(), messageText.getText().toString());
                            break;
                        }

                        case R.id.itemReSentMessage: {
                            // resend message
                            ctx.resendMessage(message.id);
                            break;
                        }

                        case R.id.itemRemoveMessage: {
                            new AlertDialog.Builder(ctx)
                                    .setTitle(R.string.Confirmation)
                                    .setMessage(R.string.ConfirmDelete)
                                    .setIcon(R.drawable.ic_dialog_alert_cm)
                                    .setPositiveButton(R.string.ConfirmDeleteYes, (dialog, which) -> {
                                        // delete the message
                                        ctx.deleteMessage(message);
                                    })
                                    .setNegativeButton(R.string.Cancel, null)
                                    .show();

                            break;
                        }

                        case R.id.itemShare: {
                            switch (message.type) {
                                case TEXT:
                                    if (!message.text.isEmpty()) {
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_TEXT, message.text);
                                        share.setType("text/plain");
                                        ctx.startActivity(Intent.createChooser(share,
                                                ctx.getResources().getString(R.string.SaveFileShare)));
                                    }
                                    break;

                                case AUDIO:
                                    // Sharing media needs a local file path. A pending marker or a
                                    // remote-only message leaves the item with no action.
                                    if (message.mediaPath.isEmpty() || !FileUtils.isFilePath(message.mediaPath))
                                        break;

                                    Intent newIntent = new Intent();
                                    newIntent.setAction(Intent.ACTION_SEND);
                                    newIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUriFromPath(ctx.getApplicationContext(), message.mediaPath));
                                    newIntent.setType("audio/3gp");
                                    ctx.startActivity(Intent.createChooser(newIntent,
                                            ctx.getResources().getString(R.string.SaveFileShare)));

                                    break;

                                case IMAGE:
                                    if (message.mediaPath.isEmpty() || !FileUtils.isFilePath(message.mediaPath))
                                        break;

                                    Intent newIntent1 = new Intent();
                                    newIntent1.setAction(Intent.ACTION_SEND);
                                    newIntent1.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUriFromPath(ctx.getApplicationContext(), message.mediaPath));
                                    newIntent1.setType("image/jpeg");
                                    ctx.startActivity(Intent.createChooser(newIntent1,
                                            ctx.getResources().getString(R.string.SaveFileShare)));

                                    break;

                                case VIDEO:
                                    if (message.mediaPath.isEmpty() || !FileUtils.isFilePath(message.mediaPath))
                                        break;

                                    Intent newIntent2 = new Intent();
                                    newIntent2.setAction(Intent.ACTION_SEND);
                                    newIntent2.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUriFromPath(ctx.getApplicationContext(), message.mediaPath));
                                    newIntent2.setType("video/*");
                                    ctx.startActivity(Intent.createChooser(newIntent2,
                                            ctx.getResources().getString(R.string.SaveFileShare)));

                                    break;

                                case FILE:
                                    if (message.mediaPath.isEmpty() || !FileUtils.isFilePath(message.mediaPath))
                                        break;

                                    Intent newIntent3 = new Intent();
                                    newIntent3.setAction(Intent.ACTION_SEND);

                                    Uri uri = FileUtils.getFileUriFromPath(ctx.getApplicationContext(), message.mediaPath);
                                    newIntent3.putExtra(Intent.EXTRA_STREAM, uri);
                                    newIntent3.setDataAndType(uri, FileUtils.getMimeType(message.mediaPath));
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open
                                    // the content URI. setDataAndType also gives the chooser the
                                    // file's MIME type.
                                    newIntent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    ctx.startActivity(Intent.createChooser(newIntent3,
                                            ctx.getResources().getString(R.string.SaveFileShare)));

                                    break;
                            }
                            break;
                        }
                    }

                    return true;
                });

        popup.show(); //showing popup menu
    }

    public void openContactCall(View view) {
        showContactMenu(view, contact);
    }

    public void openRechargeContact(View v) {
        openRechargeForContact(contact);
    }

    public void openRequestRechargeContact(View v) {
        requestRecharge();
    }

    public void markMessageSent(long localId) {
        // Ids of 0 or less are ignored, which covers replies whose LOCAL_ID_KEY extra was missing
        // and parsed as 0.
        if (localId > 0) {
            updateMessageStatus(localId, 1);
        }
    }

    public void markMessageError(long localId) {
        if (localId > 0) {
            updateMessageStatus(localId, 2);
        }
    }

    /**
     * Status codes: 0 pending (clock), 1 sent, 2 error. The status is stored first, and then the
     * row, if it is on screen, gets the matching icon. Code 1 picks between the local and the
     * normal icon by asking the repository.
     */
    public void updateMessageStatus(long localId, int status) {
        // save to the database
        messageRepository.updateSentStatus(localId, status);

        // update UI
        TableRow view = findViewById((int) localId);
        if (view != null) {

            ImageView statusView = view.findViewById(R.id.imageMessageStatus);
            if (statusView != null) {

                switch (status) {
                    case 0:
                        statusView.setImageResource(R.mipmap.message_clock_3);
                        break;

                    case 2:
                        statusView.setImageResource(R.mipmap.message_error_3);
                        break;

                    case 1:
                        if (messageRepository.isLocalMessage(localId)) {
                            statusView.setImageResource(R.mipmap.message_sent_local_3);
                        } else {
                            statusView.setImageResource(R.mipmap.message_sent_3);
                        }
                        break;
                }
            } else {
                AppLogger.log(TAG, "imageMessageStatus es NULL");
            }
        } else {
            AppLogger.log(TAG, "messageTableRow es NULL");
        }
    }

    /**
     * Recharge-request styling applies only to outgoing messages of inCuba users and
     * incoming messages of ready users. Everything else is plain text with emoji.
     */
    public void bindTextMessage(View tableRow, TextView textView, Message message) {
        // Example: an inCuba user's outgoing text that starts with the prefix sets
        // outgoingSpecial, so it gets the recharge styling. A received prefixed text for a user
        // who is not ready sets neither flag and is shown as plain text.
        boolean outgoingSpecial = user.inCuba && !message.received;
        boolean incomingReady = user.ready && message.received;

        if ((!outgoingSpecial && !incomingReady) || !message.text.startsWith(AppConfig.RECHARGE_REQUEST_PREFIX)) {
            textView.setText(EmojiUtils.toSpannable(getApplicationContext(), message.text));
            return;
        }

        // recharge request, show the recharge icon
        textView.setText(message.text);
        // Recharge requests are shown as raw text without emoji conversion, centred, with an 80 dp
        // recharge icon.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imageView = tableRow.findViewById(R.id.imageMessagePhoto);
        imageView.setImageResource(R.mipmap.mobile_recharge);
        imageView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = DeviceUtils.dpToPxSystem(80);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        // Only ready users get the tap action. Texts containing "Nauta" lose the nauta suffix and
        // newlines, and everything from "@" on is dropped, so only the account name is passed.
        // Other texts lose RECHARGE_REQUEST_SUFFIX and newlines, and the phone is normalised.
        if (user.ready) {
            imageView.setOnClickListener(v -> {
                if (message.text.contains("Nauta")) {
                    String email = message.text.replace(AppConfig.RECHARGE_REQUEST_NAUTA_SUFFIX, "").replace("\n", "").trim();
                    AppLogger.log(TAG, "RECHARGE NAUTA : " + email);
                    openRecharge(email.replaceAll("@.*", ""), true);
                    return;
                }
                openRecharge(PhoneUtils.normalizePhone(message.text.replace(AppConfig.RECHARGE_REQUEST_SUFFIX, "").replace("\n", "").trim()), false);
            });
        }
    }

    // message sender
    public void sendMessage(Message message, boolean addToChat) {
        // Plays the send sound, then branches on whether the contact exists on the server. With
        // serverId 0, the contact is saved through CONTACT_ADD_PATH, the message's local id goes
        // with that request, and contactSaveListener sends the message afterwards. Otherwise
        // sendToServer runs at once. addToChat false means the message is already stored and on
        // screen, as in resendMessage.
        ConfigDao configDao = dbManager.config;

        if (configDao != null) {
            String soundLocalUri = configDao.getString(AppConfig.PREF_SOUND_SEND);
            AudioHelper.playRingtone(this, soundLocalUri, false);
        }

        // A still-selected contact is inserted locally first. The returned intent lets the screen
        // that opened the chat learn the saved contact, and the message is pointed at this same
        // object.
        if (contact.serverId == 0) {

            String photoPath = "";

            // is selected but the contact is not saved
            if (contact.selected) {
                // add contact to the app database
                contactRepository.insertContact(contact);

                // update selected state
                contact.selected = false;

                // return the contact to the caller
                Intent intent = new Intent();
                intent.putExtra("contact", contact);
                setResult(RESULT_OK, intent);

                // update the messages contact
                message.contact = contact;

                // copy avatar to the correct path before upload contact to server
                if (contact.photoUrl.contains("content://")) {

                    String avatarOriginal = contact.photoUrl;
                    String avatarTarget = StoragePaths.contactMediaThumbPath(
                            getApplicationContext(), user.accountId, contact.id);
                    FileUtils.copyFile(avatarOriginal, avatarTarget);

                    photoPath = avatarTarget;
                }

            } else {

                // check if thumbnail exist
                String thumbPath = StoragePaths.contactMediaThumbPath(
                        getApplicationContext(), user.accountId, contact.id);

                // For a contact that is already stored, an existing non-empty thumb is uploaded
                // with it.
                if (!thumbPath.isEmpty() && FileUtils.getFileSize(thumbPath) > 0)
                    photoPath = thumbPath;
            }

            // The message is stored before the request is built. contactSaveListener reloads it by
            // the id sent in LOCAL_ID_KEY.
            if (addToChat) {
                // store message locally, not exist on the server
                messageRepository.insertMessage(message);

                // show message in chat UI and scroll to bottom
                this.userScrolling = true;
                TableLayout chatTable = binding.contentChat.chatsList;
                if (chatTable != null) {
                    chatTable.setColumnStretchable(0, true);
                    showMessage(message);

                    // scroll to bottom
                    ScrollUtils.scrollToBottom(chatScrollView);
                }
            }

            // async save contact task
            PhoneParts pp = new PhoneParts(contact.phone);
            // PhoneParts splits the phone into the country code and the national number the API
            // expects as separate fields.
            HashMap<String, String> values = new HashMap<>();
            values.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
            // KEY_ID carries the current serverId, which is 0 in this branch.
            values.put(AppConfig.KEY_ID, Long.toString(contact.serverId));
            values.put(AppConfig.KEY_NAME, contact.name);
            values.put(AppConfig.KEY_COUNTRY_CODE, pp.countryCode);
            values.put(AppConfig.KEY_PHONE_NUMBER, pp.nationalNumber);
            values.put(AppConfig.KEY_COLOR, contact.color);

            if (!photoPath.isEmpty()) {
                values.put(AppConfig.PHOTO_TYPE, photoPath);
            }
            values.put(AppConfig.LOCAL_ID_KEY, String.valueOf(message.id));

            // send the request in background to avoid blocking the UI
            ApiRequestTask task = new ApiRequestTask(AppConfig.CONTACT_ADD_PATH, values, contactSaveListener);
            task.runAsync();

        } else {
            if (addToChat) {
                // store message locally, not exist on the server
                messageRepository.insertMessage(message);

                // show message in chat UI and scroll to bottom
                this.userScrolling = true;
                TableLayout chatTable = binding.contentChat.chatsList;
                if (chatTable != null) {
                    chatTable.setColumnStretchable(0, true);
                    showMessage(message);

                    // scroll to bottom
                    ScrollUtils.scrollToBottom(chatScrollView);
                }
            }
            // send the message
            sendToServer(message);
        }
    }

    /**
     * On success, the server id returned in CONTACT_ID_KEY is stored in memory and in storage.
     * Then the message named in the LOCAL_ID_KEY extra is reloaded and sent. A null, empty or "0"
     * id means nothing is waiting to be sent. A failed reply stops here, and the message stays
     * unsent.
     */
    JsonCallback contactSaveListener = (response) -> {
        // success ?
        if (response.success) {

            // check the contact server ID
            if (response.has(AppConfig.CONTACT_ID_KEY)) {
                long serverId = response.optInt(AppConfig.CONTACT_ID_KEY);
                // store the server ID
                contact.serverId = serverId;
                contactRepository.updateContact(contact);
            }

            // check local message ID
            String localMessageId = (String) response.extras.get(AppConfig.LOCAL_ID_KEY);
            if (!(localMessageId == null || localMessageId.isEmpty() || localMessageId.equals("0"))) {
                // retrieve the message to send
                long localID = Long.parseLong(localMessageId);
                Message message = messageRepository.getMessageById(localID);

                // upload message to the server
                sendToServer(message);
            }
        }
    };

    /**
     * Handles one queued item per instance. doInBackground compresses the image, or for a caption
     * just waits; onPostExecute sends the result and starts a new task for the next item, so items
     * run one after another. The fields carry the item from one phase to the other.
     */
    public class SendPhotosTask extends AsyncTask {
        private String sourcePath;
        private String targetPath;
        private int photoNumber = 0;

        protected String uploadItem(String... filenames) {
            // After Cancel the item returns "CANCEL", and handleUploadResult only deletes its
            // target file.
            if (sendCancelled) {
                return "CANCEL";
            }

            sourcePath = filenames[0];
            targetPath = filenames[1];
            photoNumber = Integer.valueOf(filenames[2]);

            // Caption items skip compression. They sleep 1500 ms like image items and then return
            // "TEXT".
            if (sourcePath.startsWith("TEXT:")) {
                // This code runs on the background thread, so the progress text is posted to the
                // main looper before the dialog is touched.
                final Handler handler = new Handler(getMainLooper());
                handler.post(() -> {
                    appHelper.setMessage("Enviando texto...");
                });

                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }

                return "TEXT";
            }

            final Handler handler = new Handler(getMainLooper());
            handler.post(() -> {
                appHelper.setMessage("Enviando foto " + photoNumber + " de " + totalImages + "...");
            });

            try {
                Thread.sleep(1500);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }

            // ImageCompressor writes a reduced copy to targetPath. A false result counts as a
            // failure, but the batch goes on with the next item.
            if (ImageCompressor.compressImageFile(getApplicationContext(), sourcePath, targetPath)) {
                return "OK";
            }

            failedCount++;
            return "ERROR";
        }

        /**
         * Runs on the UI thread. "OK" sends targetPath as an image with attempts set to its
         * number, "TEXT" sends the caption, and "ERROR" sends nothing. Then the next queued item
         * runs, or the batch ends with a failure summary and a new LoadingDialog. When cancelled,
         * only this item's target file is deleted.
         */
        protected void handleUploadResult(String result) {
            if (!sendCancelled) {
                if (result.equals("OK")) {
                    sendPhotoMessage(targetPath, photoNumber);
                } else if (result.equals("TEXT")) {
                    String text = sourcePath.replaceFirst("TEXT:", "");
                    Message message1 = new Message(contact, text);
                    message1.read = true;
                    // Caption attempts are capped: number 4 after three photos stays 4, and number
                    // 7 after six photos becomes 2.
                    message1.attempts = (photoNumber > 5) ? 2 : photoNumber;

                    // send text message
                    sendMessage(message1, true);
                }

                // Each new item gets the next number and a new target path. A new SendPhotosTask
                // is needed because an AsyncTask instance can run only once.
                if (pendingItems.size() > 0) {
                    photoNumber++;

                    String nextTargetPath = StoragePaths.newPhotoPath(getApplicationContext(), contact.id);
                    String nextSourcePath = (String) pendingItems.get(0);
                    pendingItems.remove(0);

                    AppLogger.log(TAG, "SEND IMAGE: " + nextSourcePath);

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }

                    SendPhotosTask sendTask = new SendPhotosTask();
                    sendTask.execute(new String[]{nextSourcePath, nextTargetPath, String.valueOf(photoNumber)});
                } else {
                    // check errors
                    if (failedCount > 0) {
                        // failedCount below totalImages means some images failed. Equal means all
                        // of them failed. Caption items never count as failures.
                        if (failedCount < totalImages) {
                            DialogUtils.showAlert(ChatActivity.this, "Información",
                                    "No se pudo enviar " + failedCount + " de  las " + totalImages + " fotos, las demás se enviaron correctamente.");
                        } else {
                            DialogUtils.showAlert(ChatActivity.this, "Error",
                                    "No se pudo enviar ninguna de  las " + totalImages + " fotos!");
                        }
                    }

                    // hide the loading message
                    appHelper.dismissSafely();

                    // create a new dialog
                    appHelper = new LoadingDialog(ChatActivity.this);
                }
            } else {

                // delete media file copied for upload
                FileUtils.deleteFilePath(targetPath);
            }
        }

        /**
         * execute receives the String[] as its varargs array, so the Object[] that arrives here is
         * that same String[] and the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] filenames) {
            return uploadItem((String[]) filenames);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String) result);
        }
    }

    /**
     * attemps carries the item's position in the batch. The single camera photo passes 0, which
     * sendToServer leaves out of the request.
     */
    public void sendPhotoMessage(String filePath, int attemps) {
        Message message1 = new Message(contact, Message.MessageType.IMAGE, filePath);
        message1.attempts = attemps;
        sendMessage(message1, true);
    }

    public void showMessage(Message msg) {
        addMessageView(msg, false);
    }

    class FooterView {

        ChatFooterBinding binding;

        FooterView(ViewGroup parent) {
            // The footer binding is inflated straight into the container, so updateFooter's
            // removeAllViews also drops it.
            binding = ChatFooterBinding.inflate(inflater, parent, true);
        }
    }

    /**
     * Builds the send request from the auth token, the local id used to map the reply back, the
     * contact's server id, and one payload field chosen by type (text or media path). Without
     * network the row is marked as an error at once. Every call also checks whether notifications
     * are enabled and, if they are off, offers to open the app's settings page.
     */
    public void sendToServer(Message message) {
        AppLogger.log(TAG, "Sending message!");

        HashMap<String, String> values = new HashMap<>();

        values.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
        values.put(AppConfig.LOCAL_ID_KEY, Long.toString(message.id));
        values.put(AppConfig.MESSAGE_CONTACT_ID_KEY, String.valueOf(message.contact.serverId));

        switch (message.type) {
            case TEXT:
                values.put(AppConfig.MESSAGE_TEXT_KEY, message.text);
                break;

            case AUDIO:
                values.put(AppConfig.AUDIO_TYPE, message.mediaPath);
                break;

            case IMAGE:
                values.put(AppConfig.PHOTO_TYPE, message.mediaPath);
                break;

            case VIDEO:
                values.put(AppConfig.VIDEO_TYPE, message.mediaPath);
                break;

            case FILE:
                values.put(AppConfig.FILE_KEY, message.mediaPath);
                break;
        }

        // multiple upload ?
        if (message.attempts > 0) {
            // Values above 5 are reduced by 5 once, so 7 becomes 2 and 12 becomes 7. The result is
            // written back into the message object and sent as MESSAGE_MULTIPLE_KEY.
            if (message.attempts > 5) {
                message.attempts = message.attempts - 5;
            }
            values.put(AppConfig.MESSAGE_MULTIPLE_KEY, String.valueOf(message.attempts));
        }

        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            // send the request in background to avoid blocking the UI
            new ApiRequestTask(AppConfig.MESSAGE_SEND_PATH, values, sendMessageListener).runAsync();
        } else {
            // update message status in UI
            markMessageError(message.id);
        }

        // notifications enabled ?
        boolean mNotifyEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        if (!mNotifyEnabled) {
            // alert user for disabled notifications
            final ChatActivity ctx = this;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Notifications)
                    .setMessage(R.string.Permissions_ERRORNOTIFICATION)
                    .setIcon(R.drawable.ic_dialog_alert_cm)
                    .setNegativeButton(R.string.OK, null)
                    .setPositiveButton(R.string.Activate, (dialog, which) -> {
                        // open settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        ctx.startActivity(intent);
                    })
                    .show();

        }
    }

    /**
     * Maps the reply to its row through the LOCAL_ID_KEY extra. An absent extra gives 0, which the
     * mark methods ignore. A non-empty MESSAGE_LOCAL_KEY extra suppresses the balance update on
     * success and the error mark on failure.
     */
    JsonCallback sendMessageListener = response -> {
        // get the local ID of the message
        String localMessageId = (String) response.extras.get(AppConfig.LOCAL_ID_KEY);
        long localID = (localMessageId != null) ? Long.parseLong(localMessageId) : 0;

        String continueSending = (String) response.extras.get(AppConfig.MESSAGE_LOCAL_KEY);

        // success ?
        if (response.success) {
            // Stores the server's id for the message so later actions such as delete can address
            // it on the server.
            messageRepository.updateServerId(localID, response.optLong(AppConfig.MESSAGE_ID_KEY));

            // new balance ?
            if (response.has(AppConfig.KEY_BALANCE) && (continueSending == null || continueSending.isEmpty())) {
                // Float.parseFloat throws on a balance string that is not numeric.
                user.balance = Float.parseFloat(response.optString(AppConfig.KEY_BALANCE));
                preferences.setBalance(user.balance);
                AppLogger.log(TAG, "SendMessage balance: " + user.balance);
            }

            // A non-empty ALERT_KEY shows a warning bar above the chat, which is not hidden again
            // here. NOTICE_KEY shows a one-off dialog.
            if (response.has(AppConfig.ALERT_KEY)) {
                String warning = response.optString(AppConfig.ALERT_KEY);
                if (warning != null && !warning.isEmpty()) {
                    binding.contentChat.alertHeader.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.textWarning)).setText(warning);
                }
            }

            if (response.has(AppConfig.NOTICE_KEY)) {
                String notice = response.optString(AppConfig.NOTICE_KEY);
                if (notice != null && !notice.isEmpty()) {
                    // show alert with server notice
                    DialogUtils.showAlert(this, "Aviso", notice);
                }
            }

            // update status UI
            markMessageSent(localID);

        } else {
            if (continueSending == null || continueSending.isEmpty()) {
                markMessageError(localID);
            }
            // Error codes arrive as strings. "405" shows the server's own message, "406" shows a
            // generic error, and any other code leaves only the error icon.
            String errorCode = response.optString(AppConfig.KEY_ERROR).trim();
            switch (errorCode) {
                case "405": {
                    String errorMessage = response.optString(AppConfig.KEY_ERROR_MESSAGE);
                    DialogUtils.showAlert(this, "Error", errorMessage);
                    break;
                }

                case "406": {
                    response.showError(this, R.string.UnknowError);
                    break;
                }
            }
        }
    };

    public void layoutChatsListOnClick(View view) {
        DeviceUtils.hideKeyboard(this);
    }

    void showContactMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_open_contact, popup.getMenu());

        final ChatActivity ctx = this;
        // Edit opens the contact form under 1002. Remove asks for confirmation first. Ready users
        // need network, and the server deletes the conversation before deleteAllListener deletes
        // it locally. Users who are not ready delete only the local copy.
        popup.setOnMenuItemClickListener(
                item -> {
                    switch (item.getItemId()) {
                        case R.id.action_edit_contact:
                            ContactNavigator.openContactForm(ctx.user, ctx.contact, ctx, 1002);
                            break;

                        case R.id.action_remove_conversation:
                            // confirm the deletion
                            new AlertDialog.Builder(ctx)
                                    .setTitle(R.string.Confirmation)
                                    .setMessage(R.string.ConfirmDeleteAll)
                                    .setIcon(R.drawable.ic_dialog_alert_cm)
                                    .setPositiveButton(R.string.ConfirmDeleteYes, (dialog, which) -> {

                                        // delete the conversation in the server too

                                        if (ctx.user.ready) {
                                            // connected to the server ?
                                            if (ApiClient.isNetworkAvailable(ctx.getApplicationContext())) {
                                                String message = ctx.getResources().getString(R.string.DeletingConversation);
                                                ctx.appHelper.showWithMessage(message);

                                                HashMap<String, String> params = ContactNavigator.buildContactParams(AppConfig.DELETE_CONVERSATION_KEY, ctx.user);

                                                // attach another params
                                                long serverId = ctx.contact.serverId;
                                                // The server finds the contact by its server id, or,
                                                // when that is 0, by the country code and national
                                                // number of its phone.
                                                if (serverId > 0) {
                                                    params.put(AppConfig.CONTACT_ID_KEY, Long.toString(serverId));
                                                } else {

                                                    // the phone number is used to find the contact
                                                    PhoneParts pp = new PhoneParts(ctx.contact.phone);
                                                    params.put(AppConfig.KEY_COUNTRY_CODE, pp.countryCode);
                                                    params.put(AppConfig.KEY_PHONE_NUMBER, pp.nationalNumber);
                                                }

                                                // send the request in background to avoid blocking the UI
                                                new ApiRequestTask(String.format(AppConfig.API_URL_FORMAT, ""), params, deleteAllListener).runAsync();

                                            } else {
                                                DialogUtils.showAlertResources(ctx, R.string.Error, R.string.DeleteAllNoInternet);
                                                // Returning here only ends the confirm-button
                                                // handler, after the no-internet alert.
                                                return;
                                            }
                                        } else {
                                            // delete local conversation only
                                            ctx.deleteConversation(ctx.contact);
                                        }
                                    })
                                    .setNegativeButton(R.string.Cancel, null)
                                    .show();

                            break;
                    }
                    return true;
                });

        popup.show(); //showing popup menu
    }


    JsonCallback syncResponseListener = new JsonCallback() {
        // Handles the history reply requested by loadMessages. Both the transport success and the
        // server's KEY_SUCCESS must be true. Received messages are imported into storage, then the
        // page for oldestTS is read back and inserted at the top. More than MESSAGES_PAGE_SIZE
        // results adds the load-more row.
        @Override
        public void onResponse(ApiResponse response) {

            // success ?
            if (!response.success || !response.optBoolean(AppConfig.KEY_SUCCESS)) return;

            // new message ?
            if (response.has(AppConfig.KEY_MESSAGES)) {
                JSONArray mssArray = response.optJsonArray(AppConfig.KEY_MESSAGES);
                if (mssArray.length() > 0) {

                    // replace multiples messages in SQLite
                    MessageImporter.insertMessages(mssArray, messageRepository, contactRepository, getApplicationContext(), false);

                    // reload only new messages
                    List messages = messageRepository.getMessagesPage(contact, false, oldestTS);

                    // fill table, from oldest to latest
                    if (!messages.isEmpty()) {
                        // Clearing lastDateShownTop forces a separator above the first inserted
                        // message, even when its day matches the current top label.
                        lastDateShownTop = "";

                        Iterator newMessages = messages.iterator();

                        while (newMessages.hasNext()) {
                            Message msg = (Message) newMessages.next();
                            addMessageView(msg, true);
                        }

                        // add more button if exist more messages on the server
                        if (messages.size() > AppConfig.MESSAGES_PAGE_SIZE) {
                            addLoadMoreRow();
                        }

                        // scroll to bottom
                        ScrollUtils.scrollToBottom(chatScrollView);

                    }
                }
            }

            // finished, not more messages
            if (response.has(AppConfig.FINAL_KEY)) {
                // remove loadMore flag
                contactRepository.clearLoadMore(contact.id);
                // FINAL_KEY clears loadMore in storage and in memory, so loadMessages stops asking
                // the server for history.
                contact.loadMore = false;
            }
        }
    };

    JsonCallback layoutListener = new MessagesResponseCallback(this);

    JsonCallback deleteAllListener = new JsonCallback() {
        @Override
        public void onResponse(ApiResponse response) {

            // The progress dialog is dismissed before the result is checked, so it closes on
            // success and on failure alike. Error code 1304 is treated like success and still
            // deletes the conversation locally.
            appHelper.dismissSafely();

            // success ?
            if (response.success || response.errorCode == 1304) {
                // remove from the app
                deleteConversation(contact);
            } else {
                response.showError(ChatActivity.this, R.string.DeleteAllFail);
            }
        }
    };

    class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            // At the very top with moreCount > 0, the offset is saved and the load-more row is
            // replaced. Anywhere else, the scroll-down button shows while content remains below
            // the viewport.
            if (chatScrollView.getScrollY() == 0 && moreCount > 0) {

                // keep track of current scroll position
                savedScrollY = chatScrollView.getScrollY();
                saveScrollPosition();

                // remove load more button after click
                removeMoreRow();

                // if more messages exist on the app, add it to UI
                addLoadMoreRow();

            } else if (chatScrollView.getChildCount() > 0) {

                int scrollViewMeasuredHeight = chatScrollView.getHeight();

                int scrollViewHeight = chatScrollView.getChildAt(0).getHeight();

                // Example: scrollY 2000 plus viewport 1000 is below content 3500, so the button
                // shows. At scrollY 2500 the sum reaches 3500 and the button hides.
                boolean scrolled = chatScrollView.getScrollY() + scrollViewMeasuredHeight < scrollViewHeight;

                if (scrolled) {
                    binding.contentChat.floatingActionScrollDown.show();
                } else {
                    binding.contentChat.floatingActionScrollDown.hide();
                }

                // fixing scroll position
                if (!userScrolling && user.ready) {
                    // For ready users who are not dragging, every scroll change snaps back to the
                    // bottom.
                    ScrollUtils.scrollToBottom(chatScrollView);
                }
            }
        }
    }

    JsonCallback removeMessageListener = new DeleteMessageCallback(this);

    public void scrollDown(View view) {
        // The target is the maximum scroll offset, content height minus viewport height. It is
        // saved so the chat also opens at the bottom next time, and smoothScrollTo animates there.
        savedScrollY = chatScrollView.getChildAt(0).getHeight() - chatScrollView.getHeight();
        saveScrollPosition();
        chatScrollView.smoothScrollTo(0, savedScrollY);

        // hide
        binding.contentChat.floatingActionScrollDown.hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (isUserAvailable()) {
            // inCuba users get one of two menus, depending on whether the contact's phone starts
            // with DEFAULT_COUNTRY_CODE. Other users get the standard menu.
            if (user.inCuba) {
                // The menu for inCuba users depends on whether the contact's phone
                // starts with DEFAULT_COUNTRY_CODE.
                if (contact.phone.startsWith(AppConfig.DEFAULT_COUNTRY_CODE)) {
                    getMenuInflater().inflate(R.menu.menu_chat_toolbar_cuba_cuba, menu);
                } else {
                    getMenuInflater().inflate(R.menu.menu_chat_toolbar_cuba, menu);
                }
            } else {
                getMenuInflater().inflate(R.menu.menu_chat_toolbar, menu);

                // Level 0 users lose call and recharge. Higher levels get the promo recharge icon
                // while a recharge promo is on.
                if (user.reliable > 0) {
                    if (preferences.isRechargePromo()) {
                        MenuItem rechargeIcon = menu.findItem(R.id.action_recharge);
                        rechargeIcon.setIcon(R.mipmap.mobile_recharge_white_promo);
                    }
                } else {
                    MenuItem call = menu.findItem(R.id.action_call);
                    call.setVisible(false);
                    MenuItem rechargePhone = menu.findItem(R.id.action_recharge);
                    rechargePhone.setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Recharge always uses the contact's stored phone as a phone recharge. Call and more
        // anchor their popups on the toolbar item views found by id.
        if (id == R.id.action_recharge) {
            openRecharge(contact.phone, false);
            return true;
        }

        if (id == R.id.action_call) {
            openContactCall(this.findViewById(R.id.action_call));
            return true;
        }

        if (id == R.id.action_request_recharge) {
            requestRecharge();
            return true;
        }

        if (id == R.id.action_more) {
            showContactMenu(this.findViewById(R.id.action_more));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imgReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imgReturnIntent);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Each branch belongs to one launch site: 1001 call screen, 1002 contact form, 1004
        // camera, 1009 legacy gallery, 1010 file chooser, 1011 audio, 1012 video, 1014 nauta
        // confirmation. 1001 refreshes and 1002 reloads the contact whatever the result. The
        // others act only on RESULT_OK.
        switch (requestCode) {
            case 1001: {
                this.refreshMessages();
                break;
            }

            case 1004: {
                if (resultCode == RESULT_OK) {
                    AppLogger.log(TAG, "Photo from camera: onActivityResult RESULT_OK");
                    if (this.photoFile != null) {
                        String fromFilePath = Uri.fromFile(photoFile).toString();
                        // The compressed copy gets "_c" inserted before PHOTO_EXTENSION.
                        // String.replace changes every occurrence of the extension in the path,
                        // not only the last one.
                        String toFilePath = photoFile.getAbsolutePath().replace(AppConfig.PHOTO_EXTENSION, "_c" + AppConfig.PHOTO_EXTENSION);

                        // compress image before send
                        if (ImageCompressor.compressImageFile(getApplicationContext(), fromFilePath, toFilePath)) {
                            // Only the compressed copy is sent. The original is deleted and
                            // photoFile cleared, so a recreated activity cannot reuse it, and
                            // MediaSaver also stores the decoded image through the content
                            // resolver.
                            sendPhotoMessage(toFilePath, 0);

                            // clean originals
                            FileUtils.deleteFilePath(photoFile.getAbsolutePath());
                            photoFile = null;

                            // add photo to store app
                            MediaSaver.saveImage(getContentResolver(), BitmapFactory.decodeFile(toFilePath), "Foto enviada por Palomar", "Foto enviada por Palomar");
                        } else {
                            DialogUtils.showToast(getApplicationContext(), "No se pudo enviar la foto.");
                        }
                    } else {
                        DialogUtils.showToast(getApplicationContext(), "No se pudo enviar la foto.");
                    }
                }
                break;
            }

            case 1002: {
                if (resultCode == RESULT_OK) {
                    // get the edited or added contact
                    if (imgReturnIntent != null && imgReturnIntent.hasExtra("contact")) {
                        contact = (Contact) imgReturnIntent.getSerializableExtra("contact");
                    } else {
                        // reload contact info
                        contact = contactRepository.findById(contact.id);
                    }
                } else {
                    // reload contact info
                    contact = contactRepository.findById(contact.id);
                }

                // close the chat ?
                if (contact.id <= 0) {

                    // The chat closes when the reloaded contact has no positive id. Otherwise the
                    // footer and header are rebuilt so changes such as blocking or a new name
                    // show.
                    onBackPressed();

                } else {

                    // refresh UI
                    updateFooter();
                    onSessionReset();
                }
                break;
            }

            case 1014: {
                // confirmed nauta alias ?
                if (resultCode == RESULT_OK) {

                    // The confirmed alias is read from config under PREF_EMAIL_INTERNET_WIFI. An
                    // empty value sends nothing.
                    String confirmEmailAlias = dbManager.config.getString(AppConfig.PREF_EMAIL_INTERNET_WIFI);
                    if (!confirmEmailAlias.isEmpty()) {

                        Message message1 = new Message(contact, AppConfig.RECHARGE_REQUEST_NAUTA_SUFFIX + "\n" + confirmEmailAlias);
                        message1.read = true;

                        // send pre-formatted message
                        this.sendMessage(message1, true);
                    }
                }
                break;
            }

            case 1010: {
                if (resultCode == RESULT_OK) {

                    if (imgReturnIntent != null) {
                        Uri returnUri = imgReturnIntent.getData();

                        if (returnUri != null) {
                            try {
                                // The file is read through a descriptor, so a content URI from any
                                // provider works without a filesystem path. The display name
                                // supplies only the extension for the local copy.
                                ParcelFileDescriptor parcelFileDescriptor =
                                        getContentResolver().openFileDescriptor(returnUri, "r");

                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                                // get filename
                                Cursor returnCursor = getContentResolver().query(returnUri, null, null, null, null);
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                returnCursor.moveToFirst();

                                String localFilename = returnCursor.getString(nameIndex);

                                // store locally for upload
                                String fileExt = FileUtils.getFileExtension(localFilename);
                                String toFilePath = StoragePaths.newFilePath(getApplicationContext(), contact.id, fileExt);

                                // copy file in the upload path
                                if (FileUtils.copyFromDescriptor(fileDescriptor, toFilePath)) {
                                    // The copy is zipped, and the zip is used only for the size
                                    // estimate below.
                                    String toFileZIP = FileUtils.replaceExtension(toFilePath, AppConfig.FILE_EXTENSION);
                                    if (ZipUtils.zip(toFilePath, toFileZIP)) {
                                        File zipfile = new File(toFileZIP);
                                        // size in KB, base-64 increases it 37%
                                        float size = (float) (zipfile.length() / 1024 * 1.37);

                                        // Size estimate: whole KB of the zip times 1.37. Example:
                                        // 150000 bytes → 146 KB (integer division) → 200.02, so
                                        // the size warning is shown. Under 200 only the name is
                                        // confirmed, and 10240 or more is refused, with both files
                                        // deleted.
                                        if (size < 10240) {

                                            final ChatActivity ctx = this;
                                            // The filename is HTML-escaped because the
                                            // confirmation text is rendered with Html.fromHtml.
                                            String safeFilename = TextUtils.htmlEncode(localFilename);
                                            String confirmMessage;
                                            if (size < 200) {
                                                confirmMessage = "Confirmar el envio del archivo:<br />" + safeFilename;
                                            } else {

                                                // send dialog
                                                String sizeText;

                                                // Below 900 the size is shown in KB, otherwise in MB
                                                // (size / 1024). Both use two decimals and the es_ES
                                                // locale, which prints a decimal comma.
                                                if (size < 900) {
                                                    sizeText = String.format(new Locale("es", "ES"), "%.02f", size) + " KB";
                                                } else {
                                                    sizeText = String.format(new Locale("es", "ES"), "%.02f", size / 1024.0F) + " MB";
                                                }
                                                confirmMessage = "Confirmar el envio del archivo: \n" + safeFilename;
                                                confirmMessage += "<br /><br /><font color='#FF5555'><b>ATENCIÓN:</b></font><br />";
                                                confirmMessage += "Tamaño del archivo: <b>" + sizeText + "</b>";
                                            }

                                            new AlertDialog.Builder(this)
                                                    .setTitle(R.string.Confirmation)
                                                    .setMessage(Html.fromHtml(confirmMessage))
                                                    .setIcon(R.drawable.ic_dialog_alert_cm)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.SendYes, (dialog, which) -> {
                                                        // The message stores the copied file's path, not the
                                                        // zip's path.
                                                        Message message1 = new Message(ctx.contact, Message.MessageType.FILE, toFilePath);
                                                        ctx.sendMessage(message1, true);
                                                    })
                                                    .setNegativeButton(R.string.SendNo, (dialog, which) -> {
                                                        // remove copied and zip files
                                                        FileUtils.deleteFilePath(toFilePath);
                                                        // Declining removes both the copy and the zip.
                                                        FileUtils.deleteFilePath(toFileZIP);
                                                    })
                                                    .show();

                                        } else {

                                            // remove copied and zip files
                                            FileUtils.deleteFilePath(toFilePath);
                                            FileUtils.deleteFilePath(toFileZIP);

                                            // file too big
                                            DialogUtils.showAlertResources(this, R.string.Error, R.string.FileNoSendBig);
                                        }
                                    } else {
                                        // compression failed
                                        FileUtils.deleteFilePath(toFilePath);
                                        FileUtils.deleteFilePath(toFileZIP);

                                        DialogUtils.showAlertResources(this, R.string.Error, R.string.FileNoSend);
                                    }
                                } else {
                                    // file not copied
                                    DialogUtils.showAlertResources(this, R.string.Error, R.string.FileNoSend);
                                }
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);

                                DialogUtils.showAlertResources(this, R.string.Error, R.string.UnknowError);
                            }
                        } else {
                            DialogUtils.showAlertResources(this, R.string.Error, R.string.UnknowError);
                        }
                    } else {
                        DialogUtils.showAlertResources(this, R.string.Error, R.string.UnknowError);
                    }

                }

                break;
            }

            case 1009: {
                if (resultCode == RESULT_OK) {
                    AppLogger.log(TAG, "Photos from gallery: onActivityResult RESULT_OK");

                    // resize and send images to contact UI
                    String[] images = imgReturnIntent.getStringArrayExtra("images");

                    // get the text from previous activity
                    String text = imgReturnIntent.getStringExtra("text");

                    // A null "images" extra sends nothing. The "text" extra becomes the caption
                    // sent after the images.
                    if (images != null) {
                        sendImages(images, text);
                    }
                }
                break;
            }

            case 1011: {
                if (resultCode == RESULT_OK) {
                    // The recorder returns the file path in "mAudioFile", and the 1012 branch
                    // reads "mVideoFile" the same way.
                    String filePath = imgReturnIntent.getStringExtra("mAudioFile");

                    // try to send audio message
                    Message message1 = new Message(contact, Message.MessageType.AUDIO, filePath);
                    this.sendMessage(message1, true);
                }
                break;
            }

            case 1012: {
                if (resultCode == RESULT_OK) {
                    String filePath = imgReturnIntent.getStringExtra("mVideoFile");

                    // try to send video message
                    Message message1 = new Message(contact, Message.MessageType.VIDEO, filePath);
                    this.sendMessage(message1, true);
                }
                break;
            }
        }
    }
}
