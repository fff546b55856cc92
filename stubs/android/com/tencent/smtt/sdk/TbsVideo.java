// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk): hands a video URL on to the device's
// player through an ACTION_VIEW intent.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TbsVideo {

    public static void openVideo(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }
}
