/*
 * Converts an audio file to MP3 through one lazily created shared instance. Callers set the
 * context, listener and source file with chained setters, then call start, which reports the
 * converted path, or null on failure, to the listener. Setter state lives on the shared instance,
 * so a later caller's setters replace an earlier caller's values.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;

import com.selmelia.jyt.sdk.audioconverter.AndroidAudioConverter;
import com.selmelia.jyt.sdk.audioconverter.AudioFormat;
import com.selmelia.jyt.sdk.audioconverter.IConvertCallback;

import java.io.File;

public class AndroidAudioConverterUtils {
    private File originalFile;
    private Context context;
    private static AndroidAudioConverterUtils androidAudioConverterUtils;
    private AndroidAudioConverterUrl listener;

    /**
     * The constructor is public, so instances can also exist apart from the shared one returned by
     * getAndroidAudioConverter.
     */
    public AndroidAudioConverterUtils() {
    }

    public static AndroidAudioConverterUtils getAndroidAudioConverter() {
        if (androidAudioConverterUtils == null) {
            synchronized (AndroidAudioConverterUtils.class) {
                if (androidAudioConverterUtils == null) {
                    androidAudioConverterUtils = new AndroidAudioConverterUtils();
                }
            }
        }


        return androidAudioConverterUtils;
    }

    public AndroidAudioConverterUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    public AndroidAudioConverterUtils setAndroidAudioConverterUrl(AndroidAudioConverterUrl listener) {
        this.listener = listener;
        return this;
    }

    public AndroidAudioConverterUtils setUrl(File file) {
        originalFile = file;
        return this;
    }

    /**
     * Converts originalFile to MP3. The path arrives only through the listener, never as a return
     * value.
     */
    public void start() {
        // The context, file and listener must already be set, because the conversion reads them
        // when it runs.
        AndroidAudioConverter.with(this.context)
                .setFile(originalFile)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    /**
     * Both branches call the listener without a null check, so setAndroidAudioConverterUrl must be
     * called before conversion completes.
     */
    IConvertCallback callback = new IConvertCallback() {
        @Override
        public void onSuccess(File convertedFile) {
            listener.setUrls(convertedFile.getAbsolutePath());
        }

        @Override
        public void onFailure(Exception error) {
            // 转换失败时传null
            listener.setUrls(null);
        }
    };

    //接口回调，调用此接口可将转换后的地址传递到所需Activity中，转换失败时地址为null
    public interface AndroidAudioConverterUrl {
        void setUrls(String url);
    }


}
