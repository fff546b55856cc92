/*
 * Picks a profile picture from the gallery or the camera, lets the user crop it in a
 * ClipImageLayout, and uploads the crop as the user's head picture. onCreate reads the "type"
 * extra and starts the matching picker at once. onActivityResult loads the returned image, shrinks
 * it with BitmapUtil.small and hands it to the clip view. Submit clips the image, JPEG-encodes it
 * and posts it with the user id through TokenUtil. On a reply that parses to a UserModel with
 * data, the raw JSON is saved under "um" and the activity closes with result code 1.
 */
package com.welverel.tvm;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welverel.tvm.model.UserModel;
import com.welverel.tvm.util.BitmapUtil;
import com.welverel.tvm.util.GlobalUtil;
import com.welverel.tvm.util.TokenUtil;
import com.welverel.tvm.view.ClipImageLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClipImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ClipImageLayout clip_image;
    /**
     * Expected to be "picture" or "camera"; any other value starts no picker and leaves the clip
     * view empty.
     */
    private String type;
    private View progress_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);

        clip_image = (ClipImageLayout) findViewById(R.id.clip_image);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
        progress_v = findViewById(R.id.rl_progress);

        type = getIntent().getStringExtra("type");


        chooseImage();
    }

    private void chooseImage() {
        if (type.equals("picture")) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // These extras ask for a 1:1, 80×80 result with the data returned inline. The result
            // handler ignores them and reads the full image from the returned Uri instead.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 80);
            intent.putExtra("outputY", 80);
            intent.putExtra("return-data", true);
            // Request code 11 marks the gallery path in onActivityResult.
            startActivityForResult(intent, 11);
        } else if (type.equals("camera")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its photo to head_temp.jpg in the external storage root.
            // onActivityResult reads that same path back, so the two file names must stay
            // identical.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head_temp.jpg")));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Request code 10 marks the camera path in onActivityResult.
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.submit_tv:
                Bitmap bitmap = clip_image.clip();

                //开始向服务器发送
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the crop at full JPEG quality. The bytes are held in memory
                // and sent as a stream in the headpic field.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] datas = baos.toByteArray();

                String url = "http://m.server.example/user/putInfo";
                AjaxParams params = new AjaxParams();
                params.put("uuid", GlobalUtil.getFromShare(this, "user_id"));
                params.put("headpic", new ByteArrayInputStream(datas));

                progress_v.setVisibility(View.VISIBLE);

                TokenUtil.postRequest(this, url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String res) {
                        progress_v.setVisibility(View.GONE);

                        UserModel um = JSON.parseObject(res, UserModel.class);
                        // Success requires a parsed UserModel with non-null data; the full
                        // response string is then cached under "um" for other screens to read.
                        if (um != null && um.getData() != null) {

                            HashMap<String, String> data = new HashMap<>();
                            data.put("um", res);
                            GlobalUtil.saveShare(getBaseContext(), data);

                            setResult(1);
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        progress_v.setVisibility(View.GONE);
                        Log.w("网络请求", errorNo + " , " + strMsg);
                        // Error 700 shows the callback's message, 1001 stays silent, and any other
                        // code gets a generic failure toast.
                        if (errorNo == 700) {
                            Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_SHORT).show();
                        } else if (errorNo != 1001) {
                            Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FinalBitmap.create(this);
        // A cancelled picker (result not RESULT_OK) falls through both branches and leaves the
        // clip view unchanged.
        if (requestCode == 10 && resultCode == RESULT_OK) {// 如果是调用相机拍照时
            // The photo is decoded from the file the camera was told to write, because the
            // returned intent is not used on this path.
            Drawable drawable = Drawable.createFromPath(new File(Environment.getExternalStorageDirectory(),"head_temp.jpg").getAbsolutePath());
            Bitmap bitmap = BitmapUtil.drawable2Bitmap(drawable);
            Log.d("bitmap", "width: " + bitmap.getWidth() + " ,getHeight: " + bitmap.getHeight());
            clip_image.setImage(BitmapUtil.small(bitmap));
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            Uri imageFilePath = data.getData();
            ContentResolver cr = getContentResolver();
            try {
                InputStream in = cr.openInputStream(imageFilePath);
                // decodeStream returns null for data it cannot decode as an image, and that case
                // is skipped quietly. An IOException from opening the Uri is only logged.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    Log.d("bitmap", "width: " + bitmap.getWidth() + " ,getHeight: " + bitmap.getHeight());
                    clip_image.setImage(BitmapUtil.small(bitmap));
                }
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
    }
}
