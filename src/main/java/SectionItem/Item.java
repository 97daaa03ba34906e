/*
 * Lets list rows report whether each is a section header or an ordinary entry.
 */
package SectionItem;

public interface Item {
    public boolean isSection();
}
