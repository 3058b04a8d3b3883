/*
 * Builds an AWT window for configuring, calibrating and watching a data acquisition unit, using
 * the shared connection state held in Controler. The constructor registers the frame for MiniSeed
 * records, builds menus and controls in jbInit, and then picks the default scan time in toGUI.
 * Each menu item and button reaches its handler through a small adapter class. Handlers either
 * open a modal dialog centred by showDialog, or ask a ConfirmDialog and then send a numbered
 * command through Edas24IPIO, reporting the outcome in the status bar. showWaveform fills the
 * wavePaint array that the zoom buttons and scan-time choice act on, and enableGUI switches the
 * device controls on and off.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.monitor.edas.Controler;
import cn.org.ralrivel.seis.realtimeplot.gui.WavePaint;
import cn.org.ralrivel.liss.port.edas.Edas24IPIO;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Edas24.0 Configrator
 */
public class EdasFrame extends Frame implements MiniSeedPortEventListener{
  /**
   * Receives warnings when a device command in one of the calibration or reset handlers throws.
   */
  static Logger logger = Logger.getLogger(EdasFrame.class);
  /**
   * When true, closing the window or File|Exit ends the JVM with System.exit; when false the frame
   * is only hidden. Both paths call Controler.disconnect first.
   */
  private boolean exitOnClose = true;
  BorderLayout borderLayout1 = new BorderLayout();
  MenuBar jMenuBar1 = new MenuBar();
  Menu jMenuFile = new Menu();
  MenuItem jMenuFileExit = new MenuItem();
  Menu jMenuHelp = new Menu();
  MenuItem jMenuHelpAbout = new MenuItem();
  Label statusBar = new Label();
  Menu jMenuConfig = new Menu();
  Menu jMenuCali = new Menu();
  Menu jMenuMgr = new Menu();
  MenuItem jMenuItemStaParam = new MenuItem();
  MenuItem jMenuItemDas = new MenuItem();
  Menu jMenu1 = new Menu();
  MenuItem jMenuItemPluse = new MenuItem();
  MenuItem jMenuItemRandom = new MenuItem();
  MenuItem jMenuItemSina = new MenuItem();
  MenuItem jMenuItemStartPulse = new MenuItem();
  MenuItem jMenuItemStartSine = new MenuItem();
  MenuItem jMenuItemStartRandom = new MenuItem();
  MenuItem jMenuItemStopCali = new MenuItem();
  MenuItem jMenuItemGPSStatus = new MenuItem();
  MenuItem jMenuItemEnv  = new MenuItem();
  Menu jMenu2 = new Menu();
  MenuItem jMenuItemClock = new MenuItem();
  MenuItem jMenuItemAuto = new MenuItem();
  MenuItem jMenuItemExternal = new MenuItem();
  MenuItem jMenuItemIPAddress = new MenuItem();
  MenuItem jMenuItemResetFactory = new MenuItem();
  MenuItem jMenuItemResetSystem = new MenuItem();
  MenuItem jMenuItemConnect = new MenuItem();
  Panel waveformPanel = new Panel();
  GridLayout gridLayout1 = new GridLayout();
  Panel panel1 = new Panel();
  Panel panel2 = new Panel();
  Button jButtonCH1Zoomin  = new Button();
  Button jButtonCH1Zoomout  = new Button();
  Choice  jChoiceScanTime = new Choice();
  Choice jChoiceChannel = new Choice();

  /**
   * Sized from Controler.chan when the frame is created, but its entries stay null until
   * showWaveform replaces the whole array with filled panels; the zoom and scan-time handlers read
   * from it.
   */
  WavePaint[] wavePaint = new WavePaint[Controler.chan];

