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

    private static CardProfile instance = null;
    public String cardToken;
    public long accountId;
    public String displayName;
    public boolean active;
    public boolean verified;
    public String countryCode;
    private String localNumber;
    public float balance;
    public int typeId;
    public int level;
    public int retries;
    public boolean blocked;
    public String alias;
    public String lastFour;
    public boolean usesSpecialPrefix;
    public boolean ready;

    public CardProfile(String token,JSONObject obj)throws JSONException{
        cardToken=token;
        accountId=0;
        displayName="";
        active =false;
        verified=false;
        countryCode="";
        localNumber="";
        balance=0.0f;
        typeId=0;
        level =0;
        retries =0;
        blocked =false;
        alias="";
        lastFour="";
        usesSpecialPrefix =false;
        ready=true;
        loadFromJson(obj);
        // The last profile built from JSON replaces the shared instance, so getInstance returns it
        // from here on.
        instance=this;
    }
    /**
     * Builds from the session only when no instance exists yet. Otherwise the cached profile is
     * returned, whatever the context.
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

    public String getDisplayName() {
        if(displayName.isEmpty())return "[Sin definir]";
        return displayName;
    }
    public String getAlias(){
        if(alias.isEmpty())return "[Sin definir]";
        return alias;
    }

    public int getPhoneCode(Context ctx) {
        return PhoneUtils.getFlagResId(ctx,"+"+countryCode+localNumber);
    }

    public String getEncodedPhone() {
        return PhoneUtils.formatInternational("+"+countryCode+localNumber);
    }
    public String getFullNumber() {
        return countryCode + PhoneUtils.stripFormatting(this.localNumber);
    }
    public String getInternationalNumber() {
        return "+" + this.getFullNumber();
    }
    public String getLocalNumber() {
        return PhoneUtils.stripFormatting(this.localNumber);
    }
    /**
     * The token must have at least 5 characters, or substring throws. After clear() the token is
     * "", so this always throws. Example: accountId 42 and token "abcdef12" give "42-abcde".
     */
    public String getCardKey() {
        return accountId + "-" + cardToken.substring(0, 5);
    }

    public boolean matchHashed(String hashed,String user){
        String us=CommonUtils.makeTrimmedCode(user);
        // This is false when either value is null or empty, even if both are equal.
        return user!=null && !user.isEmpty() && hashed!=null && !hashed.isEmpty() && hashed.equals(us);
    }

    public boolean verifyDisplayName(ConfigDao fb){
        return verifyValue(fb, displayName);
    }
    public boolean verifyValue(ConfigDao fb,String user){
        String hashed=fb.getString(AppConfig.PREF_EMAIL_VERIFY_CODE);
        return matchHashed(hashed,user);
    }
    public boolean isSupported(ConfigDao fb){
        return true;
    }

    public void clear(){
        // Dropping the shared instance makes the next getInstance rebuild from the session.
        // Country code, alias, last four digits and the flags keep their values here.
        instance=null;
        accountId=0;
        cardToken="";
        displayName = "";
        localNumber="";
        balance=0.0f;
        typeId=0;
        level =0;
        retries =0;
    }
    public void setLocalNumber(String nro){
        localNumber=PhoneUtils.stripFormatting(nro);
    }
    public void loadFromJson(JSONObject obj) throws JSONException {
        accountId  =getLongField(obj,AppConfig.KEY_ID);
        displayName =getStringField(obj,AppConfig.KEY_EMAIL);
        active =getBooleanField(obj,AppConfig.KEY_EMAIL_PROMO);
        verified=getBooleanField(obj,AppConfig.KEY_EMAIL_VERIFIED);
        countryCode=getStringField(obj,AppConfig.KEY_COUNTRY_CODE);
        localNumber=getStringField(obj,AppConfig.KEY_PHONE_NUMBER);
        balance=getFloatField(obj, AppConfig.KEY_BALANCE);
        typeId=getIntField(obj, AppConfig.KEY_BALANCE_CALL);
        level=getIntField(obj, AppConfig.KEY_RELIABLE);
        retries=getIntField(obj, AppConfig.KEY_RELIABLE2);
        blocked=getBooleanField(obj, AppConfig.KEY_SEND_SMS);
        alias=getStringField(obj, AppConfig.KEY_NAME);
        lastFour=getStringField(obj, AppConfig.KEY_CARD_LAST4);
        // This runs after countryCode is read, so the flag follows the loaded code.
        usesSpecialPrefix = countryCode.equals("53");
    }

    private CardProfile(Context context) {
        cardToken = "";
        accountId = 0;
        displayName = "";
        active = false;
        verified = false;
        countryCode = "";
        localNumber = "";
        balance = 0.0f;
        typeId = 0;
        level =0;
        retries=0;
        blocked =false;
        alias="";
        lastFour="";
        usesSpecialPrefix =false;
        ready=true;

        SessionManager s = SessionManager.getInstance(context);
        // Without a login or the isInCuba flag, the defaults stay in place and ready stays true.
        if (!s.isLoggedIn() && !s.isInCuba()) {
            return;
        }
        accountId = s.getUserId();
        cardToken = s.getAuthToken();
        displayName = s.getUserEmail();
        balance = s.getBalance();
        typeId = s.getBalanceCall();
        level =s.getReliable();
        retries=s.getReliable2();
        blocked=s.isUserSendSms();
        alias=s.getUserName();
        usesSpecialPrefix = s.isInCuba();
        // A profile with the special prefix starts as not ready.
        ready=!usesSpecialPrefix;
        // ConfigDao is keyed by accountId, so it must be created after accountId is set.
        ConfigDao fb = new ConfigDao(context, accountId);
        if (usesSpecialPrefix) {
            // This replaces the session email read above.
            displayName = fb.getString(AppConfig.PREF_NAUTA_USER);
        }
        countryCode = s.getUserCountryCode();
        localNumber = s.getUserPhone();
    }

}
