/*
 * Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout, which no package registry serves.
 * Only the members that BigBrowser calls: it lays components out top to bottom at their preferred height,
 * each as wide as the container; with vertical fill the last one takes the height that is left.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    private int vgap = 5;
    private boolean verticalFill = false;

    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public void setVerticalFill(boolean verticalFill) {
        this.verticalFill = verticalFill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        Dimension size = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            size.width = Math.max(size.width, d.width);
            size.height += d.height + vgap;
        }
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom + vgap;
        return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int bottom = parent.getHeight() - insets.bottom;
        int y = insets.top + vgap;
        Component[] components = parent.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (!c.isVisible()) continue;
            int height = c.getPreferredSize().height;
            if (verticalFill && i == components.length - 1) {
                height = Math.max(bottom - vgap - y, 0);
            }
            c.setBounds(insets.left, y, width, height);
            y += height + vgap;
        }
    }
}
