package unnamed;

/*
 * Stand-in for an obfuscated, empty marker class of Play Asset Delivery (which no registry serves)
 * that the library hands to the constructor of its broadcast receiver (ForwardingReceiver). It has
 * no members.
 */
public final class ReceiverRegistry {
}
