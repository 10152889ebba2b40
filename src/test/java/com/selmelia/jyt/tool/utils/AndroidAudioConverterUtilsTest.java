/*
 * Runs audio conversion under Robolectric. AndroidAudioConverterUtils must turn a generated AMR
 * file into an MP3 beside it and pass the new path to its callback. A direct AndroidAudioConverter
 * call on bytes that are not audio must end in onFailure. Both results arrive through callbacks,
 * so each test blocks on a CompletableFuture for at most 30 seconds.
 */
package com.selmelia.jyt.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmelia.jyt.sdk.audioconverter.AndroidAudioConverter;
import com.selmelia.jyt.sdk.audioconverter.AudioFormat;
import com.selmelia.jyt.sdk.audioconverter.IConvertCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioConverterUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An AMR-NB file: the magic line and one second of 12.2 kbit/s frames. */
    private File amr() throws Exception {
        File file = folder.newFile("voice.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < 50; i++) {
                // 0x3c is binary 0011 1100: frame type 7 (12.2 kbit/s) with the quality bit set.
                // That mode's 244 bits fill the 31 zero bytes, and 50 frames of 20 ms make one
                // second.
                out.write(0x3c);
                out.write(new byte[31]);
            }
        }
        return file;
    }

    @Test
    public void convertsAmrToMp3BesideItAndHandsThePathOn() throws Exception {
        CompletableFuture<String> path = new CompletableFuture<>();
        // The URL callback completes the future with the output path, which get then waits for.
        AndroidAudioConverterUtils.getAndroidAudioConverter()
                .setContext(RuntimeEnvironment.getApplication())
                .setAndroidAudioConverterUrl(path::complete)
                .setUrl(amr())
                .start();

        File mp3 = new File(path.get(30, TimeUnit.SECONDS));
        // The output goes into the same folder, with the base name kept and the extension replaced
        // by .mp3.
        assertEquals(new File(folder.getRoot(), "voice.mp3"), mp3);
        byte[] head = Files.readAllBytes(mp3.toPath());
        assertTrue(head.length > 100);
        // An MP3 starts either with an ID3 tag or with the 0xff byte that begins a frame sync.
        assertTrue((head[0] == 'I' && head[1] == 'D' && head[2] == '3') || (head[0] & 0xff) == 0xff);
    }

    @Test
    public void aFileFfmpegCannotReadFails() throws Exception {
        File bad = folder.newFile("bad.amr");
        Files.write(bad.toPath(), "no audio".getBytes());
        CompletableFuture<Exception> failure = new CompletableFuture<>();
        AndroidAudioConverter.with(RuntimeEnvironment.getApplication()).setFile(bad).setFormat(AudioFormat.MP3)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        // A success completes the future exceptionally, so get throws instead of
                        // passing a converted file.
                        failure.completeExceptionally(new AssertionError("converted " + convertedFile));
                    }

                    @Override
                    public void onFailure(Exception error) {
                        failure.complete(error);
                    }
                }).convert();
        assertTrue(failure.get(30, TimeUnit.SECONDS).getMessage().contains("ffmpeg"));
    }
}
