/*
 * Holds three static string parts that buildKey joins in fixed order, prefix then middle then
 * suffix, into one key string.
 */
package app.cache;

import java.util.ArrayList;

public class AppKeys
{
    static String prefix="com.example";
    static String middle="1234";
    static String suffix="abcd";

    public static String buildKey()
    {
        return prefix+middle+suffix;
    }

    private static final String TAG = "elx";

    Object lock=  new Object();
    boolean flag=false;

    ArrayList<Object> items= new ArrayList<Object>();

}
