/*
 * Immutable holder of one vault folder's ID, name, thumbnail path and item count, each kept as a
 * String and set once in the constructor.
 */
package app.lock.app.model;

/**
 * One vault folder as the grids show it.
 */
public class FolderItem {

    private final String id;
    private final String name;
    private final String thumbnailPath;
    /**
     * Kept as text, as the constructor receives it.
     */
    private final String itemCount;

    public FolderItem(String id, String name, String thumbnailPath, String itemCount) {
        this.id = id;
        this.name = name;
        this.thumbnailPath = thumbnailPath;
        this.itemCount = itemCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getItemCount() {
        return itemCount;
    }
}
