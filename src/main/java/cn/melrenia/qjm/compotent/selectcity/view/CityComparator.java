package cn.melrenia.qjm.compotent.selectcity.view;

import java.util.Comparator;

/**
 * Orders cities by their index letter; cities without one come last. Cities under the same letter
 * keep their order.
 */
public class CityComparator implements Comparator<CityItem> {

    @Override
    public int compare(CityItem a, CityItem b) {
        String left = a.getCategory();
        String right = b.getCategory();
        // A null category sorts after any letter, and two nulls are equal.
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        // Plain case-sensitive string order.
        return left.compareTo(right);
    }
}
