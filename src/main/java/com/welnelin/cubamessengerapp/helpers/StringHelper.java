package com.welnelin.cubamessengerapp.helpers;

import com.welnelin.cubamessengerapp.app.AppConfig;

import java.security.MessageDigest;

public class StringHelper {
    /**
     *  Calcula el hash MD5 de una cadena, en hexadecimal en minusculas
     *
     * @param toEncrypt
     *       Cadena de entrada
     */

	public static String MD5(String toEncrypt){
		String md5 = "";
	    try {
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        digest.update(toEncrypt.getBytes("UTF-8"));
	        byte[] messageDigest = digest.digest();

	        StringBuilder hexString = new StringBuilder();
	        
	        for (int i=0; i<messageDigest.length; i++){
	        	String s = String.format("%02X", messageDigest[i]);
	            hexString.append(s);
	    	}

	        md5 = hexString.toString().toLowerCase();

	    } catch (Exception ignored) {}
		return md5;
	}

    /**
     *  Verifica el telefono y retorna el codigo de verif. para cada operadora
     *
     * @param phoneNumber
     *       Numero de telefono verificado
     */

	public static String getVerificationCode(String phoneNumber){
		return StringHelper.getVerificationCode(phoneNumber, AppConfig.CONFIG_PHONEDATA_VERIFYST);
	}

    /**
     *  Verifica el telefono y retorna el codigo de verif. para cada operadora
     *
     * @param phoneNumber
     *       Numero de telefono verificado
     *
     * @param verifyST
     *       String de verificacion
     */

	public static String getVerificationCode(String phoneNumber, String verifyST){
		String vf = MD5(phoneNumber+verifyST);
		vf = vf.substring(27, 32);
		
	    vf = vf.replace('a','4');
	    vf = vf.replace('b','9');
	    vf = vf.replace('c','8');
	    vf = vf.replace('d','2');
	    vf = vf.replace('e','1');
	    vf = vf.replace('f','7');

	    return vf;
	}

    /**
     *  Recibe un numero de tel. y verifica si es un remitente de la app;
     *  retorna el valor codificado en sus digitos o "" si no lo es
     *
     * @param sender
     *       Numero de telefono a verificar
     */

	public static String isAppMessage(String sender){
	    if(String.valueOf(sender.charAt(0)).equals("+")==false){ sender = "+"+sender; }

	    if (sender.length() != 12){ /* Not a valid MSISDN format */ return ""; }
	    if (String.valueOf(sender.charAt(1)).equals("1") == false){ /* Not a valid MSISDN format */ return ""; }
	    if (isNumeric(sender.substring(2)) == false){ /* Not a valid MSISDN format */ return ""; }

	    int digit1 = Integer.valueOf(String.valueOf(sender.charAt(2)));
	    int digit2 = Integer.valueOf(String.valueOf(sender.charAt(3)));
	    int digit3 = Integer.valueOf(String.valueOf(sender.charAt(4)));
	    int digit4 = Integer.valueOf(String.valueOf(sender.charAt(5)));
	    int digit5 = Integer.valueOf(String.valueOf(sender.charAt(6)));
	    int digit6 = Integer.valueOf(String.valueOf(sender.charAt(7)));
	    int digit7 = Integer.valueOf(String.valueOf(sender.charAt(8)));
	    int digit8 = Integer.valueOf(String.valueOf(sender.charAt(9)));
	    int digit9 = Integer.valueOf(String.valueOf(sender.charAt(10)));
	    int digit10 = Integer.valueOf(String.valueOf(sender.charAt(11)));

	    int control_cif = digit1 + digit3 + digit5 + digit8 + digit10;
	    int control_parity = 26;
	    
	    if (digit1 % 2 == 0){    /* Parity check of the control digits */
	        if ((digit3 % 2 == 0) || (digit5 % 2 == 0) || (digit8 % 2 != 0) || (digit10 % 2 == 0)){ return ""; }
	        control_parity = 27;
	    }else{
	        if ((digit3 % 2 != 0) || (digit5 % 2 != 0) || (digit8 % 2 == 0) || (digit10 % 2 != 0)){ return ""; }
	    }
	    
	    if (control_cif == control_parity){ /* Valid MSISDN check */ }
	    else if (control_cif-(digit10*2) == control_parity){ /* Valid MSISDN check*/ }
	    else{ /* Not a valid MSISDN check */ return ""; }

	    /* Value encoded in the remaining digits */
	    return String.valueOf(digit2)+String.valueOf(digit4)+String.valueOf(digit6)+String.valueOf(digit7)+String.valueOf(digit9);
	}
	
    /**
     *  Verifica si una cadena es un numero
     *
     * @param str
     *       Cadena a verificar
     */
	
    public static boolean isNumeric(String str){
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
}
