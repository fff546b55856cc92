// Stand-in for Umeng share (com.umeng.socialize): one entry picked on the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mKeyword;

    public SnsPlatform(String keyword) {
        mKeyword = keyword;
    }
}
