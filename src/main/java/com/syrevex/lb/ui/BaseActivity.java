/*
 * Base activity that gives subclasses shared media capture, file picking, audio recording, bar
 * colouring, sharing and WebView-to-JavaScript calls. Capture and pick methods launch an activity
 * for a result. The paths they set beforehand are read back in onActivityResult, which hands the
 * result to overridable hooks such as takePhotoResult and pickPhotoResult. All media goes under a
 * root folder on the sdcard, split into image/, video/ and music/ subfolders. The JavaScript
 * helpers escape any string argument and post the call to the UI thread.
 */
package com.syrevex.lb.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.czt.mp3recorder.MP3Recorder;
import com.syrevex.lb.MyApplication;
import com.syrevex.lb.R;
import com.syrevex.lb.recorder.AuditRecorderConfiguration;
import com.syrevex.lb.recorder.FailRecorder;
import com.syrevex.lb.recorder.WAVRecorder;
import com.syrevex.lb.utils.SdcardUtils;
import com.syrevex.lb.utils.SystemUtils;
import com.syrevex.lb.utils.ViewUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    /**
     * Name of the folder under the sdcard path that holds all media written by this class.
     */
    private final String ROOT_PATH = "peanut";
    /**
     * Request codes that route results in onActivityResult; each start call must pass the matching
     * code.
     */
    public static final int REQUEST_TAKE_PHOTO = 1431;
    public static final int REQUEST_PICK_PHOTO = 1432;
    public static final int REQUEST_TAKE_VIDEO = 1433;
    public static final int REQUEST_PICK_FILE = 1434;
    /**
     * These paths are set just before a capture starts so the result handler or subclass can find
     * the file afterwards.
     */
    protected String takePhotoPath;
    protected String takeVideoImagePath;
    protected String wavRecorderPath;
    protected String mp3RecoderPath;
    protected String takeVideoPath;
    protected String takeFilePath;

    /**
     * Timestamp of the latest takeVideo call; onActivityResult uses it to find the recorded video
     * by file name.
     */
    public long timeMillis;

    private MP3Recorder mp3Recorder;
    private WAVRecorder wavRecorder;
    /**
     * Passed to the WAV recorder's configuration; its handleMessage adds nothing beyond the
     * default.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Failure listener for the WAV recorder; failures reported through it are ignored.
     */
    WAVRecorder.RecorderListener listener = new WAVRecorder.RecorderListener() {
        @Override
        public void recordFailed(FailRecorder failRecorder) {

        }
    };
    /**
     * Numeric outcome codes for download, upload and OSS operations; FAIL is set to 9999, apart
     * from the 1 to 13 range.
     */
    public static  final int DOWNLOAD_SUC = 1;
    public static  final int DOWNLOAD_Fail = 2;
    public static final int UPLOAD_SUC = 3;
    public static final int UPLOAD_Fail = 4;
    public static final int UPLOAD_PROGRESS = 5;
    public static final int LIST_SUC = 6;
    public static final int HEAD_SUC = 7;
    public static final int RESUMABLE_SUC = 8;
    public static final int SIGN_SUC = 9;
    public static final int BUCKET_SUC = 10;
    public static final int GET_STS_SUC = 11;
    public static final int MULTIPART_SUC = 12;
    public static final int STS_TOKEN_SUC = 13;
    public static final int FAIL = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list so it can be tracked alongside other open
        // screens.
        MyApplication.getInstance().addActivity(this);

        // Creates the root folder up front so later subfolder paths build on a parent that exists.
        if (!new File(getRootPath()).exists()) {
            new File(getRootPath()).mkdirs();
        }
        // The WAV recorder is built once per activity here; startWAVRecoder and stopWAVRecoder
        // depend on it being non-null.
        AuditRecorderConfiguration fileconfig = new AuditRecorderConfiguration.Builder().recorderListener(listener)
                .handler(handler).uncompressed(true).builder();
        wavRecorder = new WAVRecorder(fileconfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; the onResume and onPause calls must stay paired for sessions to
        // be counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取根目录
     */
    public String getRootPath() {
        // The trailing slash lets callers append a subfolder directly. For example, an sdcard path
        // of /sd gives /sd/peanut/ and then /sd/peanut/music/.
        return TextUtils.concat(SdcardUtils.getSdcardPath(), "/", ROOT_PATH, "/").toString();
    }

    /**
     * 回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the URI is resolved to a file path through the MediaStore DATA column.
        // Nothing is delivered if the cursor is null or empty.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    String imagePath = cursor.getString(columnIndex);
                    pickPhotoResult(imagePath);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // The camera wrote to takePhotoPath via EXTRA_OUTPUT, so the path set in takePhoto is
            // passed on unchanged.
            takePhotoResult(takePhotoPath);
        } else if (requestCode == REQUEST_TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
            File[] files;
            // The video file is found by name rather than taken from the result. A file in video/
            // qualifies if its name contains ".mp4" and the timeMillis stamp, and the first match
            // is used.
            File file = new File(getRootPath() + "video/");
            files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname != null && pathname.getName().contains(".mp4") && pathname.getName().contains(timeMillis + "")) {
                        return true;
                    }
                    return false;
                }
            });
            if (files != null && files.length > 0) {
                // Orientation comes back as a string extra from the recording activity and is
                // passed through without parsing.
                String isPortrait = data.getStringExtra("isPortrait");
                Log.i("tag", "isPortrait = "+isPortrait);
                takeVideoResult(files[0].getAbsolutePath(),isPortrait);
            }
        } else if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // A file: URI already holds a real path; the early return skips the resolver lookups.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                takeFilePath = uri.getPath();
                return;
            }
            // Above KitKat (API 19) one helper resolves the content URI, and older versions use
            // the other. The result is only stored in takeFilePath, with no hook call.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                takeFilePath = SystemUtils.getPath(this, uri);
            } else {
                takeFilePath = SystemUtils.getRealPathFromURI(this, uri);
            }
        }
    }

    /**
     * Empty hooks; subclasses override them to receive capture and pick results.
     */
    protected void takeVideoResult(String takeVideoPath,String isPortrait) {

    }

    protected void pickPhotoResult(String path) {

    }

    protected void takePhotoResult(String path) {

    }

    /**
     * 取消长按事件
     */
    protected void cancelLongClick(WebView webView) {
        if (null != webView) {
            // Returning true consumes the long press, so the WebView's default long-press
            // behaviour does not run.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * 清除缓存
     */
    protected void clearCache(WebView webView) {
        if (null != webView) {
            // Passing true also clears cached files on disk, not just the in-memory cache.
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    /**
     * 开始无损录音
     */
    protected void startWAVRecoder() {
        String recorderPath = getRootPath() + "music/";
        if (!new File(recorderPath).exists()) {
            new File(recorderPath).mkdirs();
        }
        // A millisecond timestamp gives each recording its own name, e.g. music/1700000000000.wav.
        wavRecorderPath = recorderPath + System.currentTimeMillis() + ".wav";
        // Output file, prepare, then start: the recorder needs the target file before it can
        // prepare.
        wavRecorder.setOutputFile(wavRecorderPath);
        wavRecorder.prepare();
        wavRecorder.start();
    }

    /**
     * 停止无损录音
     */
    protected void stopWAVRecoder() {
        // Stopping is only done while recording, so calling this when idle does nothing.
        if (wavRecorder.getState() == WAVRecorder.State.RECORDING) {
            wavRecorder.stop();
        }
    }

    /**
     * 开始有损录音
     */
    protected void startMP3Recorder() {
        String recorderPath = getRootPath() + "music/";
        if (!new File(recorderPath).exists()) {
            new File(recorderPath).mkdirs();
        }
        mp3RecoderPath = recorderPath + System.currentTimeMillis() + ".mp3";
        // A new recorder is created for every recording, so mp3Recorder always refers to the
        // latest one.
        mp3Recorder = new MP3Recorder(new File(mp3RecoderPath));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Start failures go to the recorderFail hook instead of propagating.
            recorderFail();
        }

    }

    /**
     * 停止有损录音
     */
    protected void stopMP3Recorder() {
        try {
            // The null check covers stop being called before any MP3 recording was started.
            if (null != mp3Recorder && mp3Recorder.isRecording()) {
                mp3Recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recorderFail();
        }
    }

    /**
     * Empty hook that subclasses override to react to MP3 recording errors.
     */
    protected void recorderFail() {

    }

    /**
     * 拍照
     */
    public void takePhoto() {
        String photoPath = getRootPath() + "image/";
        if (!new File(photoPath).exists()) {
            new File(photoPath).mkdirs();
        }
        // Stored before launching so the REQUEST_TAKE_PHOTO branch knows where the camera wrote
        // the image.
        takePhotoPath = photoPath + System.currentTimeMillis() + ".png";
        File photoFile = new File(takePhotoPath);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (null != takePictureIntent.resolveActivity(getPackageManager())) {
            if (photoFile != null) {
                // EXTRA_OUTPUT tells the camera app to save the full image at this file instead of
                // returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // The capture Intent is only started when some app can handle it.
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * 录像
     */
    public void takeVideo() {
        // This same stamp names the .mp4 and the preview .png, and the result handler's file
        // filter matches on it.
        timeMillis = System.currentTimeMillis();
        String videoPath = getRootPath() + "video/";
        if (!new File(videoPath).exists()) {
            new File(videoPath).mkdirs();
        }
        takeVideoPath = videoPath + timeMillis + ".mp4";
        // The preview image path sits directly in the root folder, not in video/.
        takeVideoImagePath = getRootPath() + timeMillis + ".png";
        RecordWXVideoActivity.recordVideo(this,REQUEST_TAKE_VIDEO,takeVideoPath);
    }

    public void takeAliYunVideo(){
    }

    /**
     * 设置导航栏颜色
     */
    protected void setNavagationBarColor(String color, Toolbar toolbar) {
        if (null != toolbar) {
            // Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException
            // on text it cannot parse.
            setNavagationBarColor(Color.parseColor(color), toolbar);
        }
    }

    protected void setNavagationBarColor(int color, Toolbar toolbar) {
        if (null != toolbar) {
            toolbar.setBackgroundColor(color);
            // The toolbar and status bar get the same colour so they appear as one band.
            setStatusBarColor(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit. AND with its complement clears only that
            // bit, leaving all other window flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setStatusBarColor(int colorPrimary) {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // On KitKat and above the status bar is made translucent and a tint view is drawn behind
        // it. The tint colour is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(true);
            setTranslucentStatus(true);
        }
        tintManager.setStatusBarTintColor(colorPrimary);
    }

    protected void pickPhoto() {
        // Picks from external-storage images; the result arrives in the REQUEST_PICK_PHOTO branch.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotoIntent, REQUEST_PICK_PHOTO);
    }


    protected void showShare(String title, String desc, String imagePath, String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(desc);
        oks.setImageUrl(imagePath);
        oks.setUrl(url);
        oks.setComment(desc);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Share callbacks are posted to the UI thread before showing a message, so they
                // can arrive on any thread.
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showMessage("分享成功");
                    }
                });

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showMessage("分享失败");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // A cancelled share shows the same message as a failed one.
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showMessage("分享失败");
                    }
                });
            }
        });
        oks.show(this);
    }

    /**
     * 转义后放入 JavaScript 单引号字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s and a\b becomes a\\b. A null input
        // stays null and String.format then writes it as 'null'.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    protected void updatePage(final WebView webView) {
        // Each JavaScript helper posts to the UI thread, because WebView calls must run there;
        // loadUrl with a javascript: URL runs the named page function.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:UpdatePage()");
            }
        });

    }

    protected void bindInputEvent(final WebView webView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:bindInputEvent()");
            }
        });
    }

    protected void uploadSuc(final WebView webView, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The escaped URL is wrapped in single quotes, which is why escapeJs escapes
                // single quotes.
                webView.loadUrl(String.format("javascript:uploadSuc('%s')", escapeJs(url)));
            }
        });
    }

    protected void goToRouter(final WebView webView, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:goToRouter('%s')", escapeJs(url)));
            }
        });
    }

    protected void RightBtnClick(final WebView webView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:RightBtnClick()");
            }
        });
    }

    protected void uploadSoundSuc(final WebView webView, final String url, final String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both arguments are escaped on their own and passed as two quoted strings.
                webView.loadUrl(String.format("javascript:uploadSoundSuc('%s','%s')", escapeJs(url), escapeJs(time)));
            }
        });
    }

    protected void uploadVideoSuc(final WebView webView, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:uploadVideoSuc('%s')", escapeJs(url)));
            }
        });
    }

    protected void setCity(final WebView webView, final String city) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:setCity('%s')", escapeJs(city)));
            }
        });
    }

    protected void thirdPartLoginSuc(final WebView webView, final int type, final String uuid, final String nickName, final String imgURL) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // type is an int, so its text is only digits and needs no escaping; the three
                // string arguments are escaped.
                webView.loadUrl(String.format("javascript:thirdPartLoginSuc('%s','%s','%s','%s')", type + "", escapeJs(uuid), escapeJs(nickName), escapeJs(imgURL)));
            }
        });
    }

    protected void SetCacheSize(final WebView webView, final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:SetCacheSize('%s')", escapeJs(str)));
            }
        });
    }

    protected void goback(final WebView webView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the page's GoBack with an empty string argument.
                webView.loadUrl("javascript:GoBack('')");
            }
        });
    }

    protected void downloadFileSuccess(final WebView webView, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands the downloaded file's path to the page as one escaped, quoted string.
                webView.loadUrl(String.format("javascript:downloadFileSuccess('%s')", escapeJs(path)));
            }
        });
    }

    protected void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // One type may be set, so the picker is told of video and images through EXTRA_MIME_TYPES.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"video/*", "image/*"});
        // CATEGORY_OPENABLE limits choices to items that can be opened as a stream; the chosen URI
        // is resolved in the REQUEST_PICK_FILE branch.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }
}
