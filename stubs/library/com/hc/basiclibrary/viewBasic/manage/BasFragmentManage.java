/*
 * Stand-in for the maker's helper library (not served by any registry): a type only, named by a
 * field of FragmentRead.
 */
package com.hc.basiclibrary.viewBasic.manage;

public class BasFragmentManage {
}
