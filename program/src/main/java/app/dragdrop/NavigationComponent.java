package app.dragdrop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A rotatable Component for navigating and controlling the zoom
 * level of a Graph View. Basic viewport navigation is provided by a set of buttons
 * (of which the FitContent button is optional) while zooming in and out
 * is accomplished by an optional button set or
 * an optional slider. This component can either be placed in the north, south,
 * west, or east of a component.
 */
public class NavigationComponent extends JPanel
{

	public static final byte POSITION_TOP = 0;
	public static final byte POSITION_LEFT = 1;
	public static final byte POSITION_BOTTOM = 2;
	public static final byte POSITION_RIGHT = 3;

	/**
	 * Value for this key determines the initial delay in milliseconds before
	 * scrolltimers actually start their requested action.
	 */
	public static final String SCROLL_TIMER_INITIAL_DELAY_KEY = "NavigationComponent.ScrollTimerInitialDelay";
	/**
	 * Value for this key determines the delay in milliseconds (between timer repeats)
	 * of scrolltimers for pressed up, down, left, right buttons.
	 */
	public static final String SCROLL_TIMER_DELAY_KEY = "NavigationComponent.ScrollTimerDelay";

	/**
	 * Value for this key determines the initial delay in milliseconds before
	 * zoomtimers (plus/minus buttons) actually start their requested action.
	 */
	public static final String ZOOM_TIMER_INITIAL_DELAY_KEY = "NavigationComponent.ZoomTimerInitialDelay";
	/**
	 * Value for this key determines the delay in milliseconds (between timer repeats)
	 * of zoomtimers (plus/minus buttons).
	 */
	public static final String ZOOM_TIMER_DELAY_KEY = "NavigationComponent.ZoomTimerDelay";

	protected static final byte UP = 1;
	protected static final byte DOWN = 2;
	protected static final byte RIGHT = 4;
	protected static final byte LEFT = 8;

	protected final GraphCanvas view;

	private boolean arrowsVisible = true;
	private boolean zoomButtonsVisible = true;
	private boolean sliderVisible = true;
	private boolean labelsVisible = false;
	private boolean fitButtonVisible = true;
	private double scrollStep = 10;
	private boolean scaleScrollByZoom = true;
	private byte position = POSITION_TOP;
	private boolean syncingZoom = false;
	private double maxZoom = 15;
	private double minZoom = 0.1;
	private double zoomFactor = 1.1;
	private final int SLIDER_SCALE = 100;

	private JSlider zoomSlider;

