/*
 * Replacement for ZBar's SymbolSet (see Config.java): the codes found by the last scan.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> mSymbols = new ArrayList<Symbol>();

    void add(Symbol symbol) {
        mSymbols.add(symbol);
    }

    int size() {
        return mSymbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return mSymbols.iterator();
    }
}
