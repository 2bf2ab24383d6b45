package com.pb.evvitro.avl;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Static helper methods for "OrderedAndNamed" AVL objects.
 */
public class AvlUtil {

    protected static Logger logger = Logger.getLogger(AvlUtil.class);
    /**
     * Retrieves all of the "OrderedAndNamed" objects whose name equals the given name.
     *
     * @param name -- The route name to search for
     * @param all  -- The collection of OrderedAndNamed objects to search within.
     * @return ArrayList of Objects for this name
     */
    public static ArrayList selectThese(String name, ArrayList all)
    {
       // The cast is unchecked; a non-OrderedAndNamed element fails with ClassCastException only
       // during iteration.
       ArrayList<OrderedAndNamed> allOAN = (ArrayList<OrderedAndNamed>) all;
       ArrayList<OrderedAndNamed> these = new ArrayList<OrderedAndNamed>();

        // search for name in all
       for (OrderedAndNamed e : allOAN)
            if (name.equals(e.getName()))
                these.add(e);

        // provide warnings if nothing found
        if (these.size() == 0) {
            logger.warn("Warning: No elements found for route " + name);
            logger.warn("Input file may not contain this route for this time period.");
        }

        // Returns an empty list, never null, when nothing matches.
        return these;
    }

    /**
     * Sorts OrderedAndNamed objects into increasing order by their order key.
     * Objects sharing the same key are reduced to the last one.
     *
     * @param unsorted  -- A collection of OrderedAndNamed objects to be sorted

     @return ArrayList of OrderedAndNamed objects sorted in Order
     */
    public static ArrayList sortThese(ArrayList unsorted)
    {
        ArrayList<OrderedAndNamed> unsortedOAN = (ArrayList<OrderedAndNamed>) unsorted;

        // use a TreeMap (keys are in ascending order) to sort the objects
        TreeMap sorted = new TreeMap ();
        for ( OrderedAndNamed e : unsortedOAN)
            sorted.put(e.getOrder(),e);

        // copy the sorted objects into an ArrayList
        ArrayList al = new ArrayList<OrderedAndNamed> (sorted.values());
        return al;
    }

}
