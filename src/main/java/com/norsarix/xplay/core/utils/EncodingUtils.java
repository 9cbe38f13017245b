/*
 * Turns tag bytes of unknown encoding into readable strings. Bytes that pass a structural UTF-8
 * check are decoded as UTF-8. Other bytes are read one-to-one as ISO-8859-1 and then redecoded in
 * a legacy encoding, picked from the device locale through a static table. The device locale and
 * the chosen encoding are cached in static fields, read once from the app's resource
 * configuration. A separate helper percent-escapes characters that are illegal in URLs.
 */
package com.norsarix.xplay.core.utils;

import com.norsarix.xplay.core.App;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Needed because the table below is an anonymous HashMap subclass, which is Serializable without
 * declaring a serialVersionUID.
 */
@SuppressWarnings("serial")
public class EncodingUtils {
    
    public static final String DEFAULT_UTF8_ENCODING = "UTF-8";
    public static final String DEFAULT_ISO_ENCODING = "ISO-8859-1";
    
    /**
     * An empty value means not yet resolved. Once getTargetNotUtf8Encoding fills it, it is never
     * recomputed, even if getLocale(true) later picks up a different locale.
     */
    private static String TargetNotUtf8Encoding = "";

    /**
     * Keys use the Locale.toString form language_COUNTRY, such as ru_RU. A locale with only a
     * language, like ru, or one carrying a variant finds no entry and falls back to ISO-8859-1.
     */
    private static final HashMap LOCALE_TO_ENCODING_MAPPING;
    
