/*
 * Polls the messaging server and mirrors its data into the local SQLite tables. Each start command
 * posts a check request, built for either in-Cuba (phone plus code) or email/password mode. The
 * asynchronous reply updates the stored date, pending-message count, contacts, messages and
 * balance, and reports each change through package-scoped ordered broadcasts. In non-Cuba mode the
 * same start also replays queued API requests. A static running flag and timestamp stop
 * overlapping checks, and every outcome path clears the flag. InsertContacts runs before
 * InsertMessages, so message rows can resolve contacts that arrive in the same reply.
 */
package com.welnelin.cubamessengerapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.AsyncGetFile;
import com.welnelin.cubamessengerapp.helpers.AsyncHttpPost;
import com.welnelin.cubamessengerapp.helpers.FileHelper;
import com.welnelin.cubamessengerapp.helpers.LogHelper;
import com.welnelin.cubamessengerapp.helpers.NetworkHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableAPIQueue;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckService extends Service {

    private static String TAG = AppConfig.APP_TAG + CheckService.class.getSimpleName();
    /**
     * Static, so it is shared by every start command in the process. It is set when a check begins
     * and cleared when the check callback finishes or the run aborts.
     */
    private static boolean serviceRunning = false;
    /**
     * Time in milliseconds when the current check began. It lets a stuck run be overridden after
     * three minutes.
     */
    private static long lastRunning = 0;
    /**
     * Last pending-message count from the server. A broadcast is only sent when this value changes
     * to a positive number.
     */
    private static int actualPendingMessages = 0;

    /**
     * These three tables are recreated for the current userId on each accepted start. The
     * asynchronous callbacks use them later.
     */
    private TableContacts tableContacts;
    private TableMessages tableMessages;
    private TableConfig tableConfig;

    /**
     * Start the service with the intent and its extras (AlarmReceiver, from Android O on)
     */
    public static void enqueueWork(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        //Check if another service is running and started in the last 3 minutes
        if(!serviceRunning || (lastRunning + 3 * 60 * 1000) <= System.currentTimeMillis()) {

            serviceRunning = true;
            lastRunning = System.currentTimeMillis();
            if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, "running onStartCommand");

            // A missing extra yields user 0, and the tables below are then opened for that id.
            final int userId = intent.getIntExtra("userId", 0);
            boolean isInCuba = intent.getBooleanExtra("isInCuba", false);

            //Get Network Status
            if(NetworkHelper.isNetworkConnected(getApplicationContext())) {

                tableConfig = new TableConfig(this.getApplicationContext(), userId);
                tableContacts = new TableContacts(this.getApplicationContext(), userId);
                tableMessages = new TableMessages(this.getApplicationContext(), userId);

                //HashMap for AsyncHttpPost
                HashMap<String, String> data = new HashMap<>();
                //API endpoint
                String apiURL;
                data.put(AppConfig.API_COMMAND,AppConfig.API_CHECK);
                if(isInCuba) {
                    // Any status other than 1 clears the flag and ends the run without contacting
                    // the server or the queue.
                    if(NetworkHelper.getNetworkStatus(this.getApplicationContext()) != 1) {
                        serviceRunning = false;
                        return START_NOT_STICKY;
                    }
                    apiURL = AppConfig.API_CUBA_URL;
                    // CUBA_CODE is removed from the stored number before sending, so the server
                    // receives the number without that prefix.
                    data.put(AppConfig.API_PARAM_USERCUBAPHONE, intent.getStringExtra("userPhoneNumber").replace(AppConfig.CUBA_CODE, ""));
                    //Starters that put no "userPhoneCode" (CMActivity) get the stored code, as AutoStart sends it
                    String userPhoneCode = intent.getStringExtra("userPhoneCode");
                    if(userPhoneCode == null)
                        userPhoneCode = tableConfig.getKeyValue(AppConfig.CONFIG_PHONEDATA_VERIFYCODE);
                    data.put(AppConfig.API_PARAM_VERIFIEDCODE, userPhoneCode);
                } else {
                    apiURL = AppConfig.API_URL;
                    data.put(AppConfig.API_PARAM_USEREMAIL, intent.getStringExtra("userEmail"));
                    data.put(AppConfig.API_PARAM_USERPASSWORD, intent.getStringExtra("userPassword"));
                    // Sends back the date that the previous reply stored under CONFIG_DATE (see
                    // the handler below).
                    data.put(AppConfig.API_PARAM_DATE, tableConfig.getKeyValue(AppConfig.CONFIG_DATE));
                    data.put(AppConfig.API_PARAM_SHOW, "A");
                }

                // The reply handler runs after the request completes. Meanwhile onStartCommand
                // continues to the queue replay without waiting for it.
                new AsyncHttpPost(data) {
                    @Override
                    public void onPostExecute(String result) {
                        if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, "Check response: " + result);

                        // An empty reply skips all parsing. Only the final flag reset runs.
                        if (!result.isEmpty()) {
                            try {
                                JSONObject jObj = new JSONObject(result);

                                // getString throws JSONException when the date key is absent.
                                // Every later step is then skipped and the catch block runs.
                                String date = jObj.getString(AppConfig.API_PARAM_DATE);
                                if (!date.isEmpty()) {
                                    tableConfig.setKeyValue(AppConfig.CONFIG_DATE, date);
                                }

                                if(!isInCuba){
                                    // An explicit false response triggers a "logout" broadcast and
                                    // stops processing. Contacts, messages and balance in that
                                    // reply are ignored.
                                    if(jObj.has(AppConfig.API_RESPONSE) && !jObj.getBoolean(AppConfig.API_RESPONSE)){
                                        Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                        intentBroadcast.putExtra("action", "logout");
                                        intentBroadcast.setPackage(getPackageName());
                                        sendOrderedBroadcast(intentBroadcast, null);
                                        serviceRunning = false;
                                        return;
                                    }

                                    //pendingMessages
                                    if(jObj.has(AppConfig.API_PARAM_PENDINGMESSAGES)){
                                        int pendingMessages = jObj.getInt(AppConfig.API_PARAM_PENDINGMESSAGES);
                                        // Example: replies of 3, 3, 0, 2 produce broadcasts for
                                        // the first 3 and for the 2 only. The repeated 3 matches
                                        // the stored value, and 0 is stored without a broadcast. A
                                        // reply without the key resets the count to 0, so a later
                                        // 3 is broadcast again.
                                        if(pendingMessages != actualPendingMessages){
                                            actualPendingMessages = pendingMessages;
                                            if(actualPendingMessages > 0) {
                                                Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                                intentBroadcast.putExtra("action", "pending_messages");
                                                intentBroadcast.putExtra("pendingMessages", pendingMessages);
                                                intentBroadcast.setPackage(getPackageName());
                                                sendOrderedBroadcast(intentBroadcast, null);
                                            }
                                        }
                                    }else{
                                        actualPendingMessages = 0;
                                    }
                                }

                                //Insert Contacts in SQLite
                                if(jObj.has(AppConfig.API_PARAM_CONTACTS)) {
                                    JSONArray jObjContacts = jObj.getJSONArray(AppConfig.API_PARAM_CONTACTS);
                                    if(jObjContacts.length() > 0)
                                        InsertContacts(jObjContacts);
                                }

                                //Insert Messages in SQLite
                                if(jObj.has(AppConfig.API_PARAM_MESSAGES)) {
                                    JSONArray jObjMessages = jObj.getJSONArray(AppConfig.API_PARAM_MESSAGES);
                                    if(jObjMessages.length() > 0)
                                        InsertMessages(jObjMessages);
                                }

                                //Update Balance
                                if(jObj.has(AppConfig.API_PARAM_BALANCE)) {
                                    // The balance is read as a string and parsed to a float before
                                    // it is broadcast.
                                    float balance = Float.parseFloat(jObj.getString(AppConfig.API_PARAM_BALANCE));
                                    Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                    intentBroadcast.putExtra("action", "balance");
                                    intentBroadcast.putExtra("balance", balance);
                                    intentBroadcast.setPackage(getPackageName());
                                    sendOrderedBroadcast(intentBroadcast, null);
                                }

                            } catch (JSONException e) {
                                serviceRunning = false;
                                e.printStackTrace();
                                if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, e);
                                // When the reply is not JSON but contains this host string, a
                                // broadcast with the same action tells the app about it.
                                if(result.contains("login.nauta.cu")){
                                    Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                    intentBroadcast.putExtra("action", "login.nauta.cu");
                                    intentBroadcast.setPackage(getPackageName());
                                    sendOrderedBroadcast(intentBroadcast, null);
                                }
                            }
                        }
                        // Reached after success or a caught JSON error. The logout branch returns
                        // before this line but clears the flag itself.
                        serviceRunning = false;
                    }
                }.execute(apiURL);

                // Only in email/password mode. Each pending request gets its own post to API_URL,
                // concurrently with the check.
                if(!isInCuba) {
                    //Checking for Pending Requests
                    final TableAPIQueue tableAPIQueue = new TableAPIQueue(this.getApplicationContext(), userId);
                    List<HashMap<String, String>> pendingAPIQueue = tableAPIQueue.getPending();
                    if(!pendingAPIQueue.isEmpty()){
                        for (final HashMap<String, String> pendingData : pendingAPIQueue) {
                            new AsyncHttpPost(pendingData) {

                                @Override
                                public void onPostExecute(String result) {
                                    if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, "Pending response: " + result);

                                    if (!result.isEmpty()) {
                                        boolean response;
                                        JSONObject jObj;
                                        try {
                                            jObj = new JSONObject(result);
                                            // The queue row is removed as soon as any reply parses
                                            // as JSON, before its response flag is examined. A
                                            // false response therefore still removes the entry.
                                            int pendingId = Integer.valueOf(pendingData.get(AppConfig.API_PARAM_PENDINGID));
                                            tableAPIQueue.remove(pendingId);

                                            //Command = API_SENDMESSAGE
                                            if (pendingData.get(AppConfig.API_COMMAND).equals(AppConfig.API_SENDMESSAGE)){
                                                response = jObj.getBoolean(AppConfig.API_RESPONSE);
                                                if(response){
                                                    long messageId = Long.valueOf(pendingData.get(AppConfig.API_PARAM_MESSAGEID));
                                                    tableMessages.setMessagesServerId(messageId, jObj.getLong(AppConfig.API_PARAM_MESSAGESERVERID));

                                                    Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                                    intentBroadcast.putExtra("action", "message_sent");
                                                    intentBroadcast.putExtra(AppConfig.API_PARAM_MESSAGEID, messageId);
                                                    intentBroadcast.setPackage(getPackageName());
                                                    sendOrderedBroadcast(intentBroadcast, null);
                                                }
                                            }

                                            //Command = API_ADDCONTACT
                                            if (pendingData.get(AppConfig.API_COMMAND).equals(AppConfig.API_ADDCONTACT)) {
                                                response = jObj.getBoolean(AppConfig.API_RESPONSE);
                                                if (response) {
                                                    long contactId = Long.valueOf(pendingData.get(AppConfig.API_PARAM_CONTACTID));
                                                    long contactServerID = jObj.getLong(AppConfig.API_PARAM_CONTACTSERVERID);
                                                    tableContacts.UpdateContactServerID(contactId, contactServerID);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, e);
                                        } catch (Exception e) {
                                            if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, e);
                                        }
                                    }
                                }
                            }.execute(AppConfig.API_URL);
                        }
                    }
                }
            } else {
                serviceRunning = false;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Upserts each server contact by its server id. The number is '+' + country code + phone, e.g.
     * "53" and "5551234" become "+535551234". An empty name falls back to that number, and the
     * blocked flag is stored as "1" or "0". One "contacts" broadcast follows the whole loop. An
     * exception stops the remaining contacts and skips that broadcast.
     */
    public void InsertContacts(JSONArray jObjContacts){
        try {
            for (int i = 0; i < jObjContacts.length(); i++) {
                JSONObject jObjContact = jObjContacts.getJSONObject(i);

                long contactServerID = jObjContact.getLong(AppConfig.API_PARAM_CONTACTSERVERID);
                String contactNumber = '+' + jObjContact.getString(AppConfig.API_PARAM_COUNTRYCODE) + jObjContact.getString(AppConfig.API_PARAM_PHONE);
                String contactName = jObjContact.getString(AppConfig.API_PARAM_CONTACTNAME);
                if (contactName == null || contactName.isEmpty())
                    contactName = contactNumber;
                String contactColor = jObjContact.getString(AppConfig.API_PARAM_CONTACTCOLOR);
                String contactBlocked = "0";
                if (jObjContact.getBoolean(AppConfig.API_PARAM_CONTACTBLOCKED))
                    contactBlocked = "1";

                long contactID = tableContacts.getContactIDByServerID(contactServerID);

                // A positive local id means the server id is already known, so the row is updated
                // instead of inserted.
                if (contactID > 0) {
                    //Update
                    tableContacts.Update(contactID, contactName, contactNumber, contactColor, contactBlocked);
                } else {
                    //Insert
                    tableContacts.Insert(contactName, contactNumber, contactColor, contactServerID, contactBlocked);
                }
            }
            Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
            intentBroadcast.putExtra("action", "contacts");
            intentBroadcast.setPackage(getPackageName());
            sendOrderedBroadcast(intentBroadcast, null);
        } catch (Exception e) {
            serviceRunning = false;
            if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, e);
        }
    }

    /**
     * Adds messages whose server id is not yet stored. Each message is first resolved to a local
     * contact, and unknown phone numbers are inserted as new contacts. The message then passes a
     * time filter and is stored as audio, photo or text. Audio and photos are downloaded first and
     * stored only once the download returns. Received text, audio and photos also trigger a
     * "messages" broadcast.
     */
    public void InsertMessages(JSONArray jObjMessages){
        try {
            for (int i = 0; i < jObjMessages.length(); i++){
                final JSONObject jObjMessage = jObjMessages.getJSONObject(i);
                final long messageServerID = jObjMessage.getLong(AppConfig.API_PARAM_MESSAGESERVERID);

                // Already stored server ids are skipped, so repeated replies do not duplicate
                // messages.
                if (!tableMessages.existMessage(messageServerID)) {
                    long contactId;
                    String contactName;
                    String contactNumber;
                    // With a contact server id, the contact is looked up by that id. Otherwise it
                    // is looked up by the built phone number, and a new contact is inserted with
                    // the number as its name when no row matches.
                    if (jObjMessage.has(AppConfig.API_PARAM_CONTACTSERVERID)) {
                        long contactServerID = jObjMessage.getLong(AppConfig.API_PARAM_CONTACTSERVERID);
                        contactId = tableContacts.getContactIDByServerID(contactServerID);
                        Map<String, String> contact = tableContacts.getContact(contactId);
                        contactName = contact.get("ContactName");
                        contactNumber = contact.get("ContactPhone");
                    } else {
                        //check if number exist in table
                        contactNumber = '+' + jObjMessage.getString(AppConfig.API_PARAM_COUNTRYCODE) + jObjMessage.getString(AppConfig.API_PARAM_PHONE);
                        Map<String, String> contact = tableContacts.getContactByPhone(contactNumber);
                        if (!contact.isEmpty()) {
                            contactId = Integer.valueOf(contact.get("ContactID"));
                            contactName = contact.get("ContactName");
                        } else {
                            //add contact to table
                            contactId = tableContacts.Insert(contactNumber, contactNumber);
                            contactName = contactNumber;
                        }
                    }

                    //get DateTime
                    long messageDate = jObjMessage.getLong(AppConfig.API_PARAM_DATE);
                    // Example: 1000 seconds from the API becomes 1000000 ms, matching
                    // System.currentTimeMillis().
                    messageDate = messageDate * 1000; //API return date in seconds DateTime in Java is milliseconds

                    //Type of Message Received
                    int messageReceived = 1;
                    if (jObjMessage.has(AppConfig.API_PARAM_MESSAGERECEIVED))
                        messageReceived = jObjMessage.getInt(AppConfig.API_PARAM_MESSAGERECEIVED);

                    final boolean isReceived = messageReceived == 1;

                    final boolean sdPresent = FileHelper.isExternalStorageWritable();

                    //If message is received, older than 5 minutes or a sent message already has a server id
                    if (isReceived || messageDate < System.currentTimeMillis() - 1000 * 60 * 5 || tableMessages.lastSentServerId() != 0) {
                        // File type "A" is audio. It is downloaded to external storage before a
                        // row is inserted.
                        if (jObjMessage.has(AppConfig.API_PARAM_FILETYPE) && jObjMessage.getString(AppConfig.API_PARAM_FILETYPE).equals("A")) {
                            //Audio Message
                            final long contactIdAGF = contactId;
                            final String contactNumberAGF = contactNumber;
                            final String contactNameAGF = contactName;
                            final long messageDateAGF = messageDate;
                            if (sdPresent) {
                                // The name is the external dir, the audio path, then contactId,
                                // "_", the current millis and the extension. For contact 12 this
                                // gives ".../12_<millis>" plus AUDIO_EXT, so two downloads for one
                                // contact get different files.
                                final String filename = getExternalDir() + AppConfig.AUDIO_PATH + contactId + "_" + System.currentTimeMillis() + AppConfig.AUDIO_EXT;
                                File fileDir = new File(getExternalDir() + AppConfig.AUDIO_PATH);
                                //make a directory if not exist
                                if (!fileDir.exists()) fileDir.mkdirs();

                                AsyncGetFile asyncGetFile = new AsyncGetFile() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, "AsyncGetFile response: " + result);

                                        // The download is asynchronous, so the server id is
                                        // checked again. Another run may have stored the same
                                        // message meanwhile, and an empty result means the
                                        // download gave nothing.
                                        if (!result.isEmpty()
                                                && !tableMessages.existMessage(messageServerID)) {
                                            if (isReceived) {
                                                tableMessages.InsertAudioReceived(messageDateAGF, contactIdAGF, contactNumberAGF, filename, messageServerID);
                                                Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                                intentBroadcast.putExtra("action", "messages");
                                                intentBroadcast.putExtra("contactId", contactIdAGF);
                                                intentBroadcast.putExtra("contactName", contactNameAGF);
                                                intentBroadcast.putExtra("messageText", "Nuevo audio");
                                                intentBroadcast.setPackage(getPackageName());
                                                sendOrderedBroadcast(intentBroadcast, null);
                                            } else {
                                                tableMessages.InsertAudio(messageDateAGF, contactIdAGF, contactNumberAGF, filename, messageServerID);
                                            }
                                        }
                                    }
                                };
                                //Get Audio in the cloud
                                asyncGetFile.execute(AppConfig.FILES_URL + jObjMessage.getString(AppConfig.API_PARAM_FILE), filename);

                            } else {
                                // Without writable storage, the message is not stored and only a
                                // notice is broadcast. A later check meets the same server id
                                // again.
                                Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                intentBroadcast.putExtra("action", "message_audio_noSD");
                                intentBroadcast.setPackage(getPackageName());
                                intentBroadcast.putExtra("contactName", contactNameAGF);
                                sendOrderedBroadcast(intentBroadcast, null);
                            }
                        } else if (jObjMessage.has(AppConfig.API_PARAM_FILETYPE) && jObjMessage.getString(AppConfig.API_PARAM_FILETYPE).equals("F")) {
                            //Photo Message
                            final long contactIdAGF = contactId;
                            final String contactNumberAGF = contactNumber;
                            final String contactNameAGF = contactName;
                            final long messageDateAGF = messageDate;
                            if (sdPresent) {
                                final String filename = getExternalDir() + AppConfig.PHOTO_PATH + contactId + "_" + System.currentTimeMillis() + AppConfig.PHOTO_EXT;
                                File fileDir = new File(getExternalDir() + AppConfig.PHOTO_PATH);
                                //make a directory if not exist
                                if (!fileDir.exists()) fileDir.mkdirs();

                                AsyncGetFile asyncGetFile = new AsyncGetFile() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, "AsyncGetFile response: " + result);

                                        if (!result.isEmpty()
                                                && !tableMessages.existMessage(messageServerID)) {
                                            if (isReceived) {
                                                tableMessages.InsertPhotoReceived(messageDateAGF, contactIdAGF, contactNumberAGF, filename, messageServerID);
                                                Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                                intentBroadcast.putExtra("action", "messages");
                                                intentBroadcast.putExtra("contactId", contactIdAGF);
                                                intentBroadcast.putExtra("contactName", contactNameAGF);
                                                intentBroadcast.putExtra("messageText", "Nueva foto");
                                                intentBroadcast.setPackage(getPackageName());
                                                sendOrderedBroadcast(intentBroadcast, null);
                                            } else {
                                                tableMessages.InsertPhoto(messageDateAGF, contactIdAGF, contactNumberAGF, filename, messageServerID);
                                            }
                                        }
                                    }
                                };

                                //Get Photo in the cloud
                                asyncGetFile.execute(AppConfig.FILES_URL + jObjMessage.getString(AppConfig.API_PARAM_FILE), filename);

                            } else {
                                // As with audio, nothing is stored, so the photo is retried on a
                                // later check.
                                Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                intentBroadcast.putExtra("action", "message_photo_noSD");
                                intentBroadcast.setPackage(getPackageName());
                                intentBroadcast.putExtra("contactName", contactNameAGF);
                                sendOrderedBroadcast(intentBroadcast, null);
                            }
                        }  else if (jObjMessage.has(AppConfig.API_PARAM_MESSAGETEXT)) {
                            //Text Message
                            String messageText = jObjMessage.getString(AppConfig.API_PARAM_MESSAGETEXT);
                            if (!tableMessages.existMessage(messageServerID)) {
                                tableMessages.Insert(messageDate, messageServerID, messageText, contactId, contactNumber, messageReceived);
                                if (isReceived) {
                                    Intent intentBroadcast = new Intent(AppConfig.APP_BROADCAST);
                                    intentBroadcast.putExtra("action", "messages");
                                    intentBroadcast.putExtra("contactId", contactId);
                                    intentBroadcast.putExtra("contactName", contactName);
                                    intentBroadcast.putExtra("messageText", messageText);
                                    intentBroadcast.setPackage(getPackageName());
                                    sendOrderedBroadcast(intentBroadcast, null);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception aborts the rest of the array. Messages stored before it stay stored.
            serviceRunning = false;
            if(AppConfig.APP_DEBUG)LogHelper.Log(TAG, e);
        }
    }

    /**
     * When no external files dir is available this returns "". Paths built from it then start with
     * the bare AUDIO_PATH or PHOTO_PATH.
     */
    private String getExternalDir(){
        File fileExternalDir = getExternalFilesDir(null);
        if(fileExternalDir != null)
            return fileExternalDir.toString();
        else
            return "";
    }
}
