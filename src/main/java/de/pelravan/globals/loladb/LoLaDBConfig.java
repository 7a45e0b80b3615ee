/*
 * Holds the list of per-datapoint recording configurations and the enums that name how each
 * interval value is derived; putItem keeps the list free of equal items.
 */
package de.pelravan.globals.loladb;

import java.util.ArrayList;
import java.util.List;

public class LoLaDBConfig {

    public static final int MAX_ITEMS_LIMITED = 20;

    public static final int MAX_ITEMS_STANDARD = 256;

    public static final int[] INTERVALS = new int[] {0,10,15,30,60,180,360,720,1440};


    private ArrayList<LoLaDBConfigItem> items = new ArrayList<>();

    public List<LoLaDBConfigItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LoLaDBConfigItem> items) {
        this.items = items;
    }


    /**
     * Returns false and adds nothing when an equal item (by equals) is already listed; otherwise
     * returns the result of ArrayList.add, which is true.
     */
    public boolean putItem(LoLaDBConfigItem item) {
        if (items.contains(item)) {
            return false;
        }
        return items.add(item);
    }


    public enum ValueCalculation {

        AbsoluteValue

        , DifferenceValue

    }

    /**
     * LoLaDB accepts LiveValue only with interval 0 (real-time recording) and every other type
     * only with a positive interval, otherwise its constructor throws IllegalArgumentException.
     */
    public enum IntervalType {

        LiveValue

        , LatestValue

        , MaxValue

        , MinValue

        , AverageValue

        , Interpolated

        , EventCount

    }


}
