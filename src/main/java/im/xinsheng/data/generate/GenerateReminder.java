/*
 * Holds a single favored count as a plain int, read and written through its getter and setter.
 */
package im.xinsheng.data.generate;

public class GenerateReminder {
    private int favoredCount;

    public int getFavoredCount() {
        return favoredCount;
    }

    public void setFavoredCount(int favoredCount) {
        this.favoredCount = favoredCount;
    }
}
