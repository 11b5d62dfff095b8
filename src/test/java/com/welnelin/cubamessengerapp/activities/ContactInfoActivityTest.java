/*
 * Tests the contact info screen, which lists one contact's recharges, calls and messages, and
 * deletes them through the server. setUp writes the same history twice, to the loopback server's
 * store and to the phone's database, so the screen starts as it would after a sync and each delete
 * has a server record to act on. The tests read the rows the screen builds, drive each delete
 * through the long-press menu and confirmation dialog, then check the server records' flags and
 * the rows that remain.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.contacts.DaoHolder;
import app.model.CardProfile;
import app.model.RechargeRecord;
import app.model.Contact;
import app.model.CallRecord;
import app.model.Message;
import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept after setUp so the tests can read the deleted flags of the same objects that were put
     * into the server's store.
     */
    private final Store.Recharge[] recharges = new Store.Recharge[2];
    private final Store.Call[] calls = new Store.Call[2];
    private Store.Message message;
    private ContactInfoActivity info;

    /**
     * Eva is a contact on the server and on the phone, with two recharges, two calls and a
     * message, stored on the phone as a sync stores them.
     */
    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        Store.User user = Loopback.signIn(server, "1", "3055550100");
        Store store = server.store;
        Store.User evaUser = store.addUser("53", "54445555");
        Store.Contact serverEva = new Store.Contact();
        serverEva.id = store.nextId();
        serverEva.ownerId = user.id;
        serverEva.name = "Eva";
        serverEva.countryCode = "53";
        serverEva.phoneNumber = "54445555";
        store.contacts.put(serverEva.id, serverEva);

        DaoHolder db = new DaoHolder(app, CardProfile.getInstance(app).accountId);
        Contact eva = new Contact();
        eva.name = "Eva";
        eva.phone = "+5354445555";
        eva.serverId = serverEva.id;
        db.contacts.insertContact(eva);
        // One hour before the server's clock, with each record a few units later than the last:
        // recharges at date and date+1, calls at date+10 and date+11, and the message at date+20.
        // This fixes the order the screen shows them in.
        long date = store.now() - 3600;
        for (int i = 0; i < 2; i++) {
            recharges[i] = new Store.Recharge();
            recharges[i].id = store.nextId();
            recharges[i].userId = user.id;
            recharges[i].phone = "+5354445555";
            recharges[i].amount = 10 + i;
            recharges[i].type = 1;
            recharges[i].date = date + i;
            store.recharges.put(recharges[i].id, recharges[i]);
            // The local recharge is built from JSON shaped like a server record, with the same id,
            // date and phone, so it stands for the server's recharges[i] and a delete can reach
            // it.
            db.recharges.insertRecharge(new RechargeRecord(new JSONObject().put("id", recharges[i].id)
                    .put("date", recharges[i].date).put("phone_number", recharges[i].phone)
                    .put("nauta", "").put("amount", String.valueOf(10 + i)).put("type", 1), db.contacts));
            calls[i] = new Store.Call();
            calls[i].id = store.nextId();
            calls[i].userId = user.id;
            calls[i].phone = "+5354445555";
            // A 65 duration shows as "Llamada de 2 minutos" in the assertions below.
            calls[i].duration = 65;
            calls[i].date = date + 10 + i;
            calls[i].providerId = "sinch-" + i;
            store.calls.put(calls[i].id, calls[i]);
            db.calls.insertCall(new CallRecord(new JSONObject().put("provider_id", "sinch-" + i)
                    .put("id", calls[i].id).put("date", calls[i].date).put("phone_number", calls[i].phone)
                    .put("duration", 65).put("status", 2), db.contacts));
        }
        message = new Store.Message();
        message.id = store.nextId();
        message.fromUserId = evaUser.id;
        message.toUserId = user.id;
        message.text = "Hola, ¿llegó la recarga?";
        message.date = date + 20;
        store.messages.put(message.id, message);
        Message local = new Message();
        local.contact = eva;
        local.serverId = message.id;
        local.text = message.text;
        // The local message stores the server date times 1000, while the recharge and call JSON
        // above pass the server value unchanged.
        local.date = message.date * 1000;
        local.received = true;
        db.messages.insertMessage(local);

        // setup() runs the activity's create, start and resume, so the history rows exist once
        // this returns.
        info = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(app, ContactInfoActivity.class).putExtra("contact", eva)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void historyListsTheContactsRechargesCallsAndMessageAndDeletesOneOrAll() {
        // Newest first: the message (date+20), the calls (date+11, date+10), then recharge 11
        // (date+1) and recharge 10 (date).
        assertEquals(List.of("Hola, ¿llegó la recarga?", "Llamada de 2 minutos", "Llamada de 2 minutos",
                "Recarga de 11", "Recarga de 10"), history());
        View messageRow = rows().get(0);
        messageRow.performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        // Row 4 is the oldest row, recharge 10, so only recharges[0] should be flagged.
        delete(rows().get(4), R.id.itemRechargeDelete);
        assertTrue(recharges[0].deleted);
        assertFalse(recharges[1].deleted);
        assertEquals(List.of("Hola, ¿llegó la recarga?", "Llamada de 2 minutos", "Llamada de 2 minutos",
                "Recarga de 11"), history());

        // Row 1 is a call; "delete all" on it removes both calls, not just that row.
        delete(rows().get(1), R.id.itemCallDeleteAll);
        assertTrue(calls[0].deleted && calls[1].deleted);
        assertEquals(List.of("Hola, ¿llegó la recarga?", "Recarga de 11"), history());

        // After the calls go, row 0 is still the message. Deleting the chat marks it deleted for
        // the signed-in user, who is its receiver.
        delete(rows().get(0), R.id.itemChatDeleteAll);
        assertTrue(message.deletedFor.contains(message.toUserId));
        assertEquals(List.of("Recarga de 11"), history());

        // Only recharge 11 is left, so "delete all" on it empties the history.
        delete(rows().get(0), R.id.itemRechargeDeleteAll);
        assertTrue(recharges[1].deleted);
        assertEquals(List.of(), history());
    }

    @Test
    public void aDeleteTheServerRefusesIsShownAndKeepsTheRow() {
        recharges[0].deleted = true; // deleted from another device since the last sync
        // The server already has this recharge deleted, so it refuses the delete and the screen
        // shows its error in a dialog.
        delete(rows().get(4), R.id.itemRechargeDelete);
        assertEquals("La recarga no existe.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // All five rows stay, because the local copy is kept when the server refuses.
        assertEquals(5, history().size());
    }

    private List<View> rows() {
        // The history rows are the direct children of this layout, in the order they are shown.
        ViewGroup list = info.findViewById(R.id.layoutRequestRecharge);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The descriptions of the history rows, newest first. */
    private List<String> history() {
        List<String> texts = new ArrayList<>();
        for (View row : rows()) {
            // Takes the first visible, non-empty text of each row, which is its description.
            texts.add(ContactsActivityTest.texts(row).get(0));
        }
        return texts;
    }

    /** Long-presses row, picks item in its menu, confirms, and waits for the server's answer. */
    private void delete(View row, int item) {
        row.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the chosen item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is finished once the activity's progress helper stops showing, so the lists
        // and flags can be checked right after.
        Loopback.waitFor("the server's answer", () -> !info.appHelper.isShowing());
    }
}