    static {
        // This is double-brace initialisation: the inner block is an instance initialiser of the
        // anonymous subclass, so all the puts run once when the class loads.
        LOCALE_TO_ENCODING_MAPPING = new HashMap() {
            {
                // not utf8
                put("zh_HK","Big5");
                put("zh_MO","Big5");
                put("zh_TW","Big5");
                put("zh_CN","GBK");
                put("zh_SG","GBK");
                put("ja_JP","Shift_JIS");
                put("th_TH","TIS-620");
                put("ko_KR","EUC-KR");
                put("bs_BA","windows-1250");
                put("cs_CZ","windows-1250");
                put("hr_BA","windows-1250");
                put("hr_HR","windows-1250");
                put("hu_HU","windows-1250");
                put("pl_PL","windows-1250");
                put("ro_RO","windows-1250");
                put("sk_SK","windows-1250");
                put("sl_SI","windows-1250");
                put("sq_AL","windows-1250");
                // windows cyrillic
                put("az_AZ","windows-1251");
                put("az_AZ","windows-1251");
                put("be_BY","windows-1251");
                put("bg_BG","windows-1251");
                put("kk_KZ","windows-1251");
                put("ky_KG","windows-1251");
                put("mk_MK","windows-1251");
                put("mn_MN","windows-1251");
                put("ru_RU","windows-1251");
                put("sr_BA","windows-1251");
                put("sr_SP","windows-1251");
                put("tt_RU","windows-1251");
                put("uk_UA","windows-1251");
                put("uz_UZ","windows-1251");
                // iso 8859-1
                put("af_ZA","ISO-8859-1");
                put("arn_CL","ISO-8859-1");
                put("ca_ES","ISO-8859-1");
                put("cy_GB","ISO-8859-1");
                put("da_DK","ISO-8859-1");
                put("de_AT","ISO-8859-1");
                put("de_CH","ISO-8859-1");
                put("de_DE","ISO-8859-1");
                put("de_LI","ISO-8859-1");
                put("de_LU","ISO-8859-1");
                put("en_AU","ISO-8859-1");
                put("en_BZ","ISO-8859-1");
                put("en_CA","ISO-8859-1");
                put("en_CB","ISO-8859-1");
                put("en_GB","ISO-8859-1");
                put("en_IE","ISO-8859-1");
                put("en_JM","ISO-8859-1");
                put("en_NZ","ISO-8859-1");
                put("en_PH","ISO-8859-1");
                put("en_TT","ISO-8859-1");
                put("en_US","ISO-8859-1");
                put("en_ZA","ISO-8859-1");
                put("en_ZW","ISO-8859-1");
                put("es_AR","ISO-8859-1");
                put("es_BO","ISO-8859-1");
                put("es_CL","ISO-8859-1");
                put("es_CO","ISO-8859-1");
                put("es_CR","ISO-8859-1");
                put("es_DO","ISO-8859-1");
                put("es_EC","ISO-8859-1");
                put("es_ES","ISO-8859-1");
                put("es_GT","ISO-8859-1");
                put("es_HN","ISO-8859-1");
                put("es_MX","ISO-8859-1");
                put("es_NI","ISO-8859-1");
                put("es_PA","ISO-8859-1");
                put("es_PE","ISO-8859-1");
                put("es_PR","ISO-8859-1");
                put("es_PY","ISO-8859-1");
                put("es_SV","ISO-8859-1");
                put("es_UY","ISO-8859-1");
                put("es_VE","ISO-8859-1");
                put("eu_ES","ISO-8859-1");
                put("fi_FI","ISO-8859-1");
                put("fil_PH","ISO-8859-1");
                put("fo_FO","ISO-8859-1");
                put("fr_BE","ISO-8859-1");
                put("fr_CA","ISO-8859-1");
                put("fr_CH","ISO-8859-1");
                put("fr_FR","ISO-8859-1");
                put("fr_LU","ISO-8859-1");
                put("fr_MC","ISO-8859-1");
                put("fy_NL","ISO-8859-1");
                put("ga_IE","ISO-8859-1");
                put("gl_ES","ISO-8859-1");
                put("id_ID","ISO-8859-1");
                put("is_IS","ISO-8859-1");
                put("it_CH","ISO-8859-1");
                put("it_IT","ISO-8859-1");
                put("iu_CA","ISO-8859-1");
                put("iv_IV","ISO-8859-1");
                put("lb_LU","ISO-8859-1");
                put("moh_CA","ISO-8859-1");
                put("ms_BN","ISO-8859-1");
                put("ms_MY","ISO-8859-1");
                put("nb_NO","ISO-8859-1");
                put("nl_BE","ISO-8859-1");
                put("nl_NL","ISO-8859-1");
                put("nn_NO","ISO-8859-1");
                put("ns_ZA","ISO-8859-1");
                put("pt_BR","ISO-8859-1");
                put("pt_PT","ISO-8859-1");
                put("qu_BO","ISO-8859-1");
                put("qu_EC","ISO-8859-1");
                put("qu_PE","ISO-8859-1");
                put("rm_CH","ISO-8859-1");
                put("se_FI","ISO-8859-1");
                put("se_NO","ISO-8859-1");
                put("se_SE","ISO-8859-1");
                put("sv_FI","ISO-8859-1");
                put("sv_SE","ISO-8859-1");
                put("sw_KE","ISO-8859-1");
                put("tn_ZA","ISO-8859-1");
                put("xh_ZA","ISO-8859-1");
                put("zu_ZA","ISO-8859-1");
                // greek
                put("el_GR","windows-1253");
                // turkish
                put("tr_TR","ISO-8859-9");
                // hebrew
                put("he_IL","windows-1255");
                // Arabic
                put("ar_AE","windows-1256");
                put("ar_BH","windows-1256");
                put("ar_DZ","windows-1256");
                put("ar_EG","windows-1256");
                put("ar_IQ","windows-1256");
                put("ar_JO","windows-1256");
                put("ar_KW","windows-1256");
                put("ar_LB","windows-1256");
                put("ar_LY","windows-1256");
                put("ar_MA","windows-1256");
                put("ar_OM","windows-1256");
                put("ar_QA","windows-1256");
                put("ar_SA","windows-1256");
                put("ar_SY","windows-1256");
                put("ar_TN","windows-1256");
                put("ar_YE","windows-1256");
                put("fa_IR","windows-1256");
                put("ps_AF","windows-1256");
                put("ur_PK","windows-1256");
                // windows-1257
                put("et_EE", "windows-1257");
                put("lt_LT", "windows-1257");
                put("lv_LV", "windows-1257");
                // windows-1258
                put("vi_VN", "windows-1258");
            }
        };
    }
        
