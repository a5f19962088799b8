/*
 * A ListBase of ListEntry items, constructed with its flag set to false.
 */
package unnamed;

public final class FlagList extends ListBase<ListEntry>
{
    public FlagList() {
        super(false);
    }
}
