/*
 * Shows seismic stations as icons on a vector map, pulses the icons of active stations, and
 * updates each station's state from incoming status messages. config builds one StationStatus per
 * station from the station store, starts the animation loop and subscribes to monitor messages.
 * queueAddElementHandler then rewrites each entry's activeIdx, and render uses it to choose and
 * place icons. A plain click fans overlapping stations out onto a circle kept in
 * selectedSpreadStations, which the drawing, tooltip and click code all consult. A popup click
 * sets selectedStationIdx, and the menu actions then act on that index.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.seis.monitor.edas.awt.MainClass;
import cn.org.ralrivel.liss.message.MessageParseException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.liss.message.WaveformStreamStatus;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * Runs as an AnimatingSurface: step advances the alpha pulse between frames and render paints each
 * frame. Monitor messages reach queueAddElementHandler through the queue listener interface.
 */
public class StationJPanel extends AnimatingSurface implements
        QueueAddElementEventListener {
    static Logger logger = Logger.getLogger(StationJPanel.class);
    /**
     * These values index img and are also compared directly with status codes from
     * WaveformStreamStatus, so a status code and its icon index share one numbering.
     */
    static final int INACTIVE_ICON = 0;
    static final int ACTIVE_ICON = 1;
    static final int TRIGGER_ICON = 2;
    /**
     * Array order must match INACTIVE_ICON, ACTIVE_ICON and TRIGGER_ICON, because entries are
     * picked by those indices.
     */
    Image[] img = new Image[] {
            getImage("gray.gif", this), // inactive icon
            getImage("green.gif", this), // active icon
            getImage("red.gif", this) // trigger icon
    };

    /**
     * Current opacity for active icons; step keeps it within the 0.0 to 1.0 range that
     * AlphaComposite.getInstance accepts.
     */
    private float alpha = 1.0f;
    /**
     * True while alpha is falling, false while it is rising.
     */
    private boolean bneg = true;
    /**
     * Stays null until config runs; render and contains return early while it is null.
     */
    public StationStatus[] stationStatus = null;
    /**
     * Index into stationStatus of the station the popup menu acts on, or -1 when the last popup
     * click hit no station.
     */
    private int selectedStationIdx = -1;
    /**
     * Holds listeners added through add/removePropertyChangeListener.
     */
    transient PropertyChangeSupport stationBrokenSupport = new PropertyChangeSupport(
            this);

    InternalFramePanel ifpanel;

    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Supplies the affine transform from map coordinates to panel pixels, which every hit test and
     * drawing step uses.
     */
    VectorMap2D map2d = new VectorMap2D(this);

    JPopupMenu jPopupMenu = new JPopupMenu();

    JMenuItem jMenuItem2 = new JMenuItem();

    JMenuItem jMenuItem3 = new JMenuItem();

    JMenuItem jMenuItem4 = new JMenuItem();

    JCheckBoxMenuItem jCheckBoxMenuItem1 = new JCheckBoxMenuItem();

    JMenu jMenu1 = new JMenu();

    JMenuItem jMenuItem1 = new JMenuItem();

    JMenuItem jMenuItem5 = new JMenuItem();

    JMenuItem jMenuItem6 = new JMenuItem();

    JMenuItem jMenuItemDas = new JMenuItem();
    JMenuItem jmnuSwitch = new JMenuItem();

    /**
     * Exceptions from jbInit are only printed, so the panel can still be built with a partly
     * configured menu.
     */
    public StationJPanel() {

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before the panel is useful: it sets the frame host used by the waveform action and
     * allocates stationStatus. Example: a station with network N and code S becomes "N/S", which
     * is split back at the first slash into networkId N and stnCode S.
     */
    public void config(InternalFramePanel ifpanel) {
        this.ifpanel = ifpanel;
        Collection<Station> stns = MonitorJApplet.sms.findAllStation();
        logger.info("station number: " + stns.size());
        String[] netStn = new String[stns.size()];
        int j = 0;
        for (Station s : stns) {
            netStn[j++] = s.getBlockette050().getNetworkCode() + "/"
                    + s.getBlockette050().getStation();
        }
        // Entries follow the iteration order of the station collection, and every later index into
        // stationStatus refers to this order.
        stationStatus = new StationStatus[netStn.length];
        for (int i = 0; i < stationStatus.length; i++) {
            stationStatus[i] = new StationStatus();
            int idx = netStn[i].indexOf('/');
            stationStatus[i].networkId = netStn[i].substring(0, idx);
            stationStatus[i].stnCode = netStn[i].substring(idx + 1);
        }
        // One second between animation steps at first; reset may later lower this to 100.
        setSleepAmount(1000);
        start();
        // Subscribing last means the message handler never sees stationStatus as null.
        MonitorJApplet.monitorClient.addMonitorMessageListener(this);
    }

    /**
     * Builds the popup menu and wires the listeners. "Broken Statistics" stays disabled, and the
     * DasInfo submenu starts disabled until a click selects a station.
     */
    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jMenuItem2.setText(LocaleResource.getResourceString("StationInfo"));
        jMenuItem3
                .setText(LocaleResource.getResourceString("WaveformScan"));
        jMenuItem3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuItem3_actionPerformed(e);
            }
        });
        jMenuItem4.setText("Broken Statistics");
        jMenuItem4.setEnabled(false);
        jCheckBoxMenuItem1.setText(LocaleResource.getResourceString("Alarm"));
        jCheckBoxMenuItem1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxMenuItem1_itemStateChanged(e);
            }
        });
        jMenu1.setText(LocaleResource.getResourceString("DasInfo"));
        jMenu1.setEnabled(false);
        jMenuItem1.setText("Fix Me 1:(");
        jMenuItem5.setText("Fix Me 2:(");
        jMenuItem6.setText("?");
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                this_mouseClicked(e);
            }
        });
        // Fanned-out circle positions are stored in panel pixels, so a resize clears them instead
        // of leaving them at stale spots.
        this.addComponentListener(new ComponentAdapter() {

           
            @Override
			public void componentResized(ComponentEvent e) {
                this_componentResized(e);
            }
        });
        jMenuItemDas.setText(LocaleResource.getResourceString("DasControl"));
        jMenuItemDas
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItemDas_actionPerformed(e);
                    }
                });
        
        jmnuSwitch.setText("switch to Das: 1");
        jmnuSwitch.addActionListener(new ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		 jmnuSwitch_actionPerformed(e);
        	}
        });
        // Menu order as shown to the user: DAS control first, switch item last.
        jPopupMenu.add(jMenuItemDas);
        jPopupMenu.add(jMenuItem2);
        jPopupMenu.add(jMenu1);
        jPopupMenu.add(jMenuItem3);
        jPopupMenu.add(jMenuItem4);
        jPopupMenu.add(jCheckBoxMenuItem1);
        jPopupMenu.add(jmnuSwitch);
        jMenu1.add(jMenuItem1);
        jMenu1.add(jMenuItem5);
        jMenu1.add(jMenuItem6);
    }

    /**
     * Empty; render draws icons itself.
     */
    public void paintIcon(Image[] imgs, Point[] imgPos, float[] alpha,
            Graphics2D g2) {
    }

    /**
     * Synchronized on the panel, the same lock as render, so a frame is never painted while
     * statuses are half updated. Results of any other type are dropped before parsing.
     */
    public synchronized void queueAddElementHandler(QueueAddElementEvent e) {
        Result res = (Result) e.getValue();
        if (res.getType() != 131074) {
            return;
        }
        try {
            // If parsing throws, the catch below skips the whole loop, so no station's status
            // changes for this message.
            WaveformStreamStatus wfStatus = new WaveformStreamStatus(res);
            Vector<StationStatus> vecNew = new Vector<StationStatus>();
            Vector<StationStatus> vecOld = new Vector<StationStatus>();
            for (int i = 0; i < stationStatus.length; i++) {
                // 检测是否断台
                String stationName = stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode;
                // Lookup uses the same "network/station" key that config built.
                short newStatus = wfStatus.getStatus(stationName);
                // This only ever turns joinAlarm on from the alarm configuration; turning it off
                // happens through the Alarm check box, which also updates that configuration.
                if (MonitorJApplet.alarm.getWhetherJoinAlarm(stationName)) {
                    stationStatus[i].joinAlarm = true;
                }
                // For an alarm-enabled station now reported inactive, clones are taken just before
                // and just after activeIdx is set. The assignment on the next line runs first, so
                // the second clone carries the new status.
                if (newStatus == INACTIVE_ICON
                        && stationStatus[i].joinAlarm) {
                    StationStatus oldStatus = (StationStatus) stationStatus[i]
                            .clone();
                    stationStatus[i].activeIdx = newStatus;
                    vecOld.add(oldStatus);
                    vecNew.add((StationStatus) stationStatus[i].clone());
                }
                // Every station takes the new status, whether or not it is alarm-enabled.
                stationStatus[i].activeIdx = newStatus;
            }
        } catch (MessageParseException mpEx) {
            mpEx.printStackTrace();
        }

    }

    /**
     * render the scene to the surface.
     */
    public synchronized void render(int w, int h, Graphics2D g2) {
        // Station positions are recomputed only when the map reports that it repainted, so station
        // screen placement follows map changes.
        boolean brepaint = map2d.paintComponent(g2);
        if (stationStatus == null) {
            return;
        }
        if (brepaint) {
            for (int i = 0; i < stationStatus.length; i++) {
                // A station missing from networkInfo keeps its previous stnPos and par (initially
                // null and 0) and is only logged.
                StationConnectionInfo stn = MonitorJApplet.networkInfo
                        .findStation(stationStatus[i].networkId,
                                stationStatus[i].stnCode);
                if (stn == null) {
                    logger.warn("Warning: could not found "
                            + stationStatus[i].stnCode);
                } else {
                    stationStatus[i].stnPos = new Point2D.Double();
                    // getPoint fills stnPos with map coordinates and returns par; a negative par
                    // hides the station in drawing and every hit test.
                    stationStatus[i].par = map2d.getPoint(
                            stationStatus[i].stnPos, stn.getLat(), stn
                                    .getLon());
                }
            }
        }
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                alpha);
        g2.setComposite(ac);
        // Every icon is centred using the inactive icon's size.
        int imgw = img[INACTIVE_ICON].getWidth(this);
        int imgh = img[INACTIVE_ICON].getHeight(this);
        for (int i = 0; i < stationStatus.length; i++) {
            if (stationStatus[i].par < 0) {
                continue;
            }
            // Only inactive and active statuses are drawn; TRIGGER_ICON or any other value gets no
            // icon here.
            switch (stationStatus[i].activeIdx) {
            case INACTIVE_ICON: {
                // Inactive icons are drawn fully opaque and labelled "network/station" 3 px right
                // of and above the centre. Active icons use the pulsing alpha and have no label.
                g2.setComposite(AlphaComposite.SrcOver);
                if (stationStatus[i].stnPos == null) {
                    break;
                }
                Point2D srcP = new Point2D.Double(stationStatus[i].stnPos
                        .getX(), stationStatus[i].stnPos.getY());
                Point2D dstP = new Point2D.Double();
                map2d.getTransform().transform(srcP, dstP);
                g2.drawImage(img[INACTIVE_ICON], (int) dstP
                        .getX()
                        - imgw / 2, (int) dstP.getY() - imgh / 2, this);
                // draw stnCode
                if (stationStatus[i].stnPos == null) {
                    break;
                }
                srcP = new Point2D.Double(stationStatus[i].stnPos.getX(),
                        stationStatus[i].stnPos.getY());
                g2.drawString(stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode, (int) dstP.getX() + 3,
                        (int) dstP.getY() - 3);
                break;
            }
            case ACTIVE_ICON: {
                ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
                g2.setComposite(ac);
                if (stationStatus[i].stnPos == null) {
                    break;
                }
                Point2D srcP = new Point2D.Double(stationStatus[i].stnPos
                        .getX(), stationStatus[i].stnPos.getY());
                Point2D dstP = new Point2D.Double();
                map2d.getTransform().transform(srcP, dstP);
                g2.drawImage(img[ACTIVE_ICON], (int) dstP.getX()
                        - imgw / 2, (int) dstP.getY() - imgh / 2, this);
                break;
            }
            }
        }
        // Drawn last so the fanned-out circles and their lines sit on top of the map icons.
        drawSpreadStations(g2);
    }

    /**
     * Maps a station index to the panel-pixel centre of its fanned-out circle; empty when nothing
     * is fanned out.
     */
    private Map<Integer, Point> selectedSpreadStations = new HashMap<Integer, Point>(
            8);
    /**
     * Pixel radius used for the circle size, for the circle hit test, and as the capture radius
     * when choosing stations to fan out.
     */
    private static final int SpreadRadius = 14;

    /**
     * For each fanned station: a dashed light gray line (5 px on, 5 px off) from its circle back
     * to its real screen position, a filled circle (gray if inactive, green otherwise), a black
     * outline and the station code.
     */
    private void drawSpreadStations(Graphics2D g2) {
        Iterator<Integer> iter = selectedSpreadStations.keySet().iterator();
        Point originPoint = new Point();
        while (iter.hasNext()) {
            int selectedIdx = iter.next().intValue();

            if (stationStatus[selectedIdx].par < 0) {// filter not show icons
                continue;
            }

            Point spreadPoint = selectedSpreadStations.get(selectedIdx);
            // Writing into a Point rounds the transformed position to whole pixels.
            map2d.getTransform().transform(stationStatus[selectedIdx].stnPos,
                    originPoint);
            g2.setColor(Color.LIGHT_GRAY);
            Stroke pen = new BasicStroke(1, BasicStroke.CAP_BUTT,
                    BasicStroke.CAP_BUTT, 5, new float[] { 5 }, 0);
            g2.setStroke(pen);
            g2.drawLine(spreadPoint.x, spreadPoint.y, originPoint.x,
                    originPoint.y);
            if (stationStatus[selectedIdx].activeIdx == INACTIVE_ICON) {
                g2.setColor(Color.LIGHT_GRAY);
            } else {
                g2.setColor(Color.GREEN);
            }

            g2.fillArc(spreadPoint.x - SpreadRadius, spreadPoint.y
                    - SpreadRadius, SpreadRadius * 2, SpreadRadius * 2, 0, 360);
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(1));
            g2.drawArc(spreadPoint.x - SpreadRadius, spreadPoint.y
                    - SpreadRadius, SpreadRadius * 2, SpreadRadius * 2, 0, 360);
            g2.drawString(stationStatus[selectedIdx].stnCode, spreadPoint.x
                    - SpreadRadius + 2, spreadPoint.y + 4);
        }
    }

    /**
     * update animation variables for the gliss effect.
     */
    public void step(int w, int h) {
        // alpha fades down to 0.2 and back up to 1.0 repeatedly.
        if (bneg == true) {
            // Each step changes alpha by 0.05, so a full swing from 1.0 down and back takes about
            // 34 steps.
            alpha -= 0.05f;
        } else {
            alpha += 0.05f;
        }

        // Bounds checking
        if (alpha <= 0.15f) { // lower bound reached, switch to ascending.
            // Values at or below 0.15 are lifted to 0.2 and the direction flips, so alpha never
            // goes below 0.15.
            alpha = 0.2f;
            bneg = false;
        }

        if (alpha > 1.0f) { // upper bound reached, switch to descending.
            // Clamping at 1.0 keeps alpha inside the range AlphaComposite accepts.
            alpha = 1.0f;
            bneg = true;
        }
    }

    /**
     * Reset the animation parameters.
     */
    public void reset(int newwidth, int newheight) {
        // Sets a 100 ms step delay, replacing the 1000 set in config if reset runs later.
        setSleepAmount(100);
        alpha = 1.0f;
        bneg = true;
    }

    /**
     * return false if (x, y) is outside the panel or no stations are
     * configured, otherwise true; sets the tooltip for the station under the
     * mouse.
     */
    public boolean contains(int x, int y) {
        // Points outside the component and an unconfigured panel report false; any other point
        // reports true, and the call is used mainly to set the tooltip.
        if (!super.contains(x, y)) {
            return false;
        }
        if (stationStatus == null) {
            return false;
        }
        // map the mouse position to map coordinates
        Point2D pnt = new Point2D.Double();
        try {
            // Turns the mouse position into map coordinates for the first pass. If the transform
            // can't be inverted, pnt stays at (0, 0).
            map2d.getTransform().inverseTransform(new Point2D.Double(x, y),
                    pnt);
        } catch (NoninvertibleTransformException ntfEx) {
            ntfEx.printStackTrace();
        }
        // The general tips text is the default and remains set when no station is under the mouse.
        setToolTipText("<html><center><H2>TIPS</H2><HR></center>"
                + "<LI>CTL+Left Button ---- Zoom Out"
                + "<LI>CTL+Right Button --- Zoom In"
                + "<LI>Shift+Left Button -- Center"
                + "<LI>Left Button -------- Popup Menu"
                + "<LI><b><H3>move mouse to Icon, see what happen.</H3></b></html>");

        // A fanned-out circle takes precedence over the map icons beneath it.
        int selectedIdx = getSelectedSpreadStation(x, y);
        if (selectedIdx != -1) {
            setToolTipText(generateTooltipText(selectedIdx));
            return true;
        }

        for (int i = 0; i < stationStatus.length; i++) {
            if (stationStatus[i].par < 0) {
                continue;
            }
            // A status of -1 would index outside img, so it is replaced by the inactive icon index
            // before the size lookup.
            if (stationStatus[i].activeIdx == -1) {
                stationStatus[i].activeIdx = INACTIVE_ICON;
                logger.warn("SSS do not have staion "
                        + stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode);
            }
            int imgw = img[stationStatus[i].activeIdx].getWidth(this);
            int imgh = img[stationStatus[i].activeIdx].getHeight(this);
            if (stationStatus[i].stnPos == null) {
                continue;
            }
            // First pass: compares in map coordinates against half the icon's width and height.
            if ((Math.abs(pnt.getX() - stationStatus[i].stnPos.getX()) < imgw / 2)
                    && (Math.abs(pnt.getY() - stationStatus[i].stnPos.getY()) < imgh / 2)) {

                setToolTipText(generateTooltipText(i));
                return true;
            }
        }

        // Second pass: converts each station to panel pixels and compares with the raw mouse
        // position, so a hit is found when the first pass missed.
        for (int i = 0; i < stationStatus.length; i++) {
            if (stationStatus[i].par < 0) {
                continue;
            }
            if (stationStatus[i].activeIdx == -1) {
                stationStatus[i].activeIdx = INACTIVE_ICON;
                logger.warn("SSS do not have staion "
                        + stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode);
            }
            int imgw = img[stationStatus[i].activeIdx].getWidth(this);
            int imgh = img[stationStatus[i].activeIdx].getHeight(this);
            if (stationStatus[i].stnPos == null) {
                continue;
            }
            // Reuses pnt as the output point, overwriting the inverse-transformed mouse position,
            // which this pass no longer needs.
            map2d.getTransform().transform(stationStatus[i].stnPos, pnt);
            if ((Math.abs(pnt.getX() - x) < imgw / 2)
                    && (Math.abs(pnt.getY() - y) < imgh / 2)) {
                setToolTipText(generateTooltipText(i));
                return true;
            }
        }
        return true;
    }

    /**
     * Returns the indices of stations within range of (x, y); a containRadius of -1 means half the
     * station's icon width and height. Example: with 14, a station 10 px away horizontally and 5
     * px vertically matches, and one 14 px away does not.
     */
    private List<Integer> getSelectedStationCode(int x, int y, int containRadius) {
        List<Integer> selectedList = new ArrayList<Integer>(8);
        Point2D pnt = new Point2D.Double();
        try {
            map2d.getTransform().inverseTransform(new Point2D.Double(x, y),
                    pnt);
        } catch (NoninvertibleTransformException ntfEx) {
            ntfEx.printStackTrace();
        }

        for (int i = 0; i < stationStatus.length; i++) {
            if (stationStatus[i].par < 0) {
                continue;
            }

            if (stationStatus[i].activeIdx == -1) {
                stationStatus[i].activeIdx = INACTIVE_ICON;
                logger.warn("SSS do not have staion "
                        + stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode);
            }
            int xRange, yRange;
            if (containRadius == -1) {
                xRange = img[stationStatus[i].activeIdx].getWidth(this) / 2;
                yRange = img[stationStatus[i].activeIdx].getHeight(this) / 2;
            } else {
                xRange = yRange = containRadius;
            }
            if (stationStatus[i].stnPos == null) {
                continue;
            }

            if ((Math.abs(pnt.getX() - stationStatus[i].stnPos.getX()) < xRange)
                    && (Math.abs(pnt.getY() - stationStatus[i].stnPos.getY()) < yRange)) {
                selectedList.add(i);
            }
        }
        // The pixel pass runs only when the map-coordinate pass found nothing, so no index is
        // listed twice.
        if (!selectedList.isEmpty()) {
            return selectedList;
        }
        for (int i = 0; i < stationStatus.length; i++) {
            if (stationStatus[i].par < 0 || stationStatus[i].stnPos == null) {
                continue;
            }

            if (stationStatus[i].activeIdx == -1) {

                stationStatus[i].activeIdx = INACTIVE_ICON;
                logger.warn("SSS do not have staion "
                        + stationStatus[i].networkId + "/"
                        + stationStatus[i].stnCode);
            }
            int xRange, yRange;
            if (containRadius == -1) {
                xRange = img[stationStatus[i].activeIdx].getWidth(this) / 2;
                yRange = img[stationStatus[i].activeIdx].getHeight(this) / 2;
            } else {
                xRange = yRange = containRadius;
            }

            map2d.getTransform().transform(stationStatus[i].stnPos, pnt);
            if ((Math.abs(pnt.getX() - x) < xRange)
                    && (Math.abs(pnt.getY() - y) < yRange)) {
                selectedList.add(i);
            }
        }
        return selectedList;
    }

    /**
     * Square test of 28 by 28 px around each circle centre. The first match in HashMap order wins,
     * and -1 means no circle was hit.
     */
    private int getSelectedSpreadStation(int x, int y) {
        Iterator<Integer> iter = selectedSpreadStations.keySet().iterator();
        while (iter.hasNext()) {
            int selectedIdx = iter.next().intValue();
            Point p = selectedSpreadStations.get(selectedIdx);
            if (Math.abs(p.x - x) < SpreadRadius
                    && Math.abs(p.y - y) < SpreadRadius) {
                return selectedIdx;
            }
        }
        return -1;
    }

    /**
     * Builds HTML with the station's "network/station" name as heading, followed by fixed
     * placeholder lines.
     */
    private String generateTooltipText(int i) {
        StringBuffer buf = new StringBuffer(1024);
        buf.append("<html>");
        buf.append("<center><H2>" + stationStatus[i].networkId + "/"
                + stationStatus[i].stnCode + "</H2></center>");
        buf.append("<HR>");
        buf.append("<LI>Not Implement Yet:(");
        buf.append("<LI><STRONG>I need suggestion!</STRONG>");
        buf.append("<LI><font =+1>Fix ME</font>");
        buf.append("</html>");
        return buf.toString();
    }

    void this_mouseClicked(MouseEvent e) {
        // Ctrl clicks are ignored here, so they never open the menu or fan out stations.
        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            return;
        }
        // A popup trigger, a right-button click or a middle-button click opens the menu; any other
        // click may fan out stations.
        if (e.isPopupTrigger() || ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                || ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)) {
            // The menu is added to the panel on every click before it is shown.
            add(jPopupMenu);

            // Selection order: a fanned-out circle first, then the first station from the
            // icon-size hit test.
            selectedStationIdx = getSelectedSpreadStation(e.getX(), e.getY());
            if (selectedStationIdx == -1) {
                List<Integer> lst = getSelectedStationCode(e.getX(), e.getY(),
                        -1);
                if (!lst.isEmpty()) {
                    selectedStationIdx = lst.get(0);
                }
            }

            if (selectedStationIdx != -1) {
                jMenuItem2.setEnabled(true);
                jMenuItem3.setEnabled(true);
                jCheckBoxMenuItem1.setEnabled(true);
                // setState fires an item event when the state changes. selectedStationIdx is
                // already set, so the handler writes the same value back to the same station.
                jCheckBoxMenuItem1
                        .setState(stationStatus[selectedStationIdx].joinAlarm);
                jMenu1.setEnabled(true);
                String networkId = stationStatus[selectedStationIdx].networkId;
				String sta = stationStatus[selectedStationIdx].stnCode;
				StationConnectionInfo info = MonitorJApplet.networkInfo.findStation(networkId, sta);
				if(info != null){
					// The DAS number alternates between 0 and 1: curDas 0 gives 1, and curDas 1
					// gives (1+1)%2 = 0.
					int toDas = (stationStatus[selectedStationIdx].curDas+1)%2;
	                jmnuSwitch.setText("Switch to Das: "+toDas);
					if(info.isMultiDas()){
						jmnuSwitch.setEnabled(true);
					}else{
						jmnuSwitch.setEnabled(false);	
					}
				}else{
					// When connection info is missing, the switch item keeps the text and enabled
					// state from an earlier click.
					logger.warn("could not find StationConnectionInfo of "+networkId+"/"+sta);
				}
            } else {
                jMenuItem2.setEnabled(false);
                jMenuItem3.setEnabled(false);
                jCheckBoxMenuItem1.setEnabled(false);
                jMenu1.setEnabled(false);
                jmnuSwitch.setEnabled(false);
            }
            jPopupMenu.show(this, e.getX(), e.getY());
        } else {
            // Shift clicks leave the fan-out unchanged; other plain clicks rebuild it at the click
            // point.
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                setSpreadStations(e.getX(), e.getY());
            }
        }
    }

    private void this_componentResized(ComponentEvent e) {
        // Circle points are in panel pixels and would no longer match their stations after a
        // resize.
        selectedSpreadStations.clear();// clear spreadStation after resized.
    }

    void jMenuItem3_actionPerformed(ActionEvent e) {

        // Uses ifpanel from config and the station chosen by the last popup click; the item is
        // disabled when no station was chosen.
        ifpanel.showInternalFrame(new StationWaveformJPanel(
                stationStatus[selectedStationIdx].networkId,
                stationStatus[selectedStationIdx].stnCode));
    }

    /**
     * Updates both the local flag and the alarm configuration. queueAddElementHandler sets
     * joinAlarm back to true whenever the configuration says so, so clearing only the local flag
     * would not last past the next message.
     */
    public void jCheckBoxMenuItem1_itemStateChanged(ItemEvent e) {

        if (e.getStateChange() == ItemEvent.SELECTED) {
            stationStatus[selectedStationIdx].joinAlarm = true;
            MonitorJApplet.alarm
                    .setStationJoinAlarm(
                            stationStatus[selectedStationIdx].networkId + "/"
                                    + stationStatus[selectedStationIdx].stnCode,
                            true);
            logger.info("set"
                    + stationStatus[selectedStationIdx].networkId
                    + "/"
                    + stationStatus[selectedStationIdx].stnCode
                    + "to join alarm monitor");
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            stationStatus[selectedStationIdx].joinAlarm = false;
            MonitorJApplet.alarm
                    .setStationJoinAlarm(
                            stationStatus[selectedStationIdx].networkId + "/"
                                    + stationStatus[selectedStationIdx].stnCode,
                            false);
            logger.info("set"
                    + stationStatus[selectedStationIdx].networkId
                    + "/"
                    + stationStatus[selectedStationIdx].stnCode
                    + "to not join alarm monitor");
        }
    }

    public void jMenuItemDas_actionPerformed(ActionEvent e) {
        // this menu item stays enabled even when no station was selected
        if (selectedStationIdx == -1) {
            return;
        }
        String networkId = stationStatus[selectedStationIdx].networkId;
        String sta = stationStatus[selectedStationIdx].stnCode;
        logger.info("select station: " + networkId + "/" + sta);
        // The MainClass window is created before the lookup, and its frame reports both success
        // and connection failure.
        MainClass cls = new MainClass(false);
        StationConnectionInfo info = MonitorJApplet.networkInfo.findStation(
                networkId, sta);
        if (info != null) {
            // Connection settings go into shared static Controler fields before connect is called,
            // so opening another station replaces them.
            Controler.host = info.getIpAddress();
            Controler.port = info.getPort();
            Controler.user = info.getUser();
            Controler.password = info.getPassword();

            if (Controler.connect()) {
                logger.info("connecting " + Controler.host + ":"
                        + Controler.port);
                System.out.println("connecting " + Controler.host + ":"
                        + Controler.port);
                cls.frame.enableGUI(true);
                cls.frame.showWaveform();
            } else {
                cls.frame.warnStatusBar("Falit to Connect " + Controler.host);
            }
        } else {
            logger.warn("could not find StationConnectionInfo of "
                    + networkId + "/" + sta);
        }
    }

    /**
     * Both listener methods delegate to stationBrokenSupport and lock the panel, the same lock
     * used by render and the message handler.
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener l) {
        stationBrokenSupport.removePropertyChangeListener(l);

    }

    /**
     * Adds the specified listener to receive the PropertyChangeEvent.
     * 
     * @param l
     *            the PropertyChangeListener.
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener l) {

        stationBrokenSupport.addPropertyChangeListener(l);

    }

	public void jmnuSwitch_actionPerformed(java.awt.event.ActionEvent e) {
		String networkId = stationStatus[selectedStationIdx].networkId;
		String sta = stationStatus[selectedStationIdx].stnCode;
		StationConnectionInfo info = MonitorJApplet.networkInfo.findStation(
				networkId, sta);
		if (info != null) {
			try{
				// Logs in to the station's address, then runs a shell script on it with the target
				// DAS number as its argument.
				LissClient client = new LissClient(info.getIpAddress(),info.getPort());
				client.login("root","PASSWORD_PLACEHOLDER");
				int toDas = (stationStatus[selectedStationIdx].curDas+1)%2;
				client.shellCommand(new String[]{"/bin/sh", "/home/ipbox/swDas.sh", ""+toDas});
				// curDas changes only after the command returns without an exception; on failure
				// the value and the menu label stay as they were.
				stationStatus[selectedStationIdx].curDas = toDas;
			}catch(Exception ex){
				logger.warn(ex.getMessage(),ex);
			}
		} else {
			logger.warn("could not find StationConnectionInfo of "
					+ networkId + "/" + sta);
		}
	}
	
	/**
	 * Clears the previous fan-out, then places each station within 14 px of the click on a 100 px
	 * circle around it. Fewer than two stations leave nothing fanned out.
	 */
	private void setSpreadStations(int x, int y) {
		selectedSpreadStations.clear();
		List<Integer> selectedStations = getSelectedStationCode(x, y,
				SpreadRadius);
		int size = selectedStations.size();
		if (size < 2) {
			return;
		}
		int lineRadius = 100;
		int beginAngle = 120;
		int iAangle = 30;
		// The angle step is 30 degrees, or less when the stations would not fit in a full turn.
		// Example: 13 stations give 360/13 = 27.
		iAangle = Math.min(360 / size, iAangle);
		for (int i = 0; i < size; i++) {
			Point p = new Point();
			// Angles start at 120 degrees and step clockwise. Example with three stations: 120, 90
			// and 60 degrees; at 90 the point is (x, y-100), directly above the click, because
			// panel y grows downward.
			double angle = Math.toRadians(beginAngle - i * iAangle);
			p.x = (int) (x + lineRadius * Math.cos(angle));
			p.y = (int) (y - lineRadius * Math.sin(angle));
			selectedSpreadStations.put(selectedStations.get(i), p);
		}
	}

	/**
	 * Mutable per-station state shared by the message handler, rendering, hit tests and menu
	 * actions. stnPos holds map coordinates, a negative par hides the station, activeIdx selects
	 * the icon, and curDas is 0 or 1.
	 */
	public static class StationStatus implements Cloneable {
        public Point2D stnPos;
        public int par;
        public short activeIdx = 0;
        public String networkId;
        public String stnCode;
        public boolean joinAlarm = true;
        public int curDas = 0;

        /**
         * Shallow copy through Object.clone: the copy shares its stnPos object with the original,
         * while primitive fields and the string references are copied.
         */
        public Object clone() {
            StationStatus o = null;
            try {
                o = (StationStatus) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // This should never happen
                throw new InternalError();
            }
            return o;
        }

    }

}
