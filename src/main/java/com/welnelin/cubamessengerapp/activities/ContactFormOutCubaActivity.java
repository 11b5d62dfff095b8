/*
 * Edits a contact whose numbers are typed without the default country code; the code is added
 * before checking and stripped again for the request. doSave checks the network, builds the mobile
 * and landline numbers, checks the mobile with PhoneUtils.isLocalNumber and posts to the add or
 * update path; saveListener then stores the contact. Blocking, unblocking and photo deletion each
 * send a request whose listener updates the contact, the store and the buttons. Pressing back
 * returns the current contact to the caller.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnelin.cubamessengerapp.R;
import app.media.AppLogger;
import app.media.ApiClient;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PhoneUtils;
import app.media.StoragePaths;
import config.AppConfig;
import network.ApiRequestTask;

import java.util.HashMap;

public class ContactFormOutCubaActivity extends ContactEditActivity {

	private static final String TAG = "CMAPP_" + ContactFormOutCubaActivity.class.getSimpleName();

	/**
	 * On success, marks the contact blocked in memory and in contactStore (1), and swaps the
	 * buttons so that only unblock shows.
	 */
	JsonCallback blockListener = res -> {
        appHelper.dismissSafely();
        if (res.success) {
            contact.blocked = true;
            contactStore.setBlocked(contact.id, 1);
            binding.buttonBlockContact.setVisibility(View.GONE);
            binding.buttonUnblockContact.setVisibility(View.VISIBLE);
            DialogUtils.showToastResource(ContactFormOutCubaActivity.this, R.string.BlockContactOK);
        } else {
            res.showError(ContactFormOutCubaActivity.this, R.string.UnknowError);
        }
    };
    /**
     * Mirrors blockListener: on success, clears the blocked flag, stores 0 and shows only the
     * block button.
     */
    JsonCallback unblockListener = res -> {
        appHelper.dismissSafely();
        if (res.success) {
            contact.blocked = false;
            contactStore.setBlocked(contact.id, 0);
            binding.buttonBlockContact.setVisibility(View.VISIBLE);
            binding.buttonUnblockContact.setVisibility(View.GONE);
            DialogUtils.showToastResource(ContactFormOutCubaActivity.this, R.string.UnBlockContactOK);
        } else {
            res.showError(ContactFormOutCubaActivity.this, R.string.UnknowError);
        }
    };
    /**
     * Once the server has removed the photo, the parent's clearContactImage clears it locally.
     * Calling super avoids this class's override, which would send another delete request.
     */
    JsonCallback deleteListener = res -> {
        appHelper.dismissSafely();
        if (res.success) {
            super.clearContactImage();
        } else {
            res.showError(ContactFormOutCubaActivity.this, R.string.DeleteContactError);
        }
    };
    /**
     * Takes the server id when the reply has one and stores the contact locally. Unlike
     * ContactFormInCubaActivity's listener, it treats no error code specially.
     */
    JsonCallback saveListener = response -> {
        appHelper.dismissSafely();
        if (response.success) {
            if (response.has(AppConfig.CONTACT_ID_KEY))
                contact.serverId = response.optInt(AppConfig.CONTACT_ID_KEY);

            persistContact();
        } else {
            response.showError(ContactFormOutCubaActivity.this, R.string.UnknowError);
        }
    };

	/**
	 * For a stored contact, a null landline is replaced with an empty string before binding. A
	 * selected contact only has its delete button hidden. Any other contact shows unblock if it is
	 * blocked, or block if it is not.
	 */
	@Override
	void onSessionReset() {
		super.onSessionReset();
		this.binding.layoutContactInfo.setVisibility(View.GONE);
		if (this.contact.id > 0) {
			if (this.contact.landline == null) {
				this.contact.landline = "";
			}
			this.binding.setViewModel(this.contact);
			if (this.contact.selected) {
				this.binding.buttonDeleteContact.setVisibility(View.GONE);
			} else {
				if (this.contact.blocked) {
					this.binding.buttonUnblockContact.setVisibility(View.VISIBLE);
				} else {
					this.binding.buttonBlockContact.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	void setPhoneNumber(String number) {
	    // Removes every occurrence of the default country code, since the field holds only the
	    // local part.
	    this.binding.editContactPhone.setText(number.replace(AppConfig.DEFAULT_COUNTRY_CODE, ""));
	}

	@Override
	void doSave() {
		AppLogger.log(TAG, "saveContact Out Cuba");
		EditText cellPhoneInput = findViewById(R.id.editOutCubaContactPhone);
		// Spaces are removed from the mobile number; the landline below is used as typed.
		this.contact.phone = cellPhoneInput.getText().toString().replace(" ", "");
		if (ApiClient.isNetworkAvailable(this.getApplicationContext())) {
			EditText landlinePhoneInput = findViewById(R.id.editOutCubaContactLandline);
			this.contact.landline = landlinePhoneInput.getText().toString();
			// At least one of mobile or landline must be filled. Both then get the default country
			// code prefixed, so an empty one becomes just the code.
			if (!this.contact.phone.isEmpty() || !this.contact.landline.isEmpty()) {
				this.contact.phone = AppConfig.DEFAULT_COUNTRY_CODE + this.contact.phone;
				this.contact.landline = AppConfig.DEFAULT_COUNTRY_CODE + this.contact.landline;
				// Passes when the mobile is just the code, as for a landline-only contact, or when
				// its local part is accepted by PhoneUtils.isLocalNumber. The landline itself is
				// not checked here.
				if (this.contact.phone.equals(AppConfig.DEFAULT_COUNTRY_CODE) ||
						PhoneUtils.isLocalNumber(this.contact.phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, ""))) {
					this.appHelper.showWithMessage(this.getResources().getString(R.string.Saving));
					String actionPath = AppConfig.CONTACT_ADD_PATH;
					String[] color = AppConfig.CHAT_COLORS;
					// Only a new contact (id 0) gets a color, from the stored-contact count modulo
					// the palette size. A stored contact uses the update path.
					if (this.contact.id == 0) {
						long colorIndex = this.contactStore.getAllContacts().size();
						this.contact.color = color[(int) colorIndex % color.length];
					} else {
						actionPath = AppConfig.CONTACT_UPDATE_PATH;
					}
					HashMap<String, String> params = new HashMap();
                    params.put(AppConfig.KEY_AUTH_TOKEN, this.user.authToken);
                    params.put(AppConfig.KEY_ID, Long.toString(this.contact.serverId));
                    params.put(AppConfig.KEY_NAME, this.contact.name);
                    // The country code is sent without its +. Phone and landline are sent with the
                    // code removed, so an empty field sends an empty string.
                    params.put(AppConfig.KEY_COUNTRY_CODE, AppConfig.DEFAULT_COUNTRY_CODE.replace("+", ""));
                    params.put(AppConfig.KEY_PHONE_NUMBER, this.contact.phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, ""));
                    params.put(AppConfig.KEY_LANDLINE, this.contact.landline.replace(AppConfig.DEFAULT_COUNTRY_CODE, ""));
					params.put(AppConfig.KEY_COLOR, this.contact.color);
					if (this.contact.id == 0 && this.pendingImageCopy) {
						String path = StoragePaths.contactMediaThumbPath(this.getApplicationContext(), this.user.accountId, 0L);
						params.put(AppConfig.PHOTO_TYPE, path);
					}
					new ApiRequestTask(actionPath, params, this.saveListener).runAsync();
				} else {
					DialogUtils.showAlert(this, this.getResources().getString(R.string.Error), this.getResources().getString(R.string.BadPhoneNumberCell));
				}
			} else {
				DialogUtils.showAlert(this, this.getResources().getString(R.string.Error), this.getResources().getString(R.string.BadPhoneNumber));
			}
		} else {
			DialogUtils.showAlert(this, this.getResources().getString(R.string.NoInternetError), this.getResources().getString(R.string.NoInternetDescription));
		}
	}

	/**
	 * Returns the contact as the "contact" extra with result -1, Activity.RESULT_OK. The caller
	 * then sees changes such as a new block state.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("contact", this.contact);
		this.setResult(-1, intent);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.onSessionReset();
	}

	@Override
	void initViews() {
		super.initViews();
	}

	/**
	 * A contact not yet stored (id 0) has its image cleared only locally. Otherwise, with a
	 * network, pendingImageCopy is cleared and a delete-photo request is sent. deleteListener
	 * clears the image on success.
	 */
	@Override
	void clearContactImage() {
        if (contact.id == 0) {
            super.clearContactImage();
            return;
        }
        if (ApiClient.isNetworkAvailable(this.getApplicationContext())) {
            pendingImageCopy = false;
            if (ApiClient.isNetworkAvailable(this.getApplicationContext())) {
                appHelper.showWithMessage("Eliminando...");
                ApiRequestTask task = new ApiRequestTask(AppConfig.CONTACT_DELETE_PHOTO_PATH);
                task.putParam(AppConfig.KEY_AUTH_TOKEN, this.user.authToken);
                task.putParam(AppConfig.KEY_ID, Long.toString(this.contact.serverId));
                task.refreshWithCallback(deleteListener);
            } else {
                DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
            }
        } else {
            DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
        }
    }
	/**
	 * After the user confirms, the block request is sent only for a contact with a server id above
	 * 0. For other contacts, confirming does nothing.
	 */
	public void blockContact(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.BlockContact)
                .setMessage(R.string.BlockContactConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.BlockContact, (dialog, whichButton) -> {
                    if (contact.serverId > 0) {
                        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                            appHelper.showWithMessage(getResources().getString(R.string.Saving));
                            HashMap<String, String> params = ContactNavigator.buildSingleParam(user.authToken);
                            params.put(AppConfig.CONTACT_ID_KEY, Long.toString(contact.serverId));
                            new ApiRequestTask(AppConfig.CONTACT_BLOCK_PATH, params, blockListener).runAsync();
                        } else
                            DialogUtils.showAlertResources(ContactFormOutCubaActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
                    }
                }).setNegativeButton(R.string.Cancel, null).show();
    }

	/**
	 * Follows blockContact's flow, using the unblock path and unblockListener.
	 */
	public void unblockContact(View v) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.UnBlockContact)
                .setMessage(R.string.UnBlockContactConfirm)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.UnBlockContact, (dialog, whichButton) -> {
                    if (contact.serverId > 0) {
                        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                            appHelper.showWithMessage(getResources().getString(R.string.Saving));
                            HashMap<String, String> params = ContactNavigator.buildSingleParam(user.authToken);
                            params.put(AppConfig.CONTACT_ID_KEY, Long.toString(contact.serverId));
                            new ApiRequestTask(AppConfig.CONTACT_UNBLOCK_PATH, params, unblockListener).runAsync();
                        } else
                            DialogUtils.showAlertResources(ContactFormOutCubaActivity.this, R.string.NoInternetError, R.string.NoInternetDescription);
                    }
                }).setNegativeButton(R.string.Cancel, null).show();
    }
}
