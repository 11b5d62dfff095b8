/*
 * Contact helpers that fill in a missing avatar color and reconcile a stored contact with a phone
 * number, writing changes through ContactDao.
 */
package app.model;

import app.contacts.ContactDao;
import app.media.CommonUtils;
import config.AppConfig;

/**
 * Collects extra operations related to a contact.
 */

public abstract class ContactHelper {

    public static void ensureAvatarColor(ContactDao contactDao, Contact contact) {
        if (contact.color != null && !contact.color.isEmpty()) { return; }

        // The cast binds to id before the modulo, so id 7 with five colors picks index 2.
        contact.color = AppConfig.CHAT_COLORS[(int) contact.id % AppConfig.CHAT_COLORS.length];
        contactDao.saveColor(contact);
    }

    public static Contact syncContactByPhone(ContactDao contactDao, String phone, boolean createIfNotFound) {
        // Lookup goes by the five-digit salted code, so the contact found may hold a different
        // phone. In that case its phone is updated, and its name too when the name was only the
        // old phone.
        String phoneCode = CommonUtils.makeSaltedCode(phone, AppConfig.PN_SECRET_ID);
        Contact contact = contactDao.findByPhoneCode(phoneCode);
        if (contact.id > 0) {
            if (phone.equals(contact.phone)) { return contact; }

            if (contact.name.equals(contact.phone)) {
                contact.name = phone;
                contactDao.saveName(contact);
            }
            contact.phone = phone;
            contactDao.savePhone(contact);
            return contact;
        } else if (createIfNotFound) {
            contact.phone = phone;
            contactDao.insertContact(contact);
        }
        return contact;
    }
}
