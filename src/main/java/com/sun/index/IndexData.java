/*
 * Holds a list of XiandaihanyuWord entries as its only field.
 */
package com.sun.index;

import java.util.List;

public class IndexData {

    public List<XiandaihanyuWord> wordList;

}
