/*
 * Holds a single favored count, read and written through its getter and setter.
 */
package im.xinsheng.data;

public class Reminder {
    private int favoredCount;

    public int getFavoredCount() {
        return favoredCount;
    }

    public void setFavoredCount(int favoredCount) {
        this.favoredCount = favoredCount;
    }
}
