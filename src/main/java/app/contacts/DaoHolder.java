/*
 * Creates one of each table access object for a single user id, so callers reach config, contacts,
 * messages, recharges and calls through one holder.
 */
package app.contacts;

import android.content.Context;

public class DaoHolder {
	
	public ConfigDao config;
	public ContactDao contacts;
	public MessageDao messages;
	public RechargeDao recharges;
	public CallDao calls;

	public DaoHolder (Context context, long userId) {
		this.config = new ConfigDao(context, userId);
		this.contacts = new ContactDao(context, userId);
		this.messages = new MessageDao(context, userId);
		this.recharges = new RechargeDao(context, userId);
		this.calls = new CallDao(context, userId);
	}
}
