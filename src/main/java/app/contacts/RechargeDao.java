/*
 * Stores and reads recharge records in the recharges table. insertRecharge and updateRecharge
 * write the same seven columns, all numbers as strings, and update locates the row by the same
 * serverId it writes. getRecharges builds a RechargeRecord from each row. Deletes go by server ID,
 * or by phone number and Nauta account after the number is given a country code.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.media.AppLogger;

import app.model.RechargeRecord;
import config.AppConfig;

/**
 * Data access for the recharges table. Rows are found by RechargeServerID, which is filled from
 * RechargeRecord.serverId.
 */
public class RechargeDao extends BaseDao {

    private static final String LOG_TAG = "CMAPP_" + RechargeDao.class.getSimpleName();

    public RechargeDao(Context context, long messageId) {
        super(context, messageId);
    }

    /**
     * True when any row has this server ID, including duplicates.
     */
    public boolean existsByServerId(long serverId) {
        boolean result;

        String sql = "SELECT RechargeID FROM recharges WHERE RechargeServerID = '" + serverId + "'";
        Cursor dbCursor = db.rawQuery(sql, null);

        result = dbCursor.getCount() > 0;
        dbCursor.close();

        return result;
    }

    public void insertRecharge(final RechargeRecord record) {
        ContentValues recordValues = new ContentValues();

        recordValues.put("RechargeServerID", String.valueOf(record.serverId));
        recordValues.put("RechargeDate", String.valueOf(record.timestampMillis));
        recordValues.put("RechargeContactID", String.valueOf(record.contactId));
        recordValues.put("RechargeContactPhone", record.phone);
        recordValues.put("RechargeContactNauta", record.nautaAccount);
        recordValues.put("RechargeAmount", record.amount);
        recordValues.put("RechargeType", String.valueOf(record.rechargeType));

        // record.id receives the new row ID, or -1 if the insert fails.
        record.id = db.insert("recharges", null, recordValues);

        AppLogger.log(LOG_TAG, "New CMRechargeData: " + record.serverId + ", " + record.phone + ", " + record.timestampMillis);
    }

    /**
     * Every stored recharge, newest first.
     */
    public List<RechargeRecord> getRecharges() {
        List<RechargeRecord> list = new ArrayList<>();
        // RechargeDate is stored as text, so it is cast before sorting. As text, "999" would sort
        // above "1000".
        Cursor cursor = db.rawQuery("SELECT * FROM recharges ORDER BY CAST(RechargeDate AS INTEGER) DESC", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new RechargeRecord(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void deleteByServerId(long serverId) {

        String[] whereArgs = new String[] { Long.toString(serverId) };

        db.delete("recharges", "RechargeServerID = ?", whereArgs);
    }

    public void deleteByPhone(String phone) {
        String fullPhone;

        // A number without "+" gets AppConfig.DEFAULT_COUNTRY_CODE prepended. "+5355" is used as
        // is and gives the arguments "+5355", "5355" and "+5355".
        if (!phone.startsWith("+")) {
            fullPhone = AppConfig.DEFAULT_COUNTRY_CODE + phone;
        } else {
            fullPhone = phone;
        }

        // Match the number with and without "+", or the original value as a Nauta account
        String[] whereArgs = new String[] {
                fullPhone,
                fullPhone.replace("+", ""),
                phone
        };

        // Deletes every row that matches any of the three arguments.
        db.delete(
                "recharges",
                "RechargeContactPhone = ? OR RechargeContactPhone = ? OR RechargeContactNauta = ?",
                whereArgs
        );
    }

    /**
     * All columns are rewritten. The row is found by record.serverId, so this cannot change a row's
     * server ID.
     */
    public void updateRecharge(final RechargeRecord record) {
        ContentValues recordValues = new ContentValues();

        recordValues.put("RechargeServerID", String.valueOf(record.serverId));
        recordValues.put("RechargeDate", String.valueOf(record.timestampMillis));
        recordValues.put("RechargeContactID", String.valueOf(record.contactId));
        recordValues.put("RechargeContactPhone", record.phone);
        recordValues.put("RechargeContactNauta", record.nautaAccount);
        recordValues.put("RechargeAmount", record.amount);
        recordValues.put("RechargeType", String.valueOf(record.rechargeType));

        String[] whereValues = new String[] {
            String.valueOf(record.serverId)
        };

        // If no row has this server ID, nothing changes and no row is inserted.
        db.update("recharges", recordValues, "RechargeServerID = ?", whereValues);

        AppLogger.log(LOG_TAG, "Update CMRechargeData: " + record.serverId + ", " + record.phone + ", " + record.timestampMillis);
    }
}
