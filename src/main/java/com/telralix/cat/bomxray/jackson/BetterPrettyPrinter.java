/*
 * Adjusts Jackson's default pretty printer so object fields print as "key: value", with no space
 * before the colon.
 */
package com.telralix.cat.bomxray.jackson;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

public class BetterPrettyPrinter extends DefaultPrettyPrinter
{
    public BetterPrettyPrinter() {
        super();

        // write "key: value" instead of "key : value"
        _objectFieldValueSeparatorWithSpaces = _separators.getObjectFieldValueSeparator() + " ";
    }

    /**
     * Jackson builds a new printer per generator through this method, so returning the subclass
     * keeps the separator change.
     */
    @Override
    public DefaultPrettyPrinter createInstance() { return new BetterPrettyPrinter(); }
}
