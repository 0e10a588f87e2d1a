/*
 * Static helpers that check inputs (strings, ports, send-mode codes, collections), parse JSON
 * text, read the local host name and turn a throwable's stack trace into a string. Parsing and
 * host lookup log failures with the caller's log index and swallow them, returning null or an
 * empty string, so callers must check the result. The only shared state is the logger.
 */
package com.ralvalor.sboxClient.common;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    private static Logger logger = LoggerFactory.getLogger(Utils.class);
    private static final int MIN_PORT = 1024;
    private static final int MAX_PORT = 65535;
    /**
     * Returns false for null or a zero-length string; a string of spaces such as " " passes.
     */
    public static boolean checkString(String param)
    {
        if(null == param)
        {
            return false;
        }
        if (param.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The pattern is compiled on every call and matches() needs the whole string to match, so "ab"
     * fails against "a"; a bad regex throws PatternSyntaxException.
     */
    public static boolean checkStringValue(String param,String regExString) throws PatternSyntaxException{
        Pattern p = Pattern.compile(regExString);
        Matcher m = p.matcher(param);
        return m.matches();
    }

    /**
     * Accepts 1024 through 65535 inclusive, so 1023 fails and 1024 and 65535 pass.
     */
    public static boolean checkPort(int port) {
        if (port < MIN_PORT || port > MAX_PORT) {
            return false;
        }
        return true;
    }

    /**
     * Any parse exception is logged with the caller's log index and turned into a null return.
     */
    public static JSONObject str2Json(long logIndex, String jsonText)
    {
        String logFlag = "Utils.str2Json";
        JSONObject jsonObject = null;

        try {
            jsonObject = JSONObject.parseObject(jsonText);
        } catch (Exception ex) {
            logger.warn("[lid:{}][{}] exception happend! String:{} detail:{}", logIndex, logFlag, jsonText, ex);
        }

        return jsonObject;
    }

    public static int getMin(int firstVal, int secVal) {
        // When both values are equal, firstVal is returned, which is the same number.
        return firstVal > secVal ? secVal:firstVal;
    }

    public static class SendMode {

        public static final int PUSH_WITH_BACKUP = 1;//push with backup
        public static final int PULL = 2;//pull
        public static final int SWITCH_MOSQUITTO = 3;//switch mosquitto
        public static final int PUSH_WITHOUT_BACKUP = 4; //push without backup

        /**
         * Only the four codes 1 to 4 are valid; 0 or 5 returns false.
         */
        public static boolean checkSendMode(int nMode) {
            if ( (PUSH_WITH_BACKUP == nMode) || (PULL == nMode) || (SWITCH_MOSQUITTO == nMode) || (PUSH_WITHOUT_BACKUP == nMode) ){
                return true;
            }
            return false;
        }
    }

    public static String getHostName(long logIndex)
    {
        String logFlag = "Utils.getHostName";

        // Stays empty if the local host cannot be resolved, so callers get "" rather than an
        // exception.
        String hostName = "";
        try
        {
            InetAddress address = InetAddress.getLocalHost();
            hostName = address.getHostName();
        }
        catch (UnknownHostException e)
        {
            logger.warn("[lid:{}][{}] exception happened! detail {}", logIndex, logFlag, e);
        }

        return hostName;
    }


    public static <T> boolean checkCollection(Collection<T> collection) {

        // Null and empty are both treated as invalid.
        if (null == collection || collection.isEmpty()) {
            return false;
        }

        return true;
    }

    public static String getStackTrace(final Throwable throwable)  {
        // A null throwable yields an empty string.
        String stackTrace = "";
        try(final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);)
        {
            if (throwable != null) {
                throwable.printStackTrace(pw);
                pw.flush();
                sw.flush();
                stackTrace = sw.toString();
            }
        } catch (final IOException ioe) {
            return "";
        }
        return stackTrace;
    }
}