  public EdasFrame() {
    // Registration happens before jbInit; miniSeedEvent only touches statusBar, which already
    // exists as a field initialiser.
    Controler.wrapper.addMiniSeedPortEventListener(this);
    try {
      // Window events must be enabled for processWindowEvent to be called, which is how closing is
      // handled without a WindowListener.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      jbInit();
    }
    catch(Exception e) {
      // A failure in jbInit is only printed, so the constructor still goes on to toGUI with a
      // partly built window.
      e.printStackTrace();
    }
    // Must run after jbInit, because the scan-time choice has no items to select until jbInit adds
    // them.
    toGUI();
  }
  /**
   * Component initialization.
   * @throws Exception
   */
  private  void jbInit() throws Exception  {
    // Builds the menu tree, status bar and top toolbar, and wires each item to its adapter; it
    // ends by disabling the device controls.
    setLayout(borderLayout1);
    setSize(new Dimension(400, 300));
    setTitle("Edas Configuration");
    //status bar
    statusBar.setForeground(Color.red);
    statusBar.setText(" ");
    //File Menu
    jMenuFile.setLabel("File");
    jMenuFileExit.setLabel("Exit");
    jMenuFileExit.addActionListener(new EdasFrame_jMenuFileExit_ActionAdapter(this));
    //Help Menu
    jMenuHelp.setLabel("Help");
    jMenuHelpAbout.setLabel("About");
    jMenuHelpAbout.addActionListener(new EdasFrame_jMenuHelpAbout_ActionAdapter(this));
    //Config Menu
    jMenuConfig.setLabel("Config");
    //Cali Menu
    jMenuCali.setLabel("Cali");
    //Mgr Menu
    jMenuMgr.setLabel("Manager");
    jMenuItemStaParam.setLabel("Sta Param");
    jMenuItemStaParam.addActionListener(new EdasFrame_jMenuItemStaParam_actionAdapter(this));
    jMenuItemDas.setLabel("Das Config");
    jMenuItemDas.addActionListener(new EdasFrame_jMenuItemDas_actionAdapter(this));
    jMenu1.setLabel("Calibration Param");
    jMenuItemPluse.setLabel("Pulse");
    jMenuItemPluse.addActionListener(new EdasFrame_jMenuItemPluse_actionAdapter(this));
    jMenuItemRandom.setLabel("Random");
    jMenuItemRandom.addActionListener(new EdasFrame_jMenuItemRandom_actionAdapter(this));
    jMenuItemSina.setLabel("Sine");
    jMenuItemSina.addActionListener(new EdasFrame_jMenuItemSina_actionAdapter(this));
    //Cali Menu
    jMenuItemStartPulse.setLabel("Start Pulse");
    jMenuItemStartPulse.addActionListener(new EdasFrame_jMenuItemStartPulse_actionAdapter(this));
    jMenuItemStartSine.setLabel("Start Sine");
    jMenuItemStartSine.addActionListener(new EdasFrame_jMenuItemStartSine_actionAdapter(this));
    jMenuItemStartRandom.setLabel("Start Random");
    jMenuItemStartRandom.addActionListener(new EdasFrame_jMenuItemStartRandom_actionAdapter(this));
    jMenuItemStopCali.setLabel("Stop Calibrate");
    jMenuItemStopCali.addActionListener(new EdasFrame_jMenuItemStopCalibrate_actionAdapter(this));
    jMenuItemGPSStatus.setLabel("GPS Status");
    jMenuItemGPSStatus.addActionListener(new EdasFrame_jMenuItemGPSStatus_actionAdapter(this));
    jMenuItemEnv.setLabel("Enviroment");
    jMenuItemEnv.addActionListener(new EdasFrame_jMenuItemEnv_actionAdapter(this));
    jMenu2.setLabel("Trigger");
    jMenuItemClock.setLabel("Clock");
    jMenuItemClock.addActionListener(new EdasFrame_jMenuItemClock_actionAdapter(this));
    jMenuItemAuto.setLabel("Auto");
    jMenuItemAuto.addActionListener(new EdasFrame_jMenuItemAuto_actionAdapter(this));
    jMenuItemExternal.setLabel("External");
    jMenuItemExternal.addActionListener(new EdasFrame_jMenuItemExternal_actionAdapter(this));
    jMenuItemIPAddress.setLabel("Set IP Address");
    jMenuItemIPAddress.addActionListener(new EdasFrame_jMenuItemIPAddress_actionAdapter(this));
    jMenuItemResetFactory.setLabel("Reset To Factory");
    jMenuItemResetFactory.addActionListener(new EdasFrame_jMenuItemResetFactory_actionAdapter(this));
    jMenuItemResetSystem.setLabel("Restart System");
    jMenuItemResetSystem.addActionListener(new EdasFrame_jMenuItemResetSystem_actionAdapter(this));
    jMenuItemConnect.setLabel("Connect");
    jMenuItemConnect.addActionListener(new EdasFrame_jMenuItemConnect_actionAdapter(this));
    //波形面板
    waveformPanel.setLayout(gridLayout1);
    //1- CH1 button
    jButtonCH1Zoomin.setLabel("V");
    // The button labelled "V" goes through button1_actionPerformed, which calls zoomIn on the
    // selected channel's panel.
    jButtonCH1Zoomin.addActionListener(new EdasFrame_button1_actionAdapter(this));
    //2- CH1 button
    jButtonCH1Zoomout.setLabel("^");
    // The button labelled "^" goes through button2_actionPerformed, which calls zoomOut.
    jButtonCH1Zoomout.addActionListener(new EdasFrame_button2_actionAdapter(this));

    // The menu bar reads File, Config, Cali, Help in the order the menus are added here.
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(	jMenuConfig);
    jMenuFile.add(jMenuItemConnect);
    jMenuFile.add(jMenuFileExit);
    jMenuBar1.add(jMenuCali);
    jMenuBar1.add(jMenuHelp);
    jMenuHelp.add(jMenuHelpAbout);
    this.setMenuBar(jMenuBar1);
    this.add(statusBar, BorderLayout.SOUTH);
    jMenuConfig.add(jMenuItemStaParam);
    jMenuConfig.add(jMenuItemDas);
    jMenuConfig.add(jMenu1);
    jMenuConfig.add(jMenuItemGPSStatus);
    jMenuConfig.add(jMenuItemEnv);
    jMenuConfig.add(jMenu2);
    // Manager sits inside Config as a submenu rather than on the menu bar.
    jMenuConfig.add(jMenuMgr);
    jMenu1.add(jMenuItemPluse);
    jMenu1.add(jMenuItemSina);
    jMenu1.add(jMenuItemRandom);
    jMenuCali.add(jMenuItemStartPulse);
    jMenuCali.add(jMenuItemStartSine);
    jMenuCali.add(jMenuItemStartRandom);
    jMenuCali.add(jMenuItemStopCali);
    jMenu2.add(jMenuItemClock);
    jMenu2.add(jMenuItemExternal);
    jMenu2.add(jMenuItemAuto);
    jMenuMgr.add(jMenuItemIPAddress);
    jMenuMgr.add(jMenuItemResetSystem);
    jMenuMgr.add(jMenuItemResetFactory);

    //build component
    this.add(waveformPanel,BorderLayout.CENTER);
    this.add(panel1,BorderLayout.NORTH);
    // One row of three equal cells: the zoom buttons, the channel choice and the scan-time choice.
    panel1.setLayout(new GridLayout(1,3));
    panel1.add(panel2);
    panel1.add(jChoiceChannel);
    panel1.add(jChoiceScanTime);
    panel2.add(jButtonCH1Zoomout);
    panel2.add(jButtonCH1Zoomin);
    // Both buttons start disabled, and enableGUI(false) below disables them as well.
    jButtonCH1Zoomout.setEnabled(false);
    jButtonCH1Zoomin.setEnabled(false);
    // The position of each entry is used directly as the index into wavePaint, so CHN_1 maps to
    // wavePaint[0]. enableGUI replaces these three entries with six when Controler.chan is 6.
    jChoiceChannel.add("CHN_1");
    jChoiceChannel.add("CHN_2");
    jChoiceChannel.add("CHN_3");

    // Each entry is parsed with Float.parseFloat when the selection changes, so every item must be
    // a numeric string; for example "300" becomes 300.0f for setTZoom.
    jChoiceScanTime.add("6");
    jChoiceScanTime.add("12");
    jChoiceScanTime.add("30");
    jChoiceScanTime.add("60");
    jChoiceScanTime.add("120");
    jChoiceScanTime.add("300");
    jChoiceScanTime.add("600");
    jChoiceScanTime.add("1200");
    jChoiceScanTime.add("2400");
    jChoiceScanTime.add("3600");
    // The listener fires on user selection; the select call in toGUI does not generate an
    // ItemEvent.
    jChoiceScanTime.addItemListener(new EdasFrame_scantime_itemAdapter(this));

    // Config, Manager and Cali menus, the zoom buttons and both choices stay disabled until
    // enableGUI(true) is called. File and Help stay usable.
    enableGUI(false);
  }

