package OpenAny.xml.adapter;

/**
 * Unchecked exception ElementData throws when adding an item that already has a parent, or adding
 * a node to itself.
 */
public final class IllegalAddException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalAddException() {
        super();
    }

    public IllegalAddException(String pMessage) {
        super(pMessage);
    }
}
