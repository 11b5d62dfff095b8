/*
 * Shows one contact's details and up to 100 entries of its local history (recharges, Nauta
 * recharges, calls, chat), and deletes history records on the server from a long-press menu.
 * initViews takes the contact from the launching intent's "contact" extra. onResume binds it to
 * the screen and rebuilds the history list through refreshItems. Each row's menu sends a delete
 * request built with one of the five JsonCallback fields. When the server reports success, that
 * callback removes the matching local rows and calls refreshItems again, so the list always
 * reflects the database after a delete.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.welnelin.cubamessengerapp.R;

import app.databinding.CardviewContactActivityBinding;
import app.databinding.ContactInfoBinding;

import app.media.ApiClient;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PhoneUtils;

import app.model.AccountActivity;
import app.model.Contact;
import app.model.Message;

import config.AppConfig;

import network.ApiRequestTask;

import java.util.List;

public class ContactInfoActivity extends BaseActivity {

    /**
     * Shared by the views, the delete callbacks and the menu handlers; onActivityResult can
     * replace it with an edited copy.
     */
    private Contact contact;
    /**
     * Raw list from the last refreshItems call; each element is cast to AccountActivity when rows
     * are built.
     */
    List items;
    private ContactInfoBinding binding;
    /**
     * The server id of the deleted recharge comes back as a string under CALL_ID_ALT_KEY in the
     * response extras and is parsed to long before the local row with that server id is removed.
     */
    JsonCallback deleteRechargeCallback = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            long id = Long.parseLong((String) response.extras.get(AppConfig.CALL_ID_ALT_KEY));
            dbManager.recharges.deleteByServerId(id);
            refreshItems();
        } else {
            response.showError(ContactInfoActivity.this, R.string.UnknowError);
        }
    };
    /**
     * Local recharges are deleted by the value the response carries under KEY_PHONE_NUMBER; for
     * Nauta entries the request sent the contact's email in that field.
     */
    JsonCallback deleteAllRechargesCallback = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            String phone = (String) response.extras.get(AppConfig.KEY_PHONE_NUMBER);
            dbManager.recharges.deleteByPhone(phone);
            refreshItems();
        } else {
            response.showError(ContactInfoActivity.this, R.string.UnknowError);
        }
    };
    /**
     * Reads the id under the same extras key as deleteRechargeCallback, but deletes from the calls
     * table.
     */
    JsonCallback deleteCallCallback = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            long id = Long.parseLong((String) response.extras.get(AppConfig.CALL_ID_ALT_KEY));
            dbManager.calls.deleteByServerId(id);
            refreshItems();
        } else {
            response.showError(ContactInfoActivity.this, R.string.UnknowError);
        }
    };
    JsonCallback deleteAllCallsCallback = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            String phone = (String) response.extras.get(AppConfig.KEY_PHONE_NUMBER);
            dbManager.calls.deleteByPhone(phone);
            refreshItems();
        } else {
            response.showError(ContactInfoActivity.this, R.string.UnknowError);
        }
    };

    /**
     * Uses the current contact's local id rather than anything from the response, so every message
     * of this contact is removed locally.
     */
    JsonCallback deleteChatCallback = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            dbManager.messages.deleteMessagesByContact(contact.id);
            refreshItems();
        } else {
            response.showError(ContactInfoActivity.this, R.string.UnknowError);
        }
    };

    public void editContact(View v) {
        openContactForm(contact);
    }

    /**
     * Clears the container and inflates one card per history entry. count rises only when a card
     * is added, so with 150 entries the first 100 get cards and the loop runs on over the other 50
     * without adding any.
     */
    public void refreshItems() {

        LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        binding.layoutRequestRecharge.removeAllViews();

        items =   dbManager.contacts.getHistory(contact.id);
        int count = 0;
        for (Object obj: items) {
            AccountActivity activity = (AccountActivity) obj;
            // only the first 100 entries are shown
            if (count <100) {
                // A chat entry (type 4) with an empty description gets a label from the type of
                // the contact's latest message. The same latest message is used for every such
                // entry, and types other than the four listed leave the description empty.
                if (activity.type == 4 && activity.description.isEmpty()) {
                    Message lastMessage = dbManager.messages.getLatestMessageByContact(contact.id);
                    switch (lastMessage.type) {
                        case IMAGE:
                            activity.description = getResources().getString(R.string.Photo);
                            break;
                        case AUDIO:
                            activity.description = getResources().getString(R.string.Audio);
                            break;
                        case VIDEO:
                            activity.description = getResources().getString(R.string.Video);
                            break;
                        case FILE:
                            activity.description = getResources().getString(R.string.File);
                            break;
                    }
                }

                // This local binding is the card's and shadows the field, which is why the
                // screen's container is reached through this.binding.
                CardviewContactActivityBinding binding = CardviewContactActivityBinding.inflate(li, this.binding.layoutRequestRecharge, false);
                View view = binding.getRoot();

                binding.setItem(activity);
                binding.avatarImage.setImageResource(activity.iconResId);

                view.setOnLongClickListener(v -> {
                    final PopupMenu popup = new PopupMenu(ContactInfoActivity.this, v);

                    // The entry type picks the menu: 1 recharge, 2 Nauta recharge, 3 call, 4 chat.
                    // A type not listed leaves the popup with no items.
                    switch (activity.type) {
                        case 1:
                            popup.getMenuInflater().inflate(R.menu.menu_recharge, popup.getMenu());
                            break;
                        case 2:
                            popup.getMenuInflater().inflate(R.menu.menu_recharge_nauta, popup.getMenu());
                            break;
                        case 3:
                            popup.getMenuInflater().inflate(R.menu.menu_call, popup.getMenu());
                            break;
                        case 4:
                            popup.getMenuInflater().inflate(R.menu.menu_chat_contact, popup.getMenu());
                            break;
                    }


                    // confirmation message, chosen by the selected menu item
                    int[] resourse = {R.string.Delete};
                    // A fresh request is built for every long press, so parameters from an earlier
                    // menu choice never carry over. The auth token is added here, before any item
                    // fills in URL, parameters and callback.
                    ApiRequestTask requestDeleteCall = new ApiRequestTask();
                    requestDeleteCall.putParam(AppConfig.KEY_AUTH_TOKEN, user.authToken);

                    popup.setOnMenuItemClickListener(item -> {
                        switch (item.getItemId()) {
                            case R.id.itemRechargeDeleteAll:
                                String phone = contact.getPhone();
                                resourse[0] = R.string.RechargeDeleteAllConfirmation;
                                // Nauta recharges are keyed by the contact's email, so the email
                                // goes out in the phone-number parameter.
                                if (activity.type == 2) {
                                    phone = contact.email;
                                    resourse[0] = R.string.RechargeDeleteAllNautaConfirmation;
                                }
                                requestDeleteCall.setUrl(AppConfig.RECHARGE_DELETE_ALL_PATH);
                                requestDeleteCall.putParam(AppConfig.KEY_PHONE_NUMBER, phone);
                                requestDeleteCall.setCallback(deleteAllRechargesCallback);
                                // The three delete-all requests set a timeout of 300; single
                                // deletes keep the task's own default.
                                requestDeleteCall.setTimeout(300);
                                break;
                            case R.id.itemRechargeDelete:
                                resourse[0] = R.string.RechargeDeleteConfirmation;
                                requestDeleteCall.setUrl(AppConfig.RECHARGE_DELETE_PATH);
                                requestDeleteCall.putParam(AppConfig.KEY_ID, String.valueOf(activity.id));
                                requestDeleteCall.setCallback(deleteRechargeCallback);
                                break;
                            case R.id.itemCallDelete:
                                resourse[0] = R.string.CallDeleteConfirmation;
                                requestDeleteCall.setUrl(AppConfig.CALL_DELETE_PATH);
                                requestDeleteCall.putParam(AppConfig.KEY_ID, String.valueOf(activity.id));
                                requestDeleteCall.setCallback(deleteCallCallback);
                                break;
                            case R.id.itemCallDeleteAll:
                                resourse[0] = R.string.CallDeleteAllConfirmation;
                                requestDeleteCall.setUrl(AppConfig.CALL_DELETE_ALL_PATH);
                                requestDeleteCall.putParam(AppConfig.KEY_PHONE_NUMBER, contact.getPhone());
                                requestDeleteCall.setCallback(deleteAllCallsCallback);
                                requestDeleteCall.setTimeout(300);
                                break;
                            case R.id.itemChatDeleteAll:
                                resourse[0] = R.string.ChatDeleteAllConfirmation;
                                requestDeleteCall.setUrl(AppConfig.MESSAGE_DELETE_ALL_PATH);
                                requestDeleteCall.putParam(AppConfig.KEY_ID, String.valueOf(contact.serverId));
                                requestDeleteCall.setCallback(deleteChatCallback);
                                requestDeleteCall.setTimeout(300);
                                break;
                        }
                        // The dialog opens for any clicked item. If the item matched no case, the
                        // message stays at R.string.Delete and the request has no URL or callback.
                        // Cancel closes the dialog without sending anything.
                        new AlertDialog.Builder(ContactInfoActivity.this)
                                .setTitle(R.string.Confirmation)
                                .setMessage(resourse[0])
                                .setIcon(R.drawable.ic_dialog_alert_cm)
                                .setNegativeButton(R.string.Cancel, null)
                                .setPositiveButton(R.string.Delete, (d, w) -> {
                                    // The progress dialog shown here is dismissed by whichever
                                    // callback handles the response. Without a network the request
                                    // is never started and an error alert is shown instead.
                                    if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                                        appHelper.showWithMessage(getResources().getString(R.string.Deleting));
                                        requestDeleteCall.start();
                                    } else {
                                        DialogUtils.showAlert(ContactInfoActivity.this, getResources().getString(R.string.Error), getResources().getString(R.string.RechargeDeleteErrorNetwork));
                                    }
                                })
                                .show();

                        return true;
                    });
                    popup.show();

                    return true;
                });

                this.binding.layoutRequestRecharge.addView(view);
                count++;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request 1002 that carries no "contact" extra closes this screen with
        // OK.
        if ((requestCode == 1002) && (resultCode == RESULT_OK)) {
            if (data == null || !data.hasExtra("contact")) {
                finishWithOk();
            }
        }
        // Any result carrying a "contact" extra replaces the contact and rebinds the header,
        // whatever its request or result code.
        if (data != null && data.hasExtra("contact")) {
            contact = (Contact) data.getSerializableExtra("contact");
            binding.setViewModel(contact);
        }
    }

    @Override
    void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // Without the extra the activity finishes, because every other method here reads contact.
        if (intent.hasExtra("contact")) {
            contact = (Contact) intent.getSerializableExtra("contact");
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ContactInfoBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();
        setContentView(rootView);
        // With inCuba set, the chat opens straight away and this screen closes.
        if (user.inCuba) {
            openChatScreen(contact);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a contact replaced in onActivityResult is redrawn
        // here along with its flag and avatar.
        binding.setViewModel(contact);
        binding.imageCall.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(), contact.phone));
        ChatMessageBinder.bindContactAvatar(binding.textContactName, getApplicationContext(), contact, user.accountId);

        // A contact without a phone hides the name, phone and recharge sections.
        if (contact.hasNoPhone) {
            binding.layoutContactName.setVisibility(View.GONE);
            binding.layoutContactPhone.setVisibility(View.GONE);
            binding.layoutRecharge.setVisibility(View.GONE);
        }

        // The history list is rebuilt only for a contact whose selected flag is false.
        if (!contact.selected) {
            refreshItems();
        }
        // imageBack is shown only when the contact's latest message has a positive id, meaning a
        // stored message exists.
        int count = dbManager.messages.getLatestMessageByContact(contact.id).id > 0 ? 1 : 0;
        if (count > 0) {
            binding.imageBack.setVisibility(View.VISIBLE);
        } else {
            binding.imageBack.setVisibility(View.GONE);
        }
        // The stored promo flag switches the recharge icon to its gift variant.
        if (dbManager.config.getBoolean(AppConfig.PREF_PROMO_ACTIVE)) {
            binding.imageStatus.setImageResource(R.drawable.recharge_phone_gift);
        } else {
            binding.imageStatus.setImageResource(R.drawable.recharge_phone);
        }
    }

    public void openContact(View view) {
        openChatScreen(contact);
    }

    public void openContactActivity(View view) {
        // Only a view tagged "4", the chat entry type, opens the chat.
        if (view.getTag().toString().equals("4")) {
            openChatScreen(contact);
        }
    }

    public void openContactCall(View view) {
        showContactMenu(view, contact);
    }

    public void openRechargeContact(View view) {
        openRechargeForContact(contact);
    }

    public void openRechargeContactNautaClick(View view) {
        openNautaRecharge(contact);
    }

}
