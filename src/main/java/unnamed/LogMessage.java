package unnamed;

/** One line of the tunnel service's log. */
public final class LogMessage {
    public String text;
}
