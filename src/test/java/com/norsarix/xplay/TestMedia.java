package com.norsarix.xplay;

import android.os.Environment;

import com.norsarix.xplay.core.Scanner;

import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Audio files made by the tests, and the PCM that reaches AudioTrack. */
public final class TestMedia {
    public static final int RATE = 44100;

    private TestMedia() {}

    /** The emulated external storage, where the app scans for music. */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** A file under the external storage, its folders made. */
    public static File inStorage(String relative) {
        // Only the folders are made. The file itself is left to the caller.
        File f = new File(storage(), relative);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A 16-bit stereo 44.1 kHz WAV of a sine tone. */
    public static File wav(File file, double seconds, double hz) throws IOException {
        // 1 s at 44.1 kHz gives 44,100 frames, and 4 bytes each gives 176,400 data bytes.
        int frames = (int) (seconds * RATE);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // Amplitude 8000 stays well inside the 16-bit range. Each sample goes to both
            // channels, low byte first.
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
            for (int c = 0; c < 2; c++) {
                pcm.write(s & 0xff);
                pcm.write((s >> 8) & 0xff);
            }
        }
        byte[] data = pcm.toByteArray();
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // The RIFF size is everything after its first 8 bytes: the 36 remaining header bytes
            // plus the data.
            out.writeInt(Integer.reverseBytes(36 + data.length));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(RATE));
            // Byte rate = 44,100 × 2 channels × 2 bytes = 176,400. The block align is 4.
            out.writeInt(Integer.reverseBytes(RATE * 4));
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data.length));
            out.write(data);
        }
        return file;
    }

    /** The PCM data of a WAV written by {@link #wav}. */
    public static byte[] wavData(File file) throws IOException {
        byte[] all = java.nio.file.Files.readAllBytes(file.toPath());
        // Reads the little-endian data size at offset 40. This holds only for the 44-byte header
        // wav writes.
        int size = (all[40] & 0xff) | (all[41] & 0xff) << 8 | (all[42] & 0xff) << 16 | (all[43] & 0xff) << 24;
        return java.util.Arrays.copyOfRange(all, 44, 44 + size);
    }

    /** A silent MPEG-1 Layer III file (128 kb/s, 44.1 kHz) of the given number of 26 ms frames. */
    public static File mp3(File file, int frames) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 144 × 128,000 / 44,100 is 417.96, so frames without padding are 417 bytes. The bytes
            // after the header stay zero.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        return file;
    }

    /** Writes tags into a file with the app's own scanner library: field, value, field, value... */
    public static File tag(File file, String... fieldsAndValues) {
        // Arguments come in pairs. An odd count throws ArrayIndexOutOfBoundsException at the last
        // field. An empty value is written as zero bytes.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Scanner.writeTag(file.getPath(), fieldsAndValues[i], fieldsAndValues[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Collects from now on every byte the app writes to any AudioTrack. */
    public static ByteArrayOutputStream capturePcm() {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            // Guards the stream against writes arriving from several threads at once.
            synchronized (captured) {
                captured.write(bytes, 0, bytes.length);
            }
        });
        return captured;
    }
}