    /**
     * Null bytes give an empty string. Otherwise valid UTF-8 bytes are decoded as UTF-8, and any
     * others kept one-to-one as ISO-8859-1 characters, then passed through the string correction,
     * which redecodes the latter in the locale's legacy encoding.
     */
    public static String GetCorrectedString(byte[] strInBytes) {
        
        String strTrySettings = "";
        // Checked before any decoding, so null input yields an empty string without going through
        // the correction.
        if (strInBytes == null)
            return strTrySettings;
        
        try {
            strTrySettings = new String(strInBytes, isUTF8(strInBytes) ? EncodingUtils.DEFAULT_UTF8_ENCODING : EncodingUtils.DEFAULT_ISO_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strTrySettings = null;
        } 
        
        return GetCorrectedString(strTrySettings);
    }
    
    private static String CurrentLocale = "";
    /**
     * The first call, or any call with forceGet true, reads the locale from the app's current
     * configuration. Every other call returns the cached string, for example en_US.
     */
    public static String getLocale(boolean forceGet) {
        if (CurrentLocale.length() == 0 || forceGet) {
            Locale locale = App.getInstance().getResources().getConfiguration().locale;
            CurrentLocale = locale.toString();
        }
        return CurrentLocale;
    }
    
    public static String getLocale() {
        return getLocale(false);
    }
    
    /**
     * Null gives false. The bytes are decoded as ISO-8859-1, which keeps them one-to-one, and then
     * checked through their ISO-8859-1 re-encoding.
     */
    public static boolean isUTF8(byte[] strInBytes) {
        if (strInBytes == null)
            return false;

        String strTrySettings = null;
        try {
            strTrySettings = new String(strInBytes, EncodingUtils.DEFAULT_ISO_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return isUTF8(strTrySettings);
    }

    /**
     * Resolved lazily on first use: ru_RU maps to windows-1251, ja_JP to Shift_JIS, and an
     * unlisted locale to ISO-8859-1. The value is then reused for every later call.
     */
    public static String getTargetNotUtf8Encoding() {
        if (TargetNotUtf8Encoding.length() == 0) {
            String locale = getLocale();
            if (LOCALE_TO_ENCODING_MAPPING.containsKey(locale))
                TargetNotUtf8Encoding = (String)LOCALE_TO_ENCODING_MAPPING.get(locale);
            else
                TargetNotUtf8Encoding = EncodingUtils.DEFAULT_ISO_ENCODING;
        }
        
        return TargetNotUtf8Encoding;
    }
    
    /**
     * Checks only the bit pattern of each sequence: a lead byte 110xxxxx, 1110xxxx or 11110xxx
     * must be followed by one, two or three 10xxxxxx continuation bytes. A leading EF BB BF byte
     * order mark is skipped, and an empty array counts as valid. Example: C3 A9 passes, while a
     * lone E9 announces three bytes, runs past the end of the array and fails.
     */
    public static boolean validUTF8(byte[] input) {
        int i = 0;
        // Check for BOM
        if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
            && (input[1] & 0xFF) == 0xBB
            && (input[2] & 0xFF) == 0xBF) {
            i = 3;
        }

        int end;
        for (int j = input.length; i < j; ++i) {
            // The byte is sign-extended to int, but every mask below is at most 0xFF, so only its
            // low eight bits are tested.
            int octet = input[i];
            if ((octet & 0x80) == 0) {
                continue; // ASCII
            }

            // Check for UTF-8 leading byte
            if ((octet & 0xE0) == 0xC0) {
                // end is the index of the sequence's last continuation byte, one, two or three
                // positions after the lead byte.
                end = i + 1;
            } else if ((octet & 0xF0) == 0xE0) {
                end = i + 2;
            } else if ((octet & 0xF8) == 0xF0) {
                end = i + 3;
            } else {
                // Reached by a stray continuation byte (10xxxxxx) or by any byte from F8 upward.
                return false;
            }

            // A sequence cut off at the end of the array is not valid.
            if (end >= j)
                return false;
            // Leaves i on the last continuation byte, so the for loop's ++i moves on to the next
            // sequence.
            while (i < end) {
                i++;
                octet = input[i];
                if ((octet & 0xC0) != 0x80) {
                    // Not a valid trailing byte
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Encoding to ISO-8859-1 turns characters up to U+00FF back into their original single bytes.
     * If those bytes aren't valid UTF-8, they are decoded in the locale's target encoding.
     * Example: under ru_RU, a string holding the single character U+00CF becomes byte CF, a
     * two-byte lead with nothing after it, so the string is returned decoded as windows-1251.
     * Valid UTF-8 bytes, an empty string or an encoding error all leave the input unchanged.
     */
    public static String GetCorrectedString(String strTrySettings) {

        String correctedString = strTrySettings;
        try {
            byte[] bytes = strTrySettings.getBytes("ISO-8859-1");
            if (!validUTF8(bytes)) {
                return new String(bytes, getTargetNotUtf8Encoding());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {}

        return correctedString;
    }
    
    /**
     * The string's characters are taken as raw bytes through ISO-8859-1 and checked by validUTF8.
     */
    private static boolean isUTF8(String strTrySettings) {
        boolean result = true;
        try {
            byte[] bytes = strTrySettings.getBytes("ISO-8859-1");
            result = validUTF8(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) { }
        return result;
    }
    
    public static String escapeIllegalUrlCharacters(String str) 
        throws MalformedURLException, URISyntaxException {
        URL url = new URL(str);
        URI uri = new URI(url.getProtocol(), 
            url.getUserInfo(), 
            url.getHost(), 
            url.getPort(), 
            url.getPath(), 
            url.getQuery(),
            url.getRef());
        return uri.toASCIIString();
    }
    
}
