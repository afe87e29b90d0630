/*
 * Reports an invalid format flag, passing its message and code 38 to the parent exception.
 */
package linc.com.amplituda.exceptions.processing;

public final class InvalidFormatFlagException extends AmplitudaProcessingException {
    public InvalidFormatFlagException() {
        super("Invalid format passed in the parameters! Please use Amplituda constants", 38);
    }
}
