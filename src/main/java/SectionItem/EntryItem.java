/*
 * Holds one subtitle string as a list row that reports itself as a non-section entry.
 */
package SectionItem;

public class EntryItem implements Item{
    public final String subtitle;

    public EntryItem(String sub) {
        this.subtitle = sub;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
