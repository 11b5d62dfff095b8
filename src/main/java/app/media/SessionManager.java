/*
 * Stores the session, balances, notification and promo state in the private SharedPreferences file
 * "AppLogin". One editor is obtained in the constructor and reused. Each setter puts its keys and
 * commits synchronously. Getters supply defaults of "", 0 or false. getNotification and
 * isRechargePromo expire their values 6 hours and 30 minutes after the timestamps written by
 * saveNotification and setRechargePromo.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.CardProfile;

public class SessionManager {

    private static String LOG_TAG = "CMAPP_" + SessionManager.class.getSimpleName();

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	/**
	 * Created once by getInstance. The constructor is public too, so other instances can read and
	 * write the same file.
	 */
	private static SessionManager instance = null;

    private static int mode = Context.MODE_PRIVATE;

	public SessionManager( Context context) {

		preferences = context.getSharedPreferences( "AppLogin", mode);

		editor = preferences.edit();
        editor.apply();
	}

	public static SessionManager getInstance(Context context) {
		
		if (instance == null)
			instance = new SessionManager( context);

		return instance;
	}

    public void setBalanceCallAlert( int balanceCallAlert) {

    	editor.putInt( "BalanceCallAlert", balanceCallAlert);

        editor.commit();
    }

	/**
	 * Writes the whole profile in one commit and resets the pending counters and LastImage. Keys
	 * differ from field names: UserEmail holds email, AuthToken authToken, BalanceCall
	 * balanceCall, Reliable reliable, UserSend_SMS sendSms, UserName userName.
	 */
	public void saveLogin( CardProfile cardProfile) {
			
		editor.putBoolean( "isLoggedIn", true);

    	editor.putLong( "UserID", cardProfile.accountId);
		editor.putString( "UserCountryCode", cardProfile.countryCode);
		// Stores the local number, not the international one.
		editor.putString( "UserPhone", cardProfile.getLocalNumber());
		editor.putString( "UserEmail", cardProfile.email);
		editor.putString( "AuthToken", cardProfile.authToken);
		editor.putFloat( "Balance", cardProfile.balance);
		editor.putInt( "BalanceCall", cardProfile.balanceCall);

        // Resets LastImage to empty on every login.
        editor.putString( "LastImage", "");

    	editor.putInt( "PendingMessages", 0);

    	editor.putInt( "PendingMessagesNotif", 0);

    	editor.putInt( "Reliable", cardProfile.reliable);

        editor.putBoolean( "UserSend_SMS", cardProfile.sendSms);

    	editor.putString( "UserName", cardProfile.userName);
    	
    	// LastUserEmail and LastUserPassword hold email and authToken, and logout blanks both.
    	editor.putString( "LastUserEmail", cardProfile.email);
    	editor.putString( "LastUserPassword", cardProfile.authToken);

		// True only for country code "53". countryCode must not be null here.
		editor.putBoolean( "isInCuba", cardProfile.countryCode.equals( "53"));
    	
    	editor.commit();		
	}

    public void saveNotification( String notification, int notificationShow) {

        editor.putString( "Notification", notification);
        // The timestamp set here starts the 6-hour window checked in getNotification.
        editor.putLong( "NotificationDate", System.currentTimeMillis());
        editor.putInt( "NotificationShow", notificationShow);

        editor.commit();
    }

    public void setNotificationShow(int notificationShow) {
        editor.putInt( "NotificationShow", notificationShow);

        editor.commit();
    }

    public void setPendingMessagesNotif( int pendingMessages) {

    	editor.putInt( "PendingMessagesNotif", pendingMessages);

    	editor.commit();
    }

    public void saveCountryAndPhone( String countryCode, String phone) {

        editor.putString( "UserCountryCode", countryCode);
        editor.putString( "UserPhone", phone);

        editor.commit();
    }

	public void setToken( String token) {

		editor.putString( "Token", token);

		editor.commit();
	}

    public void setRechargeCuba( String rechargeCuba) {

        editor.putString( "RecargaCuba", rechargeCuba);

        editor.commit();
    }

    public void setRechargeCubaAlert( int rechargeCubaAlert) {

        editor.putInt( "RecargaCubaAlert", rechargeCubaAlert);

        editor.commit();
    }

    public void setRechargePromo( boolean rechargePromo) {

        editor.putBoolean( "RechargePromo", rechargePromo);

        // The timestamp set here starts the 30-minute window checked in isRechargePromo.
        editor.putLong( "RechargePromoDate", System.currentTimeMillis() );

        editor.commit();
    }

    public void setReliable( int reliable) {

    	// Writes only on change. Storing 0 when the key is absent does nothing, because the
    	// default is 0.
    	if ( reliable != preferences.getInt( "Reliable", 0) ){

    		editor.putInt( "Reliable", reliable);

    		editor.commit();
    	}	  	

    }

    public void setReliable2( int reliable2) {

        if ( reliable2 != preferences.getInt( "Reliable2", 0) ){

            editor.putInt( "Reliable2", reliable2);

            editor.commit();
        }

    }

    public void setUserEmail( String userEmail) {

    	editor.putString( "UserEmail", userEmail);

    	editor.commit();
    }

	public String getNotification(){

        // 6 hours equals 21,600,000 ms. A never-saved date of 0 counts as expired, so the method
        // returns null. Otherwise it returns the stored text, or "" if the text is absent.
        long MAX_NOTIFICATION_TIME = 6 * 60 * 60 * 1000;

        long notificationDate = preferences.getLong( "NotificationDate", 0L);

        if ( System.currentTimeMillis() >= ( notificationDate + MAX_NOTIFICATION_TIME))
            return null;

        return preferences.getString( "Notification", "");
    }

	public String getAuthToken() {
		
		return preferences.getString( "AuthToken", "");
	}

	public float getBalance() {

		return preferences.getFloat( "Balance", 0);
	}

	public int getBalanceCall() {

		return preferences.getInt( "BalanceCall", 0);
	}

	public int getBalanceCallAlert() {

		return preferences.getInt( "BalanceCallAlert", 0);
	}

	public String getUserCountryCode() {

		return preferences.getString( "UserCountryCode", "");
	}

	public String getAndroidId() {

		return preferences.getString( "AndroidId", "");
	}

	public String getUserName() {

		return preferences.getString( "UserName", "");
	}

    public int getNotificationShow() {

        return preferences.getInt( "NotificationShow", 0);
    }

    public int getPendingMessagesNotif() {

        return preferences.getInt( "PendingMessagesNotif", 0);
    }

	public String getUserPhone() {

		return preferences.getString( "UserPhone", "");
	}

	public String getToken() {

		return preferences.getString( "Token", "");
	}

    public Boolean isRechargePromo() {

        // 30 minutes equals 1,800,000 ms. Set at T and read at T+31 min, the method returns false
        // whatever flag is stored.
        long MAX_PROMO_TIME = 30 * 60 * 1000;

        long promoDate = preferences.getLong( "RechargePromoDate", 0L);

        if ( System.currentTimeMillis() >= ( promoDate + MAX_PROMO_TIME))
            return false;

        try {

            return preferences.getBoolean( "RechargePromo", false);

        }catch (Exception e){
            AppLogger.logException( LOG_TAG, e);

            return false;
        }
    }

    public int getReliable() {

        return preferences.getInt( "Reliable", 0);
    }

    public int getReliable2() {

        return preferences.getInt( "Reliable2", 0);
    }

    public boolean isUserSendSms() {

        return preferences.getBoolean( "UserSend_SMS", false);
    }

    public String getUserEmail() {

    	return preferences.getString( "UserEmail", "");
    }

    public long getUserId() {

    	try{

            // If the key holds an int, getLong throws ClassCastException, and the int is read and
            // widened instead.
            return preferences.getLong( "UserID", 0);

        }catch (ClassCastException cce){
            return preferences.getInt( "UserID", 0);
        }
    }

    public String getPassword() {

    	String password = preferences.getString( "UserPassword", "");

        // A non-empty stored value is passed through CommonUtils.decryptDes, while an empty value
        // returns "".
        if (!password.isEmpty())
            password = CommonUtils.decryptDes( password);

        return password;
    }

    public boolean isInCuba() {

        String countryCode = preferences.getString( "UserCountryCode", "");

        // Country code "53" decides first, and only otherwise is the stored isInCuba flag used.
        if ( countryCode.equals( "53"))
            return true;

        return preferences.getBoolean( "isInCuba", false);
    }
	
	public boolean isLoggedIn() {

		return preferences.getBoolean( "isLoggedIn", false);
	}

	/**
	 * Clears the login flag, ids, email, tokens, counters and last credentials. It keeps
	 * UserPhone, UserCountryCode, Balance, BalanceCall and UserName.
	 */
	public void logout() {

		editor.putBoolean( "isLoggedIn", false);
    	editor.putLong( "UserID", 0);
		editor.putString( "UserEmail", "");
		editor.putString( "AuthToken", "");
    	editor.putInt( "PendingMessages", 0);
    	editor.putInt( "PendingMessagesNotif", 0);
    	
    	editor.putString( "LastUserEmail", "");
    	editor.putString( "LastUserPassword", "");

        editor.putString( "Token", "");
		
		editor.commit();
		
		AppLogger.log( LOG_TAG, "User logout!");				
	}

    public void setAndroidId( String androidId) {

        editor.putString( "AndroidId", androidId);

        editor.commit();
    }

    public void setBalance( float balance) {

        AppLogger.log( LOG_TAG, "CMSessionManager.setBalance to: "+ balance + ", actual: "+ preferences.getFloat( "Balance", 0));

        // Logs the new and stored values, then writes only when the floats differ exactly.
        if ( balance != preferences.getFloat( "Balance", 0)) {

            editor.putFloat( "Balance", balance);

            editor.commit();
        }
    }

    public void setBalanceCall( int balanceCall) {

        AppLogger.log( LOG_TAG, "CMSessionManager.setBalanceCall to: "+ balanceCall + ", actual: "+ preferences.getInt( "BalanceCall", 0));

        // Writes only when the value differs from the stored one, which defaults to 0.
        if ( balanceCall != preferences.getInt( "BalanceCall", 0)) {

            editor.putInt( "BalanceCall", balanceCall);

            editor.commit();
        }
    }
}
