// Stand-in for the installer runtime's CustomCardLayout: a card layout.
package com.install4j.runtime.util;

import java.awt.CardLayout;

public class CustomCardLayout extends CardLayout {
}
