/*
 * Abstract BaseMessage that is also a MessageSource, whose every instance holds a session field
 * initialised from Session.empty().
 */
package unnamed;

public abstract class AbstractSessionHolder extends BaseMessage implements MessageSource {
  public final Session session = Session.empty();
}
