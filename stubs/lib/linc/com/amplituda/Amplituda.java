// Stand-in for linc.com.amplituda.Amplituda (audio amplitude library, not available here): reads
// only 16-bit PCM WAV files, as RecordPlayView records them, and gives one amplitude per 100 ms
// of sound: the loudest sample of the chunk scaled to 0-100.
package linc.com.amplituda;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import linc.com.amplituda.exceptions.processing.AmplitudaProcessingException;

public class Amplituda {

    /** Code of the exception for a file that cannot be read. */
    private static final int CODE_FILE_UNREADABLE = 1;
    /** Code of the exception for a file that is not 16-bit PCM WAV. */
    private static final int CODE_NOT_PCM16_WAV = 2;

    public interface ListCallback {
        void call(List<Integer> amplitudes);
    }

    private List<Integer> amplitudes;

    public Amplituda(Context context) {
    }

    /**
     * Decodes the whole file now.
     *
     * @throws AmplitudaProcessingException when the file cannot be read or is not 16-bit PCM WAV
     */
    public Amplituda fromFile(File audio) {
        byte[] bytes;
        try (DataInputStream in = new DataInputStream(new FileInputStream(audio))) {
            bytes = new byte[(int) audio.length()];
            in.readFully(bytes);
        } catch (IOException e) {
            throw new AmplitudaProcessingException("Cannot read " + audio + ": " + e.getMessage(), CODE_FILE_UNREADABLE);
        }
        amplitudes = decode(bytes, audio);
        return this;
    }

    public void amplitudesAsList(ListCallback callback) {
        callback.call(amplitudes);
    }

    private static List<Integer> decode(byte[] bytes, File audio) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !chunkId(bytes, 0).equals("RIFF") || !chunkId(bytes, 8).equals("WAVE")) {
            throw notPcm16(audio);
        }
        int format = 0, channels = 0, sampleRate = 0, bitsPerSample = 0;
        int dataStart = -1, dataSize = 0;
        int position = 12;
        while (position + 8 <= bytes.length) {
            String id = chunkId(bytes, position);
            int size = buffer.getInt(position + 4);
            int body = position + 8;
            if (id.equals("fmt ") && body + 16 <= bytes.length) {
                format = buffer.getShort(body);
                channels = buffer.getShort(body + 2);
                sampleRate = buffer.getInt(body + 4);
                bitsPerSample = buffer.getShort(body + 14);
            } else if (id.equals("data")) {
                dataStart = body;
                dataSize = Math.min(size, bytes.length - body);
                break;
            }
            if (size < 0) {
                break;
            }
            position = body + size + (size & 1);
        }
        if (format != 1 || bitsPerSample != 16 || channels < 1 || sampleRate < 1 || dataStart < 0) {
            throw notPcm16(audio);
        }

        int samplesPerChunk = Math.max(1, sampleRate * channels / 10);
        int sampleCount = dataSize / 2;
        List<Integer> result = new ArrayList<>();
        for (int chunkStart = 0; chunkStart < sampleCount; chunkStart += samplesPerChunk) {
            int peak = 0;
            int chunkEnd = Math.min(sampleCount, chunkStart + samplesPerChunk);
            for (int i = chunkStart; i < chunkEnd; i++) {
                peak = Math.max(peak, Math.abs((int) buffer.getShort(dataStart + 2 * i)));
            }
            result.add(peak * 100 / 32768);
        }
        return result;
    }

    private static String chunkId(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static AmplitudaProcessingException notPcm16(File audio) {
        return new AmplitudaProcessingException(audio + " is not a 16-bit PCM WAV file", CODE_NOT_PCM16_WAV);
    }
}
