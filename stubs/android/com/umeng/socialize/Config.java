// Stand-in for Umeng share (com.umeng.socialize): share settings the app sets.
package com.umeng.socialize;

public class Config {

    public static boolean OpenEditor;
}
