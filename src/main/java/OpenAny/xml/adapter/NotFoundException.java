package OpenAny.xml.adapter;

/**
 * Unchecked exception ElementData throws when the attribute or child to set or remove is missing.
 */
public final class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        super();
    }

    public NotFoundException(String pMessage) {
        super(pMessage);
    }
}
