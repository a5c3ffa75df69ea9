package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's one-key share (a social sharing service, not served): sends the title,
 * text and url as an ACTION_SEND chooser. onComplete when an app takes it, onError when none can.
 * The other fields are kept and not sent.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text + " " + url);
        Platform platform = new Platform();
        if (send.resolveActivity(context.getPackageManager()) == null) {
            callback.onError(platform, Platform.ACTION_SHARE, new ActivityNotFoundException("no app takes ACTION_SEND"));
            return;
        }
        context.startActivity(Intent.createChooser(send, title));
        callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
    }
}
