/*
 * One line for a log page; this app has none, so nothing shows it.
 */
package com.hc.ES3072.recyclerData.itemHolder;

public class FragmentLogItem {

    public FragmentLogItem(String className, String log, String state) {
    }
}
