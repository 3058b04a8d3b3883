/*
 * Draws the connection diagram: the server icon sits at the centre and each configured client sits
 * on a circle around it, with its icon chosen from the latest connection status. config loads the
 * client list, starts the animation and subscribes to monitor messages. Each status message
 * replaces info, and fillInfo recomputes every client's activeIdx, which render reads. step pulses
 * the opacity of active icons and moves a ball along each active spoke; clients that drop out
 * while in the alarm are reported to PropertyChangeListeners under "clientStatus", and a right or
 * middle click on a client opens a popup that toggles its joinAlarm flag.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.entity.mon.SSSClient;
import cn.org.ralrivel.jopens.service.MonitorService;
import cn.org.ralrivel.liss.message.ConnectionStatus;
import cn.org.ralrivel.liss.message.LoginUserInfo;
import cn.org.ralrivel.liss.message.MessageParseException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class ConnectionPanel extends AnimatingSurface implements QueueAddElementEventListener
{
    /**
     * Users from the most recent connection status message; null until the first one arrives, and
     * fillInfo only runs after it is set.
     */
    private LoginUserInfo[] info = null;
    /**
     * Permission codes compared with LoginUserInfo.getPermission in fillInfo; any other code makes
     * the client show the active server icon, with upload set to true.
     */
    private final static int UPLOAD = 1;
    private final static int DOWNLOAD = 2;
    
    BorderLayout borderLayout1 = new BorderLayout();
    
    /**
     * These constants serve both as activeIdx values and as indices into img, so their order must
     * match the image array.
     */
    private final static int INACTIVE_SERVER = 0;
    private final static int ACTIVE_SERVER = 1;
    private final static int INACTIVE_UPLOAD_CLIENT = 2;
    private final static int ACTIVE_UPLOAD_CLIENT = 3;
    private final static int INACTIVE_DOWNLOAD_CLIENT = 4;
    private final static int ACTIVE_DOWNLOAD_CLIENT = 5;
    
    /**
     * All three inactive states share the server_down image; the other entries are the active
     * server, upload and download icons.
     */
    Image[] img = new Image[] {
    		                   getImage("server_down.gif", this),
    		                   getImage("server_active.gif", this),
    		                   getImage("server_down.gif", this),
    		                   getImage("client_upload.gif", this),
    		                   getImage("server_down.gif", this),
    		                   getImage("client_download.gif", this)
    		                  };
    /**
     * Opacity for the server and active clients, moved by step between 0.2 and 1.
     */
    private float alpha = 1.0f;
    /**
     * True while alpha is falling, false while it is rising.
     */
    private boolean bneg = true;
    /**
     * Fraction of the spoke length, from 0 at the server to 1 at the client, where the traffic
     * ball is drawn.
     */
    private float ballPos = 0f;
    
    /**
     * Per-client display record; clone is the shallow Object.clone copy, used by fillInfo to
     * snapshot a record before and after it is marked broken.
     */
    static public class ClientStatus implements Cloneable{
        String mClient;
        String mClientLabel;
        boolean broken = false;
        boolean joinAlarm = true;
        Point  mClientPos;
        int activeIdx;
        boolean upload;
        public Object clone(){
            ClientStatus result = null;
            try{
                result = (ClientStatus)super.clone();
            } catch(CloneNotSupportedException e){
                e.printStackTrace();
                throw new InternalError();
            }
            return result;
        }
    }
    
    /**
     * Empty until loadMonitorClientConfig runs; array order fixes each client's angle on the
     * circle.
     */
    ClientStatus[] clientStatus = new ClientStatus[0];
    Point serverPos = null;
    /**
     * Index of the client the popup refers to, or -1 when the last right or middle click missed
     * every client.
     */
    private int selectedClientIdx = -1;
    JPopupMenu jPopupMenu1 = new JPopupMenu();
    JCheckBoxMenuItem jCheckBoxMenuItem1 = new JCheckBoxMenuItem();
    
    public ConnectionPanel(){
        try{
            jbInit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public void config() {
        // The client array is filled before the animation starts and before the listener is
        // registered, so fillInfo never walks a stale or empty list.
        loadMonitorClientConfig();
        super.start();
		MonitorJApplet.monitorClient.addMonitorMessageListener(this);
    }
    
    /**
     * Component initialization.
     * @throws Exception java.lang.Exception
     */
    void jbInit() throws Exception{
    	
        this.setLayout(borderLayout1);
        this.setBackground(new Color(204, 204, 220));
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });
        jCheckBoxMenuItem1.setText(LocaleResource.getResourceString("Alarm"));
        jCheckBoxMenuItem1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxMenuItem1_itemStateChanged(e);
            }
        });

        jPopupMenu1.add(jCheckBoxMenuItem1);
    }
    
    /**
     * <p>根据Clients的使用状况确定它们的图标颜色</p>
     */
    private void fillInfo(){
        // Every client is first reset to the down icon, so any client missing from the latest
        // message shows as disconnected.
        for(int i = 0; i < clientStatus.length; i ++){
            clientStatus[i].activeIdx = INACTIVE_SERVER;
        }
        Vector<ClientStatus> vecOld = new Vector<ClientStatus>(), vecNew = new Vector<ClientStatus>();
        // Find in the clients list
        for(int i = 0; i < clientStatus.length; i ++){
            boolean bmatch = false;
            int j = 0;
            // The first user whose name equals the client id decides the state; later duplicates
            // are ignored because of the break.
            for(j = 0; j < info.length; j ++){
                if( info[ j ].getUser().equals( clientStatus[ i ].mClient ) ){
                    if(info[j].getPermission() == DOWNLOAD){
                        clientStatus[ i ].activeIdx = ACTIVE_DOWNLOAD_CLIENT;
                        clientStatus[ i ].upload = false;
                    }else if(info[j].getPermission() == UPLOAD){
                        clientStatus[ i ].activeIdx = ACTIVE_UPLOAD_CLIENT;
                        clientStatus[ i ].upload = true;
                    }else {
                    	clientStatus[ i ].activeIdx = ACTIVE_SERVER;
                    	clientStatus[ i ].upload = true;
                    }
                    bmatch = true;
                    break;
                }
            }
            // 未连接且参与报警的客户机：标记为中断并通知监听者
            if(!bmatch && clientStatus[i].joinAlarm){
                // The copy is taken before broken is set, so the old snapshot keeps the previous
                // flag: a missing client with broken false yields old false and new true.
                ClientStatus oldStatus = (ClientStatus)clientStatus[ i ].clone();
                clientStatus[ i ].broken = true;
                vecOld.add(oldStatus);
                vecNew.add((ClientStatus)clientStatus[i].clone());
            }
        }
        // The event fires only when some client was marked; the two vectors hold distinct clones
        // without equals, so PropertyChangeSupport always sees them as different. A client that
        // stays disconnected is reported again on every status message.
        if(vecOld.size() != 0)
            linkBrokenSupport.firePropertyChange("clientStatus", vecOld, vecNew);
    }
    
    /**
     * Only the connection status type is handled. A parse failure is printed and leaves info and
     * the icons from the previous message in place.
     */
    public synchronized void queueAddElementHandler( QueueAddElementEvent e ) {
        Result res = (Result) e.getValue();
        // connection status message type
        if ( res.getType() !=  131077 )
            return;
        try {
            ConnectionStatus conn = new ConnectionStatus( res );
            info = conn.getConnectionStatus();
            fillInfo();
        } catch ( MessageParseException mpEx ) {
            mpEx.printStackTrace();
        }
    }
    
    /**
     * Spreads clients evenly by angle 2π·i/n. For example, with 4 clients, R 100 and the server at
     * (200,150), client 1 is at angle π/2, so it lands at (200,250), below the server in screen
     * coordinates. Coordinates are truncated to int.
     */
    void caliClientPos(double R){
        for( int i = 0; i < clientStatus.length; i ++ ){
            double sita = Math.PI * 2 / clientStatus.length * i;
            double x = serverPos.x + R * Math.cos( sita );
            double y = serverPos.y + R * Math.sin( sita );
            clientStatus[ i ].mClientPos = new Point((int)x, (int)y);
        }
    }
    
    public void render(int w, int h, Graphics2D g2) {
        serverPos = new Point(w / 2, h / 2);
        int imgw = img[ 0 ].getWidth(this);
        int imgh = img[ 0 ].getHeight(this);
        // Radius leaves room of twice the icon size inside the smaller half-dimension: 800x600
        // with 32x32 icons gives 300 - 64 = 236. Image.getWidth returns -1 while the image is
        // still loading, which enlarges R slightly.
        double R = Math.min(w, h) / 2 - Math.max(imgw, imgh) * 2;
        caliClientPos(R);
        // This alpha-faded composite is used for the server and the active clients, which makes
        // them blink; inactive clients switch to opaque SrcOver.
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        g2.setComposite(ac);
        // 绘制服务器状态图标
        imgw = img[ACTIVE_SERVER].getWidth(this);
        imgh = img[ACTIVE_SERVER].getHeight(this);
        g2.drawImage( img[ ACTIVE_SERVER ], serverPos.x - imgw / 2, serverPos.y - imgh / 2, this);
        FontRenderContext frc = g2.getFontRenderContext();
        Font font = new Font("\ufffd\ufffd\ufffd\ufffd", Font.BOLD, 18);
        g2.setColor(Color.black);
        TextLayout tl = new TextLayout( "NetSeis/IP Server", font, frc);
        // The label is centred horizontally and placed 20 pixels below the icon's bottom edge.
        tl.draw(g2, (float)(serverPos.x - tl.getBounds().getWidth() / 2), serverPos.y + imgh / 2 + 20);
        // 绘制客户机状态图标和连接状态
        for(int i = 0; i < clientStatus.length; i ++){
            // Same angle formula as caliClientPos, so the ball runs exactly along the client's
            // spoke.
            double sita = Math.PI * 2 / clientStatus.length * i;
            switch(clientStatus[i].activeIdx){
            case INACTIVE_SERVER:
                g2.setComposite(AlphaComposite.SrcOver);
                imgw = img[INACTIVE_SERVER].getWidth(this);
                imgh = img[INACTIVE_SERVER].getHeight(this);
                g2.drawImage(img[INACTIVE_SERVER], clientStatus[ i ].mClientPos.x - imgw / 2,
                       clientStatus[ i ].mClientPos.y - imgh / 2, this);
                break;
            case INACTIVE_UPLOAD_CLIENT:
                g2.setComposite(AlphaComposite.SrcOver);
                imgw = img[INACTIVE_UPLOAD_CLIENT].getWidth(this);
                imgh = img[INACTIVE_UPLOAD_CLIENT].getHeight(this);
                g2.drawImage(img[INACTIVE_UPLOAD_CLIENT], clientStatus[ i ].mClientPos.x - imgw / 2,
                       clientStatus[ i ].mClientPos.y - imgh / 2, this);
                break;
            case INACTIVE_DOWNLOAD_CLIENT:
                g2.setComposite(AlphaComposite.SrcOver);
                imgw = img[INACTIVE_DOWNLOAD_CLIENT].getWidth(this);
                imgh = img[INACTIVE_DOWNLOAD_CLIENT].getHeight(this);
                g2.drawImage(img[INACTIVE_DOWNLOAD_CLIENT], clientStatus[ i ].mClientPos.x - imgw / 2,
                                      clientStatus[ i ].mClientPos.y - imgh / 2, this);
                break;
            case ACTIVE_UPLOAD_CLIENT:
            	g2.setComposite(ac);
                imgw = img[ACTIVE_UPLOAD_CLIENT].getWidth(this);
                imgh = img[ACTIVE_UPLOAD_CLIENT].getHeight(this);
                g2.drawImage(img[ACTIVE_UPLOAD_CLIENT], clientStatus[ i ].mClientPos.x - imgw / 2,
                                      clientStatus[ i ].mClientPos.y - imgh / 2, this);
                // Upload passes 1 - ballPos, so the red ball travels from the client toward the
                // server; download uses the blue ball moving outward.
                animatingBall1(R, sita, 1.0f - ballPos, Color.red, g2);
                break;
            case ACTIVE_DOWNLOAD_CLIENT:
            	g2.setComposite(ac);
                imgw = img[ACTIVE_DOWNLOAD_CLIENT].getWidth(this);
                imgh = img[ACTIVE_DOWNLOAD_CLIENT].getHeight(this);
                g2.drawImage(img[ACTIVE_DOWNLOAD_CLIENT], clientStatus[ i ].mClientPos.x - imgw / 2,
                                      clientStatus[ i ].mClientPos.y - imgh / 2, this);
                animatingBall1(R, sita, ballPos, Color.blue, g2);
                break;
            }
            g2.setColor(Color.black);
            // Resets the composite so labels are drawn fully opaque whatever the icon case left
            // set.
            g2.setComposite(AlphaComposite.SrcOver);
            tl = new TextLayout(clientStatus[i].mClientLabel, font, frc);
            tl.draw(g2, (float)(clientStatus[i].mClientPos.x - tl.getBounds().getWidth() / 2),
                    clientStatus[i].mClientPos.y + imgh / 2 + 20);
        }
    }
    
    public void reset(int newwidth, int newheight) {
        // Restarts the pulse at full opacity, fading; ballPos keeps its current value.
        setSleepAmount(100);
        alpha = 1.0f;
        bneg  = true;
    }

    public void step(int w, int h) {
        if(bneg)
            alpha -= 0.05f;
        else
            alpha += 0.05f;
        // Starting from 1, alpha falls by 0.05 per step to about 0.15 after 17 steps, is snapped
        // to 0.2, and then climbs until it passes 1, where it is clamped and starts falling again.
        if(alpha <= 0.15f){
            alpha = 0.2f;
            bneg = false;
        }
        if(alpha > 1){
            alpha = 1;
            bneg = true;
        }
        // The ball crosses the spoke in about 20 steps and then wraps back to 0.
        ballPos += 0.05f;
        if(ballPos >= 1.0f)
        	ballPos = 0.0f;
    }
    
    void animatingBall1(double                 R, 
    		            double              sita, 
    		            float                pos, 
            		    Color            ballCol,
            		    Graphics2D            g2){
        // The point at fraction pos along the spoke of radius R at angle sita; setFrame treats it
        // as the top-left corner of the 5x5 ball.
        double x = serverPos.x + R * Math.cos( sita ) * pos;
        double y = serverPos.y + R * Math.sin( sita ) * pos;
        Ellipse2D ball = new Ellipse2D.Float();
        ball.setFrame(x, y, 5, 5);
        g2.setColor(ballCol);
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setStroke(new BasicStroke(1));
        g2.fill(ball);        
    }
    
    /**
     * Moves a 10x10 ball a fraction pos of the way from (srcx,srcy) to (dstx,dsty), using the
     * direction angle and the segment length.
     */
    void animatingBall(int                    srcx,
            		   int                    srcy, 
            		   int                    dstx, 
            		   int                    dsty, 
            		   float                   pos,
            		   Color            ballCol,
            		   Graphics2D            g2){
        double sita;
        if(srcx == dstx)
        	sita = Math.PI / 2;
        else{
            double deltay = dsty - srcy, deltax = dstx - srcx;
            // Math.atan only returns angles between -π/2 and π/2, so the branches below add π for
            // targets to the left and 2π for those up and to the right. For example, from (0,0) to
            // (-3,4): atan(-4/3) = -0.927, plus π gives 2.214, and with length 5 and pos 1 the
            // ball ends at (-3,4).
            sita = Math.atan(deltay / deltax);
            if(deltax < 0 && deltay > 0)
            	sita += Math.PI;
            else if(deltax < 0 && deltay < 0)
            	sita += Math.PI;
            else if(deltax > 0 && deltay < 0)
            	sita += 2*Math.PI;
        }
        double diam = Math.sqrt((dsty - srcy)*(dsty - srcy) + (dstx - srcx)*(dstx - srcx));
        double x = srcx + diam * Math.cos(sita) * pos;
        double y = srcy + diam * Math.sin(sita) * pos;
        Ellipse2D ball = new Ellipse2D.Float();
        ball.setFrame(x, y, 10, 10);
        g2.setColor(ballCol);
        g2.setStroke(new BasicStroke(1));
        g2.setComposite(AlphaComposite.SrcOver);
        g2.fill(ball);
    }
    
    private void loadMonitorClientConfig(){
    	// The client list comes from the "monitorService" bean of MonitorJApplet.factory.
    	// Rebuilding the array discards earlier joinAlarm choices: every client starts unbroken
    	// and in the alarm.
    	MonitorService service = (MonitorService)MonitorJApplet.factory.getBean("monitorService");
    	Collection<SSSClient> clients = service.findAllSSSClient();
        clientStatus = new ClientStatus[clients.size()];
        int i = 0;
        for(SSSClient c : clients){
        	clientStatus[i] = new ClientStatus();
			clientStatus[i].mClient = c.getClient();
			clientStatus[i].mClientLabel = c.getLabel();
			clientStatus[i].broken = false;
			clientStatus[i].joinAlarm = true;
			i ++;
        }
    }
    
    /**
     * Swing's hit test, reused to set the tooltip as a side effect. It returns false before the
     * first render has set serverPos and true anywhere inside the panel after that, so the tooltip
     * text is the only thing that changes with position.
     */
    public boolean contains(int x, int y){
        if(!super.contains(x, y))
            return false;
        if(serverPos == null)
            return false;
        this.setToolTipText("<html><center><b><H3>move mouse to Icon, see what happen.</H3></b></center></html>");
        int imgw = img[ACTIVE_SERVER].getWidth(this);
        int imgh = img[ACTIVE_SERVER].getHeight(this);
        if( Math.abs( serverPos.x - x ) < imgw / 2 &&
            Math.abs( serverPos.y - y ) < imgh / 2 ){
            this.setToolTipText("<html><center><b><H1>NetSeis/IP Server</H1></b></center></html>");
            return true;
        }
        // 鼠标位于客户机图标上时显示其提示
        for( int i = 0; i < clientStatus.length; i ++ ){
            imgw = img[ clientStatus[ i ].activeIdx ].getWidth(this);
            imgh = img[ clientStatus[ i ].activeIdx ].getHeight(this);
            if( Math.abs( x - clientStatus[ i ].mClientPos.x ) < imgw / 2 &&
                Math.abs( y - clientStatus[ i ].mClientPos.y ) < imgh / 2 ){
                this.setToolTipText( generateTooltipText( i ));
                break;
            }
        }
        return true;
    }
    
    /**
     * The tooltip is HTML so Swing renders it with the client id as a centred heading.
     */
    private String generateTooltipText(int i){
        StringBuffer buf = new StringBuffer(1024);
        buf.append("<html>");
        buf.append("<center><H2>" + clientStatus[ i ].mClient + "</H2></center>");
        buf.append("<HR>");
        buf.append("<LI>Not Implemented yet:(");
        buf.append("<LI><STRONG>I need suggestion!</STRONG>");
        buf.append("<LI><font =+1>Fix ME</font>");
        buf.append("</html>");
        return buf.toString();
    }
    
    /**
     * Relies on this_mouseClicked having set selectedClientIdx to a valid client before it showed
     * the popup.
     */
    public void jCheckBoxMenuItem1_itemStateChanged(ItemEvent e) {
        if(e.getStateChange() == ItemEvent.SELECTED)
            clientStatus[selectedClientIdx].joinAlarm = true;
        else if(e.getStateChange() == ItemEvent.DESELECTED)
            clientStatus[selectedClientIdx].joinAlarm = false;
    }
    
    /**
     * Uses the same half-icon bounding box as contains; the first client in array order that
     * contains the point wins, and -1 means none.
     */
    private int getSelectedClient(int x, int y){
        int selected = -1;
        for(int i = 0; i < clientStatus.length; i ++){
            int imgw = img[clientStatus[i].activeIdx].getWidth(this);
            int imgh = img[clientStatus[i].activeIdx].getHeight(this);
            if(Math.abs(x - clientStatus[i].mClientPos.x) < imgw / 2 &&
                Math.abs(y - clientStatus[i].mClientPos.y) < imgh / 2){
                this.setToolTipText(generateTooltipText(i));
                selected = i;
                break;
            }
        }
        return selected;
    }
    
    public void this_mouseClicked(MouseEvent e) {
    	// Only a popup trigger or a right or middle button opens the menu; a left click returns
    	// without changing the selection.
    	if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 ||
    			(e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
            selectedClientIdx = getSelectedClient(e.getX(), e.getY());
        else
            return;
        if(selectedClientIdx == -1)
            return;        
        // The checkbox is synced to the client's current flag before showing, so toggling it
        // writes the opposite value back.
        if(clientStatus[selectedClientIdx].joinAlarm)
            jCheckBoxMenuItem1.setSelected(true);
        else
            jCheckBoxMenuItem1.setSelected(false);
        add(jPopupMenu1);
        jPopupMenu1.show(this, e.getX(), e.getY());
    }    
    
    /**
     * Carries the "clientStatus" broken-link events; the add and remove overrides below route
     * listeners here rather than to the component's own property support.
     */
    transient PropertyChangeSupport linkBrokenSupport = new PropertyChangeSupport(this);
    public synchronized void removePropertyChangeListener(PropertyChangeListener l){
        linkBrokenSupport.removePropertyChangeListener(l);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l){
        linkBrokenSupport.addPropertyChangeListener(l);
    }
}
