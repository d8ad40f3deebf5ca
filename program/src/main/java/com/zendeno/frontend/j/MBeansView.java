/*
 * MBeans view: it shows a single MBean panel under the shared default model. The panel is built in
 * buildComponents and added as the only section in layoutComponents, and the view has the MBeans
 * title, id and icons.
 */
package com.zendeno.frontend.j;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.mbean.MBeanPanel;

import javax.swing.Icon;

public class MBeansView extends AbstractProfilerView
{
    public static final String TITLE = "MBeans";

    private static final String VIEW_ID = "zendeno.views.mbean";
    private static final Icon ICON_16 = FrontendUi.loadImage( "mbean_16.png" );
    private static final Icon ICON_32 = FrontendUi.loadImage( "mbean_32.png" );

    /**
     * Null until buildComponents runs; getPanel returns it as is.
     */
    private MBeanPanel panel;

    public MBeansView( FrontendWindow owner )
    {
        super( owner, defaultState );

        initWithName( TITLE );
    }

    public MBeanPanel getPanel()
    {
        return panel;
    }

    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }

    @Override
    public Icon getIcon( boolean large )
    {
        // The large flag picks the _32 image, otherwise the _16 one.
        return large ? ICON_32 : ICON_16;
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        panel = new MBeanPanel( this );
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();

        addSection( panel );
    }
}
