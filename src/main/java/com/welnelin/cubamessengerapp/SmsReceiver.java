/*
 * Turns an incoming SMS into a stored message and an in-app UI broadcast. It rebuilds the full
 * text from all PDU parts, then asks StringHelper.isAppMessage whether the sender belongs to the
 * app, signalled by a non-empty code. App messages are matched to a contact by that code, creating
 * one if none matches, while ordinary SMS are stored only when the sender is already a contact.
 * Audio and photo notices become placeholder rows keyed by the server id written in parentheses,
 * and a repeated id is dropped. Stored texts and new placeholders are announced with an ordered
 * broadcast limited to this package.
 */
package com.welnelin.cubamessengerapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;
import com.welnelin.cubamessengerapp.helpers.StringHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import java.util.Map;

public class SmsReceiver extends BroadcastReceiver
{
    private static final String TAG = AppConfig.APP_TAG + SmsReceiver.class.getSimpleName();

    /**
     * Action string of an incoming SMS; any other action delivered to this receiver is ignored.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (AppConfig.APP_DEBUG)
            LogHelper.Log("SmsReceiver", "onReceive running");

        if (intent.getAction().equals(SMS_RECEIVED))
        {
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                // Each element of "pdus" is a byte[] holding one part of a possibly multi-part
                // SMS.
                Object[] pdusObj = (Object[]) bundle.get("pdus");

                if(pdusObj != null && pdusObj.length != 0)
                {
                    SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < pdusObj.length; i++)
                    {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        // Bodies are appended in PDU order, so a message split across several
                        // parts is rebuilt as one text.
                        sb.append(msgs[i].getMessageBody());
                    }

                    String messageText = sb.toString();

                    // Database tables
                    TableContacts tableContacts = new TableContacts(context, 0);
                    TableMessages tableMessages = new TableMessages(context, 0);

                    // Check if SMS is from the APP
                    String phone = msgs[0].getOriginatingAddress();
                    // All parts share one sender, so the first part's address is used; an empty
                    // code from isAppMessage sends the SMS down the ordinary-sender branch.
                    String AppPhoneCode = StringHelper.isAppMessage(phone);

                    if (!AppPhoneCode.isEmpty())
                    {
                        if (AppConfig.APP_DEBUG)
                            LogHelper.Log(TAG, "APP SMS from " + phone);

                        // Verify if user exist
                        Map<String, String> phoneNumber = tableContacts.getContactByPhoneCode(AppPhoneCode);

                        long contactId;
                        String contactName;
                        String contactPhone;

                        // A known code reuses the stored contact's id, name and phone; an unknown
                        // one creates a contact whose name and phone are both the raw sender
                        // number.
                        if(!phoneNumber.isEmpty())
                        {
                            contactId = Integer.valueOf(phoneNumber.get("ContactID"));
                            contactName = phoneNumber.get("ContactName");
                            contactPhone = phoneNumber.get("ContactPhone");
                        }
                        else
                        {
                            contactId = tableContacts.Insert(phone,phone);
                            contactName = phone;
                            contactPhone = phone;
                        }

                        // Stays 0 unless a numeric id is found, and 0 prevents any audio or photo
                        // placeholder below.
                        long serverId = 0;

                        // Server message id comes between parentheses
                        if(messageText.contains("("))
                        {
                            // Example: "Ana (42) text" splits on either parenthesis into "Ana ",
                            // "42" and " text", giving id 42. String.split drops trailing empty
                            // strings, so "Ana (42)" yields only two parts and the id stays 0; a
                            // second pair of parentheses gives more than three parts and is
                            // rejected too.
                            String[] messageSplit = messageText.split("[\\(\\)]");

                            if(messageSplit.length == 3 && StringHelper.isNumeric(messageSplit[1]))
                            {
                                serverId = Long.parseLong(messageSplit[1]);
                            }
                        }

                        // Audio is tested before photo, so a text containing both phrases counts
                        // as audio.
                        if(messageText.contains(AppConfig.SMS_NEW_AUDIO))
                        {
                            // existMessage stops a resent notice from adding a second placeholder
                            // with the same server id; in that case, or when no id was found, the
                            // text is emptied so no broadcast goes out.
                            if(serverId > 0 && !tableMessages.existMessage(serverId))
                            {
                                tableMessages.InsertAudioReceived(contactId, contactPhone, AppConfig.AUDIO_DEFAULT_IMAGE, serverId);
                                // The broadcast carries this short label instead of the raw notice
                                // text.
                                messageText = "Nuevo audio";
                            }
                            else
                            {
                                messageText = "";
                            }
                        }
                        else if(messageText.contains(AppConfig.SMS_NEW_PHOTO))
                        {
                            if(serverId > 0 && !tableMessages.existMessage(serverId))
                            {
                                tableMessages.InsertPhotoReceived(contactId, contactPhone, AppConfig.PHOTO_DEFAULT_IMAGE, serverId);
                                messageText = "Nueva foto";
                            }
                            else
                            {
                                messageText = "";
                            }
                        }
                        else
                        {
                            // Plain app texts are stored with no duplicate check, together with
                            // the app phone code.
                            tableMessages.InsertReceived(messageText, contactPhone, contactId, AppPhoneCode);
                        }

                        // Only an SMS with an empty body skips the broadcast when it reaches this
                        // check as a plain text.
                        if(!messageText.isEmpty())
                        {
                            // Send a broadcast to update UI
                            Intent broadcastIntent = new Intent(AppConfig.APP_BROADCAST);
                            // setPackage limits delivery to receivers inside this app.
                            broadcastIntent.setPackage(context.getPackageName());

                            broadcastIntent.putExtra("action", "messages");
                            broadcastIntent.putExtra("contactId", contactId);
                            broadcastIntent.putExtra("contactName", contactName);
                            broadcastIntent.putExtra("messageText", messageText);

                            // Sent ordered with no required permission, so receivers in the
                            // package get it one at a time in priority order.
                            context.sendOrderedBroadcast(broadcastIntent, null);
                        }
                    }
                    else
                    {
                        if (AppConfig.APP_DEBUG)
                            LogHelper.Log(TAG, "SMS from " + phone);

                        // Verify if user exist
                        Map<String, String> phoneNumber = tableContacts.getContactByPhone(phone);

                        // Ordinary SMS from numbers not in the contacts table are neither stored
                        // nor broadcast.
                        if(!phoneNumber.isEmpty())
                        {
                            long contactId = Integer.valueOf(phoneNumber.get("ContactID"));
                            String contactName = phoneNumber.get("ContactName");
                            String contactPhone = phoneNumber.get("ContactPhone");

                            // Uses the overload without an app phone code, unlike the app branch
                            // above.
                            tableMessages.InsertReceived(messageText, contactPhone, contactId);

                            // Send a broadcast to update UI
                            Intent broadcastIntent = new Intent(AppConfig.APP_BROADCAST);
                            broadcastIntent.setPackage(context.getPackageName());

                            broadcastIntent.putExtra("action", "messages");
                            broadcastIntent.putExtra("contactId", contactId);
                            broadcastIntent.putExtra("contactName", contactName);
                            broadcastIntent.putExtra("messageText", messageText);

                            context.sendOrderedBroadcast(broadcastIntent, null);
                        }
                    }
                }
            }
        }
    }
}
