package com.zendeno.frontend.views.heapwalker.sets.objects;

import com.zendeno.session.settings.types.SizeScale;

import javax.swing.JTable;

/**
 * The table of the object groups of a heap walker object set (classes, packages, the groups of an
 * inspection); its columns take from it the unit their sizes are shown in.
 */
public class ObjectTable extends JTable {

    /** The unit of the size columns: bytes, kB or MB, as each value needs. */
    public SizeScale getSizeUnit() {
        // Always AUTOMATIC here: each size is shown in whichever of bytes, kB or MB suits its
        // value.
        return SizeScale.AUTOMATIC;
    }
}
