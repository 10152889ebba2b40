/*
 * Converts an audio file by running an ffmpeg executable as a child process. Callers set the file,
 * target format and callback through the chained setters, then call convert, which does the work
 * on a new thread named "audioConverter" and calls the callback from that thread, not the main
 * one.
 */
package com.selmelia.jyt.sdk.audioconverter;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 音频格式转换：用本机的 ffmpeg 程序把录音文件转成目标格式，输出文件与原文件同目录同名
 */
public class AndroidAudioConverter {

    private static final String FFMPEG = "ffmpeg";

    private File audioFile;

    private AudioFormat format;

    private IConvertCallback callback;

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 在子线程中转换，结果通过IConvertCallback返回
     */
    public void convert() {
        new Thread(() -> {
            try {
                File converted = doConvert();
                if (callback != null) {
                    callback.onSuccess(converted);
                }
            } catch (Exception e) {
                // Any failure, including a null format or a missing ffmpeg binary, reaches
                // onFailure.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }, "audioConverter").start();
    }

    private File doConvert() throws IOException, InterruptedException {
        if (audioFile == null || !audioFile.canRead()) {
            throw new IOException("无法读取文件：" + audioFile);
        }
        String name = audioFile.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole; example: "voice.amr" with a
        // format extension "mp3" becomes "voice.mp3" in the same folder.
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        File converted = new File(audioFile.getParentFile(), baseName + "." + format.getFormat());
        // -y overwrites an existing target, and merging stderr into stdout lets one read drain all
        // output, so the child cannot block on a full pipe before waitFor.
        Process process = new ProcessBuilder(FFMPEG, "-y", "-loglevel", "error", "-i", audioFile.getAbsolutePath(),
                converted.getAbsolutePath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        int exitCode = process.waitFor();
        if (exitCode != 0 || !converted.isFile()) {
            throw new IOException("ffmpeg 转换失败(" + exitCode + ")：" + output.trim());
        }
        return converted;
    }
}
