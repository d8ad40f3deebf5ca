/*
 * Reference tree model for incoming references. In SHOW_REFERENCED mode its base total is the
 * object count of the profile's current set; otherwise the inherited base total applies.
 */
package com.zendeno.frontend.heapwalker.references;

public class IncomingReferenceModel extends ReferenceModel {
    public IncomingReferenceModel(AbstractReferenceView dataModel) {
        super(dataModel);
    }

    @Override
    protected long getBaseTotal(long l) {
        if (this.getDataModel().getMode() == ReferenceMode.SHOW_REFERENCED) {
            return this.getDataModel().getProfile().getCurrentSet().getObjectCount();
        }
        return super.getBaseTotal(l);
    }
}
