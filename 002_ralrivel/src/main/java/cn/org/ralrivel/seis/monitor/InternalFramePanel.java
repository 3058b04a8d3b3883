/*
 * Hosts panels as internal frames on a desktop pane that fills this panel. addMainInternalFrame
 * creates a main frame that cannot be closed. Each showInternalFrame call adds a new frame that
 * can be closed, iconified and resized. setTitle acts on whichever frame mainIFrame holds at the
 * time, so a title set before addMainInternalFrame goes to a frame that is then replaced.
 */
package cn.org.ralrivel.seis.monitor;

import java.awt.BorderLayout;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class InternalFramePanel extends JPanel
{
    BorderLayout borderLayout1 = new BorderLayout();
    JDesktopPane desktop = new JDesktopPane();
    JInternalFrame mainIFrame = new JInternalFrame();
    
    public InternalFramePanel(){
        try{
            jbInit();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    void jbInit() throws Exception{
        // The desktop is recreated before being added, so the pane shown is the one later calls
        // add frames to.
        desktop = new JDesktopPane();
        this.setLayout(borderLayout1);
        this.add(desktop, BorderLayout.CENTER);
   }
    
    public void setTitle( String title ){
        mainIFrame.setTitle( title );
    }    
    
    public void showInternalFrame( JPanel jpanel ){
        JInternalFrame iframe = new JInternalFrame();
        iframe.setIconifiable(true);
        iframe.setResizable(true);
        iframe.setClosable(true);
        iframe.setMaximizable(true);
        // Every extra frame opens at the same 50,50 offset, so several frames stack exactly on top
        // of each other.
        iframe.setBounds(50, 50, 800, 600);
        iframe.getContentPane().setLayout( new BorderLayout());
        iframe.getContentPane().add( jpanel );
        desktop.add(iframe);
        iframe.show();
    }
    
    public void addMainInternalFrame( JPanel mainPanel ){
        mainIFrame = new JInternalFrame();
        mainIFrame.setIconifiable(true);
        mainIFrame.setResizable(true);
        // The main frame cannot be closed, unlike frames from showInternalFrame; it opens at
        // 100,70.
        mainIFrame.setClosable(false);
        mainIFrame.setMaximizable(true);
        mainIFrame.setBounds(100, 70, 800, 600);
        mainIFrame.getContentPane().setLayout( new BorderLayout() );
        mainIFrame.getContentPane().add( mainPanel );
        desktop.add( mainIFrame );
        mainIFrame.show();
    }
}
