package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.media.AppLogger;
import app.model.ContactInvite;

public class CallDao extends BaseDao {

	private static final String tag = "CMAPP_" + CallDao.class.getSimpleName();

  public CallDao(Context context, long userId) {
    super(context, userId);
  }

	/**
	 * Matches on CallIDSinch, not on the CallID primary key.
	 */
	public boolean hasCall(String callId) {
		String query = "SELECT CallID FROM calls WHERE CallIDSinch = ?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(callId) });
		boolean hasCall = cursor.getCount() > 0;
		cursor.close();
		return hasCall;
	}

	/**
	 * Removes spaces, hyphens and parentheses from invite.phone in place, so "+53 (5) 123-4567"
	 * becomes "+5351234567". The new row id is written back to invite.id.
	 */
	public void insertCall(ContactInvite invite) {
		invite.phone = invite.phone.replaceAll("[\\s\\-()]", "");
		ContentValues values = new ContentValues();
		values.put("CallIDSinch", invite.title);
		values.put("CallServerID", invite.timestamp);
		values.put("CallDate", String.valueOf(invite.timestampMillis));
		values.put("CallContactID", String.valueOf(invite.contactId));
		values.put("CallContactPhone", invite.phone);
		values.put("CallReceived", toDbBool(invite.isRead));
		values.put("CallSuccessful", toDbBool(invite.isAccepted));
		values.put("CallDuration", invite.status);
		invite.id = db.insert("calls", null, values);
		AppLogger.log(tag, "New CMCall: " + invite.timestamp + ", " + invite.phone + ", " + invite.timestampMillis);
	}

	public void deleteByServerId(long callId) {
		String[] whereArgs = { Long.toString(callId) };
		db.delete("calls", "CallServerID = ?", whereArgs);
	}

	/**
	 * A number without "+" gets "+53" prepended, and rows stored with or without the plus are
	 * deleted: "5551234" matches "+535551234" and "535551234".
	 */
	public void deleteByPhone(String phone) {
		if (!phone.startsWith("+")) {
			phone = "+53" + phone;
		}
		String phoneNoPlus = phone.replace("+", "");
		String[] whereArgs = { phone, phoneNoPlus };
		db.delete("calls", "CallContactPhone = ? OR CallContactPhone = ?", whereArgs);
	}

	/**
	 * Uses the same mapping and phone cleanup as insertCall. Rows are matched by invite.title, and
	 * nothing changes if no row has that CallIDSinch.
	 */
	public void updateCall(ContactInvite invite) {
		invite.phone = invite.phone.replaceAll("[\\s\\-()]", "");
		ContentValues values = new ContentValues();
		values.put("CallIDSinch", invite.title);
		values.put("CallServerID", invite.timestamp);
		values.put("CallDate", String.valueOf(invite.timestampMillis));
		values.put("CallContactID", String.valueOf(invite.contactId));
		values.put("CallContactPhone", invite.phone);
		values.put("CallReceived", toDbBool(invite.isRead));
		values.put("CallSuccessful", toDbBool(invite.isAccepted));
		values.put("CallDuration", invite.status);
		String[] whereArgs = { invite.title };
		db.update("calls", values, "CallIDSinch = ?", whereArgs);
		AppLogger.log(tag, "Update CMCall: " + invite.timestamp + ", " + invite.phone + ", " + invite.timestampMillis);
	}

}
