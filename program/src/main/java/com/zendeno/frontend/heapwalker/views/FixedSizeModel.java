package com.zendeno.frontend.heapwalker.views;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.heapwalker.common.tree.ReferenceTreeNode;

/**
 * Base model with a fixed preferred size and a zero sort value
 */
public abstract class FixedSizeModel extends ReferenceTreeNode
{
    public FixedSizeModel(TableHost<FrontendWindow, ?> tableHost)
    {
        super(tableHost);
    }

    /**
     * Every object sorts as 0, so all entries compare equal under this model.
     */
    public long getSortValue(Object object)
    {
        return 0;
    }

    /**
     * The preferred size is fixed at 400 by 200, whatever the content.
     */
    public int getPreferredWidth()
    {
        return 400;
    }

    public int getPreferredHeight()
    {
        return 200;
    }
}
