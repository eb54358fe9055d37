/*
 * Builds a call signature by passing the service code, password and timestamp, joined in that
 * order, to MD5.MD5Encode, and supplies the current time formatted with DateUtil's LDAP date
 * format.
 */
package com.caldanor.dzzw.oauth.util;

public class ServiceUtil {

    /**
     * 获得时间
     */
    public static String getTime() {
        // The result is meant to be the time argument of getMd5Sing, so both sides must use the
        // same format.
        return DateUtil.getCurrentStringDate(DateUtil.LDAP_DATE_FORMAT);
    }

    /**
     * MD5加密
     */
    public static String getMd5Sing(String servicecode, String pwd, String time) {
        // The order of the three parts is part of the signature, and a null argument is joined as
        // the text "null" rather than failing.
        return MD5.MD5Encode(servicecode + pwd + time);
    }

    /**
     * Prints the signature for fixed sample inputs.
     */
    public static void main(String[] args) {
        String servicecode = "SERVICE_CODE_PLACEHOLDER";
        String pwd = "SERVICE_PASSWORD_PLACEHOLDER";
        String time = "20170216101135";
        System.out.println(getMd5Sing(servicecode, pwd, time));
    }
}
