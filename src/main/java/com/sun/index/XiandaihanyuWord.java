/*
 * Extends Word with a single public string field named data.
 */
package com.sun.index;

import com.sun.util.Word;

public class XiandaihanyuWord extends Word {

    public String data;

}
