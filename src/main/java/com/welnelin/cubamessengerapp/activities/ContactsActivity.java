/*
 * Shows a contacts screen for the current section as a single RecyclerView that mixes a promo
 * header, recent-activity cards from allItems and the full contact list from getContacts.
 * reloadContacts loads both lists on each resume and on an ApiResponse event carrying the current
 * section's key, while filterContacts narrows them on every edit of the search box; both end in a
 * full adapter refresh. The adapter works out every row's type and data index from the sizes of
 * filteredItems and contacts, the searching flag and permissionGranted, so getItemCount,
 * getItemViewType and onBindViewHolder must all read this shared state the same way.
 * onSessionReset sets the toolbar title, toolbar buttons and floating button for the section, and
 * the view holders send taps back to section-specific activity methods.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welnelin.cubamessengerapp.R;
import com.google.android.material.appbar.AppBarLayout;

import config.AppConfig;
import app.databinding.ActivityContactsBinding;
import app.databinding.CardviewContactBinding;
import app.databinding.ContactsListImageBinding;
import app.databinding.FrequentContactCardBinding;
import app.media.AppLogger;
import app.media.ApiResponse;
import app.media.ChatMessageBinder;
import app.model.Contact;
import app.model.ContactActivity;
import network.PromoBannerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsActivity
        extends ContactsActivityBase {

    private static final String TAG = "CMAPP_" + ContactsActivity.class.getSimpleName();
    /**
     * Kept as a field so the adapter's onCreateViewHolder can inflate the data-binding row layouts
     * with it.
     */
    public LayoutInflater layoutInflater;

    private ActivityContactsBinding binding;
    /**
     * Rows shown as recent-activity cards. The adapter looks entries up with
     * filteredItems.get(position - offset), so keys must be Integer positions 0..size-1 with no
     * gaps. After reloadContacts this is the same map as allItems, and filterContacts replaces it
     * with a new map.
     */
    Map filteredItems;
    /**
     * Unfiltered recent-activity items loaded by reloadContacts. filterContacts only reads the
     * map, but it rewrites htmlDescription on each item it matches.
     */
    Map allItems;
    /**
     * Contacts shown below the 'all' text row. filterContacts replaces this with the matching
     * subset.
     */
    List contacts;

    /**
     * View type ids. They are final with constant initializers, so Java treats them as constants
     * and onCreateViewHolder can use them as switch case labels.
     */
    private final int itemTypeHeader = 0;
    private final int itemTypeFrequent = 1;
    private final int itemTypeSpacer = 2;
    private final int itemTypeSearchHint = 3;
    private final int itemTypeFrequentContact = 4;
    private final int itemTypeAllsText = 5;
    private final int itemTypeEmpty = 6;
    private final int itemTypeContact = 7;
    private final int itemTypePermission = 8;
    private final int itemTypeAddButton = 9;

    /**
     * Set while filterContacts has non-empty text. It drops the header row in the MESSAGES,
     * RECHARGES and CALLS sections and pins the app bar.
     */
    boolean searching = false;
    /**
     * Text of the latest filterContacts call.
     */
    String query = "";

    @Override
    public void onMessageEvent(ApiResponse event) {
        // The toolbar is refreshed on every event, but the lists reload only when the event has
        // the key for the section on screen. NAUTAS and HOME never trigger a reload here.
        AppLogger.log(TAG, "runCheckServiceDone");
        onSessionReset();
        if ((section == Section.CONTACTS && event.has(AppConfig.KEY_CONTACTS))
                || (section == Section.MESSAGES && event.has(AppConfig.KEY_MESSAGES))
                || (section == Section.CALLS && event.has(AppConfig.KEY_CALLS))
                || (section == Section.RECHARGES && event.has(AppConfig.KEY_RECHARGES))) {
            reloadContacts();
        }
    }

    @Override
    void onSessionReset() {
        // Runs the base reset first, then adjusts the toolbar for the section. In CALLS and
        // MESSAGES the floating button shows only when user.reliable2 > 0 and user.ready, with the
        // balance when it is positive and a recharge prompt otherwise. CONTACTS, NAUTAS and
        // RECHARGES hide it.
        super.onSessionReset();
        switch (section) {
            case CONTACTS:
                binding.fabButton.setVisibility(View.GONE);
                if (keyboardRequested) {
                    showSearchKeyboard();
                }
                break;
            case NAUTAS:
                binding.toolbarTitle.setText(R.string.Nauta);
                binding.toolbarOpenNautas.setVisibility(View.VISIBLE);
                binding.fabButton.setVisibility(View.GONE);
                break;
            case RECHARGES:
                binding.toolbarTitle.setText(R.string.Recharges);
                binding.toolbarOpenRecharges.setVisibility(View.VISIBLE);
                binding.toolbarOpenRechargeHistory.setVisibility(View.VISIBLE);
                binding.fabButton.setVisibility(View.GONE);
                break;
            case CALLS:
                binding.toolbarTitle.setText(R.string.Calls);
                binding.toolbarOpenCalls.setVisibility(View.VISIBLE);
                binding.toolbarOpenCallHistory.setVisibility(View.VISIBLE);
                if (user.reliable2 > 0 && user.ready) {
                    binding.fabButton.setVisibility(View.VISIBLE);
                    if (user.balanceCall > 0) {
                        // The balance is shown as balanceCall / 60 using integer division, so 125 shows
                        // as 2.
                        binding.fabButton.setText(String.format(getResources().getString(R.string.CallBalanceText), (user.balanceCall / 60)));
                    } else {
                        binding.fabButton.setText(R.string.SendCallRecharge);
                    }
                } else {
                    binding.fabButton.setVisibility(View.GONE);
                }
                break;
            case MESSAGES:
                binding.toolbarTitle.setText(R.string.Messages);
                if (user.reliable2 > 0 && user.ready) {
                    binding.fabButton.setVisibility(View.VISIBLE);
                    if (user.balance > 0) {
                        // user.balance is passed to the format string unchanged, unlike the call
                        // balance.
                        binding.fabButton.setText(String.format(getResources().getString(R.string.ChatBalanceText), user.balance));
                    } else {
                        binding.fabButton.setText(R.string.SendChatRecharge);
                    }
                } else {
                    binding.fabButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void addContact(View v) {
        // Picks the contact form by user.inCuba. Request code 1002 is matched in onActivityResult
        // to open a chat with the saved contact.
        Class cntClass = (user.inCuba ? ContactFormInCubaActivity.class : ContactFormOutCubaActivity.class);
        Intent contactIntent = new Intent(this, cntClass);
        startActivityForResult(contactIntent, 1002);
    }

    @Override
    public void onContactsReady() {
        // Reloads only the contact list; allItems and filteredItems keep their values. With search
        // text present, filterContacts rebuilds contacts from the same source and refreshes the
        // list.
        contacts = getContacts(section);
        String text = binding.searchInput.getText().toString();
        if (!text.isEmpty()) {
            filterContacts(text);
        } else {
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the add-contact form counts, and a chat opens only for a
        // returned contact with a positive id.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("contact")) {
                Contact contact = (Contact) data.getSerializableExtra("contact");
                if (contact != null && contact.id > 0) {
                    openChatScreen(contact);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityContactsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The adapter reads filteredItems and contacts. Both are unset until reloadContacts runs
        // from onResume.
        ContactsAdapter contactsAdapter = new ContactsAdapter(this);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(contactsAdapter);

        // Each edit re-runs the whole filter on the full current text and refreshes the entire
        // list.
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterContacts(s.toString());
            }
        });

        // Sets up the toolbar for the section before the first reload.
        onSessionReset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Change animations are turned off so the full refreshes after each reload and keystroke
        // redraw rows in place instead of cross-fading them.
        RecyclerView.ItemAnimator itemAnimator = binding.recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Reloading on every resume picks up changes made while other screens were in front, such
        // as a contact added through the form.
        reloadContacts();
    }

    public void openCallKeypad(View v) {
        Intent i = new Intent(this, CallKeypadActivity.class);
        startActivity(i);
    }

    public void openFab(View v) {
        // The button acts only in CALLS and MESSAGES, the two sections where onSessionReset can
        // show it.
        if (section == Section.CALLS) {
            openRechargeCalls();
        } else if (section == Section.MESSAGES) {
            openRechargeMessages();
        }
    }

    public void openNautaKeypad(View v) {
        Intent i = new Intent(this, RechargeNautaActivity.class);
        startActivity(i);
    }

    public void openPermissionBySettings(View v) {
        showSettingsDialog();
    }

    public void openRechargeKeypad(View v) {
        Intent i = new Intent(this, RechargeKeypadActivity.class);
        startActivity(i);
    }

    void setAppBarScrollable(boolean scrollable) {
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) binding.collapsibleToolbar.getLayoutParams();
        if (scrollable) {
            // In scrollable mode the collapsing toolbar scrolls away with the list, comes back on
            // any downward scroll and snaps. Flags of 0 pin it in place, which filterContacts uses
            // while a search is active.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            params.setScrollFlags(0);
        }
        // The params are set back on the view so the new flags take effect.
        binding.collapsibleToolbar.setLayoutParams(params);
    }

    void filterContacts(String text) {
        query = text;
        filteredItems = new HashMap<>();
        contacts = new ArrayList();
        ContactActivity contactActivity;
        Contact contact;
        Map<Long, String> contactMsgTexts;
        int count = 0, index;

        // Only the MESSAGES section also searches message bodies. The result maps a contact id to
        // the message text found for the query.
        if (section == Section.MESSAGES) {
            contactMsgTexts = dbManager.messages.searchContactsByText(text);
        } else {
            contactMsgTexts = null;
        }

        // A case-insensitive name match or an exact phone substring match comes first; otherwise,
        // in MESSAGES, a match in message text. An empty text matches every item, so clearing the
        // search restores all items under new keys.
        if (allItems != null) {
            for (Object item: allItems.values()) {
                contactActivity = (ContactActivity) item;
                if (contactActivity.name.toLowerCase().contains(text.toLowerCase()) || contactActivity.phone.contains(text)) {
                    // The empty-results marker tells FrequentViewHolder this was a name or phone
                    // match, so it shows the last-message row instead of a snippet.
                    contactActivity.htmlDescription = AppConfig.EMPTY_RESULTS_TEXT;
                    if (query.equals(text)) {
                        // count grows only when an item is added, so filteredItems stays keyed
                        // 0..n-1 as the adapter expects.
                        filteredItems.put(count, contactActivity);
                    } else {
                        break;
                    }
                } else if (contactMsgTexts != null
                        && contactMsgTexts.containsKey(contactActivity.id)) {
                    contactActivity.htmlDescription = contactMsgTexts.get(contactActivity.id);
                    // Builds a snippet around the match. For a match at index 100, the text is cut
                    // from index 65 and prefixed with "...", which leaves the match 38 characters
                    // in. An index of 60 or less, including -1 when indexOf finds no exact-case
                    // match, keeps the start.
                    index = contactActivity.htmlDescription.indexOf(text);
                    if (index > 60) {
                        contactActivity.htmlDescription = "..." + contactActivity.htmlDescription.substring(index - 35);
                    }
                    // Anything past 70 characters, prefix included, is then dropped and "..."
                    // appended. A 120-character snippet becomes its first 70 characters plus the
                    // ellipsis.
                    if (contactActivity.htmlDescription.length() > 70) {
                        contactActivity.htmlDescription = contactActivity.htmlDescription.substring(0, 70) + "...";
                    }
                    contactActivity.htmlDescription = "\"" + contactActivity.htmlDescription + "\" ";
                    // Each case-insensitive occurrence of the query is wrapped in bold tags.
                    // Pattern.quote and Matcher.quoteReplacement keep regex symbols, $ and
                    // backslashes in the query literal. The query is inserted as typed, so "Hola"
                    // found for query "hola" becomes <b>hola</b>.
                    contactActivity.htmlDescription = contactActivity.htmlDescription.replaceAll("(?i)" + Pattern.quote(text), "<b>" + Matcher.quoteReplacement(text) + "</b>");
                    if (query.equals(text)) {
                        filteredItems.put(count, contactActivity);
                    } else {
                        break;
                    }
                } else {
                    // Non-matching items take no position in the filtered map
                    continue;
                }
                count++;
            }
        }

        // The full contact list is filtered the same way on name or phone. Contacts whose name
        // equals the query ignoring case go to the front, each ahead of the one before: for query
        // "ana", [Anabel, Ana] becomes [Ana, Anabel].
        List list = getContacts(section);
        for (int i = 0; i < list.size(); i++) {
            contact = (Contact) list.get(i);
            if (contact.name.toLowerCase().contains(text.toLowerCase()) || contact.phone.contains(text)) {
                if (query.equals(text)) {
                    if (contact.name.equalsIgnoreCase(text)) {
                        contacts.add(0, contact);
                    } else {
                        contacts.add(contact);
                    }
                } else {
                    break;
                }
            }
        }

        // Empty text leaves search mode, which brings back the header row and the scrolling
        // toolbar.
        if (text.isEmpty()) {
            searching = false;
            setAppBarScrollable(true);
        } else {
            searching = true;
            setAppBarScrollable(false);
        }

        if (query.equals(text)) {
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    void reloadContacts() {
        // Recent activity for the section is shown unfiltered by sharing one map as both allItems
        // and filteredItems. Any search text is then reapplied, which replaces filteredItems and
        // contacts with filtered copies.
        allItems = dbManager.contacts.getRecentContacts(500, section);
        filteredItems = allItems;
        contacts = getContacts(section);

        String text = binding.searchInput.getText().toString();
        if (!text.isEmpty()) {
            filterContacts(text);
        } else {
            binding.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onContactCallClick(View v, Contact c) {
        // Prefer the stored contact with the same phone number, if there is one
        Contact cx = dbManager.contacts.findByPhone(c.phone);
        // A positive id marks a stored record; otherwise the tapped contact is used unchanged.
        // Either way the call goes to c.phone.
        if (cx.id > 0) {
            c = cx;
        }
        callContact(c, c.phone);
    }

    void showSearchKeyboard() {
        // Focus comes first because the input method shows for the focused view. The soft-input
        // mode then keeps the keyboard visible for the window.
        binding.searchInput.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Rows are laid out by position, with no backing row list. In MESSAGES, RECHARGES and CALLS
     * when not searching, the order is: header, frequent text, the frequent cards (or one hint or
     * spacer row if there are none), the all text, an empty or permission row when needed, the
     * contacts, and an add button last. In other sections, and while searching, there is no header
     * and every later row moves up by one.
     */
    public class ContactsAdapter extends RecyclerView.Adapter {

        private final ContactsActivity activity;

        public ContactsAdapter(ContactsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // len counts placeholder rows: one empty or permission row when permission is missing
            // or there are no contacts, and one hint or spacer row when there are no frequent
            // items. The constant counts the fixed rows: header, frequent text, all text and add
            // button, or 3 without the header. For example, MESSAGES with 2 frequent items, 3
            // contacts, permission granted and no search gives 2 + 3 + 4 + 0 = 9 rows.
            int len;
            int s = 0;
            if (!permissionGranted || contacts.size() == 0) {
                len = 1;
            } else {
                len = 0;
            }

            if (filteredItems.size() == 0) {
                len++;
            }

            if (!searching && (section == Section.MESSAGES || section == Section.RECHARGES || section == Section.CALLS)) {
                s = activity.filteredItems.size() + contacts.size() + 4 + len;
            } else {
                s = activity.filteredItems.size() + contacts.size() + 3 + len;
            }
            return s;
        }

        @Override
        public int getItemViewType(int position) {
            // s is 1 when the hint or spacer row takes the place of the missing frequent cards,
            // which pushes every later row down by one.
            int s;
            if (filteredItems.size() == 0) {
                s = 1;
            } else {
                s = 0;
            }

            // Tracing the 9-row example: 0 is the header, 1 the frequent text, 2-3 the frequent
            // cards, 4 the all text, 5-7 the contacts and 8 the add button.
            if (!searching && (section == Section.MESSAGES || section == Section.RECHARGES || section == Section.CALLS)) {
                if (position == 0) {
                    return itemTypeHeader;
                } else if (position == 1) {
                    return itemTypeFrequent;
                } else if (position == 2 && activity.filteredItems.size() == 0) {
                    // The placeholder row is a search hint while the search box has text, and a
                    // spacer otherwise.
                    if (!binding.searchInput.getText().toString().isEmpty()) {
                        return itemTypeSearchHint;
                    } else {
                        return itemTypeSpacer;
                    }
                } else if (position <= activity.filteredItems.size() + 1 + s) {
                    return itemTypeFrequentContact;
                } else if (position == activity.filteredItems.size() + 2 + s) {
                    return itemTypeAllsText;
                } else if (position == activity.filteredItems.size() + 3 + s && contacts.size() == 0 && permissionGranted) {
                    return itemTypeEmpty;
                } else if (position == getItemCount() - 1) {
                    return itemTypeAddButton;
                } else if (!permissionGranted) {
                    return itemTypePermission;
                } else {
                    return itemTypeContact;
                }
            } else {
                // Without the header, every offset is one lower than in the branch above.
                if (position == 0) {
                    return itemTypeFrequent;
                } else if (position == 1 && activity.filteredItems.size() == 0) {
                    if (!binding.searchInput.getText().toString().isEmpty()) {
                        return itemTypeSearchHint;
                    } else {
                        return itemTypeSpacer;
                    }
                } else if (position <= activity.filteredItems.size() + s) {
                    return itemTypeFrequentContact;
                } else if (position == activity.filteredItems.size() + 1 + s) {
                    return itemTypeAllsText;
                } else if (position == activity.filteredItems.size() + 2 + s && contacts.size() == 0 && permissionGranted) {
                    return itemTypeEmpty;
                } else if (position == getItemCount() - 1) {
                    return itemTypeAddButton;
                } else if (!permissionGranted) {
                    return itemTypePermission;
                } else {
                    return itemTypeContact;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Here s counts both placeholder rows, hint or spacer and empty, because both sit
            // ahead of the contacts. Only the header, the frequent cards and contact rows need
            // binding, since text rows are static layouts.
            int s = 0;
            if (filteredItems.size() == 0) {
                s += 1;
            }
            if (contacts.size() == 0) {
                s += 1;
            }
            // In the 9-row example, position 5 binds contacts.get(5 - 2 - 3 - 0), which is
            // contacts.get(0), and position 2 binds filteredItems.get(0).
            if (!searching && (section == Section.MESSAGES || section == Section.RECHARGES || section == Section.CALLS)) {
                if (position == 0) {
                    ((ActionViewHolder) holder).bindAction(activity);
                } else if (position > 1 && position <= activity.filteredItems.size() + 1) {
                    ((FrequentViewHolder) holder).bindFrequent((ContactActivity) filteredItems.get(position - 2), activity);
                } else if (position > activity.filteredItems.size() + 2 + s && permissionGranted && position != getItemCount() - 1) {
                    ((ContactViewHolder) holder).bindContact((Contact) contacts.get(position - activity.filteredItems.size() - 3 - s), activity);
                }
            } else {
                // Without the header, frequent cards start at position 1, so filteredItems is read
                // at position - 1.
                if (position > 0 && position <= activity.filteredItems.size()) {
                    ((FrequentViewHolder) holder).bindFrequent((ContactActivity) filteredItems.get(position - 1), activity);
                } else if (position > activity.filteredItems.size() + 1 + s && permissionGranted && position != getItemCount() - 1) {
                    ((ContactViewHolder) holder).bindContact((Contact) contacts.get(position - activity.filteredItems.size() - 2 - s), activity);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows built from data-binding classes use the activity's layoutInflater, while text
            // rows inflate a layout resource into a TextViewHolder. The search hint and empty rows
            // share one layout, and any type not listed, including itemTypeContact, gets the
            // contact card.
            RecyclerView.ViewHolder holder;
            View view;

            switch (viewType){
                case itemTypeHeader:
                    holder = new ActionViewHolder(ContactsListImageBinding.inflate(layoutInflater, parent, false));
                    break;

                case itemTypeFrequent:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_frequent_text, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                case itemTypeSpacer:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_frequent_text_0, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                case itemTypeSearchHint:
                case itemTypeEmpty:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_frequent_text_1, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                case itemTypeFrequentContact:
                    holder = new FrequentViewHolder(FrequentContactCardBinding.inflate(layoutInflater, parent, false));
                    break;

                case itemTypeAllsText:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_alls_text, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                case itemTypePermission:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_permission, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                case itemTypeAddButton:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_add_button, parent, false);
                    holder = new TextViewHolder(view);
                    break;

                default:
                    holder = new ContactViewHolder(CardviewContactBinding.inflate(layoutInflater, parent, false));
            }

            return holder;
        }
    }
    /** View holder for text */
    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextViewHolder(View view) {
            super(view);
        }
    }

    /** View holder for frequent contact item */
    public static class FrequentViewHolder extends RecyclerView.ViewHolder {

        private final FrequentContactCardBinding binding;

        public FrequentViewHolder(FrequentContactCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindFrequent(ContactActivity contact, ContactsActivity activity) {
            // Holders are reused across rows, so most sub-layout visibilities are set again on
            // every bind.
            binding.setContact(contact);
            ChatMessageBinder.bindContactAvatar(binding.titleText, activity.getApplicationContext(), contact, activity.user.accountId);

            // avatarImage shows only when the contact has unread messages. Only these three
            // sections update it.
            if (activity.section == Section.HOME || activity.section == Section.MESSAGES || activity.section == Section.CONTACTS) {
                if (activity.dbManager.messages.countUnreadByContact(contact.id) > 0) {
                    binding.avatarImage.setVisibility(View.VISIBLE);
                } else  {
                    binding.avatarImage.setVisibility(View.GONE);
                }
            }

            // The last-message row shows when there is a last message and htmlDescription holds
            // the empty-results marker, meaning a name or phone match. rechargeLayout shows in the
            // other case, when htmlDescription holds a message-text snippet.
            if (!contact.lastMessageLabel.equals(AppConfig.EMPTY_MESSAGES_TEXT) && contact.htmlDescription.equals(AppConfig.EMPTY_RESULTS_TEXT)) {
                binding.messageLayout.setVisibility(View.VISIBLE);
            } else {
                binding.messageLayout.setVisibility(View.GONE);
            }

            if (contact.htmlDescription.equals(AppConfig.EMPTY_RESULTS_TEXT)) {
                binding.rechargeLayout.setVisibility(View.GONE);
            } else {
                binding.rechargeLayout.setVisibility(View.VISIBLE);
            }

            // callLayout and searchLayout follow whether a last-call or last-recharge label
            // exists.
            if (contact.lastCallLabel.equals(AppConfig.EMPTY_CALLS_TEXT)) {
                binding.callLayout.setVisibility(View.GONE);
            } else {
                binding.callLayout.setVisibility(View.VISIBLE);
            }

            if (contact.lastRechargeLabel.equals(AppConfig.EMPTY_RECHARGES_TEXT)) {
                binding.searchLayout.setVisibility(View.GONE);
            } else {
                binding.searchLayout.setVisibility(View.VISIBLE);
            }

            // Section rules then override these. callLayout is hidden in MESSAGES, RECHARGES and
            // NAUTAS, and searchLayout is hidden in CALLS. Each listed section sets what a tap on
            // the info area opens; HOME and CONTACTS set no listener here.
            switch (activity.section) {
                case MESSAGES:
                    binding.callLayout.setVisibility(View.GONE);
                    binding.infoLayout.setOnClickListener(v -> activity.openChatScreen(contact));
                    break;

                case RECHARGES:
                    binding.callLayout.setVisibility(View.GONE);
                    binding.infoLayout.setOnClickListener(v -> activity.openRechargeForContact(contact));
                    break;

                case NAUTAS:
                    binding.callLayout.setVisibility(View.GONE);
                    binding.infoLayout.setOnClickListener(v -> activity.openNautaRecharge(contact));
                    break;

                case CALLS:
                    binding.searchLayout.setVisibility(View.GONE);
                    binding.infoLayout.setOnClickListener(v -> activity.showContactMenu(v, contact));
                    break;
            }
        }
    }

    /** View holder for contact item */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private final CardviewContactBinding binding;

        public ContactViewHolder(CardviewContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindContact(Contact contact, ContactsActivity activity) {
            binding.setContact(contact);
            // Passes -1L as the account id, where frequent cards pass user.accountId.
            ChatMessageBinder.bindContactAvatar(binding.textContactInitial, activity.getApplicationContext(), contact, -1L);

            // A tap on the row leads to a section-specific action; HOME sets no listener here.
            switch (activity.section) {
                case CONTACTS:
                    binding.rootLayout.setOnClickListener(v -> activity.openChatOrContactInfo(contact));
                    break;

                case MESSAGES:
                    binding.rootLayout.setOnClickListener(v -> activity.openChatForContact(contact));
                    break;

                case RECHARGES:
                    binding.rootLayout.setOnClickListener(v -> activity.openRechargeForContact(contact));
                    break;

                case NAUTAS:
                    binding.rootLayout.setOnClickListener(v -> activity.openNautaRechargeForContact(contact));
                    break;

                case CALLS:
                    binding.rootLayout.setOnClickListener(v -> activity.onContactCallClick(v, contact));
                    break;
            }
        }
    }

    /** View holder for text action buttons */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        private final ContactsListImageBinding binding;

        public ActionViewHolder(ContactsListImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindAction(ContactsActivity activity) {
            // Starts a new PromoBannerTask on each bind with the auth token, the section and the
            // card, image and loading views it works with. The header is bound again after each
            // full refresh, so each refresh starts another task.
            new PromoBannerTask(
                    activity,
                    activity.user.authToken,
                    activity.section,
                    binding.promoCard,
                    binding.promoImage,
                    binding.promoImageLoading
            ).start();
        }
    }
}
