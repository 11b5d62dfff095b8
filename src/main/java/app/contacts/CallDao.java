/*
 * Stores call history in the calls table of the shared per-user database, turning CallRecord
 * fields into columns. Insert and update share one column mapping and phone cleanup. A call is
 * looked up and updated by its provider id in CallIDSinch, and deleted by server id or by phone.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.media.AppLogger;
import app.model.CallRecord;
import config.AppConfig;

public class CallDao extends BaseDao {

	private static final String tag = "CMAPP_" + CallDao.class.getSimpleName();

  public CallDao(Context context, long userId) {
    super(context, userId);
  }

	/**
	 * Matches the provider id column CallIDSinch, not the CallID primary key; the cursor is closed
	 * before the count is returned.
	 */
	public boolean hasCall(String callId) {
		String query = "SELECT CallID FROM calls WHERE CallIDSinch = ?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(callId) });
		boolean hasCall = cursor.getCount() > 0;
		cursor.close();
		return hasCall;
	}

	/**
	 * Removes spaces, hyphens and parentheses from call.phone in place, so "+53 (5) 123-4567"
	 * becomes "+5351234567". The new row id is written back to call.id.
	 */
	public void insertCall(CallRecord call) {
		call.phone = call.phone.replaceAll("[\\s\\-()]", "");
		ContentValues values = new ContentValues();
		values.put("CallIDSinch", call.providerCallId);
		values.put("CallServerID", call.serverId);
		// Date and contact id go in as decimal strings, and the two flags as "1" or "0" from
		// toDbBool.
		values.put("CallDate", String.valueOf(call.dateMillis));
		values.put("CallContactID", String.valueOf(call.contactId));
		values.put("CallContactPhone", call.phone);
		values.put("CallReceived", toDbBool(call.received));
		values.put("CallSuccessful", toDbBool(call.successful));
		values.put("CallDuration", call.duration);
		// SQLiteDatabase.insert returns -1 when the row could not be added, so call.id is -1 after
		// a failed insert.
		call.id = db.insert("calls", null, values);
		AppLogger.log(tag, "New CMCall: " + call.serverId + ", " + call.phone + ", " + call.dateMillis);
	}

	public void deleteByServerId(long callId) {
		String[] whereArgs = { Long.toString(callId) };
		db.delete("calls", "CallServerID = ?", whereArgs);
	}

	public void deleteByPhone(String phone) {
		// Rows are matched both as given and with all plus signs removed, so "+535123" also
		// deletes rows holding "535123". A number without a leading plus first gets the default
		// country code. Spaces and hyphens are not stripped here as they are on insert, so the
		// argument must already be in that compact form to match.
		if (!phone.startsWith("+")) {
			phone = AppConfig.DEFAULT_COUNTRY_CODE + phone;
		}
		String phoneNoPlus = phone.replace("+", "");
		String[] whereArgs = { phone, phoneNoPlus };
		db.delete("calls", "CallContactPhone = ? OR CallContactPhone = ?", whereArgs);
	}

	/**
	 * Uses the same mapping and phone cleanup as insertCall. Rows are matched by call.providerCallId, and
	 * nothing changes if no row has that CallIDSinch.
	 */
	public void updateCall(CallRecord call) {
		call.phone = call.phone.replaceAll("[\\s\\-()]", "");
		ContentValues values = new ContentValues();
		values.put("CallIDSinch", call.providerCallId);
		values.put("CallServerID", call.serverId);
		values.put("CallDate", String.valueOf(call.dateMillis));
		values.put("CallContactID", String.valueOf(call.contactId));
		values.put("CallContactPhone", call.phone);
		values.put("CallReceived", toDbBool(call.received));
		values.put("CallSuccessful", toDbBool(call.successful));
		values.put("CallDuration", call.duration);
		String[] whereArgs = { call.providerCallId };
		db.update("calls", values, "CallIDSinch = ?", whereArgs);
		AppLogger.log(tag, "Update CMCall: " + call.serverId + ", " + call.phone + ", " + call.dateMillis);
	}

}