	/**
	 * Constructs a new navigation component operating on the given view.
	 * @param view the view to be navigated/zoomed
	 */
	public NavigationComponent(final GraphCanvas view)
	{
		super();

		//the view
		this.view = view;

		//reset cursor to default
		setCursor(Cursor.getDefaultCursor());

		setLayout(new GridBagLayout());

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setOpaque(false);

		Color bg = getBackground();
		// The background keeps its colour but gets alpha 0. paintComponent fills with it, so a
		// caller can set a translucent background.
		setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0));

		//add buttons, zoom and slider
		updateLayout();
	}

	/**
	 * Overridden to paint this component's background including its alpha value
	 * (default: fully transparent).
	 * @param g graphics to draw to
	 */
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		// The fill happens after super.paintComponent. With setOpaque(false) Swing does not paint
		// the background, so this fill paints it, including its alpha.
		if (getBackground() != null)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Updates the internal layout. Call this whenever you change one
	 * of the "Visible" properties.
	 */
	protected void updateLayout()
	{
		//clear components
		removeAll();

		final byte pos = getPosition();

		GridBagConstraints c = new GridBagConstraints();

		//create arrow buttons
		if (arrowsVisible)
		{

			// Each button is placed by its gridx/gridy. The right position shifts the arrow cross
			// to columns 4-6, and the bottom position shifts it to rows 4-6, so the cross always
			// sits on the outer side.
			c.gridx = (pos == POSITION_RIGHT) ? 5 : 1;
			c.gridy = (pos == POSITION_BOTTOM) ? 4 : 0;
			add(createNavButton(UP), c);

			c.gridx = (pos == POSITION_RIGHT) ? 6 : 2;
			c.gridy = (pos == POSITION_BOTTOM) ? 5 : 1;
			add(createNavButton(RIGHT), c);
			
			c.gridx = (pos == POSITION_RIGHT) ? 5 : 1;
			c.gridy = (pos == POSITION_BOTTOM) ? 6 : 2;
			add(createNavButton(DOWN), c);

			c.gridx = (pos == POSITION_RIGHT) ? 4 : 0;
			c.gridy = (pos == POSITION_BOTTOM) ? 5 : 1;
			add(createNavButton(LEFT), c);

			if (fitButtonVisible)
			{
				//create "fit"-button in the middle of the arrows
				c.gridx = (pos == POSITION_RIGHT) ? 5 : 1;
				c.gridy = (pos == POSITION_BOTTOM) ? 5 : 1;
				add(createFitButton(), c);
			}
		}

		//create zoom buttons
		if (zoomButtonsVisible)
		{
			//empty spacer panel between arrows and zoom buttons
			c.gridx = (pos == POSITION_RIGHT || pos == POSITION_LEFT) ? 3 : 1;
			c.gridy = (pos == POSITION_BOTTOM || pos == POSITION_TOP) ? 3 : 4;

			JPanel p = new JPanel();
			p.setOpaque(false);
			p.setBackground(null);
			add(p, c);

			//create buttons
			c.gridx = (pos == POSITION_RIGHT) ? 2 : (pos == POSITION_LEFT) ? 6 : 1;
			c.gridy = (pos == POSITION_TOP) ? 4 : (pos == POSITION_BOTTOM) ? 0 : 1;
			add(createZoomButton(true), c);

			c.gridx = (pos == POSITION_RIGHT) ? 0 : (pos == POSITION_LEFT) ? 4 : 1;
			c.gridy = (pos == POSITION_TOP) ? 6 : (pos == POSITION_BOTTOM) ? 2 : 1;
			add(createZoomButton(false), c);
		}

		//add slider
		if (sliderVisible)
		{

			c.gridx = (pos == POSITION_RIGHT) ? 1 : (pos == POSITION_LEFT) ? 5 : 1;
			c.gridy = (pos == POSITION_TOP) ? 5 : 1;
			// The slider gets all the spare space along its long axis: vertical weight for top and
			// bottom, horizontal weight for left and right.
			c.weighty = (pos == POSITION_TOP || pos == POSITION_BOTTOM) ? 1d : 0d;
			c.weightx = (pos == POSITION_LEFT || pos == POSITION_RIGHT) ? 1d : 0d;
			// With labels on, the slider spans three cells across its short axis to make room for
			// the label text.
			c.gridwidth = (pos == POSITION_LEFT || pos == POSITION_RIGHT) ? 1 : (labelsVisible ? 3 : 1);
			c.gridheight = (pos == POSITION_TOP || pos == POSITION_BOTTOM) ? 1 : (labelsVisible ? 3 : 1);
			c.fill = GridBagConstraints.BOTH;

			zoomSlider = createZoomSlider(pos);
			add(zoomSlider, c);
		}
	}

	/**
	 * Creates and returns a button with an icon for
	 * a given direction.
	 * @param direction the button direction
	 * @return new button for a given direction
	 */
	protected JButton createNavButton(byte direction)
	{
		Action action = createNavAction(direction);
		JButton b = new JButton(action);
		b.addMouseListener(new HoldRepeatListener(action, SCROLL_TIMER_DELAY_KEY, SCROLL_TIMER_INITIAL_DELAY_KEY));
		b.setContentAreaFilled(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		return b;
	}

	/**
	 * Creates and returns an Action for a
	 * given navigation direction.
	 * @param direction the direction for the action (UP, DOWN, LEFT, RIGHT)
	 * @return action depending on the given direction
	 */
	protected Action createNavAction(byte direction)
	{
		return new NavigateAction(direction, createNavIcon(direction));
	}

	/**
	 * Creates and returns an icon for a given navigation
	 * direction. The icon will either be loaded from the resources if the
	 * necessary resources could be found or the icon will be drawn.
	 * @param direction the direction for the icon (UP, DOWN, LEFT, RIGHT)
	 * @return icon for a given navigation direction.
	 */
	protected Icon createNavIcon(byte direction)
	{
		String path = "";

		//read from resources if possible
		switch (direction)
		{
			case UP:
			// Unknown directions get the up icon.
			default:
				path = "resource/nav_up.png";
				break;
			case LEFT:
				path = "resource/nav_left.png";
				break;
			case RIGHT:
				path = "resource/nav_right.png";
				break;
			case DOWN:
				path = "resource/nav_down.png";
				break;
		}

		URL u = findResource(path);
		if (u != null)
		{
			return new ImageIcon(u);
		}
		else
		{
			return new Icon()
			{

				private final byte iconDirection;

				{
					iconDirection = direction;
				}

				public void paintIcon(final Component c, final Graphics g, final int x, final int y)
				{
					// Drawing happens on a copy of the Graphics, so the colour and antialias hint
					// do not leak to the caller. The copy is disposed at the end.
					Graphics g2 = g.create();

					g2.setColor(Color.white);
					// This paints a white 14x14 square inset by one pixel in the 16x16 icon area,
					// with the shape drawn in black on top.
					g2.fillRect(x + 1, y + 1, 14, 14);

					g2.setColor(Color.black);

					((Graphics2D) g2).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					Polygon t = new Polygon();

					switch (iconDirection)
					{
						case UP:
						default:
							t.addPoint(x + 4, y + 12);
							t.addPoint(x + 12, y + 12);
							t.addPoint(x + 8, y + 2);
							g2.fillPolygon(t);
							break;
						case DOWN:
							t.addPoint(x + 4, y + 4);
							t.addPoint(x + 12, y + 4);
							t.addPoint(x + 8, y + 14);
							g2.fillPolygon(t);
							break;
						case RIGHT:
							t.addPoint(x + 4, y + 4);
							t.addPoint(x + 4, y + 12);
							t.addPoint(x + 14, y + 8);
							g2.fillPolygon(t);
							break;
						case LEFT:
							t.addPoint(x + 12, y + 4);
							t.addPoint(x + 12, y + 12);
							t.addPoint(x + 2, y + 8);
							g2.fillPolygon(t);
							break;
					}
					g2.dispose();
				}

				public int getIconWidth()
				{
					return 16;
				}

				public int getIconHeight()
				{
					return 16;
				}
			};
		}
	}

	/**
	 * Creates and returns a button with a fit content
	 * icon.
	 * @return new button for a fit content action
	 */
	protected JButton createFitButton()
	{
		Action action = createFitAction();
		JButton b = new JButton(action);
		b.setContentAreaFilled(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		return b;
	}

	/**
	 * Creates and returns an Action to fit content.
	 * @return action for fitting content
	 */
	protected Action createFitAction()
	{
		return new FitContentAction(createFitIcon());
	}

	/**
	 * Creates and returns an icon for a fit content action. The icon will either
	 * be loaded from the resources if the necessary resources could be found
	 * or the icon will be drawn.
	 * @return icon for fit
	 */
	protected Icon createFitIcon()
	{
		URL u = findResource("resource/nav_fit.png");
		if (u != null)
		{
			return new ImageIcon(u);
		}
		else
		{
			return new Icon()
			{
				public void paintIcon(final Component c, final Graphics g, final int x, final int y)
				{
					Graphics g2 = g.create();

					g2.setColor(Color.white);
					g2.fillRect(x + 1, y + 1, 14, 14);

					g2.setColor(Color.black);

					((Graphics2D) g2).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					g2.fillOval(x + 2, y + 2, 12, 12);

					g2.dispose();
				}

				public int getIconWidth()
				{
					return 16;
				}

				public int getIconHeight()
				{
					return 16;
				}
			};
		}
	}

	/**
	 * Creates and returns a button with the icon for zooming in or out
	 * depending on the value of the zoomIn parameter.
	 * @param zoomIn determines whether the button should zoom in (true) or out (false)
	 * @return new button for zooming interaction
	 */
	protected JButton createZoomButton(boolean zoomIn)
	{
		Action action = createZoomAction(zoomIn);
		JButton b = new JButton(action);
		b.addMouseListener(new HoldRepeatListener(action, ZOOM_TIMER_DELAY_KEY, ZOOM_TIMER_INITIAL_DELAY_KEY));
		b.setContentAreaFilled(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		return b;
	}

	/**
	 * Creates and returns an Action to perform a zoom-in or zoom-out
	 * operation depending on the zoomIn parameter.
	 * @param zoomIn determines whether the action should zoom in (true) or out (false)
	 * @return action for zooming interaction
	 */
	protected Action createZoomAction(boolean zoomIn)
	{
		double zoomAmount = getZoomFactor();
		// Zoom out uses the reciprocal of the factor, so 1.1 gives about 0.909, and one step in
		// then one step out returns to the same zoom.
		zoomAmount = (zoomIn) ? zoomAmount : 1d / zoomAmount;
		return new ZoomAction(zoomAmount, createZoomIcon(zoomIn));
	}

	/**
	 * Creates and returns an icon for a zoom-in or zoom-out
	 * action depending on the value of the zoomIn parameter.
	 * The icon will either
	 * be loaded from the resources if the necessary resources could be found
	 * or the icon will be drawn.
	 * @param zoomIn determines whether the icon should be for zooming in (true) or out (false)
	 * @return icon suitable for given zoom operation
	 */
	protected Icon createZoomIcon(final boolean zoomIn)
	{
		String path = "";

		if (zoomIn)
		{
			path = "resource/nav_plus.png";
		}
		else
		{
			path = "resource/nav_minus.png";
		}

		//read from resources if possible
		URL u = findResource(path);
		if (u != null)
		{
			return new ImageIcon(u);
		}
		else
		{
			return new Icon()
			{

				private final boolean zoomInIcon;

				{
					zoomInIcon = zoomIn;
				}

				public void paintIcon(final Component c, final Graphics g, final int x, final int y)
				{
					Graphics g2 = g.create();

					g2.setColor(Color.white);
					g2.fillRect(x + 1, y + 1, 14, 14);

					g2.setColor(Color.black);
					if (zoomInIcon)
					{
						g2.drawLine(x + 8, y + 4, x + 8, y + 12);
						g2.drawLine(x + 4, y + 8, x + 12, y + 8);
						if (RuntimeFlags.mode != 0)
						{
							g2.drawLine(x + 4, y + 8, x + 12, y + 8);
						}
					}
					else
					{
						g2.drawLine(x + 4, y + 8, x + 12, y + 8);
					}
					g2.dispose();
				}

				public int getIconWidth()
				{
					return 16;
				}

				public int getIconHeight()
				{
					return 16;
				}
			};
		}
	}

	/**
	 * Creates and returns a slider for zooming in and out.
	 * @param pos the component for placing the slider, one of POSITION_TOP, POSITION_LEFT, POSITION_RIGHT, POSITION_BOTTOM
	 * @return a JSlider for controlling the zoom level of the associated view
	 */
	protected JSlider createZoomSlider(final byte pos)
	{
		double min = getMinZoom();
		double max = getMaxZoom();
		// Floor of the minimum and ceil of the maximum keep both configured limits inside the
		// integer range. The defaults 0.1 and 15 give -100 and ceil(117.6) = 118.
		int realMin = (int) Math.floor((Math.log(min) / Math.log(10)) * SLIDER_SCALE);
		int realMax = (int) Math.ceil((Math.log(max) / Math.log(10)) * SLIDER_SCALE);

		// The slider is built VERTICAL and turned HORIZONTAL below for the left and right
		// positions. The initial value is 1 when realMin <= 1, otherwise realMin.
		final JSlider slider = new JSlider(JSlider.VERTICAL, realMin, realMax, (realMin <= 1) ? 1 : realMin);
		slider.setOpaque(false);
		slider.setBackground(null);
		// A major tick every 1000 units marks ten decades of zoom. A minor tick every 100 units
		// marks each factor of 10.
		slider.setMajorTickSpacing(1 * SLIDER_SCALE * 10);
		slider.setMinorTickSpacing(1 * SLIDER_SCALE);
		slider.setSnapToTicks(false);
		slider.setOpaque(false);
		slider.setPaintTicks(labelsVisible);
		slider.setPaintLabels(labelsVisible);
		//add labels if requested
		if (labelsVisible)
		{
			Hashtable sliderLabels = new Hashtable();
			// Key 0 is log10(1), so the "1.0" label sits at 1x zoom. The min and max labels show
			// the configured values, not the rounded slider ends.
			sliderLabels.put(new Integer(0), new JLabel("1.0"));
			sliderLabels.put(new Integer(realMin), new JLabel(String.valueOf(min)));
			sliderLabels.put(new Integer(realMax), new JLabel(String.valueOf(max)));
			slider.setLabelTable(sliderLabels);
		}

		//set a fixed preferred length depending on the orientation
		if (pos == POSITION_LEFT || pos == POSITION_RIGHT)
		{
			slider.setOrientation(JSlider.HORIZONTAL);
			// The 100-pixel length is fixed along the slider's axis. The other dimension keeps the
			// look-and-feel's preferred size.
			slider.setPreferredSize(new Dimension(100, (int) slider.getPreferredSize().getHeight()));
		}
		else
		{
			slider.setPreferredSize(new Dimension((int) slider.getPreferredSize().getWidth(), 100));
		}

		//direct change affects view
		slider.addChangeListener(new ZoomSliderListener());
		//property changes from the view affect slider
		view.getCanvas().addPropertyChangeListener("Zoom", new SliderSyncListener(slider));

		return slider;
	}

	/**
	 * Locates and returns the URL for the resource with a given resourceName.
	 * If the resource could not be found, null is returned.
	 * @param resourceName the name of the resource to locate
	 * @return URL for the resource or null if no resource was found
	 */
	private URL findResource(final String resourceName)
	{
		final Class clazz = NavigationComponent.class;
		// Lookup order: relative to this class, then under "y/view/" on the class loader, then
		// under this package's path (or the bare name when there is no package). A null result
		// makes callers draw the icon instead.
		URL u = clazz.getResource(resourceName);
		if (u == null)
		{
			ClassLoader cLoader = clazz.getClassLoader();
			u = cLoader.getResource("y/view/" + resourceName);
			if (u == null)
			{
				Package pkg = clazz.getPackage();
				// getPackage can return null, and in that case the name is treated as empty.
				String pkgName = (pkg == null) ? "" : pkg.getName();
				if (pkgName.length() == 0)
				{
					u = cLoader.getResource(resourceName);
				}
				else
				{
					u = cLoader.getResource(pkgName.replace('.', '/') + "/" + resourceName);
				}
			}
		}
		return u;
	}

	/**
	 * Returns whether arrow buttons are to be painted for this
	 * component.
	 * @return value determining visibility of arrow buttons
	 */
	public boolean getArrowsVisible()
	{
		return arrowsVisible;
	}

	/**
	 * Specifies whether arrows at hold-repeat
	 * navigation buttons are to be painted
	 * @param b value determining the visibility of navigation arrows
	 */
	public void setArrowsVisible(final boolean b)
	{
		if (arrowsVisible != b)
		{
			arrowsVisible = b;
			updateLayout();
		}
	}

	/**
	 * Returns whether a "fit" button is to be painted for this
	 * component. Only valid if arrows are painted.
	 * @return value determining visibility of a "fit" button
	 */
	public boolean getFitButtonVisible()
	{
		return fitButtonVisible;
	}

	/**
	 * Specifies whether a "fit" button is to be painted for this
	 * component. Only valid if arrows are painted.
	 * @param b value determining the visibility of a "fit" button
	 */
	public void setFitButtonVisible(final boolean b)
	{
		if (fitButtonVisible != b)
		{
			fitButtonVisible = b;
			updateLayout();
		}
	}

	/**
	 * Returns whether zoom buttons (zoom in, zoom out) are to be painted for
	 * this component.
	 * @return value determining visibility of zoom buttons
	 */
	public boolean getZoomButtonsVisible()
	{
		return zoomButtonsVisible;
	}

	/**
	 * Specifies whether zoom buttons (zoom in, zoom out) are to be painted for this component.
	 * @param b value determining the visibility of the zoom buttons
	 */
	public void setZoomButtonsVisible(final boolean b)
	{
		if (zoomButtonsVisible != b)
		{
			zoomButtonsVisible = b;
			updateLayout();
		}
	}

	/**
	 * Returns whether the slider (for controlling zoom) is to be painted.
	 * @return value determining visibility of the slider
	 */
	public boolean getSliderVisible()
	{
		return sliderVisible;
	}

	/**
	 * Specifies whether the slider (for controlling zoom) is to be painted.
	 * @param b value determining the visibility of the slider
	 */
	public void setSliderVisible(final boolean b)
	{
		if (sliderVisible != b)
		{
			sliderVisible = b;
			updateLayout();
		}
	}

	/**
	 * Gets the scroll step in graph coordinates. This value determines how far
	 * the view is scrolled when using one of the arrow-buttons.
	 * @return value for scroll step
	 */
	public double getScrollStep()
	{
		return scrollStep;
	}

	/**
	 * Sets the scroll step in graph coordinates. This value determines how far
	 * the view is scrolled when using one of the arrow-buttons.
	 * @param d the requested scroll value (in graph coordinates)
	 */
	public void setScrollStep(final double d)
	{
		if (d != scrollStep)
		{
			scrollStep = d;
			// The layout is rebuilt here, although the step is read by NavigateAction on each
			// action.
			updateLayout();
		}
	}

	/**
	 * Sets the zoom factor to be used when zooming in or out. This value
	 * must be greater than 1.0d.
	 * @param zoomFactor the new zoom factor value (must be greater than 1.0d)
	 * @throws IllegalArgumentException if value <= 1.0d
	 */
	public void setZoomFactor(final double zoomFactor)
	{
		// Factors at or below 1 are rejected, because the reciprocal used for zoom out would then
		// not shrink the view.
		if (zoomFactor <= 1d)
		{
			throw new IllegalArgumentException("zoom factor must be greater than 1");
		}
		if (this.zoomFactor != zoomFactor)
		{
			this.zoomFactor = zoomFactor;
			updateLayout();
		}
	}

	/**
	 * Gets the zoom factor to be used when zooming in or out.
	 * @return the current zoom factor
	 */
	public double getZoomFactor()
	{
		return zoomFactor;
	}

	/**
	 * Set this to true if labels are to be displayed (only valid when zoom
	 * slider is used).
	 * @param flg value determining visibility of a labelled zoom slider
	 */
	public void setLabelsVisible(final boolean flg)
	{
		if (labelsVisible != flg)
		{
			labelsVisible = flg;
			updateLayout();
		}
	}

	/**
	 * Returns whether zoom slider labels are to be displayed.
	 * @return this value determining visibility of a labelled zoom slider
	 */
	public boolean getLabelsVisible()
	{
		return labelsVisible;
	}

	/**
	 * Sets the maximum zoom value to be applied to the view
	 * (valid for the slider only).
	 * @param d the new maximum zoom value
	 */
	public void setMaxZoom(final double d)
	{
		if (maxZoom != d)
		{
			maxZoom = d;

			// With no slider built yet there is nothing to update, so the layout is rebuilt. The
			// slider is created then only when sliderVisible is true.
			if (zoomSlider == null)
			{
				//if no zoomSlider created so far update layout which creates it
				updateLayout();
			}
			else
			{
				applyZoomRange(getMinZoom(), d);
			}
		}
	}

	/**
	 * Gets the current maximum zoom value (valid for the slider only)
	 * @return the current maximum zoom value
	 */
	public double getMaxZoom()
	{
		return maxZoom;
	}

	/**
	 * Sets the minimum zoom value to be applied to the view
	 * (valid for the slider only).
	 * @param d the new minimum zoom value
	 */
	public void setMinZoom(final double d)
	{
		if (minZoom != d)
		{
			minZoom = d;

			if (zoomSlider == null)
			{
				//if no zoomSlider created so far update layout which creates it
				updateLayout();
			}
			else
			{
				applyZoomRange(d, getMaxZoom());
			}
		}
	}

	/**
	 * Gets the current minimum zoom value (valid for the slider only)
	 * @return the current minimum zoom value
	 */
	public double getMinZoom()
	{
		return minZoom;
	}

	//computes zoom range values to be applied to the slider
	private void applyZoomRange(final double minZoom, final double maxZoom)
	{
		//compute range
		int realMin = (int) Math.floor((Math.log(minZoom) / Math.log(10)) * SLIDER_SCALE);
		int realMax = (int) Math.ceil((Math.log(maxZoom) / Math.log(10)) * SLIDER_SCALE);

		//update range of underlying slider
		zoomSlider.setMinimum(realMin);
		zoomSlider.setMaximum(realMax);

		if (labelsVisible)
		{
			//update labels
			Hashtable sliderLabels = new Hashtable();
			sliderLabels.put(new Integer(0), new JLabel("1.0"));
			sliderLabels.put(new Integer(realMin), new JLabel(String.valueOf(minZoom)));
			sliderLabels.put(new Integer(realMax), new JLabel(String.valueOf(maxZoom)));
			zoomSlider.setLabelTable(sliderLabels);
		}
	}

	/**
	 * Gets the position of this component
	 * @return POSITION_TOP (top), POSITION_LEFT (left), POSITION_BOTTOM (bottom),
	 * or POSITION_RIGHT (right)
	 */
	public byte getPosition()
	{
		return position;
	}

	/**
	 * Sets this component's position, one of
	 * POSITION_TOP (top), POSITION_LEFT (left), POSITION_BOTTOM (bottom),
	 * or POSITION_RIGHT (right).
	 * @param position requested position
	 */
	public void setPosition(final byte position)
	{
		if (this.position != position)
		{
			this.position = position;
			updateLayout();
		}
	}

	/**
	 * Retrieves whether the scroll step is respected according
	 * to the current zoom level or not.
	 * @return value determining whether scroll step is scaled by current zoom level or not
	 */
	public boolean getScaleScrollByZoom()
	{
		return scaleScrollByZoom;
	}

	/**
	 * Specifies whether the scroll step shall be
	 *  respected according to the current zoom level or not.
	 * @param b value determining whether scroll step is scaled by current zoom level or not
	 */
	public void setScaleScrollByZoom(final boolean b)
	{
		// No rebuild is needed, because the value is read on every navigate action.
		scaleScrollByZoom = b;
	}

	//-------------------------------------------------------------------
	private class HoldRepeatListener implements MouseListener
	{
		private final Action action;
		private final String scrollDelayKey;
		private final String initialDelayKey;

		/**
		 * Each button gets its own timer, which repeats the action every delay milliseconds while
		 * the mouse is pressed.
		 */
		Timer timer;

		private final int delay = 60;
		private final int initialDelay = 300;

		public HoldRepeatListener(final Action action)
		{
			this(action, null, null);
		}

		public HoldRepeatListener(final Action action, final String scrollDelayKey, final String initialDelayKey)
		{
			this.action = action;
			this.scrollDelayKey = scrollDelayKey;
			this.initialDelayKey = initialDelayKey;
			this.timer = new Timer(delay, action);
			this.timer.setInitialDelay(initialDelay);
		}

		public void mouseEntered(final MouseEvent e)
		{
		}

		public void mouseExited(final MouseEvent e)
		{
		}

		public void mousePressed(final MouseEvent e)
		{
			// The client properties are read from the NavigationComponent on every press, so
			// changing them takes effect with the next press. Values that are not Numbers are
			// ignored.
			if (scrollDelayKey != null && scrollDelayKey.trim().length() > 0)
			{
				Object del = getClientProperty(scrollDelayKey);
				if (del != null && del instanceof Number)
				{
					timer.setDelay(((Number) del).intValue());
				}
			}

			if (initialDelayKey != null && initialDelayKey.trim().length() > 0)
			{
				Object del = getClientProperty(initialDelayKey);
				if (del != null && del instanceof Number)
				{
					timer.setInitialDelay(((Number) del).intValue());
				}
			}

			// The first repeat runs after the initial delay (300 ms unless overridden), so a short
			// click does not start repeating.
			timer.start();
		}

		public void mouseClicked(final MouseEvent e)
		{
			// The click itself runs the action once, because the timer only fires after its
			// initial delay. A held press that repeats will also get this extra run on release.
			action.actionPerformed(null);
		}

		public void mouseReleased(final MouseEvent e)
		{
			// Releasing stops repeating. The timer is reused by the next press.
			timer.stop();
		}
	}

	//-------------------------------------------------------------------
	private class SliderSyncListener implements PropertyChangeListener
	{
		private final JSlider slider;

		public SliderSyncListener(final JSlider slider)
		{
			this.slider = slider;
		}

		public void propertyChange(final PropertyChangeEvent e)
		{
			if ("Zoom".equals(e.getPropertyName()))
			{
				double d = ((Double) e.getNewValue()).doubleValue();
				// This is the inverse of the slider mapping. A zoom of 2.0 gives log10(2) * 100,
				// about 30.1, which the int cast below truncates to 30.
				double val = (Math.log(d) / Math.log(10)) * SLIDER_SCALE;

				// This is skipped while the slider itself is driving the zoom. Without the check,
				// setValue would fire stateChanged, which sets the zoom again and loops.
				if (!isSyncingZoom())
				{
					//set flag to prevent immediate zoom matching
					setSyncingZoom(true);
					// The value is clamped to the slider range. A zoom outside minZoom..maxZoom,
					// set by other code, pins the slider to its end instead of being passed to
					// setValue.
					if (val < slider.getMaximum())
					{
						if (val > slider.getMinimum())
						{
							slider.setValue((int) val);
						}
						else
						{
							slider.setValue(slider.getMinimum());
						}
					}
					else
					{
						slider.setValue(slider.getMaximum());
					}
					setSyncingZoom(false);
				}
			}
		}
	}

	//-------------------------------------------------------------------
	private class ZoomSliderListener implements ChangeListener
	{
		public void stateChanged(final ChangeEvent e)
		{
			JSlider s = (JSlider) e.getSource();
			if (!isSyncingZoom())
			{
				// Setting the flag first lets SliderSyncListener ignore the "Zoom" change that
				// view.setZoom fires back, so the slider is not moved again while it is being
				// dragged.
				setSyncingZoom(true);
				// The slider works in log10 of the zoom, scaled by SLIDER_SCALE, so equal slider
				// distances mean equal zoom ratios. A value of 100 gives 10^1 = 10x, 0 gives 1x
				// and -100 gives 0.1x.
				double logScaled = (((double) s.getValue()) / SLIDER_SCALE);
				double newZoom = Math.pow(10d, logScaled);
				view.setZoom(newZoom);
				view.updateView();
				setSyncingZoom(false);
			}
		}
	}

	//-------------------------------------------------------------------
	private class FitContentAction extends AbstractAction implements PropertyChangeListener
	{

		private boolean fitting;
		private double savedZoom;
		private Point2D savedCenter;
		private boolean ignoreChanges;
		private boolean animate;

		public FitContentAction(final Icon icon)
		{
			if (icon != null)
			{
				putValue(Action.SMALL_ICON, icon);
			}

			putValue(Action.SHORT_DESCRIPTION, "Toggle Fit Content");

			//listen to all changes that affect the view state
			view.getViewComponent().addPropertyChangeListener(this);

		}

		public void actionPerformed(final ActionEvent e)
		{
			//ignore the view changes caused by this action itself
			ignoreChanges = true;

			Object animateProperty = getClientProperty("NavigationComponent.AnimateFitContent");

			if (animateProperty != null)
			{
				// Any client property whose string form is "true" (ignoring case) turns animation
				// on. When the property is absent, the previous animate value is kept.
				animate = ("True".equalsIgnoreCase(String.valueOf(animateProperty)));
			}

			if (fitting)
			{
				//reset old scale and center values and
				//turn off fitting
				view.zoomTo(savedZoom, new Point2D.Double(savedCenter.getX(), savedCenter.getY()), animate);
				fitting = false;
				view.updateView();
			}
			else
			{
				//save scale and offset values and change
				//to fit world mode
				fitting = true;
				// The current zoom and center are saved before fitting, so the next toggle can
				// restore them.
				savedZoom = view.getZoom();
				savedCenter = view.getCenter();
				view.fitContent(animate);
				view.updateView();
			}

			ignoreChanges = false;
		}

		public void propertyChange(final PropertyChangeEvent event)
		{
			//fitting is reset if some other action changes the view state
			if (("Zoom".equals(event.getPropertyName()) || "ViewPoint".equals(event.getPropertyName()) || "Bounds"
					.equals(event.getPropertyName())))
			{

				if (!ignoreChanges)
				{
					// Any zoom, viewpoint or bounds change from outside this action ends fit mode.
					// The next click then fits again instead of restoring the old view.
					fitting = false;
				}
			}
		}
	}

	//-------------------------------------------------------------------
	private class ZoomAction extends AbstractAction
	{
		private final double factor;
		final Timer timer;

		public ZoomAction(final double factor, final Icon icon)
		{
			this.factor = factor;
			if (icon != null)
			{
				putValue(Action.SMALL_ICON, icon);
			}

			// This check runs after the icon is stored. A non-positive factor still throws before
			// any timer is created.
			if (factor <= 0)
			{
				throw new IllegalArgumentException(
						"Zoom factor must be greater than 0. Factors between 0 and 1 will cause a zoom out, a factor greater than 1 will lead to a zoom in..");
			}

			if (factor > 1)
			{
				putValue(Action.SHORT_DESCRIPTION, "Zoom In");
			}
			else
			{
				putValue(Action.SHORT_DESCRIPTION, "Zoom Out");
			}

			timer = new Timer(60, this);
			timer.setInitialDelay(300);
		}

		public void actionPerformed(final ActionEvent e)
		{
			// The new zoom is clamped to [minZoom, maxZoom]. With the factor 1.1 at a zoom of
			// 14.5, the result 15.95 is cut down to 15.
			double d = view.getZoom() * factor;
			double max = getMaxZoom();
			if (d > max)
			{
				d = max;
			}
			double min = getMinZoom();
			if (d < min)
			{
				d = min;
			}
			view.setZoom(d);
			view.updateView();
		}
	}

	//-------------------------------------------------------------------
	private class NavigateAction extends AbstractAction
	{
		private final byte direction;
		final Timer timer;

		public NavigateAction(final byte direction, final Icon icon)
		{
			this.direction = direction;
			if (icon != null)
			{
				putValue(Action.SMALL_ICON, icon);
			}
			switch (direction)
			{
				case UP:
					putValue(Action.SHORT_DESCRIPTION, "Navigate Up");
					break;
				case DOWN:
				default:
					putValue(Action.SHORT_DESCRIPTION, "Navigate Down");
					break;
				case RIGHT:
					putValue(Action.SHORT_DESCRIPTION, "Navigate Right");
					break;
				case LEFT:
					putValue(Action.SHORT_DESCRIPTION, "Navigate Left");
					break;
			}

			timer = new Timer(30, this);
			timer.setRepeats(true);
			timer.setInitialDelay(300);

		}

		public void actionPerformed(final ActionEvent e)
		{
			Point2D vp = view.getViewPoint();
			double step = getScrollStep();
			double dx, dy;
			switch (direction)
			{
				case UP:
					dx = 0;
					dy = -step;
					break;
				case DOWN:
					dx = 0;
					dy = step;
					break;
				case LEFT:
					dx = -step;
					dy = 0;
					break;
				case RIGHT:
					dx = step;
					dy = 0;
					break;
				// Any value other than the four directions scrolls down, which matches the
				// "Navigate Down" default in the constructor.
				default:
					dx = 0;
					dy = step;
			}

			if (isScaleScrollByZoom())
			{
				//scale amount if requested
				dx = dx / view.getZoom();
				dy = dy / view.getZoom();
			}
			view.setViewPoint(vp.getX() + dx, vp.getY() + dy);
			view.updateView();
		}

		public byte getDirection()
		{
			return direction;
		}

		public Timer getTimer()
		{
			return timer;
		}
	}

	boolean isSyncingZoom()
	{
		return syncingZoom;
	}

	/**
	 * This returns the value it was given.
	 */
	boolean setSyncingZoom(final boolean syncing)
	{
		syncingZoom = syncing;
		return syncing;
	}

	boolean isScaleScrollByZoom()
	{
		return scaleScrollByZoom;
	}
}
