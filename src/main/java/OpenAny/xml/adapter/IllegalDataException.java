package OpenAny.xml.adapter;

/**
 * Unchecked exception for blank names, repeated attribute names and unknown case signs in this
 * package.
 */
public final class IllegalDataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalDataException() {
        super();
    }

    public IllegalDataException(String pMessage) {
        super(pMessage);
    }
}