  /**
   * Overridden so we can exit when window is closed.
   * @param windowEvent
   */
  protected void processWindowEvent(WindowEvent windowEvent) {
    // Only WINDOW_CLOSING is acted on. The superclass handler is not called, so window events do
    // not go on to any registered WindowListener.
    if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      // Disconnects before exiting or hiding, which is the same order used by File|Exit.
      Controler.disconnect();
     if(this.exitOnClose)
      System.exit(0);
     else
       this.setVisible(false);
    }
  }

  /**
   * 接收数据的处理实现
   * @param event
   */
  public synchronized void miniSeedEvent(MiniSeedPortEvent event) {
    // Synchronized on the frame. Only records whose channel name ends in "Z" update the status
    // bar, so the clock advances once per such record rather than once for every channel.
    GenericMiniSeedRecord gmsRec = event.getGenericMiniSeedRecord();
    long ms;
    if(gmsRec.getChannel().endsWith("Z")){
      // A new formatter is made on each call; it prints the time in the default time zone as
      // hours, minutes and seconds.
      SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
      // End time of the record in milliseconds is the start time plus samples divided by rate, in
      // seconds, times 1000. For example, 200 samples at 100 Hz gives 2 s, so 2000 ms is added to
      // the start.
      ms = gmsRec.getStartTime().getTime()+(long)(gmsRec.getNumSamples()/gmsRec.getSampleRate()*1000.0);
      String buffer = df.format(new Date(ms));
      // Clearing first resets the colour to black, and infoStatusBar then writes the formatted
      // time.
      cleanStatusBar();
      infoStatusBar(buffer);
    }
  }

  private void toGUI(){
       // Sets the initial scan-time selection only. Because this does not fire the item listener,
       // no WavePaint receives setTZoom from it.
       jChoiceScanTime.select("120");
  }

  /**
   * 开启通道的监视窗口
   */
  public void showWaveform(){
    // Replaces the array with one new panel per channel. Each panel is configured from
    // Controler.chanDis[i] through ChannelLocator.parse, so chanDis needs at least Controler.chan
    // entries.
    wavePaint = new WavePaint[Controler.chan];
    for(int i=0;i<wavePaint.length;i++){
      wavePaint[i] = new WavePaint();
      wavePaint[i].setWaveData(ChannelLocator.parse(Controler.chanDis[i]));
      // Each panel is told the total number of panels shown.
      wavePaint[i].setDisChn(wavePaint.length);
    }
    // Clears the previous panels from the display before the new ones are added.
    waveformPanel.removeAll();
    for(int i=0;i<wavePaint.length;i++){
      waveformPanel.add(wavePaint[i]);
      // Each panel registers itself with the wrapper so that it receives the same MiniSeed records
      // as the frame.
      Controler.wrapper.addMiniSeedPortEventListener(wavePaint[i]);
    }
    // One column with Controler.chan rows, so the panels stack vertically with equal heights.
    gridLayout1.setColumns(1);
    gridLayout1.setRows(Controler.chan);
    // validate lays out the newly added panels.
    validate();
    invalidate();
  }

  /**
   * 状态条
   */
  public void cleanStatusBar(){
    statusBar.setForeground(Color.black);
    // A single space is used instead of an empty string, as in jbInit, leaving the label with text
    // but showing nothing.
    statusBar.setText(" ");
  }

  /**
   * 在状态条显示普通信息
   * @param info
   */
  public void infoStatusBar(String info){
    statusBar.setForeground(Color.black);
    statusBar.setText(info);
  }

  /**
   * 在状态条显示警告信息
   *  @param info
   */
  public void warnStatusBar(String info){
    // Same as infoStatusBar but in red, so a warning is told apart from normal text by colour.
    statusBar.setForeground(Color.red);
    statusBar.setText(info);
  }

  /**
   * 启用或禁用GUI控件
   * @param enable
   */
  public void enableGUI(boolean enable){
    // Only the device menus, calibration items, zoom buttons and choices are toggled; File and
    // Help are left alone, so Connect and Exit stay reachable.
    jMenuConfig.setEnabled(enable);
    jMenuMgr.setEnabled(enable);
    jMenuCali.setEnabled(enable);
    jMenuItemStartPulse.setEnabled(enable);
    jMenuItemStartSine.setEnabled(enable);
    jMenuItemStartRandom.setEnabled(enable);
    jButtonCH1Zoomout.setEnabled(enable);
    jButtonCH1Zoomin.setEnabled(enable);
    jChoiceChannel.setEnabled(enable);
    // The channel list is rebuilt whenever chan is 6, whether enabling or disabling. For any other
    // count it keeps the three entries from jbInit.
    if(Controler.chan==6){
      // Clearing first keeps repeated calls from adding duplicates; the selection goes back to the
      // first channel.
      jChoiceChannel.removeAll();
      jChoiceChannel.add("CHN_1");
      jChoiceChannel.add("CHN_2");
      jChoiceChannel.add("CHN_3");
      jChoiceChannel.add("CHN_4");
      jChoiceChannel.add("CHN_5");
      jChoiceChannel.add("CHN_6");
    }
    jChoiceScanTime.setEnabled(enable);
  }

  /**
   * 将给出的Dialog居中显示在本窗口上，并以模态方式打开。
   * @param dlg
   */
  public void showDialog(Dialog dlg){
    // The size is read before pack, so a dialog that has no size yet is placed with its corner at
    // the frame's centre.
    Dimension dlgSize = dlg.getSize();
    Dimension frmSize = this.getSize();
    // getLocationOnScreen requires the frame to be showing on screen, otherwise AWT throws
    // IllegalComponentStateException.
    Point loc = this.getLocationOnScreen();
    // Centres the dialog over the frame. For example, a 400x300 frame at (100,100) and a 200x100
    // dialog give (100+100, 100+100) = (200,200).
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) /2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    // With the dialog modal, setVisible blocks until it closes, so callers can read the dialog's
    // result on the next line.
    dlg.setVisible(true);
  }

  /**
   * File | Exit action performed.
   * @param actionEvent
   */
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
    // Same disconnect and exit-or-hide sequence as closing the window.
    Controler.disconnect();
    if(this.exitOnClose)
     System.exit(0);
    else
      this.setVisible(false);
  }

  /**
   * Help | About action performed.
   * @param actionEvent
   */
  void jMenuHelpAbout_actionPerformed(ActionEvent actionEvent) {
    cleanStatusBar();
    // Unlike showDialog, this centres the dialog using its preferred size and the frame's
    // getLocation.
    EdasFrame_AboutBox dlg = new EdasFrame_AboutBox(this,"About",true);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) /2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    dlg.setVisible(true);
  }

  public void jMenuItemStaParam_actionPerformed(ActionEvent e) {
    cleanStatusBar();
    StationParamDialog dlg = new StationParamDialog(this, "Station Param",true);
    this.showDialog(dlg);
  }

  public void jMenuItemDas_actionPerformed(ActionEvent e){
    cleanStatusBar();
    DasDialog dlg = new DasDialog(this, "DAS config",true);
    this.showDialog(dlg);
  }

  public void jMenuItemPluse_actionPerformed(ActionEvent e) {
    cleanStatusBar();
    PulseParamDialog dlg = new PulseParamDialog(this, "Pluse",true);
    this.showDialog(dlg);
  }

  public void jMenuItemRandom_actionPerformed(ActionEvent e){
    cleanStatusBar();
      RandomParamDialog dlg = new RandomParamDialog(this, "Random",true);
      this.showDialog(dlg);
  }

  public void jMenuItemSina_actionPerformed(ActionEvent e){
    cleanStatusBar();
     SineParamDialog dlg = new SineParamDialog(this, "Sine",true);
     this.showDialog(dlg);
  }

  public void jMenuItemStartSine_actionPerformed(ActionEvent e){
      // The pattern for each calibration start: confirm, clear the status bar, then send command
      // 37 with a START_CALI block whose starttime is set to -1.
      ConfirmDialog dialog = new ConfirmDialog(this, "Start Sine?","Are you sure start Sine calibrate?");
      this.showDialog(dialog);
      // isokay is read after the modal dialog has closed; if it is false, nothing is sent.
      if(dialog.isokay){
        cleanStatusBar();
        // The IO object is obtained outside the try, so only failures from config reach the catch
        // clauses below.
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
          Edas24IPIO.START_CALI info = new Edas24IPIO.START_CALI();
          info.starttime.set(-1);
          edasIO.config(0, 37, info);
          // Set directly on the label, so the text stays black after cleanStatusBar.
          statusBar.setText("Start sine calibrate successed ");
        }
        catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
          // The error text is shown in the current colour rather than through warnStatusBar.
          statusBar.setText(ioEx.getMessage());
        }
        catch (Exception ex) {
          logger.warn(ex.getMessage(),ex);
          statusBar.setText(ex.getMessage());
        }
      }
   }


   public void jMenuItemStartRandom_actionPerformed(ActionEvent e){
      ConfirmDialog dialog = new ConfirmDialog(this, "Start Random?","Are you sure start Random Calibrate?");
      this.showDialog(dialog);
      if(dialog.isokay){
        cleanStatusBar();
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
          Edas24IPIO.START_CALI info = new Edas24IPIO.START_CALI();
          info.starttime.set(-1);
          // Same sequence as sine calibration, but with command number 38.
          edasIO.config(0, 38, info);
          statusBar.setText("Start random calibrate successed ");

        }
        catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
          statusBar.setText(ioEx.getMessage());
        }
        catch (Exception ex) {
          logger.warn(ex.getMessage(),ex);
          statusBar.setText(ex.getMessage());
        }
      }
    }

    public void jMenuItemStopCalibrate_actionPerformed(ActionEvent e){
     ConfirmDialog dialog = new ConfirmDialog(this, "Stop Calibrate?","Are you sure stop calibrate?");
     this.showDialog(dialog);
     if(dialog.isokay){
       cleanStatusBar();
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
          // Stopping uses calibrate with command 40 and no parameter block, unlike the start
          // handlers, which use config.
          edasIO.calibrate(0, 40);
          statusBar.setText("Stop Calibrate");
        }
        catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
          statusBar.setText(ioEx.getMessage());
        }
        catch (Exception ex) {
          logger.warn(ex.getMessage(),ex);
          statusBar.setText(ex.getMessage());
        }
     }
    }


   public void jMenuItemStartPulse_actionPerformed(ActionEvent e){
     ConfirmDialog dialog = new ConfirmDialog(this, "Start pulse?","Are you sure start pulse calibrate?");
     this.showDialog(dialog);
     if(dialog.isokay){
        cleanStatusBar();
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
          Edas24IPIO.START_CALI info = new Edas24IPIO.START_CALI();
          info.starttime.set(-1);
          // Same sequence as sine calibration, but with command number 36.
          edasIO.config(0, 36, info);
          statusBar.setText("Start pulse calibrate successed ");

        }
        catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
          statusBar.setText(ioEx.getMessage());
        }
        catch (Exception ex) {
          logger.warn(ex.getMessage(),ex);
          statusBar.setText(ex.getMessage());
        }
     }
   }

   public void jMenuItemGPSStatus_actionPerformed(ActionEvent e) {
     cleanStatusBar();
     GPSStatusDialog dlg = new GPSStatusDialog(this,"GPS Status",true);
     this.showDialog(dlg);

   }

   public void jMenuItemEnv_actionPerformed(ActionEvent e){
     cleanStatusBar();
      EnvParamDialog dlg = new EnvParamDialog(this,"Environment",true);
      this.showDialog(dlg);
   }

   public void jMenuItemClock_actionPerformed(ActionEvent e){
     cleanStatusBar();
     TriggerClockDialog dlg = new TriggerClockDialog(this,"Clock Trigger",true);
      this.showDialog(dlg);
   }

   public void jMenuItemExternal_actionPerformed(ActionEvent e){
    cleanStatusBar();
     TriggerExternalDialog dlg = new TriggerExternalDialog(this,"External Trigger",true);
     this.showDialog(dlg);
   }


  public void jMenuItemAuto_actionPerformed(ActionEvent e){
   cleanStatusBar();
    TriggerAutoDialog dlg = new TriggerAutoDialog(this,"Auto Trigger",true);
    this.showDialog(dlg);
  }

   public void jMenuItemIPAddress_actionPerformed(ActionEvent e){
     cleanStatusBar();
      IPConfigDialog dlg = new IPConfigDialog(this,"Config IP",true);
      this.showDialog(dlg);
   }


   public void jMenuItemResetFactory_actionPerformed(ActionEvent e){
     ConfirmDialog dialog = new ConfirmDialog(this, "Set to Factory?","Are you sure set to factory?");
     this.showDialog(dialog);
     if(dialog.isokay){
       cleanStatusBar();
        Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
        try {
          // Command 3829 with a RESET_FACTORY block. The status text is only a fixed message and
          // is not read back from the device.
          edasIO.config(0, 3829, new Edas24IPIO.RESET_FACTORY());
          statusBar.setText("System will restart to factory after 3 minutes");
        }
        catch (IOException ioEx) {
          logger.warn(ioEx.getMessage(),ioEx);
          statusBar.setText(ioEx.getMessage());
        }
        catch (Exception ex) {
          logger.warn(ex.getMessage(),ex);
          statusBar.setText(ex.getMessage());
        }
     }
   }

   public void jMenuItemResetSystem_actionPerformed(ActionEvent e){
       ConfirmDialog dialog = new ConfirmDialog(this, "Restart System?","Are you sure restart System?");
       this.showDialog(dialog);
       if(dialog.isokay){
         cleanStatusBar();
          Edas24IPIO edasIO = Controler.edas24Client.getEdas24IPIO();
          try {
            // Command 3828 with a RESET block, behind the same confirmation and error handling as
            // the factory reset.
            edasIO.config(0, 3828, new Edas24IPIO.RESET());
            statusBar.setText("System will restart after 3 minutes");
          }
          catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(),ioEx);
            statusBar.setText(ioEx.getMessage());
          }
          catch (Exception ex) {
            logger.warn(ex.getMessage(),ex);
            statusBar.setText(ex.getMessage());
          }
       }
  }

  public void jMenuItemConnect_actionPerformed(ActionEvent e){
    cleanStatusBar();
    ConnectDialog dlg = new ConnectDialog(this,"Connect...",true);
    this.showDialog(dlg);
  }

  public void button2_actionPerformed(ActionEvent e){
    // The selected channel index picks the panel; for example CHN_2 is index 1, so wavePaint[1] is
    // zoomed. The array needs at least as many entries as the choice.
    int idx = jChoiceChannel.getSelectedIndex();
    // repaint follows so that the new zoom is drawn at once.
    wavePaint[idx].zoomOut();
    wavePaint[idx].repaint();
  }

   public void button1_actionPerformed(ActionEvent e) {
     int idx = jChoiceChannel.getSelectedIndex();
      wavePaint[idx].zoomIn();
      wavePaint[idx].repaint();
  }


  /**
   * Applies the same parsed scan time to every panel and repaints each one; with "600" selected,
   * each panel gets setTZoom(600.0f).
   */
  public void scantime_itemStateChanged(ItemEvent ie) {
    for(int i=0;i<wavePaint.length;i++){
      wavePaint[i].setTZoom(Float.parseFloat(jChoiceScanTime.getSelectedItem()));
      wavePaint[i].repaint();
    }

  }

  public boolean isExitOnClose() {
    return exitOnClose;
  }
  /**
   * Set to false before the window is closed to make closing and File|Exit hide the frame instead
   * of ending the JVM.
   */
  public void setExitOnClose(boolean exitOnClose) {
    this.exitOnClose = exitOnClose;
  }

}

