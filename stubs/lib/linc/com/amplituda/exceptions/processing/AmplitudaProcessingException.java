// Stand-in for linc.com.amplituda.exceptions.processing.AmplitudaProcessingException (audio
// amplitude library, not available here): a failure to decode audio, with a numeric code.
// Unchecked, as Amplituda throws it from calls that declare nothing.
package linc.com.amplituda.exceptions.processing;

public class AmplitudaProcessingException extends RuntimeException {

    public AmplitudaProcessingException(String message, int code) {
        super(message + " (code " + code + ")");
    }
}
