/*
 * Holds the account profile as one shared instance, filled either from a JSON object by the public
 * constructor or from SessionManager by the private constructor that getInstance calls. Both
 * constructors first set every field to an empty or false default, with ready true, and then load
 * values over them. Getters show a placeholder for an empty email, name or card digits, and build
 * phone numbers from the country code plus the local number. clear resets the account fields and
 * drops the shared instance, so the next getInstance rebuilds it from the session.
 */
package app.model;

import android.content.Context;

import java.io.Serializable;

import app.media.PhoneUtils;
import app.media.CommonUtils;
import app.media.SessionManager;
import app.contacts.ConfigDao;
import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CardProfile extends RecordReader implements Serializable {

    private static final String TAG = "CMAPP_" + CardProfile.class.getSimpleName();

    /**
     * Set by the JSON constructor, created on demand by getInstance, and reset to null by clear.
     */
    private static CardProfile instance = null;
    public String authToken;
    public long accountId;
    public String email;
    public boolean emailPromo;
    public boolean emailVerified;
    public String countryCode;
    private String localNumber;
    public float balance;
    public int balanceCall;
    public int reliable;
    public int reliable2;
    public boolean sendSms;
    public String userName;
    public String lastFour;
    public boolean inCuba;
    public boolean ready;

    /**
     * instance is assigned only after loadFromJson returns, so a JSONException leaves the previous
     * shared instance in place.
     */
    public CardProfile(String token,JSONObject obj)throws JSONException{
        authToken=token;
        accountId=0;
        email="";
        emailPromo =false;
        emailVerified=false;
        countryCode="";
        localNumber="";
        balance=0.0f;
        balanceCall=0;
        reliable =0;
        reliable2 =0;
        sendSms =false;
        userName="";
        lastFour="";
        inCuba =false;
        ready=true;
        loadFromJson(obj);
        instance=this;
    }
    /**
     * Builds from the session on the first call or after clear; a later JSON construction replaces
     * the returned object.
     */
    public static CardProfile getInstance(Context context) {
        if (instance == null) {
            instance = new CardProfile(context);
        }
        return instance;
    }
    public String getMaskedNumber(){
        if(lastFour.isEmpty())return "[Sin definir]";
        return "**** **** **** "+lastFour;
    }

    public String getEmail() {
        if(email.isEmpty())return "[Sin definir]";
        return email;
    }
    public String getUserName(){
        if(userName.isEmpty())return "[Sin definir]";
        return userName;
    }

    public int getFlagResId(Context ctx) {
        // Passes the unstripped localNumber, unlike getFullNumber, so any stored formatting
        // reaches PhoneUtils.
        return PhoneUtils.getFlagResId(ctx,"+"+countryCode+localNumber);
    }

    public String getFormattedNumber() {
        return PhoneUtils.formatInternational("+"+countryCode+localNumber);
    }
    /**
     * With countryCode "53" and localNumber "5123-4567" this gives "5351234567" if stripFormatting
     * removes the dash, and getInternationalNumber prefixes "+".
     */
    public String getFullNumber() {
        return countryCode + PhoneUtils.stripFormatting(this.localNumber);
    }
    public String getInternationalNumber() {
        return "+" + this.getFullNumber();
    }
    public String getLocalNumber() {
        return PhoneUtils.stripFormatting(this.localNumber);
    }
    public String getCardKey() {
        // Requires authToken to hold at least five characters; for accountId 42 and token
        // "abcdef12" the key is "42-abcde".
        return accountId + "-" + authToken.substring(0, 5);
    }

    /**
     * The stored hashed value must equal the trimmed code of user, and a null or empty value on
     * either side gives false.
     */
    public boolean matchHashed(String hashed,String user){
        String us=CommonUtils.makeTrimmedCode(user);
        return user!=null && !user.isEmpty() && hashed!=null && !hashed.isEmpty() && hashed.equals(us);
    }

    public boolean verifyEmail(ConfigDao fb){
        return verifyValue(fb, email);
    }
    /**
     * Reads the verification code saved in ConfigDao and checks user against it.
     */
    public boolean verifyValue(ConfigDao fb,String user){
        String hashed=fb.getString(AppConfig.PREF_EMAIL_VERIFY_CODE);
        return matchHashed(hashed,user);
    }
    /**
     * Returns true for any ConfigDao, including null.
     */
    public boolean isSupported(ConfigDao fb){
        return true;
    }

    public void clear(){
        // Dropping the shared instance makes the next getInstance rebuild from the session.
        // Country code, userName, last four digits and the flags keep their values here.
        instance=null;
        accountId=0;
        authToken="";
        email = "";
        localNumber="";
        balance=0.0f;
        balanceCall=0;
        reliable =0;
        reliable2 =0;
    }
    /**
     * Storing the stripped form keeps separators out of every number built later.
     */
    public void setLocalNumber(String nro){
        localNumber=PhoneUtils.stripFormatting(nro);
    }
    public void loadFromJson(JSONObject obj) throws JSONException {
        accountId  =getLongField(obj,AppConfig.KEY_ID);
        email =getStringField(obj,AppConfig.KEY_EMAIL);
        emailPromo =getBooleanField(obj,AppConfig.KEY_EMAIL_PROMO);
        emailVerified=getBooleanField(obj,AppConfig.KEY_EMAIL_VERIFIED);
        countryCode=getStringField(obj,AppConfig.KEY_COUNTRY_CODE);
        localNumber=getStringField(obj,AppConfig.KEY_PHONE_NUMBER);
        balance=getFloatField(obj, AppConfig.KEY_BALANCE);
        balanceCall=getIntField(obj, AppConfig.KEY_BALANCE_CALL);
        reliable=getIntField(obj, AppConfig.KEY_RELIABLE);
        reliable2=getIntField(obj, AppConfig.KEY_RELIABLE2);
        sendSms=getBooleanField(obj, AppConfig.KEY_SEND_SMS);
        userName=getStringField(obj, AppConfig.KEY_NAME);
        lastFour=getStringField(obj, AppConfig.KEY_CARD_LAST4);
        // Here inCuba depends only on country code "53", whereas the session constructor copies
        // the session's own flag.
        inCuba = countryCode.equals("53");
    }

    private CardProfile(Context context) {
        authToken = "";
        accountId = 0;
        email = "";
        emailPromo = false;
        emailVerified = false;
        countryCode = "";
        localNumber = "";
        balance = 0.0f;
        balanceCall = 0;
        reliable =0;
        reliable2=0;
        sendSms =false;
        userName="";
        lastFour="";
        inCuba =false;
        ready=true;

        SessionManager s = SessionManager.getInstance(context);
        // When the session is neither logged in nor in Cuba, the profile keeps its defaults with
        // ready still true.
        if (!s.isLoggedIn() && !s.isInCuba()) {
            return;
        }
        accountId = s.getUserId();
        authToken = s.getAuthToken();
        email = s.getUserEmail();
        balance = s.getBalance();
        balanceCall = s.getBalanceCall();
        reliable =s.getReliable();
        reliable2=s.getReliable2();
        sendSms=s.isUserSendSms();
        userName=s.getUserName();
        inCuba = s.isInCuba();
        // An in-Cuba profile starts as not ready.
        ready=!inCuba;
        // The ConfigDao is keyed by accountId, so it is built only after the id has been read; an
        // in-Cuba profile then takes its email from the stored PREF_NAUTA_USER value.
        ConfigDao fb = new ConfigDao(context, accountId);
        if (inCuba) {
            email = fb.getString(AppConfig.PREF_NAUTA_USER);
        }
        countryCode = s.getUserCountryCode();
        localNumber = s.getUserPhone();
    }

}