/**
 * Each adapter class below holds the frame and forwards its event unchanged to the matching
 * handler method on it.
 */
class EdasFrame_jMenuFileExit_ActionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuFileExit_ActionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuFileExit_actionPerformed(e);
	}
}

class EdasFrame_jMenuHelpAbout_ActionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuHelpAbout_ActionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuHelpAbout_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemStaParam_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemStaParam_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemStaParam_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemDas_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemDas_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemDas_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemPluse_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemPluse_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemPluse_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemRandom_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemRandom_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemRandom_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemSina_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemSina_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemSina_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemStartPulse_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemStartPulse_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemStartPulse_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemStartSine_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemStartSine_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemStartSine_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemStartRandom_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemStartRandom_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemStartRandom_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemGPSStatus_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemGPSStatus_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemGPSStatus_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemEnv_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemEnv_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemEnv_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemClock_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemClock_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemClock_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemAuto_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemAuto_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemAuto_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemExternal_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemExternal_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemExternal_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemIPAddress_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemIPAddress_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemIPAddress_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemResetFactory_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemResetFactory_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemResetFactory_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemResetSystem_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemResetSystem_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemResetSystem_actionPerformed(e);
	}
}

class EdasFrame_jMenuItemConnect_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_jMenuItemConnect_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.jMenuItemConnect_actionPerformed(e);
	}
}

/**
 * Used by the button labelled "V", so it leads to zoomIn.
 */
class EdasFrame_button1_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_button1_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.button1_actionPerformed(e);
	}
}

/**
 * Used by the button labelled "^", so it leads to zoomOut.
 */
class EdasFrame_button2_actionAdapter implements java.awt.event.ActionListener {
	private EdasFrame adaptee;

	EdasFrame_button2_actionAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		adaptee.button2_actionPerformed(e);
	}
}

/**
 * Forwards scan-time selection changes, which then update every waveform panel.
 */
class EdasFrame_scantime_itemAdapter implements java.awt.event.ItemListener {
	private EdasFrame adaptee;

	EdasFrame_scantime_itemAdapter(EdasFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(java.awt.event.ItemEvent e) {
		adaptee.scantime_itemStateChanged(e);
	}
}
