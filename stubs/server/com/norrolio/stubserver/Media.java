package com.norrolio.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in backend (see StubServer): the media files that question data points to (/media/NAME) and the speaker-test audio
 * (/web/speakerTestingAudios/ID), made from their description in the seed's "media" section
 * (PNG images, WAV tones, MP4 clips), plus the files candidates upload; and the checks run on
 * uploaded recordings.
 */
final class Media {

    /** Error codes of content/checkVideoAnalysisStatus and of uploaded recordings. */
    static final int ERROR_UNREADABLE = 1;
    static final int ERROR_NO_VIDEO = 2;
    static final int ERROR_NO_AUDIO = 3;
    static final int ERROR_SILENT = 4;
    static final int ERROR_TOO_SHORT = 5;

    private static final int SAMPLE_RATE = 8000;

    private Media() {
    }

    static final class File {
        final String contentType;
        final byte[] bytes;

        File(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static File forPath(String path, Backend backend) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            return null;
        }
        File stored = backend.storedFile(name);
        if (stored != null) {
            return stored;
        }
        JsonObject spec = backend.mediaSpec(path.startsWith("/web/speakerTestingAudios/") ? "speaker-" + name : name);
        if (spec == null) {
            return null;
        }
        switch (Backend.str(spec, "type")) {
            case "image":
                return new File("image/png", png(Backend.integer(spec, "width", 160), Backend.integer(spec, "height", 90),
                        Integer.parseInt(Backend.str(spec, "color").replace("#", ""), 16)));
            case "audio":
                return new File("audio/wav", wav(Backend.integer(spec, "seconds", 2), Backend.integer(spec, "frequency", 440)));
            case "video":
                return new File("video/mp4", mp4(Backend.integer(spec, "seconds", 3)));
            default:
                return null;
        }
    }

    /** A PNG of the given size in one RGB colour. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                // A lighter frame one pixel wide makes the picture's edge visible.
                boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                int color = edge ? 0xffffff : rgb;
                raw.write((color >> 16) & 0xff);
                raw.write((color >> 8) & 0xff);
                raw.write(color & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 16-bit mono PCM WAV (8 kHz, like the app's recordings) holding a sine tone. */
    static byte[] wav(int seconds, int frequency) {
        int samples = SAMPLE_RATE * seconds;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
        }
        return buffer.array();
    }

    /**
     * An MP4 header (ftyp and a movie header with the duration) with no tracks: enough for a
     * player to read the container and its length.
     */
    static byte[] mp4(int seconds) {
        ByteBuffer ftyp = ByteBuffer.allocate(24);
        ftyp.putInt(24).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII))
                .putInt(512).put("isom".getBytes(StandardCharsets.US_ASCII)).put("mp41".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0) // version, flags
                .putInt(0).putInt(0) // creation, modification
                .putInt(1000).putInt(seconds * 1000) // timescale, duration
                .putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0).putLong(0) // rate, volume, reserved
                .putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000)
                .putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0) // pre-defined
                .putInt(1); // next track id
        ByteBuffer moov = ByteBuffer.allocate(8 + 108);
        moov.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp.array());
        out.writeBytes(moov.array());
        return out.toByteArray();
    }

    /** Whether an MP4/3GP file declares a sound track (a handler box of type "soun"). */
    static boolean hasSoundTrack(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf("hdlr"); at >= 0; at = text.indexOf("hdlr", at + 4)) {
            if (text.startsWith("soun", at + 12)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a recording: RIFF/WAVE with 16-bit PCM, at least one second long, and not silent
     * (RMS of the samples above about -50 dBFS). Returns the error codes found.
     */
    static List<Integer> checkWav(byte[] bytes) {
        List<Integer> errors = new ArrayList<>();
        if (bytes.length < 44 || !"RIFF".equals(new String(bytes, 0, 4, StandardCharsets.US_ASCII))
                || !"WAVE".equals(new String(bytes, 8, 4, StandardCharsets.US_ASCII))) {
            errors.add(ERROR_UNREADABLE);
            return errors;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int position = 12;
        int channels = 1;
        int sampleRate = SAMPLE_RATE;
        int bits = 16;
        int dataStart = -1;
        int dataLength = 0;
        while (position + 8 <= bytes.length) {
            String id = new String(bytes, position, 4, StandardCharsets.US_ASCII);
            int length = buffer.getInt(position + 4);
            if ("fmt ".equals(id) && position + 24 <= bytes.length) {
                if (buffer.getShort(position + 8) != 1) {
                    errors.add(ERROR_UNREADABLE);
                    return errors;
                }
                channels = buffer.getShort(position + 10);
                sampleRate = buffer.getInt(position + 12);
                bits = buffer.getShort(position + 22);
            } else if ("data".equals(id)) {
                dataStart = position + 8;
                dataLength = Math.min(length < 0 ? Integer.MAX_VALUE : length, bytes.length - dataStart);
                break;
            }
            if (length < 0) {
                break;
            }
            position += 8 + length + (length & 1);
        }
        if (dataStart < 0 || bits != 16 || channels < 1 || sampleRate <= 0) {
            errors.add(ERROR_UNREADABLE);
            return errors;
        }
        int samples = dataLength / 2;
        if (samples / channels < sampleRate) {
            errors.add(ERROR_TOO_SHORT);
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            double value = buffer.getShort(dataStart + i * 2) / 32768.0;
            sum += value * value;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        if (rms < 0.003) {
            errors.add(ERROR_SILENT);
        }
        return errors;
    }

    static String contentType(String extension) {
        switch (extension) {
            case "pdf":
                return "application/pdf";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default:
                return "application/octet-stream";
        }
    }

    static boolean isImage(byte[] bytes) {
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        return png || jpeg;
    }
}
