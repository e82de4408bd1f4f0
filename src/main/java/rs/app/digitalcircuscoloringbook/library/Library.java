package rs.app.digitalcircuscoloringbook.library;

import android.content.Context;

import java.util.Vector;

/** Keeps the page's pixels from before each fill, the last of which undo restores. */
public class Library {
    private static Library instance;
    private final Vector<int[]> arraysVector = new Vector<>();

    public static void initialize(Context context) {
        instance = new Library();
    }

    public static Library getInstance() {
        return instance;
    }

    public void addArray(int[] pixels) {
        arraysVector.add(pixels);
    }

    /** The last pixels kept, taken off the vector, or null when there are none. */
    public int[] removeLastArray() {
        return arraysVector.isEmpty() ? null : arraysVector.remove(arraysVector.size() - 1);
    }

    public void clearArraysVector() {
        arraysVector.clear();
    }
}
