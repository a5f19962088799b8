package unnamed;

/*
 * Stand-in for an obfuscated, empty marker class of Google Play Billing (billing 5 and later, which
 * no registry serves) that the library passes, always as null, to the constructor of QueryPurchasesParams to
 * tell it apart from the public one. It has no members.
 */
public final class of1 {
}
