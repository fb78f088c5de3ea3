/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk) in this project: show(Context) hands the
 * collected title, text, url and image to Android's own share (ACTION_SEND chooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;

    /** 系统分享没有单点登录授权，无需处理 */
    public void disableSSOWhenAuthorize() {
    }

    /** 系统分享由用户自选应用，不按平台隐藏 */
    public void addHiddenPlatform(String platform) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * In ShareSDK, show opens the library's own platform panel and shares through each platform's
     * API. Here it only starts Android's chooser, so the receiving app gets just the subject,
     * text, link and image.
     */
    public void show(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        String link = url != null ? url : titleUrl;
        intent.putExtra(Intent.EXTRA_TEXT, link != null ? text + " " + link : text);
        Bitmap bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
        if (bitmap != null) {
            // 图片经媒体库转成 content:// 地址再交给其它应用
            String image = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
            }
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
