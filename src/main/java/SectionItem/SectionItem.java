package SectionItem;

/**
 * A section header row; it carries only the title text.
 */
public class SectionItem implements Item{
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
