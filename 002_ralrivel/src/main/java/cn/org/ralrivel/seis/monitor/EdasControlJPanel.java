/*
 * A JPanel subclass whose constructors only pass their arguments on to JPanel's matching
 * constructors, adding no behaviour of its own.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class EdasControlJPanel extends JPanel{

    public EdasControlJPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public EdasControlJPanel(LayoutManager layout) {
        super(layout);
    }

    public EdasControlJPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public EdasControlJPanel() {
    }
}
