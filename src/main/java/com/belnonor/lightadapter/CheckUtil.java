/*
 * Package-private checks: whether an index lies within a size, and two tests that compare a value
 * with the -1 sentinel.
 */
package com.belnonor.lightadapter;

class CheckUtil {
    static boolean checkInRange(int size, int position) {
        return position >= 0 && position < size;
    }

    static boolean checkExits(int position) {
        return position != -1;
    }

    static boolean haveYouRegistered(int firstViewType) {
        return firstViewType == -1;
    }
}
