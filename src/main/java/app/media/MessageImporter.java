/*
 * Stores and announces messages that arrive from the server as a JSON array. For each message not
 * yet stored by server id, the sender contact is found or created, and media messages get a local
 * path and a background download task. The row is then inserted through MessageDao, and a
 * broadcast inside the app carries a notice. Messages already stored only get their date updated,
 * plus their text for one text prefix.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.contacts.ContactDao;
import app.contacts.MessageDao;
import app.model.ContactHelper;
import app.model.Message;
import config.AppConfig;
import network.BroadcastDownloadTask;
import network.FileDownloadTask;
import network.PhotoSaveTask;
import notify.NoticeForwarder;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MessageImporter {

    private static final String TAG = "CMAPP_" + MessageImporter.class.getSimpleName();

    /**
     * Imports server messages in array order. Everything runs in one try, so an exception stops
     * all remaining messages. With notify false, messages are stored as already read. One import
     * at a time: a chat's history (main thread) and the sync (background) can bring the same
     * message at once, and each would find it missing and store and download it.
     */
    public static synchronized void insertMessages(JSONArray array, MessageDao messageDao, ContactDao contactDao, Context context, boolean notify){

        AppLogger.log(TAG, "Inserting messages");
        try {
            
            // numMessages is the whole batch size, including messages skipped or already stored,
            // and later decides the noSound extra.
            int numMessages = array.length();

            for(int m = 0; m < numMessages; m++){
                JSONObject message_data = array.getJSONObject(m);
                Message msg = new Message(message_data);
                if (!notify) msg.read = true;

                AppLogger.log(TAG, "Procesando mensaje " + msg.serverId);

                if (!messageDao.existsByServerId(msg.serverId)){

                    // With a contact server id, the contact is looked up by it when it is not 0.
                    // If that still yields id 0, the phone built from country code and number is
                    // tried; for example, country code "34" and number "600000000" give
                    // "+34600000000".
                    if (message_data.has(AppConfig.MESSAGE_CONTACT_ID_KEY)) {
                        long contactServerId = message_data.getLong(AppConfig.MESSAGE_CONTACT_ID_KEY);
                        AppLogger.log(TAG, "contactServerID " + contactServerId);
                        if (contactServerId != 0){
                            msg.contact = contactDao.findByServerId(contactServerId);
                        }
                        if (msg.contact.id == 0) {
                            String phone = "+" + message_data.getString(AppConfig.KEY_COUNTRY_CODE) + message_data.getString(AppConfig.KEY_PHONE_NUMBER);
                            msg.contact = contactDao.findByPhone(phone);
                            if (contactServerId != 0) msg.contact.serverId = contactServerId;

                            // A contact found by phone gets the server id attached and saved; an
                            // unknown phone is inserted as a new contact with that phone.
                            if (msg.contact.id > 0){
                                contactDao.saveServerId(msg.contact);
                            } else {
                                msg.contact.phone = phone;
                                contactDao.insertContact(msg.contact);
                            }
                        }

                    } else {
                        String phone = "+" + message_data.getString(AppConfig.KEY_COUNTRY_CODE) + message_data.getString(AppConfig.KEY_PHONE_NUMBER);
                        AppLogger.log(TAG, "SEARCH FOR CONTACT " + phone);
                        msg.contact = ContactHelper.syncContactByPhone(contactDao, phone,true);
                    }

                    // A message whose contact could not be resolved is skipped without being
                    // stored, so a later import sees it as new again.
                    if (msg.contact.id == 0) {
                        AppLogger.log(TAG, "Contact id still 0! CONTINUE!");
                        continue;
                    }

                    // Media are stored only when external storage is mounted. Without it a notice
                    // key is chosen instead and the message is not stored, so it is retried on a
                    // later import.
                    boolean existSD = FileUtils.isExternalStorageMounted();

                    String notice = "";
                    String noticeText = "Nuevo mensaje";
                    // Five days is 1000*60*60*24*5 = 432,000,000 ms, which still fits in an int.
                    boolean oldMessage = (msg.date < System.currentTimeMillis() - 1000*60*60*24*5);

                    // A message is processed only if it was received, is older than five minutes
                    // (300,000 ms), or the last sent message has a server id. Otherwise nothing is
                    // stored or announced.
                    if (msg.received || msg.date < System.currentTimeMillis() - 1000*60*5 || messageDao.getLastSentServerId() != 0){
                        if (msg.isAudio()) {
                            // mediaPath is set on msg before the task starts and before the
                            // insert, so both the task and insertMessage receive the same msg with
                            // that path.
                            if (existSD) {
                                msg.mediaPath = StoragePaths.newAudioPath(context, msg.contact.id);
                                if (!messageDao.existsByServerId(msg.serverId)) {
                                    BroadcastDownloadTask dlTask = new BroadcastDownloadTask(context, msg);
                                    dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{msg.fileUrl, msg.mediaPath});
                                    messageDao.insertMessage(msg);
                                    noticeText = "Nuevo audio";
                                }
                            } else {
                                notice = "message_audio_noSD";
                            }
                        }

                        else if (msg.isImage()) {
                            if (existSD) {
                                msg.mediaPath = StoragePaths.newPhotoPath(context, msg.contact.id);
                                if (!messageDao.existsByServerId(msg.serverId)) {
                                    PhotoSaveTask photoSaveTask = new PhotoSaveTask(context, msg);
                                    // The photo task gets no arguments; it works from the msg it
                                    // was given.
                                    photoSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    messageDao.insertMessage(msg);
                                    noticeText = "Nueva foto";
                                }
                            } else {
                                notice = "message_photo_noSD";
                            }
                        }

                        else if (msg.isVideo()) {
                            if (existSD) {
                                msg.mediaPath = StoragePaths.newVideoPath(context, msg.contact.id);
                                if (!messageDao.existsByServerId(msg.serverId)) {
                                    BroadcastDownloadTask dlTask = new BroadcastDownloadTask(context, msg);
                                    dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{msg.fileUrl, msg.mediaPath});
                                    messageDao.insertMessage(msg);
                                    noticeText = "Nuevo video";
                                }
                            } else {
                                notice = "message_video_noSD";
                            }
                        }

                        else if (msg.isFile()) {
                            if (existSD) {
                                // Files are stored with FILE_EXTENSION, the same extension
                                // ApiClient gives to zipped uploads.
                                msg.mediaPath = StoragePaths.newFilePath(context, msg.contact.id, AppConfig.FILE_EXTENSION);
                                // Unlike the other media, the row is inserted before the download
                                // task starts, and the task receives the DAO and the storage
                                // directory.
                                if (!messageDao.existsByServerId(msg.serverId)) {
                                    messageDao.insertMessage(msg);
                                    noticeText = "Nuevo archivo";
                                    FileDownloadTask fileDownloadTask = new FileDownloadTask(context, messageDao, msg, getStorageDir(context));
                                    fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            } else {
                                notice = "message_file_noSD";
                            }
                        }

                        else if (!msg.text.isEmpty()) {
                            // A new text message is inserted with its text as the notice. If it
                            // already exists, only a text with the prefix checked here replaces
                            // the stored one.
                            if (!messageDao.existsByServerId(msg.serverId)) {
                                messageDao.insertMessage(msg);
                                noticeText = msg.text;
                            }
                            else if (msg.text.startsWith("<Llamada")){
                                messageDao.updateMessageText(msg.serverId, msg.text);
                            }
                        }

                        // This block doesn't depend on whether a row was inserted above; it needs
                        // mounted storage, a received message and notify true.
                        if (existSD && msg.received && notify){
                            Intent intent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                            // Setting the package limits delivery to this app's receivers;
                            // NoticeForwarder gets the ordered broadcast last as its result
                            // receiver.
                            intent.setPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("action", "messages");
                            intent.putExtra("contactId", msg.contact.id);
                            intent.putExtra("contactName", msg.contact.name);
                            intent.putExtra("messageText", noticeText);
                            // A batch of more than five messages, for example six, marks each
                            // notice as silent.
                            if (numMessages > 5) intent.putExtra("noSound", "1");
                            if (oldMessage) intent.putExtra("oldMessage", "1");

                            context.sendOrderedBroadcast(
                                    intent, null, new NoticeForwarder(), null, -1, null, null);

                        }
                        // The no-storage notice is sent whether or not notify is set, and only for
                        // media messages, since only they set notice.
                        if (!existSD && !notice.isEmpty()){
                            Intent intent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("action", notice);
                            intent.putExtra("contactName", msg.contact.name);
                            context.sendOrderedBroadcast(intent, null);
                        }
                    }

                } else {
                    // This inner try keeps an update failure from ending the loop, unlike an
                    // exception elsewhere.
                    try{
                        messageDao.updateDate(msg.serverId, msg.date);
                        if (msg.text.startsWith("<Llamada")){
                            messageDao.updateMessageText(msg.serverId, msg.text);
                        }
                    } catch (Exception e){
                        AppLogger.logException(TAG,e);
                    }
                    AppLogger.log(TAG, "Mensaje " + msg.serverId + " ya existe");
                }
            }

        } catch (Exception e){
            AppLogger.logException(TAG,e);
        }
    }

    /**
     * Returns an empty string when the external files directory is unavailable.
     */
    private static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir.toString() : "";
    }

}
